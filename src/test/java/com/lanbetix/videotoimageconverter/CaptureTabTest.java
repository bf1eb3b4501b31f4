/*
 * Drives HomeTab's capture tab under Robolectric. Setup gives the tab's video a duration of 20000
 * ms and registers a video frame for the captures. The tests check that play toggles playback and
 * its icon, and that the seek bar follows playback and seeks when dragged. They also check that
 * captures become numbered JPEG files with thumbnails in a strip scrolled to its end, and that a
 * thumbnail or Done opens the viewer for the project.
 */
package com.lanbetix.videotoimageconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanbetix.videotoimageconverter.tablayout.HomeTab;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

import unnamed.ProjectState;
import unnamed.VideoFragment;

@RunWith(RobolectricTestRunner.class)
public class CaptureTabTest {
    HomeTab home;
    View page;

    @Before
    public void openCaptureTab() {
        home = TestVideo.openHomeTab();
        TestVideo.selectTab(home, 1);
        // The fragment's static videoView finds the page it sits on, so the lookups below stay
        // inside the capture tab.
        page = (View) VideoFragment.videoView.getParent();
        shadowOf(VideoFragment.videoView).setDuration(20000);
        // Fires the prepared callback by hand after setting the 20000 ms duration; the tests then
        // expect the end label to read 00:20.
        shadowOf(VideoFragment.videoView).getOnPreparedListener().onPrepared(null);
        TestVideo.addFrames(5000000L);
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void playMovesTheSeekBarAndDraggingSeeks() {
        SeekBar bar = page.findViewById(R.id.sbVideo);
        View play = page.findViewById(R.id.btnPlayVideo);
        assertEquals("00:20", text(R.id.right_pointer));

        play.performClick();
        assertTrue(VideoFragment.videoView.isPlaying());
        assertEquals(R.drawable.pause, shadowOf(play.getBackground()).getCreatedFromResId());
        VideoFragment.videoView.seekTo(4000);
        // Advancing the looper clock by 200 ms lets scheduled UI work run, after which the bar
        // must show the new position.
        shadowOf(home.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(4000, bar.getProgress());
        assertEquals("00:04", text(R.id.left_pointer));
        VideoFragment.videoView.seekTo(6000);
        shadowOf(home.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(6000, bar.getProgress());

        play.performClick();
        assertFalse(VideoFragment.videoView.isPlaying());
        assertEquals(R.drawable.play, shadowOf(play.getBackground()).getCreatedFromResId());

        // Calls the listener the way a user drag would, with fromUser set to true. A value of 9000
        // ms must both seek the video and show 00:09.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 9000, true);
        assertEquals(9000, VideoFragment.videoView.getCurrentPosition());
        assertEquals("00:09", text(R.id.left_pointer));
    }

    @Test
    public void captureSavesTheFrameAndShowsEveryThumbnail() throws Exception {
        // Five captures at the same 5000 ms point still give five files, IMG0 to IMG4, numbered in
        // capture order.
        for (int i = 0; i < 5; i++) {
            TestVideo.capture(5000);
        }
        shadowOf(home.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The project name starts with the video name without its extension, here clip, followed
        // by _Snap_; the test does not fix the rest of the name.
        assertTrue(ProjectState.projectName.startsWith("clip_Snap_"));
        File dir = TestVideo.projectDir(ProjectState.projectName);
        for (int i = 0; i < 5; i++) {
            assertTrue("IMG" + i, new File(dir, "IMG" + i + ".jpg").length() > 0);
        }
        LinearLayout strip = page.findViewById(R.id.lnr_snap_img_list);
        assertEquals(5, strip.getChildCount());
        assertTrue(TestVideo.showsBitmap((ImageView) strip.getChildAt(4).findViewById(R.id.imgview)));
        HorizontalScrollView scroll = page.findViewById(R.id.horizental_scroll);
        assertTrue(scroll.getScrollX() > 0);
        // The strip is scrolled fully to the right, so the newest thumbnail is in view.
        assertEquals(strip.getWidth() - scroll.getWidth(), scroll.getScrollX());
    }

    @Test
    public void captureInTheFirstTenthOfASecondTakesThatFrame() {
        // Only a frame at 50000 is registered, so the 50 ms capture must produce a non-empty IMG0
        // from it.
        TestVideo.addFrames(50000L);
        TestVideo.capture(50);
        assertTrue(new File(TestVideo.projectDir(ProjectState.projectName), "IMG0.jpg").length() > 0);
    }

    @Test
    public void tappingAThumbnailOpensTheViewer() {
        TestVideo.capture(5000);
        ((LinearLayout) page.findViewById(R.id.lnr_snap_img_list)).getChildAt(0).performClick();
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals(ShowSnapImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(ProjectState.projectName, viewer.getStringExtra("projname"));
        // Opening the viewer also finishes HomeTab.
        assertTrue(home.isFinishing());
    }

    @Test
    public void doneAsksForACaptureFirst() {
        HomeTab.btnDone.performClick();
        assertEquals("Please, Capture image..", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // With no capture, Done only shows the alert: no activity starts and the screen stays
        // open.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());

        TestVideo.capture(5000);
        HomeTab.btnDone.performClick();
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals(ShowSnapImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(ProjectState.projectName, viewer.getStringExtra("projname"));
        assertTrue(home.isFinishing());
    }
}
