/*
 * Draws a grey track, the selected range in the app colour, an optional red playing mark and two
 * thumbs. Each is placed by mapping its progress onto the width, leaving one thumb radius free at
 * each end. A press picks a thumb, and each move is turned back into a progress by the inverse
 * mapping. That progress goes through the same clamping setters that code calls, so every change
 * respects the limits and reaches the listener.
 */
package com.lanbetix.videotoimageconverter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar with two thumbs that pick a range from 0 to the max value, with a mark for the
 * playing position. Thumb 1 is the left one, thumb 2 the right one, and 0 means no thumb is being
 * dragged. Every change of the range, by a drag or by code, is told to the SeekBarChangeListener.
 */
public class VideoSliceSeekBarH extends View {

    public interface SeekBarChangeListener {
        void onSliceChanged(int leftProgress, int rightProgress);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The radius is 12 dp in pixels. It is also the margin at each end of the track, so a thumb at
     * 0 or at max is drawn whole.
     */
    private final float thumbRadius;
    private SeekBarChangeListener listener;
    private int maxValue = 100;
    private int leftProgress = 0;
    private int rightProgress = 100;
    private int progressMinDiff = 0;
    /**
     * A value of -1 hides the playing mark, because onDraw draws the mark only for values of 0 or
     * more.
     */
    private int playingProgress = -1;
    private int selectedThumb = 0;
    private boolean sliceBlocked;

    public VideoSliceSeekBarH(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 12 * getResources().getDisplayMetrics().density;
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the value and redraws: the current progress values are not clamped again and the
     * listener is not told.
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    /**
     * Takes effect at the next setter call; the current range is not checked again.
     */
    public void setProgressMinDiff(int progressMinDiff) {
        this.progressMinDiff = progressMinDiff;
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public int getRightProgress() {
        return rightProgress;
    }

    public int getSelectedThumb() {
        return selectedThumb;
    }

    // The left thumb stays at 0 or more and at least progressMinDiff below the right one
    public void setLeftProgress(int progress) {
        // The upper bound is applied first and then the 0 floor. With right at 10000 and a min
        // diff of 2000, a request of 9000 gives 8000, and a request of -50 gives 0.
        leftProgress = Math.max(0, Math.min(progress, rightProgress - progressMinDiff));
        onRangeChanged();
    }

    // The right thumb stays at max or less and at least progressMinDiff above the left one
    public void setRightProgress(int progress) {
        // The lower bound is applied first and then the max ceiling. With left at 3000, a diff of
        // 2000 and a max of 20000, a request of 4000 gives 5000, and a request of 25000 gives
        // 20000.
        rightProgress = Math.min(maxValue, Math.max(progress, leftProgress + progressMinDiff));
        onRangeChanged();
    }

    public void setPlayingProgress(int progress) {
        playingProgress = progress;
        invalidate();
    }

    public void clearPlayingProgress() {
        playingProgress = -1;
        invalidate();
    }

    public void setSliceBlocked(boolean sliceBlocked) {
        this.sliceBlocked = sliceBlocked;
    }

    /**
     * Notifies the listener even when clamping left the value unchanged, so the listener sees
     * repeated values during a drag.
     */
    private void onRangeChanged() {
        invalidate();
        if (listener != null) {
            listener.onSliceChanged(leftProgress, rightProgress);
        }
    }

    private float toX(int progress) {
        // Converts progress to pixel x. With width 248, radius 24 and max 100, progress 50 sits at
        // 24 + 200 * 50 / 100 = 124. Math.max(1, ...) keeps a max of 0 from dividing by zero.
        return thumbRadius + (getWidth() - 2 * thumbRadius) * progress / Math.max(1, maxValue);
    }

    private int toProgress(float x) {
        // Inverse of toX, with the result truncated toward zero. With the numbers above, x 124
        // gives 50. An x far left of the track gives a negative value, which setLeftProgress
        // raises to 0.
        return (int) ((x - thumbRadius) * maxValue / Math.max(1f, getWidth() - 2 * thumbRadius));
    }

    /**
     * A press within two thumb radii of a thumb picks the nearer thumb, and moving drags it;
     * the pager above is kept from taking the drag for a page swipe.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sliceBlocked) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float toLeft = Math.abs(x - toX(leftProgress));
                float toRight = Math.abs(x - toX(rightProgress));
                // Returning false on DOWN leaves the gesture to the views behind, and no MOVE
                // events of that gesture arrive here.
                if (Math.min(toLeft, toRight) > 2 * thumbRadius) {
                    return false;
                }
                // Ties go to the left thumb, so when both thumbs sit on the same spot the left one
                // is dragged.
                selectedThumb = toLeft <= toRight ? 1 : 2;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (selectedThumb == 1) {
                    setLeftProgress(toProgress(x));
                } else if (selectedThumb == 2) {
                    setRightProgress(toProgress(x));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selectedThumb = 0;
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float left = toX(leftProgress);
        float right = toX(rightProgress);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(thumbRadius, centerY - 2, getWidth() - thumbRadius, centerY + 2, paint);
        paint.setColor(getResources().getColor(R.color.appcolor));
        canvas.drawRect(left, centerY - 4, right, centerY + 4, paint);
        if (playingProgress >= 0) {
            float playing = toX(playingProgress);
            paint.setColor(Color.RED);
            canvas.drawRect(playing - 2, 0, playing + 2, getHeight(), paint);
        }
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(left, centerY, thumbRadius, paint);
        canvas.drawCircle(right, centerY, thumbRadius, paint);
    }
}
