/*
 * Backs a mixed list of Practice3ListModel entries in which modelType picks the row's look: 1 is a
 * time header, 2 is an alert row and 0 is a normal practice row. All three share one layout, and
 * getView switches the time text and the content block on or off instead of using separate view
 * types. Because rows are recycled across types, each branch sets the visibility and colour that
 * another branch may have changed. Data comes in through the constructor, refreshData (replace) or
 * addData (append), and both methods end with notifyDataSetChanged. Unknown type or status values
 * are only logged.
 */
package com.common.korenpine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.model.Practice3ListModel;
import com.common.korenpine.util.DateUtil;
import com.common.korenpine.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class Practice5SelfAdapter extends BaseAdapter{
	private final String TAG = Practice5SelfAdapter.class.getSimpleName();

	private List<Practice3ListModel> listPractices;
	private Context mContext;
	/**
	 * A null list becomes an empty one, so getCount never meets null.
	 */
	public Practice5SelfAdapter(Context con,List<Practice3ListModel> practices) {
		this.mContext = con;
		this.listPractices = practices;
		
		if(this.listPractices == null) {
			this.listPractices = new ArrayList<Practice3ListModel>();
		}
	}
	
	/**
	 * A null argument is ignored; otherwise the caller's list is held as is and the view is
	 * refreshed.
	 */
	public void refreshData(List<Practice3ListModel> practices) {
		if(null != practices) {
			this.listPractices = practices;
			if(this.listPractices == null) {
				this.listPractices = new ArrayList<Practice3ListModel>();
			}
			
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Appends to the held list, which can be the caller's own list from the constructor or
	 * refreshData.
	 */
	public void addData(List<Practice3ListModel> practices) {
		if(null != practices) {
			if(this.listPractices == null) {
				this.listPractices = new ArrayList<Practice3ListModel>();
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

		if (convertView==null) {
			holder = new CourseHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_practice5_self_list_item, parent, false);
			holder.tvTime = (TextView)convertView.findViewById(R.id.tv_practice5_self_list_item_time);
			// The name, rate, range and status views sit inside this content block and are looked
			// up within it, so hiding the block hides all four at once.
			holder.rlayoutContent = (RelativeLayout)convertView.findViewById(R.id.rlayout_practice5_self_list_item);
			
	        holder.tvName = (TextView)holder.rlayoutContent.findViewById(R.id.tv_practice5_self_list_item_name);
			holder.ivRate = (ImageView)holder.rlayoutContent.findViewById(R.id.iv_practice5_self_list_item_rate);
			holder.tvRange = (TextView)holder.rlayoutContent.findViewById(R.id.tv_practice5_self_list_item_range);
			holder.tvStatus = (TextView)holder.rlayoutContent.findViewById(R.id.tv_practice5_self_list_item_status);
            
			convertView.setTag(holder);
		}else {
			holder = (CourseHolder)convertView.getTag();
		}
		
		Practice3ListModel practice = this.listPractices.get(position);
		// Type 1 is a header: only the time text, formatted by DateUtil.converTime2, is shown and
		// the practice content is hidden.
		if(practice.getModelType() == 1) {
			holder.tvTime.setVisibility(View.VISIBLE);
			holder.rlayoutContent.setVisibility(View.GONE);
			
			holder.tvTime.setText(DateUtil.converTime2(mContext,practice.getModelTime()));
			
		}else if(practice.getModelType() == 2) {
			// Type 2 is an alert row: status hidden, name cleared, alert text in blue and the zero
			// rate image.
			holder.tvTime.setVisibility(View.GONE);
			holder.rlayoutContent.setVisibility(View.VISIBLE);
			holder.tvStatus.setVisibility(View.GONE);
			
			holder.tvRange.setTextColor(mContext.getResources().getColor(R.color.blue));
			holder.tvName.setText("");
			holder.tvRange.setText(practice.getModelAlert());
			holder.ivRate.setImageResource(R.drawable.practice_percent_0);
			
		}else if(practice.getModelType() == 0) {
			holder.tvTime.setVisibility(View.GONE);
			holder.rlayoutContent.setVisibility(View.VISIBLE);
			holder.tvStatus.setVisibility(View.VISIBLE);
			
			// The colour is reset here because a recycled view may still have the blue set by the
			// alert branch.
			holder.tvRange.setTextColor(mContext.getResources().getColor(R.color.common_text_light));
			
			holder.tvName.setText(DateUtil.getSecond(practice.getCreateTime()));
			holder.tvRange.setText(practice.getClassifyWithString());
			
			// Status 1 shows check and 0 shows continue; any other value is only logged, so the
			// status view keeps whatever text and background the recycled row last had.
			if(practice.getStatus() == 1) {
				holder.tvStatus.setText(R.string.practice5_status_check);
				holder.tvStatus.setBackgroundResource(R.drawable.practice_corner_light_blue_selector);
			}else if(practice.getStatus() == 0) {
				holder.tvStatus.setText(R.string.practice5_status_continue);
				holder.tvStatus.setBackgroundResource(R.drawable.practice_corner_green_selector);
			}else {
				LogUtils.e(TAG + "--getView--未知状态status-->" + practice.getStatus());
			}
			
			// Example: 3 right out of 4 gives 15/4 = 3 and picks practice_percent_3; any result
			// outside 1 to 5 falls through to practice_percent_0.
			int rightPercent = getRightPercent(practice.getRightCount(), practice.getQuesCount());
			if(rightPercent == 1){
				holder.ivRate.setImageResource(R.drawable.practice_percent_1);
			}else if(rightPercent == 2){
				holder.ivRate.setImageResource(R.drawable.practice_percent_2);
			}else if(rightPercent == 3){
				holder.ivRate.setImageResource(R.drawable.practice_percent_3);
			}else if(rightPercent == 4){
				holder.ivRate.setImageResource(R.drawable.practice_percent_4);
			}else if(rightPercent == 5){
				holder.ivRate.setImageResource(R.drawable.practice_percent_5);
			}else {
				holder.ivRate.setImageResource(R.drawable.practice_percent_0);
			}
		}else {
			// For an unknown type nothing is rebound, so a recycled view keeps its previous row's
			// content.
			LogUtils.e(TAG + "--getView--未知实例类型ModelType-->" + practice.getModelType());
		}
		
		return convertView;
	}
	
	/**
	 * Truncating integer division of rightCount*5 by Count; a Count of zero or less yields 0.
	 */
	private int getRightPercent(int rightCount,int Count) {
		
		int rightPercent = 0;
		if (Count > 0) {
			rightPercent = rightCount * 5 / Count;
		}
		
		return rightPercent;
		
	}
	class CourseHolder{
		TextView tvTime;
		/**
		 * The name, rate, range and status views live inside this block.
		 */
		RelativeLayout rlayoutContent;//练习显示布局
		TextView tvName;
		ImageView ivRate;
		TextView tvRange;
		TextView tvStatus;
	}
}
