/*
 * Supplies row views for a horizontal list of Course3 items: course image, name, detail text, a
 * mastery label, collect/support/view counts and new/hot badges. The constructor and refreshData
 * hold the caller's list by reference and turn null into an empty list, so getCount and getView
 * never see null. getView inflates a row once, caches its child views in a Holder tag, and rebinds
 * every field on each call so a recycled row shows no stale data.
 */
package com.common.korenpine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.model.Course3;
import com.common.korenpine.util.StringUtil;
import com.common.korenpine.util.waterfall.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CourseSelf2HorizontalListAdapter extends BaseAdapter {

	private Context context;
	private List<Course3> listCourses;
	/**
	 * Shared loader from ImageLoader.getInstance, used in getView to load each course image with
	 * course_default as the placeholder.
	 */
	private ImageLoader mImageLoader;  
	
	public CourseSelf2HorizontalListAdapter(Context context, List<Course3> listCourses) {
		super();
		this.context = context;
		mImageLoader = ImageLoader.getInstance(context);
		this.listCourses = listCourses;
		if(listCourses==null){
			this.listCourses = new ArrayList<Course3>();
		}
	}

	/**
	 * Swaps in the new list without copying it and calls notifyDataSetChanged so the list asks for
	 * count and views again; null becomes an empty list, so getCount then returns 0.
	 */
	public void refreshData(List<Course3> listCourses) {
		this.listCourses = listCourses;
		if(listCourses==null){
			this.listCourses = new ArrayList<Course3>();
		}
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return listCourses.size();
	}

	@Override
	public Object getItem(int position) {
		return listCourses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Only a fresh row is inflated and searched; a recycled convertView already carries its
		// Holder as tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_course_self2_horizontal_list_item, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv_course_self2_list_item);
			holder.name = (TextView) convertView.findViewById(R.id.tv_course_self2_list_item_name);
			holder.introduction = (TextView) convertView.findViewById(R.id.tv_course_self2_list_item_introduction);
			holder.tvMaster = (TextView) convertView.findViewById(R.id.tv_course_self2_list_item_master);
			holder.tvCollect = (TextView) convertView.findViewById(R.id.tv_course_self2_list_item_collect);
			holder.tvSupport = (TextView) convertView.findViewById(R.id.tv_course_self2_list_item_support);
			holder.tvViewer = (TextView) convertView.findViewById(R.id.tv_course_self2_list_item_view);
			holder.ivNew = (ImageView) convertView.findViewById(R.id.iv_course_self2_list_item_new);
			holder.ivHot = (ImageView) convertView.findViewById(R.id.iv_course_self2_list_item_hot);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		
		Course3 course = listCourses.get(position);
		
		// The image URL is the imageurl string resource followed by the course's image path.
		mImageLoader.displayImage(context.getResources().getString(R.string.imageurl)+course.getCourseImg(), holder.iv, R.drawable.course_default);
		holder.name.setText(course.getCourseName());
		holder.introduction.setText(course.getCourseDetail());
		
		if(course.getMasterVal()==null){
			holder.tvMaster.setVisibility(View.GONE);
		}else{
			// The mastery value is parsed as a float and truncated: "99.7" gives 99 and shows the
			// studying text plus "99%", "100" or more shows the studied text, and "0.5" gives 0 so
			// the label is hidden. A non-numeric string makes Float.valueOf throw
			// NumberFormatException.
			int per = Float.valueOf(course.getMasterVal()).intValue();
			if (per > 0) {
				holder.tvMaster.setVisibility(View.VISIBLE);
				if (per < 100) {
					holder.tvMaster.setText(context.getResources().getString(R.string.course_studying) + per + "%");
				} else {
					holder.tvMaster.setText(context.getResources().getString(R.string.course_studyed));
				}
			} else {
				holder.tvMaster.setVisibility(View.GONE);
			}
		}

		holder.tvCollect.setText(StringUtil.formatNumberCount(context, course.getCollectCount()));
		holder.tvSupport.setText(StringUtil.formatNumberCount(context, course.getSupportCount()));
		holder.tvViewer.setText(StringUtil.formatNumberCount(context, course.getViewed()));
		
		
		// isNew is compared with the string "1" while isHot is compared with the number 1; any
		// other value hides the badge.
		holder.ivNew.setVisibility("1".equals(course.getIsNew())?View.VISIBLE:View.GONE);
		holder.ivHot.setVisibility(course.getIsHot()==1?View.VISIBLE:View.GONE);
		
		
		return convertView;
	}
	
	/**
	 * Caches the row's child views; stored as the row's tag so getView can rebind without calling
	 * findViewById again.
	 */
	class Holder{
		public ImageView iv;
		public TextView name;
		public TextView introduction;
		public TextView tvMaster;
		public TextView tvViewer;
		public TextView tvCollect;
		public TextView tvSupport;
		public ImageView ivNew;
		public ImageView ivHot;
	}

}
