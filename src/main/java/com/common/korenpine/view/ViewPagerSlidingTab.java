/*
 * Builds one equal-width TextView tab per adapter page and keeps the tabs in step with a
 * ViewPager. setViewPager registers a page listener and builds the tabs. Scroll events store the
 * page and offset that onDraw uses to slide the underline. A page selection recolours the tabs,
 * scrolls the chosen tab toward the middle and forwards the event. currentPosition and
 * currentOffset are the state that the listener and the drawing share.
 */
package com.common.korenpine.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.korenpine.R;

/**
 * Row of tabs, one per page of a ViewPager (titles from the adapter's getPageTitle), with a line
 * under the current tab that follows the swipe. A tap on a tab shows its page; page events are
 * passed on to the OnTabChangeListener.
 */
public class ViewPagerSlidingTab extends HorizontalScrollView {

	private final LinearLayout tabsContainer;
	private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager pager;
	private OnTabChangeListener tabChangeListener;
	private int currentPosition = 0;
	private float currentOffset = 0f;

	/** Page events of the pager the tabs follow. */
	public interface OnTabChangeListener extends ViewPager.OnPageChangeListener {
	}

	public ViewPagerSlidingTab(Context context) {
		this(context, null);
	}

	public ViewPagerSlidingTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		// Without this the scroll view skips its own onDraw and the underline never shows.
		setWillNotDraw(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorPaint.setColor(getResources().getColor(R.color.nav_bg));
	}

	public void setOnTabChangeListener(OnTabChangeListener listener) {
		this.tabChangeListener = listener;
	}

	/**
	 * The pager needs its adapter before this call, because the tabs are built from that adapter
	 * only here.
	 */
	public void setViewPager(ViewPager viewPager) {
		this.pager = viewPager;
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				currentPosition = position;
				currentOffset = positionOffset;
				invalidate();
				if (tabChangeListener != null) {
					tabChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				currentOffset = 0f;
				refreshTabs();
				View tab = tabsContainer.getChildAt(position);
				if (tab != null) {
					// Scrolls so the tab's centre lines up with this view's centre: a tab at left
					// 400 and 200 wide in a 600-wide view scrolls to 400 - (600 - 200) / 2 = 200.
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
				if (tabChangeListener != null) {
					tabChangeListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (tabChangeListener != null) {
					tabChangeListener.onPageScrollStateChanged(state);
				}
			}
		});
		notifyDataSetChanged();
	}

	private void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		// With no adapter there are no tabs, and onDraw then finds no tab and draws nothing.
		int count = adapter == null ? 0 : adapter.getCount();
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			// Copied to a final local so each click listener keeps its own page number.
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setPadding(pad, pad, pad, pad);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(index);
				}
			});
			// A width of 0 with weight 1 splits the row evenly among the tabs.
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
		// Starting from the pager's current page colours the right tab before any page event
		// arrives.
		currentPosition = pager.getCurrentItem();
		refreshTabs();
	}

	private void refreshTabs() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextColor(getResources().getColor(
					i == currentPosition ? R.color.nav_bg : R.color.common_text_light));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = tabsContainer.getChildAt(currentPosition);
		if (tab == null) {
			return;
		}
		float left = tab.getLeft();
		float right = tab.getRight();
		View next = tabsContainer.getChildAt(currentPosition + 1);
		// While swiping, the underline moves between this tab and the next by the offset: tab 0
		// spanning 0 to 100 and tab 1 spanning 100 to 200, at offset 0.25, give 25 to 125.
		if (next != null && currentOffset > 0f) {
			left += (next.getLeft() - left) * currentOffset;
			right += (next.getRight() - right) * currentOffset;
		}
		// The underline is a 3 dp bar along the bottom edge.
		float height = 3 * getResources().getDisplayMetrics().density;
		canvas.drawRect(left, getHeight() - height, right, getHeight(), indicatorPaint);
	}
}
