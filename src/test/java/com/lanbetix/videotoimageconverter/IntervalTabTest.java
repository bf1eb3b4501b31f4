/*
 * Drives HomeTab's interval tab under Robolectric with a 20 second video. The tests drag the slice
 * bar with synthetic touches, play the chosen range, set the snap interval and press Done. They
 * check the time labels, ProjectState.startTime and endTime, the video position, the frames
 * written for each interval and the messages shown for a bad interval.
 */
package com.lanbetix.videotoimageconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanbetix.videotoimageconverter.tablayout.HomeTab;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import unnamed.ProjectState;
import unnamed.VideoSnapFragment;

@RunWith(RobolectricTestRunner.class)
public class IntervalTabTest {
    HomeTab home;
    View page;
    VideoSliceSeekBarH slice;

    @Before
    public void openPreparedVideo() throws Exception {
        home = TestVideo.openHomeTab();
        page = (View) VideoSnapFragment.videoView.getParent();
        slice = page.findViewById(R.id.seek_bar);
        // Registers a MediaInfo with a 20000 ms duration and no preparation delay for the test
        // path, so prepare() below completes at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TestVideo.PATH), new ShadowMediaPlayer.MediaInfo(20000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(TestVideo.PATH);
        player.prepare();
        // Hands the ready player to the fragment's prepared callback; the checks below depend on
        // it for the 0 to 20000 range.
        shadowOf(VideoSnapFragment.videoView).getOnPreparedListener().onPrepared(player);
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private void touch(int action, float x) {
        // Touches are placed at mid-height, and VideoSliceSeekBarH reads only x.
        slice.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, slice.getHeight() / 2f, 0));
    }

    @Test
    public void draggingTheThumbsSetsTheRange() {
        assertEquals("00:00", text(R.id.left_pointer));
        assertEquals("00:20", text(R.id.right_pointer));
        assertEquals(0, ProjectState.startTime);
        assertEquals(20000, ProjectState.endTime);

        // Uses the same geometry as the bar's toX: the track runs from thumb to width - thumb, so
        // thumb + track / 4 is a quarter of 20000, which is 5000 ms.
        float thumb = 12 * home.getResources().getDisplayMetrics().density;
        float track = slice.getWidth() - 2 * thumb;
        // A press exactly on the left thumb makes toLeft 0, so thumb 1 is picked.
        touch(MotionEvent.ACTION_DOWN, thumb);
        touch(MotionEvent.ACTION_MOVE, thumb + track / 4);
        assertEquals(1, slice.getSelectedThumb());
        touch(MotionEvent.ACTION_UP, thumb + track / 4);
        assertEquals("00:05", text(R.id.left_pointer));
        assertEquals(5000, ProjectState.startTime);
        assertEquals(5000, VideoSnapFragment.videoView.getCurrentPosition());

        // thumb + track is where the right thumb sits at 20000, and half the track gives 10000 ms.
        touch(MotionEvent.ACTION_DOWN, thumb + track);
        touch(MotionEvent.ACTION_MOVE, thumb + track / 2);
        touch(MotionEvent.ACTION_UP, thumb + track / 2);
        assertEquals("00:10", text(R.id.right_pointer));
        assertEquals(10000, ProjectState.endTime);
        // Moving the right thumb leaves the video at the range start of 5000.
        assertEquals(5000, VideoSnapFragment.videoView.getCurrentPosition());
    }

    @Test
    public void playPlaysTheRangeAndStopsAtTheRightThumb() {
        // Setting progress from code also reaches the listener, so the range becomes 3000 to 13000
        // without any touches.
        slice.setLeftProgress(3000);
        slice.setRightProgress(13000);
        View play = page.findViewById(R.id.btnPlayVideo);

        play.performClick();
        TestVideo.idle();
        assertTrue(VideoSnapFragment.videoView.isPlaying());
        assertEquals(3000, VideoSnapFragment.videoView.getCurrentPosition());
        assertEquals(R.drawable.pause, shadowOf(play.getBackground()).getCreatedFromResId());

        play.performClick();
        assertFalse(VideoSnapFragment.videoView.isPlaying());
        assertEquals(R.drawable.play, shadowOf(play.getBackground()).getCreatedFromResId());

        play.performClick();
        // Jumping to the right end at 13000 must stop playback within 100 ms of looper time and
        // switch the icon back to play.
        VideoSnapFragment.videoView.seekTo(13000);
        shadowOf(home.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(VideoSnapFragment.videoView.isPlaying());
        assertEquals(R.drawable.play, shadowOf(play.getBackground()).getCreatedFromResId());
    }

    @Test
    public void snapSeekBarShowsTenths() {
        SeekBar snapBar = page.findViewById(R.id.seekbar_snap);
        // The field shows progress / 10 with one decimal: 20 shows 2.0 and 35 shows 3.5, while
        // progress 0 shows 0.1 rather than 0.0.
        assertEquals("2.0", text(R.id.snaptime));
        snapBar.setProgress(35);
        assertEquals("3.5", text(R.id.snaptime));
        snapBar.setProgress(0);
        assertEquals("0.1", text(R.id.snaptime));
    }

    @Test
    public void doneSavesOneFramePerIntervalAndOpensTheViewer() {
        ShadowMediaMetadataRetriever.addMetadata(TestVideo.PATH, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "32");
        ShadowMediaMetadataRetriever.addMetadata(TestVideo.PATH, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "24");
        // Four frames are given for the 3000 to 13000 range at 2 second steps; exactly IMG0 to
        // IMG3 must be written and no IMG4.
        TestVideo.addFrames(5000000L, 7000000L, 9000000L, 11000000L);
        slice.setLeftProgress(3000);
        slice.setRightProgress(13000);
        // An empty field snaps every 2 seconds
        ((TextView) page.findViewById(R.id.snaptime)).setText("");

        HomeTab.btnDone.performClick();
        TestVideo.idle();
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals(ShowSnapImageActivity.class.getName(), viewer.getComponent().getClassName());
        File dir = TestVideo.projectDir(viewer.getStringExtra("projname"));
        for (int i = 0; i < 4; i++) {
            assertTrue("IMG" + i, new File(dir, "IMG" + i + ".jpg").length() > 0);
        }
        assertFalse(new File(dir, "IMG4.jpg").exists());
        assertTrue(home.isFinishing());
    }

    @Test
    public void doneRejectsAnIntervalOutsideTheRange() {
        slice.setLeftProgress(3000);
        slice.setRightProgress(13000);
        SeekBar snapBar = page.findViewById(R.id.seekbar_snap);
        TextView snapTime = page.findViewById(R.id.snaptime);

        // Each pair is an interval typed into the field and the toast it must raise: 0 is not
        // above zero, and 10 seconds is not below the 10000 ms range.
        String[][] rejected = {{"0", "Snap time greater than Zero.."},
                {"10", "Snap time value lower than cutting duration.."}};
        for (String[] interval : rejected) {
            // Moving the bar away from 20 first shows that a rejected interval resets both the bar
            // and the field to 2.0.
            snapBar.setProgress(50);
            snapTime.setText(interval[0]);
            HomeTab.btnDone.performClick();
            assertEquals(interval[1], ShadowToast.getTextOfLatestToast());
            assertEquals("2.0", snapTime.getText().toString());
            assertEquals(20, snapBar.getProgress());
        }

        TestVideo.idle();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());
    }
}
