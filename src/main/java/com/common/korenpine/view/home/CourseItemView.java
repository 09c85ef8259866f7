/*
 * Builds a vertical course tile in code: a fixed-height picture, a one-line name and a status
 * line. setCourse fills all three from a Course3, taking the status text from
 * CourseAllGridViewAdapter and loading the picture through the caller's ImageLoader. It then
 * raises isSet. Only setSet lowers the flag again, so the page that owns the tiles decides when a
 * tile counts as stale.
 */
package com.common.korenpine.view.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.adapter.CourseAllGridViewAdapter;
import com.common.korenpine.model.Course3;
import com.common.korenpine.util.waterfall.ImageLoader;

/**
 * Course tile of the home page: the course picture, its name and how far it is mastered. The
 * "set" flag tells the page which tiles were filled by the last load.
 */
public class CourseItemView extends LinearLayout {

	private final ImageView ivImage;
	private final TextView tvName;
	private final TextView tvStatus;
	/**
	 * False from creation until setCourse runs.
	 */
	private boolean isSet = false;

	public CourseItemView(Context context) {
		this(context, null);
	}

	public CourseItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		int pad = (int) (4 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		ivImage = new ImageView(context);
		ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ivImage.setAdjustViewBounds(true);
		ivImage.setImageResource(R.drawable.course_default);
		// The picture row is 90 dp high whatever the picture's shape; CENTER_CROP fills the row
		// and crops the overflow.
		addView(ivImage, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (90 * getResources().getDisplayMetrics().density)));
		tvName = new TextView(context);
		tvName.setSingleLine(true);
		// Long names are cut to one line with an ellipsis at the end.
		tvName.setEllipsize(TextUtils.TruncateAt.END);
		tvName.setTextColor(getResources().getColor(R.color.hs_black));
		addView(tvName, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		tvStatus = new TextView(context);
		tvStatus.setGravity(Gravity.LEFT);
		tvStatus.setTextColor(getResources().getColor(R.color.common_text_light));
		addView(tvStatus, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** Shows the course and marks the tile as set. */
	public void setCourse(Course3 course, ImageLoader imageLoader) {
		tvName.setText(course.getCourseName() == null ? "" : course.getCourseName());
		tvStatus.setText(CourseAllGridViewAdapter.getGraspTextByStatus(course, getContext()));
		// The picture URL is the imageurl string resource followed directly by the course's image
		// path.
		if (!TextUtils.isEmpty(course.getCourseImg())) {
			imageLoader.displayImage(getResources().getString(R.string.imageurl) + course.getCourseImg(), ivImage,
					R.drawable.course_default);
		} else {
			// With no image path the loader is still called, with a null URL and the default
			// picture.
			imageLoader.displayImage(null, ivImage, R.drawable.course_default);
		}
		// Set last, after all three views are filled.
		isSet = true;
	}

	public boolean isSet() {
		return isSet;
	}

	public void setSet(boolean isSet) {
		this.isSet = isSet;
	}
}
