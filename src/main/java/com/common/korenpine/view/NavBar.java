/*
 * Builds a title bar in code inside a RelativeLayout. The left image is pinned left, the right
 * holder pinned right (showing its image or its text, one at a time), and the title spans the
 * middle between side margins. A centred tab strip in the same row can replace the title. The text
 * colour lives in one field, and applyTextColor puts it on the title, right text and tabs.
 * refreshTabs redraws every tab from selectedTab, type and the red-point map. Every change to
 * colour, selection, type or red points ends in refreshTabs, so those calls may come in any order.
 */
package com.common.korenpine.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.util.SystemUtil;

import java.util.List;

/**
 * Title bar of every screen: a left button, a centred title (or a strip of tabs in its place) and
 * a right button that shows either an image or a text. When the window draws under a translucent
 * status bar, the bar pads itself by the status bar height.
 */
public class NavBar extends RelativeLayout {

	/**
	 * Height in dp of the button row, without the status bar padding; also the left button's width
	 * and the title's side margins.
	 */
	private static final int BAR_HEIGHT_DP = 48;

	private ImageView ivLeft;
	private TextView tvTitle;
	private LinearLayout llayoutRight;
	private ImageView ivRight;
	private TextView tvRight;
	private LinearLayout llayoutTabs;

	/**
	 * Pixels added above the row; stays 0 unless the Activity's window has the translucent-status
	 * flag when the bar is built.
	 */
	private int statusPadding = 0;
	private int textColor;
	/**
	 * Current screen type for red points; whatever type is current, -1 included, has its stored
	 * points shown.
	 */
	private int type = -1;
	/**
	 * Index of the tab drawn as selected; it is not checked against the tab count, and an index
	 * outside it marks no tab.
	 */
	private int selectedTab = 0;
	private OnTabClickListener onTabClickListener;
	/** Red points per screen type (see setType): for each, which tab indexes show one. */
	private final SparseArray<SparseArray<Boolean>> redPoints = new SparseArray<SparseArray<Boolean>>();

	public interface OnTabClickListener {
		void onTabClick(int index);
	}

	public NavBar(Context context) {
		this(context, null);
	}

	public NavBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		textColor = getResources().getColor(R.color.white);
		// Takes the theme's hsThemeColor, falling back to the nav_bg colour when the theme lacks
		// it; the TypedArray is recycled right after reading.
		TypedArray array = context.getTheme().obtainStyledAttributes(new int[] { R.attr.hsThemeColor });
		setBackgroundColor(array.getColor(0, getResources().getColor(R.color.nav_bg)));
		array.recycle();

