/*
 * Checks VideoSliceSeekBarH in two ways: setters must clamp both thumbs into 0..max and keep them
 * at least the minimum gap apart, reporting each change to the listener; touches must only move a
 * thumb pressed near it while the slice is not blocked. Selected thumb 0 means none, 2 the right
 * one.
 */
package com.lanbetix.videotoimageconverter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoSliceSeekBarHTest {

    private static boolean touch(VideoSliceSeekBarH bar, int action, float x) {
        // Down time 0, event now, y 24 is the middle of the 48-pixel bar laid out below, meta
        // state 0.
        return bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 24, 0));
    }

    @Test
    public void rangeStaysWithinBoundsAndApart() {
        VideoSliceSeekBarH bar = new VideoSliceSeekBarH(RuntimeEnvironment.getApplication(), null);
        int[] told = new int[2];
        // Writing into the array keeps the last left and right the listener was told.
        bar.setSeekBarChangeListener((left, right) -> {
            told[0] = left;
            told[1] = right;
        });
        bar.setMaxValue(10000);
        // 20000 is above the 10000 max, so the right thumb is clamped to 10000.
        bar.setRightProgress(20000);
        assertArrayEquals(new int[]{0, 10000}, told);
        bar.setProgressMinDiff(1000);
        bar.setLeftProgress(-5);
        assertEquals(0, bar.getLeftProgress());
        // 9500 would leave only 500 before the right thumb, under the 1000 gap, so left is held at
        // 9000.
        bar.setLeftProgress(9500);
        assertArrayEquals(new int[]{9000, 10000}, told);
        // Right must stay at least 1000 above left 9000, and max is 10000, so it stays at 10000.
        bar.setRightProgress(0);
        assertEquals(10000, bar.getRightProgress());
    }

    @Test
    public void onlyAPressNearAThumbOfAnUnblockedBarDrags() {
        VideoSliceSeekBarH bar = new VideoSliceSeekBarH(RuntimeEnvironment.getApplication(), null);
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(bar);
        bar.layout(0, 0, 1024, 48);
        bar.setMaxValue(1000);
        bar.setRightProgress(1000);

        // Halfway across is far from both thumbs at 0 and 1024, so the press is not taken and no
        // thumb is selected.
        assertFalse(touch(bar, MotionEvent.ACTION_DOWN, 512));
        assertEquals(0, bar.getSelectedThumb());

        bar.setSliceBlocked(true);
        // Right beside the right thumb, but blocked, so the press is refused and the later move
        // changes nothing.
        assertFalse(touch(bar, MotionEvent.ACTION_DOWN, 1012));
        touch(bar, MotionEvent.ACTION_MOVE, 512);
        assertEquals(1000, bar.getRightProgress());

        bar.setSliceBlocked(false);
        touch(bar, MotionEvent.ACTION_DOWN, 1012);
        assertEquals(2, bar.getSelectedThumb());
        touch(bar, MotionEvent.ACTION_MOVE, 512);
        touch(bar, MotionEvent.ACTION_UP, 512);
        // x 512 on a 1024-pixel bar with max 1000 puts the right thumb at 500.
        assertEquals(500, bar.getRightProgress());
        assertEquals(0, bar.getSelectedThumb());
    }
}
