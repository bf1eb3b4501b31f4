/*
 * Shared helpers for the Robolectric tests: openHomeTab stores the chosen path, makes AsyncTasks
 * run inline and builds HomeTab, and the other helpers tap, capture, register frames or wait on
 * that same main looper. Because tasks run in place, idling the looper after a click is enough for
 * its work to finish.
 */
package com.lanbetix.videotoimageconverter;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanbetix.videotoimageconverter.tablayout.HomeTab;
import com.lanbetix.videotoimageconverter.tablayout.SlidingTabLayout;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

import unnamed.ProjectState;
import unnamed.VideoFragment;

/** The chosen video, its frames as Robolectric gives them, and HomeTab opened on it as the launcher does. */
final class TestVideo {
    static final String PATH = "/sdcard/DCIM/clip.mp4";

    static HomeTab openHomeTab() {
        // Set before the activity is built so it is already in place when its screens are created.
        ProjectState.selectedVideoPath = PATH;
        // AsyncTasks run in place, so a click has done its work once the main looper is idle
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup() takes the activity through create, start and resume; idle then runs what those
        // steps posted.
        HomeTab home = Robolectric.buildActivity(HomeTab.class).setup().get();
        idle();
        return home;
    }

    /** Taps the title of the tab at index, as a user switches tabs. */
    static void selectTab(HomeTab home, int index) {
        SlidingTabLayout tabs = home.findViewById(R.id.sliding_tabs);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(index).performClick();
        idle();
    }

    /** Captures the frame at position (ms) on the capture tab. */
    static void capture(int position) {
        // Seeks first so the capture click sees that position; it is in milliseconds, while
        // addFrames takes microseconds.
        VideoFragment.videoView.seekTo(position);
        ((View) VideoFragment.videoView.getParent()).findViewById(R.id.imgbtn_capture).performClick();
        idle();
    }

    /** One frame at each time, in microseconds, found only at that exact time. */
    static void addFrames(long... times) {
        for (long time : times) {
            // A blank 32x24 bitmap, registered only for PATH, so a retriever pointed at any other
            // source gets no frame.
            ShadowMediaMetadataRetriever.addFrame(PATH, time, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        }
    }

    static File projectDir(String projectName) {
        return new File(Environment.getExternalStorageDirectory(), "VideoToImage/" + projectName);
    }

    static void idle() {
        // Runs every task due now on the main looper without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to five seconds for the image loader to put a bitmap into the view. */
    static boolean showsBitmap(ImageView view) throws InterruptedException {
        // 100 rounds of 50 ms give the five seconds; sleeping lets the loader's thread work, and
        // idling delivers what it posts to the main thread, giving false on timeout.
        for (int i = 0; i < 100 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            idle();
        }
        return view.getDrawable() instanceof BitmapDrawable;
    }
}
