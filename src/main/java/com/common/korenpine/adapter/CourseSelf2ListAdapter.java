/*
 * Supplies row views for a vertical list of Course3 items, bound like the horizontal adapter above
 * except that there is no view count and the mastery label shows one of fixed texts instead of a
 * percentage. A null list from the constructor or refreshData becomes an empty list. getView
 * reuses each row's cached Holder and resets every field on each bind, because rows are recycled.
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

public class CourseSelf2ListAdapter extends BaseAdapter {

	private Context context;
	private List<Course3> listCourses;
	private ImageLoader mImageLoader;  
	
	public CourseSelf2ListAdapter(Context context, List<Course3> listCourses) {
		super();
		this.context = context;
		mImageLoader = ImageLoader.getInstance(context);
		this.listCourses = listCourses;
		if(listCourses==null){
			this.listCourses = new ArrayList<Course3>();
		}
	}

	/**
	 * Swaps in the new list by reference and calls notifyDataSetChanged so the list view rebinds;
	 * null becomes an empty list, so getCount returns 0.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_course_self2_list_item, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv_course_self2_list_item);
			holder.name = (TextView) convertView.findViewById(R.id.tv_course_self2_list_item_name);
			holder.introduction = (TextView) convertView.findViewById(R.id.tv_course_self2_list_item_introduction);
			holder.tvMaster = (TextView) convertView.findViewById(R.id.tv_course_self2_list_item_master);
			holder.tvCollect = (TextView) convertView.findViewById(R.id.tv_course_self2_list_item_collect);
			holder.tvSupport = (TextView) convertView.findViewById(R.id.tv_course_self2_list_item_support);
			holder.ivNew = (ImageView) convertView.findViewById(R.id.iv_course_self2_list_item_new);
			holder.ivHot = (ImageView) convertView.findViewById(R.id.iv_course_self2_list_item_hot);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		
		Course3 course = listCourses.get(position);
		
		// The URL is the imageurl resource plus the course's image path, with course_default as
		// the placeholder; the extra 240 is passed straight to ImageLoader.
		mImageLoader.displayImage(context.getResources().getString(R.string.imageurl)+course.getCourseImg(), holder.iv, R.drawable.course_default,240);
		holder.name.setText(course.getCourseName());
		holder.introduction.setText(course.getCourseDetail());
		
		
		// Mastery is compared as an exact float: "0" or "0.0" hides the label, exactly 100 shows
		// the grasped text, and any other number, such as 50 or 120, shows the grasping text. In
		// the hidden case the text is still set, and a non-numeric value makes Float.valueOf
		// throw.
		if(course.getMasterVal()==null){
			holder.tvMaster.setVisibility(View.GONE);
		}else if (0.0f == Float.valueOf(course.getMasterVal())) { // 未掌握
			holder.tvMaster.setText(context.getResources().getString(R.string.courses_no_grasp));
			holder.tvMaster.setVisibility(View.GONE);
		} else if (100.0f == Float.valueOf(course.getMasterVal())) { // 已掌握
			holder.tvMaster.setText(context.getResources().getString(R.string.courses_grasped));
			holder.tvMaster.setVisibility(View.VISIBLE);
		} else { // 正在掌握 0%~100%
			holder.tvMaster.setText(context.getResources().getString(R.string.courses_grasping));
			holder.tvMaster.setVisibility(View.VISIBLE);
		}

		holder.tvCollect.setText(StringUtil.formatNumberCount(context, course.getCollectCount()));
		holder.tvSupport.setText(StringUtil.formatNumberCount(context, course.getSupportCount()));
		
		
		// isNew must equal the string "1" and isHot the number 1 for a badge to show; anything
		// else hides it.
		holder.ivNew.setVisibility("1".equals(course.getIsNew())?View.VISIBLE:View.GONE);
		holder.ivHot.setVisibility(course.getIsHot()==1?View.VISIBLE:View.GONE);
		
		
		return convertView;
	}
	
	/**
	 * Caches the row's child views; kept as the row's tag so rebinding needs no search.
	 */
	class Holder{
		public ImageView iv;
		public TextView name;
		public TextView introduction;
		public TextView tvMaster;
		public TextView tvCollect;
		public TextView tvSupport;
		public ImageView ivNew;
		public ImageView ivHot;
	}

}
