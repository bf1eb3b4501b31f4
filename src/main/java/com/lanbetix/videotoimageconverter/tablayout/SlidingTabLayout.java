package com.lanbetix.videotoimageconverter.tablayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbetix.videotoimageconverter.R;

import unnamed.VideoSnapFragment;
import unnamed.VideoFragment;
import unnamed.SlidingTabStrip;
import unnamed.ProjectState;

/**
 * To be used with ViewPager to provide a tab indicator component which give
 * constant feedback as to the user's scroll progress.
 * <p>
 * To use the component, simply add it to your view hierarchy. Then in your
 * {@link android.app.Activity} or {@link android.support.v4.app.Fragment} call
 * {@link #setViewPager(ViewPager)} providing it the ViewPager this layout is
 * being used for.
 * <p>
 * The colors can be customized in two ways. The first and simplest is to
 * provide an array of colors via {@link #setSelectedIndicatorColors(int...)}
 * and {@link #setDividerColors(int...)}. The alternative is via the
 * {@link TabColorizer} interface which provides you complete control over
 * which color is used for any individual position.
 */
@SuppressLint("NewApi")
public class SlidingTabLayout extends HorizontalScrollView {

	/**
	 * Allows complete control over the colors drawn in the tab layout. Set with
	 * {@link #setCustomTabColorizer(TabColorizer)}.
	 */
	public interface TabColorizer {

		/**
		 * @return return the color of the indicator used when
		 *         {@code position} is selected.
		 */
		int getIndicatorColor(int position);

		/**
		 * @return return the color of the divider drawn to the right of
		 *         {@code position}.
		 */
		int getDividerColor(int position);

	}

	private int tabViewResId;
	private int tabViewTextViewId;
	private boolean distributeEvenly;

	private ViewPager viewPager;
	private SparseArray<String> contentDescriptions = new SparseArray<String>();
	private ViewPager.OnPageChangeListener pageListener;

	private final SlidingTabStrip tabStrip;

	private int scrollOffset;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Disable the Scroll Bar
		setHorizontalScrollBarEnabled(false);
		// Make sure that the Tab Strips fills this View
		setFillViewport(true);

		// 24 dp in pixels, e.g. 48 px at density 2.0. scrollToTab subtracts it so part of the
		// previous tab stays in view.
		scrollOffset = (int) (24 * getResources().getDisplayMetrics().density);

		tabStrip = new SlidingTabStrip(context);
		addView(tabStrip, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		tabStrip.setSelectedPosition(0);
	}

	/**
	 * Set the custom {@link TabColorizer} to be used.
	 * <p>
	 * If you only require simple custmisation then you can use
	 * {@link #setSelectedIndicatorColors(int...)} and
	 * {@link #setDividerColors(int...)} to achieve similar effects.
	 */
	public void setCustomTabColorizer(TabColorizer tabColorizer) {
		tabStrip.setTabColorizer(tabColorizer);
	}

	public void setDistributeEvenly(boolean distributeEvenly) {
		this.distributeEvenly = distributeEvenly;
	}

	/**
	 * Sets the colors to be used for indicating the selected tab. These colors
	 * are treated as a circular array. Providing one color will mean that all
	 * tabs are indicated with the same color.
	 */
	public void setSelectedIndicatorColors(int... colors) {
		tabStrip.setSelectedIndicatorColors(colors);
	}

	/**
	 * Sets the colors to be used for tab dividers. These colors are treated as
	 * a circular array. Providing one color will mean that all tabs are
	 * indicated with the same color.
	 */
	public void setDividerColors(int... colors) {
		tabStrip.setDividerColors(colors);
	}

	/**
	 * Set the {@link ViewPager.OnPageChangeListener}.
	 *
	 * <p>
	 * Your provided listener will be called first so that you can update any
	 * UI as necessary <em>before</em> we cause the tab strip to be updated as
	 * well.
	 * </p>
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.pageListener = listener;
	}

	/**
	 * Set the {@link ViewPager} to use with the tab strip. This provides the
	 * data we need to populate ourselves.
	 *
	 * @param viewPager
	 *            ViewPager to bind this layout to
	 */
	public void setViewPager(ViewPager viewPager) {
		// First remove any views
		tabStrip.removeAllViews();

		this.viewPager = viewPager;
		// A null pager leaves the strip empty. setOnPageChangeListener replaces any listener
		// already on the pager, so outside listeners have to be registered through this class and
		// are forwarded from there.
		if (viewPager != null) {
			// Add our custom OnPageChangeListener to the ViewPager
			viewPager.setOnPageChangeListener(new PageListener());

			// Now fill the tabs for the current PagerAdapter
			populateTabs();
		}
	}

