/*
 * Feeds a ViewPager from a list of items. When the pager asks for a page, instantiateItem inflates
 * a new view from the one layout, passes it with its item to the subclass's Operate, adds it to
 * the container and returns it as the page key; destroyItem removes that same view again. The
 * adapter is also the page-change listener: scrolling callbacks are left empty, so subclasses
 * implement only onPageSelected.
 */
package com.common.korenpine.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter that inflates one page layout per item and lets the subclass fill it in Operate.
 * It is also the pager's page listener, so the subclass supplies onPageSelected.
 */
public abstract class BaseViewPagerAdapter<T> extends PagerAdapter implements ViewPager.OnPageChangeListener {

	private final Context mContext;
	private final List<T> mDatas;
	private final int mLayoutId;

	public BaseViewPagerAdapter(Context context, List<T> datas, int layoutId) {
		mContext = context;
		mDatas = datas;
		mLayoutId = layoutId;
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages, so the pager never reaches instantiateItem.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so identity comparison is
		// enough to match a page to its view.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Pages are never recycled: each call inflates a new view, and attachToRoot is false
		// because the view is added explicitly two lines below.
		View view = LayoutInflater.from(mContext).inflate(mLayoutId, container, false);
		// The subclass fills the view before it is attached to the container.
		Operate(view, mDatas.get(position));
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Fills the page view made for item t.
	 */
	public abstract void Operate(View view, T t);
}
