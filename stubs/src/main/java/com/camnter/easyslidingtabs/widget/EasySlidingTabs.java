// Stand-in for the EasySlidingTabs widget library (not served by any registry): a scrollable row of
// tabs over a ViewPager, one TextView per page titled from the adapter; a click selects the page,
// the current page's tab is highlighted and kept in view as the pager moves.
package com.camnter.easyslidingtabs.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EasySlidingTabs extends HorizontalScrollView {

    /** Implemented by a pager adapter that gives each tab a styled title and drawables. */
    public interface TabsTitleInterface {
        SpannableString getTabTitle(int position);

        int getTabDrawableLeft(int index);

        int getTabDrawableTop(int index);

        int getTabDrawableRight(int index);

        int getTabDrawableBottom(int index);
    }

    private static final int SELECTED_COLOR = 0xFF2196F3;
    private static final int NORMAL_COLOR = 0xFF666666;
    private final LinearLayout tabs;
    private ViewPager pager;

    public EasySlidingTabs(Context context) {
        this(context, null);
    }

    public EasySlidingTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabs, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        PagerAdapter adapter = pager.getAdapter();
        tabs.removeAllViews();
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, 0, pad, 0);
            tab.setSingleLine();
            if (adapter instanceof TabsTitleInterface) {
                TabsTitleInterface t = (TabsTitleInterface) adapter;
                tab.setText(t.getTabTitle(i));
                tab.setCompoundDrawablesWithIntrinsicBounds(t.getTabDrawableLeft(i), t.getTabDrawableTop(i),
                        t.getTabDrawableRight(i), t.getTabDrawableBottom(i));
            } else {
                tab.setText(adapter.getPageTitle(i));
            }
            final int position = i;
            tab.setOnClickListener(v -> pager.setCurrentItem(position));
            tabs.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            tab.setTextColor(selected ? SELECTED_COLOR : NORMAL_COLOR);
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
        final View current = tabs.getChildAt(position);
        if (current != null) {
            post(() -> smoothScrollTo(Math.max(0, current.getLeft() - (getWidth() - current.getWidth()) / 2), 0));
        }
    }
}
