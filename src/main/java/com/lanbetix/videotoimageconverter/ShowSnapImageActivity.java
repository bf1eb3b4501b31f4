package com.lanbetix.videotoimageconverter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the JPEG images of the project named by the extra "projname", from
 * <external storage>/<app_name>/<projname>/, one view per image.
 */
public class ShowSnapImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_show_snap_image);
        // Does nothing when a tab has already set the loader up
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        File projectDir = new File(Environment.getExternalStorageDirectory().getPath() + "/"
                + getResources().getString(R.string.app_name) + "/"
                + getIntent().getStringExtra("projname"));
        ArrayList<String> imagePaths = new ArrayList<String>();
        // list() returns null when the folder is missing or unreadable, so the grid stays empty
        // instead of the loop throwing.
        String[] names = projectDir.list();
        if (names != null) {
            for (String name : names) {
                // The check is a case-sensitive suffix test: IMG0.jpg passes, while IMG0.JPG and
                // every other file are skipped.
                if (name.endsWith("jpg")) {
                    imagePaths.add(new File(projectDir, name).getAbsolutePath());
                }
            }
        }
        ((GridView) findViewById(R.id.grid)).setAdapter(new SnapImageAdapter(imagePaths));
    }

    class SnapImageAdapter extends ArrayAdapter<String> {
        /**
         * The cell side is 120 dp converted to pixels, so it is 360 at a density of 3.0.
         */
        final int size = (int) (120 * getResources().getDisplayMetrics().density);

        SnapImageAdapter(ArrayList<String> imagePaths) {
            super(ShowSnapImageActivity.this, 0, imagePaths);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells arrive as convertView and keep the size and scale type they were
            // given, so only new cells need them set.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(getContext());
                imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            ImageLoader.getInstance().displayImage("file://" + getItem(position), imageView);
            return imageView;
        }
    }
}
