/*
 * Lays adapter views out in a horizontal LinearLayout and marks the selected one by layout weight
 * alone: 3 for it against 2 for each other tab. notifyDataSetChanged must run after setmAdapter to
 * build the row; it reuses child views the adapter returns and resets every weight. switchTo moves
 * the two weights with a ValueAnimator. selectedIndex changes before the animation runs, so clicks
 * during it already see the new selection.
 */
package com.common.korenpine.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * Row of tabs made by an adapter, in which the selected tab is drawn wider than the others. A tap
 * on another tab selects it (the listener hears onPopSwitch at once) and the two tabs then trade
 * widths in a short animation; a tap on the selected tab gives onPopSelectedAgain.
 */
public class PopTabView extends LinearLayout {

	/**
	 * With four tabs the selected one gets 3/9 of the width and each other 2/9.
	 */
	private static final float SELECTED_WEIGHT = 3f;
	private static final float NORMAL_WEIGHT = 2f;
	private static final long ANIM_DURATION = 300;

	private Adapter mAdapter;
	private int selectedIndex = 0;
	private OnPopSwitchListener listener;
	/**
	 * The running switch animation, kept so the next switch can end it first.
	 */
	private ValueAnimator animator;

	public interface OnPopSwitchListener {
		void onPopSwitch(int position);

		void onPopSelectedAgain(int position);

		/** During a switch: franch goes from 0 to 1 as narrowView shrinks and enlargeView grows. */
		void onAnimationUpdate(View narrowView, View enlargeView, float franch);
	}

	public PopTabView(Context context) {
		this(context, null);
	}

	public PopTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	public void setmAdapter(Adapter adapter) {
		this.mAdapter = adapter;
	}

	public void setOnPopSwitchListener(OnPopSwitchListener listener) {
		this.listener = listener;
	}

	/** Rebuilds the tabs from the adapter, reusing the views already there. */
	public void notifyDataSetChanged() {
		// A null adapter counts as no items, which removes every tab.
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			final int index = i;
			View old = i < getChildCount() ? getChildAt(i) : null;
			// The current child is offered for reuse; when the adapter returns it, its place and
			// params stay as they were.
			View view = mAdapter.getView(i, old, this);
			if (view != old) {
				if (old != null) {
					// A different view replaces the old one at the same index.
					removeViewAt(i);
				}
				addView(view, i, new LayoutParams(0, LayoutParams.WRAP_CONTENT, NORMAL_WEIGHT));
			}
			// Set on every pass so the index each listener holds matches the view's position.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onTabClick(index);
				}
			});
		}
		while (getChildCount() > count) {
			removeViewAt(getChildCount() - 1);
		}
		// A selection past the new end falls back to the first tab.
		if (selectedIndex >= count) {
			selectedIndex = 0;
		}
		// Weights are set at once, without animation.
		for (int i = 0; i < getChildCount(); i++) {
			setWeight(getChildAt(i), i == selectedIndex ? SELECTED_WEIGHT : NORMAL_WEIGHT);
		}
	}

	/** Selects a tab without telling the listener of a switch. */
	public void setSelectedIndex(int index) {
		// The current index and indexes outside the children are ignored.
		if (index != selectedIndex && index >= 0 && index < getChildCount()) {
			switchTo(index);
		}
	}

	private void onTabClick(int index) {
		if (index == selectedIndex) {
			if (listener != null) {
				listener.onPopSelectedAgain(index);
			}
			return;
		}
		switchTo(index);
		if (listener != null) {
			listener.onPopSwitch(index);
		}
	}

	private void switchTo(int index) {
		if (animator != null) {
			// end() jumps a running switch to its final weights, so the next one starts from a
			// settled row.
			animator.end();
		}
		// getChildAt gives null for an index past the children, hence the null check below;
		// callers only pass indexes of existing children for the new tab.
		final View narrowView = getChildAt(selectedIndex);
		final View enlargeView = getChildAt(index);
		selectedIndex = index;
		animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(ANIM_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float franch = (Float) animation.getAnimatedValue();
				// At franch 0.5 delta is 0.5, so both tabs sit at 2.5; at 1 they reach 2 and 3.
				float delta = (SELECTED_WEIGHT - NORMAL_WEIGHT) * franch;
				if (narrowView != null) {
					setWeight(narrowView, SELECTED_WEIGHT - delta);
				}
				setWeight(enlargeView, NORMAL_WEIGHT + delta);
				if (listener != null) {
					listener.onAnimationUpdate(narrowView, enlargeView, franch);
				}
			}
		});
		animator.start();
	}

	private void setWeight(View view, float weight) {
		// Writes the weight into the existing params and sets them back, which requests a new
		// layout.
		LayoutParams lp = (LayoutParams) view.getLayoutParams();
		lp.weight = weight;
		view.setLayoutParams(lp);
	}
}
