/*
 * Shows a swipeable guide of drawable images with a row of dots that follows and drives the
 * current page, then hands over to LogoActivity. onCreate first checks whether the guide should be
 * skipped, then initView finds the pager and the dot container, initData collects the image ids
 * and adds one dot per image, and initViewPage binds an adapter that also listens for page
 * changes. The button on the last page records in SharedPreferencesManager that the guide was
 * seen, so later launches skip it.
 */
package com.common.korenpine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.common.korenpine.R;
import com.common.korenpine.adapter.BaseViewPagerAdapter;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.manager.SharedPreferencesManager;
import com.common.korenpine.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 启动界面的ViewPager引导页
 */
public class SplashActivity extends BaseActivity {

	/**
	 * Both the page the pager opens on and the dot that starts selected use this index, so they
	 * stay in step.
	 */
	private static final int DEFAULT_INDEX = 0;
	private ViewPager mViewPager;
	private LinearLayout mLinearLayout;
	/**
	 * Drawable resource ids in page order; page i and dot i share position i in this list.
	 */
	private List<Integer> list;
	private SharedPreferencesManager sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application.setDestroyedFlag("normal");
		sp = SharedPreferencesManager.getInstance(this);
		// goToLogoActivity calls finish(), but finish() does not end onCreate, so the steps below
		// still run after a skip.
		initIsGoToLogoActivity();
		setContentView(R.layout.activity_splash);

		// Order matters: initView must find mLinearLayout before initData adds dots to it, and
		// initData must fill list before initViewPage hands it to the adapter.
		initView();
		initData();
		initListener();
		initViewPage();
	}

	private void initListener() {
	}

	private void initViewPage() {
		BaseViewPagerAdapter<Integer> adapter = new BaseViewPagerAdapter<Integer>(
				this, list, R.layout.view_image) {

			// Starts at 0, the same as DEFAULT_INDEX, so the first page change deselects the dot
			// that started selected.
			private int lastIndex;

			/**
			 * 圆形state和ViewPageSelector
			 */
			@Override
			public void onPageSelected(int postion) {
				setCirClePointState(postion, lastIndex);
				lastIndex = postion;
			}

			// The page view is a RelativeLayout whose child 0 is the image and child 1 is the
			// enter button. The page index is found by searching list for the resource id, with
			// the last match winning and 0 if none. For example, with three ids and t equal to
			// list.get(2), index is 2, which equals size - 1, so the button is shown.
			@Override
			public void Operate(final View view, final Integer t) {
				((ImageView) ((RelativeLayout) view).getChildAt(0))
						.setImageResource(t);
				int index = 0;
				for (int i = 0; i < list.size(); i++) {
					if (t.equals(list.get(i))) {
						index = i;
					}
				}
				// 最后一页显示进入按钮
				if (index == list.size() - 1) {
					((RelativeLayout) view).getChildAt(1).setVisibility(
							View.VISIBLE);
				} else {
					((RelativeLayout) view).getChildAt(1).setVisibility(
							View.GONE);
				}
				final int bundleIndex = index + 1;
				((RelativeLayout) view).getChildAt(1).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The preference is read by initIsGoToLogoActivity, so the next
								// launch skips the guide.
								goToLogoActivity();
								sp.setIsLookSplash(true);
							}
						});

			}
		};

		mViewPager.setAdapter(adapter);
		// The adapter doubles as the page change listener, which is how onPageSelected receives
		// the new page.
		mViewPager.setOnPageChangeListener(adapter);
		mViewPager.setCurrentItem(DEFAULT_INDEX);
	}

	private void initData() {
		list = new ArrayList<Integer>();
		// An empty uuid string selects the names splash_icon_0, splash_icon_1 and so on; otherwise
		// the names carry a _hs suffix. getIdentifier returns 0 for a missing name, so probing
		// stops at the first gap: with icons 0, 1 and 3 present, only 0 and 1 are kept.
		if (TextUtils.isEmpty(getString(R.string.uuid))) {
			int i = 0;
			while (true) {
				int id = getResources().getIdentifier("splash_icon_" + i,
						"drawable", this.getPackageName());
				if (id != 0) {
					list.add(id);
				} else {
					break;
				}
				i++;
			}
		} else {
			int i = 0;
			while (true) {
				int id = getResources().getIdentifier(
						"splash_icon_" + i + "_hs", "drawable",
						this.getPackageName());
				if (id != 0) {
					list.add(id);
				} else {
					break;
				}
				i++;
			}
		}
		// With no images, the activity moves straight on and no dots are added.
		if (list.isEmpty()) {
			goToLogoActivity();
		}
		addLinearLayoutChild();
	}

	/**
	 * Dot positions match page positions, so both indexes must be below list.size().
	 */
	private void setCirClePointState(int index, int lastIndex) {
		mLinearLayout.getChildAt(index).setSelected(true);
		mLinearLayout.getChildAt(lastIndex).setSelected(false);
	}

	private void addLinearLayoutChild() {
		for (int i = 0; i < list.size(); i++) {
			mLinearLayout.addView(constractImageView(i));
		}
	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.vp_splash_image);
		mLinearLayout = (LinearLayout) findViewById(R.id.ll_choose_point);
	}

	/**
	 * The guide is skipped when the show_splash resource is false or the guide has already been
	 * seen.
	 */
	private void initIsGoToLogoActivity() {
		if (!getResources().getBoolean(R.bool.show_splash)
				|| sp.getIsLookSplash())
			goToLogoActivity();
	}

	private void goToLogoActivity() {
		this.startActivity(new Intent(SplashActivity.this, LogoActivity.class));
		finish();
	}

	/**
	 * 创建底部的一系列小圆点
	 */
	private ImageView constractImageView(final int index) {
		// Each dot is a 15dp square with a 5dp left margin. Its selector background reflects the
		// selected state, and tapping it moves the pager to its page.
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_splash_circle));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				DensityUtil.dip2px(this, 15), DensityUtil.dip2px(this, 15));
		params.setMargins(DensityUtil.dip2px(this, 5), 0, 0, 0);
		imageView.setLayoutParams(params);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(index);
			}
		});
		if (index == DEFAULT_INDEX) {
			imageView.setSelected(true);
		} else {
			imageView.setSelected(false);
		}
		return imageView;
	}
}
