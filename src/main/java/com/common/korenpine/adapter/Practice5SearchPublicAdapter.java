/*
 * Lists practice search results. Each row shows the creation time, a rate image, a range text and
 * a status label. refreshData replaces the list only for non-null input, and addData appends; both
 * call notifyDataSetChanged. The rate image comes from indexing rateArray with getRightPercent,
 * which scales the right count against the question count. The status chooses the label, its
 * visibility and background, and the format of the range text.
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
import com.common.korenpine.model.Practice3;
import com.common.korenpine.util.DateUtil;
import com.common.korenpine.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/** 
 * @Description: 授业练习5搜索大众适配器
 * @ClassName: Practice5SearchPublicAdapter
 */
public class Practice5SearchPublicAdapter extends BaseAdapter {
	/**
	 * Tag prefixed to the error log for an unknown status.
	 */
	private final String TAG = Practice5PublicAdapter.class.getSimpleName();
	private List<Practice3> listPractices;
	private Context mContext;
	/**
	 * Entry i is practice_percent_i, so the index from getRightPercent has to fall between 0 and
	 * 5.
	 */
	private int[] rateArray = {R.drawable.practice_percent_0, R.drawable.practice_percent_1, R.drawable.practice_percent_2, 
                    R.drawable.practice_percent_3, R.drawable.practice_percent_4, R.drawable.practice_percent_5};
	
    public Practice5SearchPublicAdapter(Context con, List<Practice3> practices) {
        mContext = con;
        listPractices = practices;
        if (listPractices == null) {
            listPractices = new ArrayList<Practice3>();
        }
    }
    
    /**
     * A null argument leaves the current list and requests no refresh.
     */
    public void refreshData(List<Practice3> practices) {
    	if(practices != null){
    		listPractices = practices;
    		if (listPractices == null) {
    			listPractices = new ArrayList<Practice3>();
    		}
        	notifyDataSetChanged();
    	}
    }
    /**
     * Appends into the stored list, which may be the caller's own list object.
     */
    public void addData(List<Practice3> practices) {
    	if(practices != null){
    		if (listPractices == null) {
    			listPractices = new ArrayList<Practice3>();
    		}
    		listPractices.addAll(practices);
    		notifyDataSetChanged();
    	}
    }

    @Override
    public int getCount() {
        return listPractices.size();
    }

    @Override
    public Object getItem(int position) {
        return listPractices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	CourseHolder holder = null;
        // One layout serves every row, so the holder uses the default tag.
        if (convertView == null) {
            holder = new CourseHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_practice5_search_public_list_item, parent, false);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_practice5_search_public_list_item_name);
            holder.ivRate = (ImageView) convertView.findViewById(R.id.iv_practice5_search_public_list_item_rate);
            holder.tvRange = (TextView) convertView.findViewById(R.id.tv_practice5_search_public_list_item_range);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_practice5_search_public_list_item_status);
            

            convertView.setTag(holder);
        } else {
            holder = (CourseHolder) convertView.getTag();
        }
        Practice3 practice = listPractices.get(position);
        int rightCount = practice.getRightCount();
        int status = practice.getStatus();

        
        holder.tvName.setText(DateUtil.getSecond(practice.getCreateTime()));
        // For example, 3 right of 4 gives 15/4 = 3, which selects rateArray[3]; a right count
        // above the total or below zero would yield an index outside the array.
        holder.ivRate.setImageResource(rateArray[getRightPercent(rightCount, practice.getQuesCount())]);
        
        // Status 1 hides the label and shows right/total. Status 0 shows the label and only the
        // total. Status 2 shows the "战" label.
        if (status == 1) {
    		holder.tvStatus.setText(R.string.practice5_status_check);
    		holder.tvStatus.setVisibility(View.GONE);
    		holder.tvStatus.setBackgroundResource(R.drawable.practice_corner_light_blue_selector);
    		holder.tvRange.setText(String.format(mContext.getResources().getString(R.string.practice5_search_public_right_num), String.valueOf(practice.getRightCount()), String.valueOf(practice.getQuesCount())));
    	}
    	else if (status == 0) {
    		holder.tvStatus.setText(R.string.practice5_status_continue);
    		// Visibility is set explicitly because a recycled status 1 row has the label hidden.
    		holder.tvStatus.setVisibility(View.VISIBLE);
    		holder.tvStatus.setBackgroundResource(R.drawable.practice_corner_green_selector);
    		holder.tvRange.setText(String.format(mContext.getResources().getString(R.string.practice5_search_public_all_num), String.valueOf(practice.getQuesCount())));
		}
        else if (practice.getStatus() == 2) {
    		holder.tvStatus.setText("战");
    		holder.tvStatus.setVisibility(View.VISIBLE);
    		holder.tvStatus.setBackgroundResource(R.drawable.zhan);
    		holder.tvRange.setText(String.format(mContext.getResources().getString(R.string.practice5_public_right_num), String.valueOf(practice.getRightCount()), String.valueOf(practice.getQuesCount())));
    	}
        else
    		LogUtils.e(TAG+"--getView--未知状态status-->"+status);
            

        return convertView; 
    } 
    
    class CourseHolder{
        TextView tvName;
        ImageView ivRate;
        TextView tvRange;
        TextView tvStatus;
    }
    
    /**
     * Integer scaling to a 0-to-5 step: 2 of 3 gives 10/3 = 3, and a total of zero or less gives 0
     * without dividing.
     */
    private int getRightPercent(int rightNum, int totalNum) {
    	int rightCount = 0;
		if (totalNum > 0) {
			rightCount = rightNum*5/totalNum;
		}
		return rightCount;
	}
}
