/*
 * A LinearLayout that paints over its tab children. onDraw reads the children's laid-out edges, so
 * it needs a finished layout. Callers feed it the selected position and, while the pager scrolls,
 * the current position and the fraction of the way to the next tab. Each setter only stores its
 * value and requests a redraw.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import com.lanbetix.videotoimageconverter.tablayout.SlidingTabLayout;

/**
 * Holds SlidingTabLayout's tab views in a row and draws the indicator under the selected tab and
 * a divider to the right of every tab but the last. Colours come from the TabColorizer when one is
 * set, else from the colour arrays, taken as circular arrays.
 */
public class SlidingTabStrip extends LinearLayout {
    private final Paint indicatorPaint = new Paint();
    private final Paint dividerPaint = new Paint();
    private final int indicatorHeight;
    private final int dividerWidth;
    private SlidingTabLayout.TabColorizer tabColorizer;
    private int[] indicatorColors = {Color.BLUE};
    private int[] dividerColors = {Color.LTGRAY};
    private int selectedPosition;
    private int indicatorPosition;
    private float indicatorOffset;

    public SlidingTabStrip(Context context) {
        super(context);
        // A LinearLayout without a background skips onDraw by default; this call turns drawing
        // back on.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        // The indicator is 3 dp tall, and dividers are at least 1 px wide even when the density is
        // below 1.
        indicatorHeight = (int) (3 * density);
        dividerWidth = Math.max(1, (int) density);
    }

    public void setTabColorizer(SlidingTabLayout.TabColorizer tabColorizer) {
        this.tabColorizer = tabColorizer;
        invalidate();
    }

    public void setSelectedIndicatorColors(int... colors) {
        // Setting a colour array drops any colorizer, so onDraw uses the arrays from then on.
        tabColorizer = null;
        indicatorColors = colors;
        invalidate();
    }

    public void setDividerColors(int... colors) {
        tabColorizer = null;
        dividerColors = colors;
        invalidate();
    }

    /**
     * Puts the indicator under tab position, moved by offset (0..1) of the way to the next tab.
     */
    public void setIndicatorPosition(int position, float offset) {
        indicatorPosition = position;
        indicatorOffset = offset;
        invalidate();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        int childCount = getChildCount();
        // A position past the last tab, for example before any tabs are added, draws no indicator.
        if (indicatorPosition < childCount) {
            View tab = getChildAt(indicatorPosition);
            float left = tab.getLeft();
            float right = tab.getRight();
            // Moves both edges toward the next tab. With offset 0.5, a tab spanning 0..100 and a
            // next tab spanning 100..250 give an indicator from 50 to 175.
            if (indicatorOffset > 0f && indicatorPosition < childCount - 1) {
                View next = getChildAt(indicatorPosition + 1);
                left += indicatorOffset * (next.getLeft() - left);
                right += indicatorOffset * (next.getRight() - right);
            }
            // The colour follows selectedPosition, not the moving indicatorPosition. With three
            // colours, position 4 takes colours[1].
            indicatorPaint.setColor(tabColorizer != null ? tabColorizer.getIndicatorColor(selectedPosition)
                    : indicatorColors[selectedPosition % indicatorColors.length]);
            canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
        }
        for (int i = 0; i < childCount - 1; i++) {
            int x = getChildAt(i).getRight();
            dividerPaint.setColor(tabColorizer != null ? tabColorizer.getDividerColor(i)
                    : dividerColors[i % dividerColors.length]);
            // Each divider spans the middle half of the height; for a height of 48 px it runs from
            // y 12 to y 36.
            canvas.drawRect(x, height / 4, x + dividerWidth, height - height / 4, dividerPaint);
        }
    }
}