		// Checked once at build time: a flag set on the window later does not change the padding.
		if (context instanceof Activity && (((Activity) context).getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
			statusPadding = SystemUtil.getStatusBarHeight(context);
		}
		// The top padding pushes the row below the status bar, making the whole bar that much
		// taller.
		setPadding(0, statusPadding, 0, 0);
		int barHeight = dp(BAR_HEIGHT_DP);

		ivLeft = new ImageView(context);
		ivLeft.setScaleType(ImageView.ScaleType.CENTER);
		// The left button is a square as high as the row.
		LayoutParams lpLeft = new LayoutParams(barHeight, barHeight);
		lpLeft.addRule(ALIGN_PARENT_LEFT);
		addView(ivLeft, lpLeft);

		llayoutRight = new LinearLayout(context);
		llayoutRight.setGravity(Gravity.CENTER);
		// A minimum width of one row height keeps the right area at least as wide as the title's
		// right margin.
		llayoutRight.setMinimumWidth(barHeight);
		ivRight = new ImageView(context);
		ivRight.setScaleType(ImageView.ScaleType.CENTER);
		llayoutRight.addView(ivRight, new LinearLayout.LayoutParams(barHeight, barHeight));
		tvRight = new TextView(context);
		tvRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tvRight.setPadding(dp(12), 0, dp(12), 0);
		tvRight.setGravity(Gravity.CENTER);
		tvRight.setVisibility(GONE);
		llayoutRight.addView(tvRight, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, barHeight));
		LayoutParams lpRight = new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight);
		lpRight.addRule(ALIGN_PARENT_RIGHT);
		addView(llayoutRight, lpRight);

		tvTitle = new TextView(context);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setSingleLine(true);
		tvTitle.setEllipsize(TextUtils.TruncateAt.END);
		// The title spans the full width minus one row height on each side, so it stays centred
		// whether or not the buttons show.
		LayoutParams lpTitle = new LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
		lpTitle.leftMargin = barHeight;
		lpTitle.rightMargin = barHeight;
		addView(tvTitle, lpTitle);

		llayoutTabs = new LinearLayout(context);
		llayoutTabs.setGravity(Gravity.CENTER);
		llayoutTabs.setVisibility(GONE);
		LayoutParams lpTabs = new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight);
		// Unlike the title, the tab strip is only as wide as its tabs and is centred with no side
		// margins.
		lpTabs.addRule(CENTER_HORIZONTAL);
		addView(llayoutTabs, lpTabs);

		// Colours the title and right text now; there are no tabs yet, so refreshTabs does nothing
		// here.
		applyTextColor();
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Height added on top for the status bar, 0 when the window does not draw under it. */
	public int getStatusPadding() {
		return statusPadding;
	}

	/** A resource id of 0 clears the title. */
	public void setTitle(int resId) {
		tvTitle.setText(resId == 0 ? "" : getResources().getString(resId));
	}

	public void setTitle(String title) {
		// null shows as an empty title.
		tvTitle.setText(title == null ? "" : title);
	}

	public void setLeftImage(int resId) {
		ivLeft.setImageResource(resId);
	}

	public void setRightImage(int resId) {
		// The image and the text share the right area, and showing one always hides the other.
		ivRight.setImageResource(resId);
		ivRight.setVisibility(VISIBLE);
		tvRight.setVisibility(GONE);
	}

	public void setRightText(String text) {
		tvRight.setText(text);
		tvRight.setVisibility(VISIBLE);
		ivRight.setVisibility(GONE);
	}

	public void hideLeft(boolean hide) {
		// INVISIBLE keeps the button's space, so nothing else in the row shifts.
		ivLeft.setVisibility(hide ? INVISIBLE : VISIBLE);
	}

	public void hideRight(boolean hide) {
		llayoutRight.setVisibility(hide ? INVISIBLE : VISIBLE);
	}

	public void OnLeftClick(OnClickListener listener) {
		ivLeft.setOnClickListener(listener);
	}

	public void OnRightClick(OnClickListener listener) {
		// The same listener goes on the holder and on both children, so a tap anywhere in the
		// right area reaches it.
		llayoutRight.setOnClickListener(listener);
		ivRight.setOnClickListener(listener);
		tvRight.setOnClickListener(listener);
	}

	/** Hides the whole bar, for screens that draw their own header. */
	public void setHide(boolean hide) {
		setVisibility(hide ? GONE : VISIBLE);
	}

	/** Colour (resource id) of the title, the right text and the tabs. */
	public void setNavcolor(int colorResId) {
		// Takes a colour resource id, not a colour value; the tabs are recoloured too.
		textColor = getResources().getColor(colorResId);
		applyTextColor();
	}

	public void setNavbarBackgroundResouces(int resId) {
		setBackgroundResource(resId);
	}

	/**
	 * Which main screen the bar is showing (0 home, 1 course, 2 practice, 3 settings, -1 other);
	 * red points set for that type are shown on its tabs.
	 */
	public void setType(int type) {
		this.type = type;
		refreshTabs();
	}

	public void setRedPointStatus(int type, int index, boolean show) {
		// A type's map is made on first use; points can be stored for a type that is not current
		// and appear once setType switches to it.
		SparseArray<Boolean> points = redPoints.get(type);
		if (points == null) {
			points = new SparseArray<Boolean>();
			redPoints.put(type, points);
		}
		points.put(index, show);
		// Only the current type's points are on screen, so other types need no redraw.
		if (type == this.type) {
			refreshTabs();
		}
	}

	public void setAndShowTabList(List<String> tabs) {
		setAndShowTabList(tabs, 0);
	}

	/** Puts the tabs in the title's place and marks the one at selectedIndex. */
	public void setAndShowTabList(List<String> tabs, int selectedIndex) {
		// Old tabs are dropped on every call, together with their click listeners.
		llayoutTabs.removeAllViews();
		for (int i = 0; i < tabs.size(); i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(dp(10), 0, dp(10), 0);
			tab.setText(tabs.get(i));
			// A click selects the tab and then tells the listener, whereas selectTab alone is
			// silent.
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTab(index);
					if (onTabClickListener != null) {
						onTabClickListener.onTabClick(index);
					}
				}
			});
			llayoutTabs.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		// Not range checked; refreshTabs marks no tab when the index is outside the list.
		selectedTab = selectedIndex;
		showTabBar(true);
		refreshTabs();
	}

	public void setOnTabClickListener(OnTabClickListener listener) {
		this.onTabClickListener = listener;
	}

	/** Marks a tab as current without telling the listener. */
	public void selectTab(int index) {
		selectedTab = index;
		refreshTabs();
	}

	public void showTabBar(boolean show) {
		llayoutTabs.setVisibility(show ? VISIBLE : GONE);
		// Title and tabs share the middle of the row, so showing one hides the other.
		tvTitle.setVisibility(show ? INVISIBLE : VISIBLE);
	}

	private GradientDrawable redPoint() {
		GradientDrawable dot = new GradientDrawable();
		dot.setShape(GradientDrawable.OVAL);
		dot.setColor(getResources().getColor(R.color.red));
		// Bounds are set by hand because setCompoundDrawables draws a drawable at its own bounds;
		// the dot is 6 dp square.
		dot.setBounds(0, 0, dp(6), dp(6));
		return dot;
	}

	private void applyTextColor() {
		tvTitle.setTextColor(textColor);
		tvRight.setTextColor(textColor);
		refreshTabs();
	}

	private void refreshTabs() {
		// null when no red point was ever set for the current type.
		SparseArray<Boolean> points = redPoints.get(type);
		for (int i = 0; i < llayoutTabs.getChildCount(); i++) {
			TextView tab = (TextView) llayoutTabs.getChildAt(i);
			boolean selected = i == selectedTab;
			tab.setSelected(selected);
			// Unselected tabs keep the colour's RGB with the alpha forced to 0x99: white
			// 0xFFFFFFFF becomes 0x99FFFFFF, about 60% opaque.
			tab.setTextColor(selected ? textColor : (textColor & 0x00FFFFFF) | 0x99000000);
			tab.getPaint().setUnderlineText(selected);
			// A missing entry counts as false, the same as an explicit false.
			boolean point = points != null && Boolean.TRUE.equals(points.get(i));
			// The dot sits to the right of the tab text; each tab that shows one gets a fresh
			// drawable.
			tab.setCompoundDrawables(null, null, point ? redPoint() : null, null);
			// The underline is set on the paint directly, which does not redraw the view by
			// itself.
			tab.invalidate();
		}
	}
}
