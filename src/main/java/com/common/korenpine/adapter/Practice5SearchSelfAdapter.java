/*
 * Backs a list of practice records from a search, one row per Practice3, showing its creation
 * time, its bank name or classify text, a correctness image and a status label. The rows live in
 * listPractices: refreshData swaps in a new list, addData appends to it, and both call
 * notifyDataSetChanged so the list view asks getCount and getView again. getView reuses recycled
 * rows through a CourseHolder kept in the row's tag, and getRightPercent turns right and total
 * counts into an index into rateArray.
 */
package com.common.korenpine.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.model.Practice3;
import com.common.korenpine.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class Practice5SearchSelfAdapter extends BaseAdapter{
	private List<Practice3> listPractices;
	private Context mContext;
	
	/**
	 * Six drawables, picked by the 0 to 5 index from getRightPercent.
	 */
	private int[] rateArray = new int[]{
			R.drawable.practice_percent_0,R.drawable.practice_percent_1,R.drawable.practice_percent_2,
			R.drawable.practice_percent_3,R.drawable.practice_percent_4,R.drawable.practice_percent_5
	};
	
	/**
	 * A null list is replaced by an empty one, so getCount and getView never meet a null list.
	 */
	public Practice5SearchSelfAdapter(Context con,List<Practice3> practices) {
		this.mContext = con;
		this.listPractices = practices;
		
		if(this.listPractices == null) {
			this.listPractices = new ArrayList<Practice3>();
		}
	}
	
	/**
	 * A null argument is ignored and leaves the current rows on screen; otherwise the caller's
	 * list itself is held, not copied.
	 */
	public void refreshData(List<Practice3> practices) {
		if(null != practices) {
			this.listPractices = practices;
			if(this.listPractices == null) {
				this.listPractices = new ArrayList<Practice3>();
			}
			
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Appends into the held list, which may be the very list the caller passed in earlier, so that
	 * list grows too.
	 */
	public void addData(List<Practice3> practices) {
		if(null != practices) {
			if(this.listPractices == null) {
				this.listPractices = new ArrayList<Practice3>();
			}
			this.listPractices.addAll(practices);
			
			notifyDataSetChanged();
		}
	}
	@Override
	public int getCount() {
		return this.listPractices.size();
	}

	@Override
	public Object getItem(int position) {
		return this.listPractices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CourseHolder holder;

		// Only a freshly inflated row gets a new holder; a recycled row already carries one in its
		// tag from an earlier call.
		if (convertView==null) {
			holder = new CourseHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_practice5_search_self_list_item, parent, false);
			holder.tvName = (TextView)convertView.findViewById(R.id.tv_practice5_search_self_list_item_name);
			holder.ivRate = (ImageView)convertView.findViewById(R.id.iv_practice5_search_self_list_item_rate);
			holder.tvRange = (TextView)convertView.findViewById(R.id.tv_practice5_search_self_list_item_range);
			holder.tvStatus = (TextView)convertView.findViewById(R.id.tv_practice5_search_self_list_item_status);
			
			convertView.setTag(holder);
		}else {
			holder = (CourseHolder)convertView.getTag();
		}
		
		Practice3 practice = this.listPractices.get(position);
		String classify = practice.getClassifyWithString();
		int rightCount = practice.getRightCount();
		int status = practice.getStatus();
		
		holder.tvName.setText(DateUtil.getSecond(practice.getCreateTime()));
		// The bank name wins; the classify text is shown only when the bank name is null or empty.
		if(TextUtils.isEmpty(practice.getBankName())){
			holder.tvRange.setText(classify);
		}else{
			holder.tvRange.setText(practice.getBankName());
		}
		// Example: 7 right out of 10 questions gives 7*5/10 = 3, which picks practice_percent_3.
		holder.ivRate.setImageResource(rateArray[getRightPercent(rightCount, practice.getQuesCount())]);
		
		// Status 1 shows the check label on a light blue background; every other value, including
		// unknown ones, shows the continue label on green.
		if(status == 1) {
			holder.tvStatus.setText(R.string.practice5_status_check);
			holder.tvStatus.setBackgroundResource(R.drawable.practice_corner_light_blue_selector);
		}else {
			holder.tvStatus.setText(R.string.practice5_status_continue);
			holder.tvStatus.setBackgroundResource(R.drawable.practice_corner_green_selector);
		}
		
		return convertView;
	}
	
	/**
	 * Integer division truncates, so 9 of 10 gives 45/10 = 4 and only a full score reaches 5; a
	 * Count of zero or less returns 0 instead of dividing.
	 */
	private int getRightPercent(int rightCount,int Count) {
		
		int rightPercent = 0;
		if (Count > 0) {
			rightPercent = rightCount * 5 / Count;
		}
		
		return rightPercent;
		
	}
	/**
	 * Caches the row's four views so findViewById runs only once per inflated row.
	 */
	class CourseHolder{
		TextView tvName;
		ImageView ivRate;
		TextView tvRange;
		TextView tvStatus;
	}
}
