/*
 * Writes two JPEGs and a text file into a project folder, opens ShowSnapImageActivity on that
 * project, and checks the grid holds only the two images and that each cell ends up showing a
 * bitmap. The extras name the project and say the viewer was not opened from the list.
 */
package com.lanbetix.videotoimageconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    @Test
    public void showsEveryImageOfTheProject() throws Exception {
        File dir = TestVideo.projectDir("clip_Snap_1");
        dir.mkdirs();
        for (String name : new String[]{"IMG0.jpg", "IMG1.jpg"}) {
            FileOutputStream out = new FileOutputStream(new File(dir, name));
            // Real JPEG data, so the image loader can decode it into a bitmap.
            Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        }
        // Not an image, so the grid's count of two shows it was left out.
        new File(dir, "notes.txt").createNewFile();

        ShowSnapImageActivity viewer = Robolectric.buildActivity(ShowSnapImageActivity.class,
                new Intent().putExtra("projname", "clip_Snap_1").putExtra("fromlist", false)).setup().get();
        TestVideo.idle();
        GridView grid = viewer.findViewById(R.id.grid);
        assertEquals(2, grid.getChildCount());
        assertTrue(TestVideo.showsBitmap((ImageView) grid.getChildAt(0)));
        assertTrue(TestVideo.showsBitmap((ImageView) grid.getChildAt(1)));
    }
}