	/**
	 * Create a default view to be used for tabs. This is used when no custom
	 * tab layout is set.
	 */
	protected TextView createDefaultTabView(Context context) {
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		textView.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		TypedValue outValue = new TypedValue();
		// Below API 11 resourceId stays 0, and setBackgroundResource(0) leaves the view with no
		// background.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getContext().getTheme().resolveAttribute(
					android.R.attr.selectableItemBackground, outValue, true);
		}
		textView.setBackgroundResource(outValue.resourceId);

		// This white is overwritten with blue in populateTabs.
		textView.setTextColor(Color.WHITE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			textView.setAllCaps(false);
		}

		// 16 dp on each side with the bottom 7 px less, e.g. density 3.0 gives 48 and 41 px.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		Log.e("", "====pading in time " + padding);
		textView.setPadding(padding, padding, padding, padding - 7);
		return textView;
	}

	private void populateTabs() {
		final PagerAdapter adapter = viewPager.getAdapter();
		final OnClickListener tabClickListener = new TabClickListener();

		// Tabs are added one per adapter item and in order, so a tab's index equals its page
		// index. TabClickListener and scrollToTab rely on this.
		for (int i = 0; i < adapter.getCount(); i++) {
			View tabView = null;
			TextView tabTitleView = null;

			if (tabViewResId != 0) {
				// If there is a custom tab view, inflate it
				tabView = LayoutInflater.from(getContext()).inflate(
						tabViewResId, tabStrip, false);
				tabTitleView = (TextView) tabView
						.findViewById(tabViewTextViewId);
			}

			if (tabView == null) {
				tabView = createDefaultTabView(getContext());
			}

			// The default view is itself a TextView, so it serves as the title view when a custom
			// layout supplies none.
			if (tabTitleView == null && TextView.class.isInstance(tabView)) {
				tabTitleView = (TextView) tabView;
			}

			// Zero width with weight 1 makes all tabs share the strip width equally.
			if (distributeEvenly) {
				tabView.setLayoutParams(new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
			}

			tabTitleView.setText(adapter.getPageTitle(i));
			tabTitleView.setTextColor(Color.BLUE);
			tabView.setOnClickListener(tabClickListener);
			String desc = contentDescriptions.get(i, null);
			if (desc != null) {
				tabView.setContentDescription(desc);
			}

			tabStrip.addView(tabView);
			if (i == viewPager.getCurrentItem()) {
				tabView.setSelected(true);
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Keeps the strip scrolled to the pager's current page after the view is reattached.
		if (viewPager != null) {
			scrollToTab(viewPager.getCurrentItem(), 0);
			tabStrip.setSelectedPosition(viewPager.getCurrentItem());
		}
	}

	private void scrollToTab(int tabIndex, int positionOffset) {
		final int tabStripChildCount = tabStrip.getChildCount();
		// Out-of-range indexes are ignored, e.g. before the tabs are populated.
		if (tabStripChildCount == 0 || tabIndex < 0
				|| tabIndex >= tabStripChildCount) {
			return;
		}

		View selectedChild = tabStrip.getChildAt(tabIndex);
		if (selectedChild != null) {
			int targetScrollX = selectedChild.getLeft() + positionOffset;

			// Only the first tab at rest scrolls flush to the left edge; every other position
			// keeps scrollOffset of room on the left.
			if (tabIndex > 0 || positionOffset > 0) {
				// If we're not at the first child and are mid-scroll, make sure
				// we obey the offset
				targetScrollX -= scrollOffset;
			}

			scrollTo(targetScrollX, 0);
		}
	}

	private class TabClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			for (int i = 0; i < tabStrip.getChildCount(); i++) {
				// Finds the page index by matching the clicked view by identity.
				if (v == tabStrip.getChildAt(i)) {
					viewPager.setCurrentItem(i);
					break;
				}
			}
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {
		/**
		 * Last scroll state reported by the pager, read by onPageSelected.
		 */
		private int scrollState;

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			int tabStripChildCount = tabStrip.getChildCount();
			if ((tabStripChildCount == 0) || (position < 0)
					|| (position >= tabStripChildCount)) {
				return;
			}

			tabStrip.setIndicatorPosition(position, positionOffset);

			View selectedTitle = tabStrip.getChildAt(position);
			// The scroll follows the drag, e.g. a positionOffset of 0.5 on a 300 px tab adds 150
			// px.
			int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle
					.getWidth()) : 0;
			scrollToTab(position, extraOffset);

			if (pageListener != null) {
				pageListener.onPageScrolled(position, positionOffset,
						positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			scrollState = state;

			if (pageListener != null) {
				pageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// While the user drags or the pager settles, onPageScrolled already moves the
			// indicator, so only a change made while idle moves it here.
			if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
				tabStrip.setIndicatorPosition(position, 0f);
				scrollToTab(position, 0);
			}

			for (int i = 0; i < tabStrip.getChildCount(); i++) {
				tabStrip.getChildAt(i).setSelected(position == i);
			}
			tabStrip.setSelectedPosition(position);
			if (pageListener != null) {
				pageListener.onPageSelected(position);
			}

			Log.e("", "==Change is calling " + position);
			// Page changes also switch which video is set up. ProjectState.snapVideo and
			// captureVideo are used here without checks, so they must be non-null by the first
			// page change.
			HomeTab.selectTab(position);
			if (position == 0) {

				VideoSnapFragment.isPlaying = false;
				if (ProjectState.snapVideo.isPlaying()) {
					ProjectState.snapVideo.pause();
					ProjectState.snapPlayButton
							.setBackgroundResource(R.drawable.play);
					ProjectState.snapPlayButton
							.setVisibility(View.VISIBLE);
				}

			} else {

				VideoFragment.isPlaying = false;
				if (ProjectState.captureVideo.isPlaying()) {
					ProjectState.captureVideo.pause();
					// Also stops the pending progress updates while the capture video is paused.
					VideoFragment.handler
							.removeCallbacks(VideoFragment.progressUpdater);
					ProjectState.capturePlayButton
							.setBackgroundResource(R.drawable.play);
					ProjectState.capturePlayButton
							.setVisibility(View.VISIBLE);
				}

			}
		}

	}

}
