/*
 * Shows pictures in a ViewPager with a row of round dots over its bottom edge. setDatas copies the
 * list into models, rebuilds the dots and resets the pager to the first page. The adapter builds
 * one ImageView per position from models, and each page change recolours the dots. startTimeTask
 * posts switchTask on a Handler; the task moves one page on and posts itself again until
 * cancleTimeTask removes it.
 */
package com.common.korenpine.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.common.korenpine.R;
import com.common.korenpine.model.ActionImageModel;
import com.common.korenpine.util.waterfall.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Home-page banner: pictures in a pager that moves on by itself while the timer runs, with a dot
 * per picture. Each picture view's tag is its index in the list given, for the click listener.
 * A list given twice over (isClone) shows dots for one copy only.
 */
public class SwitchImageView extends FrameLayout {

	private static final long SWITCH_INTERVAL = 4000;

	private final ViewPager viewPager;
	private final LinearLayout llayoutDots;
	/**
	 * Created on the thread that builds the view, so switchTask runs on that thread too.
	 */
	private final Handler handler = new Handler();
	private final List<ActionImageModel> models = new ArrayList<ActionImageModel>();
	private int dotCount = 0;
	private boolean timerOn = false;
	private OnClickListener imagesOnclickListener;

	private final Runnable switchTask = new Runnable() {
		@Override
		public void run() {
			// With zero or one picture nothing moves, but the task still posts itself again. The
			// modulo wraps the last page back to the first: with 3 pictures, page 2 goes to 0.
			if (models.size() > 1) {
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % models.size(), true);
			}
			handler.postDelayed(this, SWITCH_INTERVAL);
		}
	};

	public SwitchImageView(Context context) {
		this(context, null);
	}

	public SwitchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		viewPager.setAdapter(new ImagePagerAdapter());
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		llayoutDots = new LinearLayout(context);
		LayoutParams lpDots = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		lpDots.bottomMargin = dp(8);
		addView(llayoutDots, lpDots);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				refreshDots(position);
			}
		});
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setDatas(ArrayList<ActionImageModel> list, boolean isClone) {
		models.clear();
		if (list != null) {
			models.addAll(list);
		}
		// With isClone a list of 6 gives 3 dots, and refreshDots then maps page 4 to dot 4 % 3 =
		// 1.
		dotCount = isClone ? models.size() / 2 : models.size();
		llayoutDots.removeAllViews();
		for (int i = 0; i < dotCount; i++) {
			View dot = new View(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
			lp.leftMargin = lp.rightMargin = dp(3);
			llayoutDots.addView(dot, lp);
		}
		// The adapter reports POSITION_NONE for every page, so this makes the pager drop all its
		// pages and rebuild them from the new models.
		viewPager.getAdapter().notifyDataSetChanged();
		viewPager.setCurrentItem(0, false);
		refreshDots(0);
	}

	public void setImagesOnclickListener(OnClickListener listener) {
		this.imagesOnclickListener = listener;
		// Pages already built get the new listener here; pages built later take it from the field
		// in instantiateItem.
		for (int i = 0; i < viewPager.getChildCount(); i++) {
			viewPager.getChildAt(i).setOnClickListener(listener);
		}
	}

	public void startTimeTask() {
		// timerOn stops a second start from posting the task again, which would leave two copies
		// each moving the page.
		if (!timerOn) {
			timerOn = true;
			handler.postDelayed(switchTask, SWITCH_INTERVAL);
		}
	}

	public void cancleTimeTask() {
		timerOn = false;
		handler.removeCallbacks(switchTask);
	}

	private void refreshDots(int position) {
		for (int i = 0; i < llayoutDots.getChildCount(); i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			// Each dot gets a new oval drawable: the dot matching the page modulo dotCount is
			// white and the rest use whiteT. The loop runs only over existing dots, so with no
			// dots the modulo is never reached.
			dot.setColor(getResources().getColor(i == position % dotCount ? R.color.white : R.color.whiteT));
			llayoutDots.getChildAt(i).setBackgroundDrawable(dot);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Without a fixed height the banner takes 2/5 of its width.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			// A width of 1080 px gives a height of 432 px.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) * 2 / 5,
					MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return models.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(getContext());
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The tag holds the position in models, so the click listener can tell which picture
			// was tapped.
			iv.setTag(position);
			iv.setOnClickListener(imagesOnclickListener);
			// The address is the home_pic_base_url string followed by the model's image path, and
			// home_img_banner shows until the image loads.
			ImageLoader.getInstance(getContext()).displayImage(
					getResources().getString(R.string.home_pic_base_url) + models.get(position).getImageUrl(), iv,
					R.drawable.home_img_banner);
			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
