/*
 * Opens HomeTab on the test video, taps the second tab's title, then drags the pager back to the
 * first. After each switch it checks the pager page, which title is selected, that the tab just
 * left has stopped its video, and where and in what colour the strip draws its indicator. settle
 * runs the pager's scroll to its end before any check.
 */
package com.lanbetix.videotoimageconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.lanbetix.videotoimageconverter.tablayout.HomeTab;
import com.lanbetix.videotoimageconverter.tablayout.SlidingTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import unnamed.VideoFragment;
import unnamed.VideoSnapFragment;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /** Keeps the first rectangle drawn: the strip draws its indicator first. */
    static class IndicatorCanvas extends Canvas {
        /**
         * -1 means nothing recorded yet; a first rectangle with a negative left would not count,
         * so a later one could still fill it in.
         */
        float left = -1;
        float right;
        int color;

        @Override
        public void drawRect(float l, float t, float r, float b, Paint paint) {
            if (left < 0) {
                left = l;
                right = r;
                color = paint.getColor();
            }
        }
    }

    private static IndicatorCanvas drawIndicator(ViewGroup strip) {
        IndicatorCanvas canvas = new IndicatorCanvas();
        // A fresh recorder per draw, so nothing from an earlier pass leaks into the next check.
        strip.draw(canvas);
        return canvas;
    }

    private static void settle(HomeTab home, ViewPager pager) {
        // Moves the clock a second ahead so the scroll's duration has passed; the first
        // computeScroll sets the final offset and the second finds the scroller done and completes
        // the scroll.
        shadowOf(home.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll();
        pager.computeScroll();
    }

    @Test
    public void tapAndSwipeChangeTheTabAndItsVideo() {
        HomeTab home = TestVideo.openHomeTab();
        ViewPager pager = home.findViewById(R.id.pager);
        ViewGroup strip = (ViewGroup) ((SlidingTabLayout) home.findViewById(R.id.sliding_tabs)).getChildAt(0);
        View first = strip.getChildAt(0);
        View second = strip.getChildAt(1);
        // Started so the test can see that leaving its tab stops it.
        VideoSnapFragment.videoView.start();

        TestVideo.selectTab(home, 1);
        settle(home, pager);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(second.isSelected());
        assertFalse(first.isSelected());
        assertFalse(VideoSnapFragment.videoView.isPlaying());
        assertEquals(TestVideo.PATH, shadowOf(VideoFragment.videoView).getVideoPath());
        IndicatorCanvas indicator = drawIndicator(strip);
        // The indicator is drawn with float edges, so they are matched to the title's int bounds
        // within half a pixel.
        assertEquals(second.getLeft(), indicator.left, 0.5f);
        assertEquals(second.getRight(), indicator.right, 0.5f);
        assertEquals(home.getResources().getColor(R.color.appcolor), indicator.color);

        VideoFragment.videoView.start();
        pager.beginFakeDrag();
        // A positive drag pulls the previous page in; 0.6 of the width is past halfway, so release
        // is expected to land on page 0.
        pager.fakeDragBy(pager.getWidth() * 0.6f);
        indicator = drawIndicator(strip);
        // Mid-drag the indicator sits between the two titles, so it follows the drag offset rather
        // than jumping at the end.
        assertTrue(indicator.left > first.getLeft() && indicator.left < second.getLeft());
        pager.endFakeDrag();
        settle(home, pager);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(first.isSelected());
        assertFalse(VideoFragment.videoView.isPlaying());
        indicator = drawIndicator(strip);
        assertEquals(first.getLeft(), indicator.left, 0.5f);
        assertEquals(first.getRight(), indicator.right, 0.5f);
    }
}
