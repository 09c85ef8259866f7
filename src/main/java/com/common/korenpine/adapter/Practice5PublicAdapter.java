/*
 * Lists practice records of three model types. Type 1 is a time header. Type 2 is a row showing an
 * alert text with the zero-rate image. Type 0 is a practice row with the creation time, a status
 * label, a range text and a rate image. refreshData replaces the list only when given non-null
 * data, and addData appends to it. getRightPercent scales the right count to a step used to choose
 * the rate image.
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

/**
 * @Description: 授业练习5大众适配器
 * @ClassName: Practice5PublicAdapter
 */
public class Practice5PublicAdapter extends BaseAdapter {
	private final String TAG = Practice5PublicAdapter.class.getSimpleName();
	/**
	 * Never null after construction; refreshData and addData keep it non-null.
	 */
	private List<Practice3ListModel> listPractices;
	private Context mContext;
	
    public Practice5PublicAdapter(Context con, List<Practice3ListModel> practices) {
        mContext = con;
        listPractices = practices;
        if (listPractices == null) {
            listPractices = new ArrayList<Practice3ListModel>();
        }
    }
    
    /**
     * A null argument leaves the current list in place and requests no refresh.
     */
    public void refreshData(List<Practice3ListModel> practices) {
    	if(practices != null){
    		listPractices = practices;
    		if (listPractices == null) {
    			listPractices = new ArrayList<Practice3ListModel>();
    		}
        	notifyDataSetChanged();
    	}
    }
    public void addData(List<Practice3ListModel> practices) {
    	if(practices != null){
    		if (listPractices == null) {
    			listPractices = new ArrayList<Practice3ListModel>();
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
        if (convertView == null) {
            holder = new CourseHolder();
            // Inflating with the parent but without attaching lets the row take the parent's
            // layout params.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_practice5_public_list_item, parent, false);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_practice5_public_list_item_time);
            holder.rlayoutContent = (RelativeLayout) convertView.findViewById(R.id.rlayout_practice5_public_list_item);
            // The name, rate, range and status views are found inside the content container, which
            // is hidden as a whole for time headers.
            holder.tvName = (TextView) holder.rlayoutContent.findViewById(R.id.tv_practice5_public_list_item_name);
            holder.ivRate = (ImageView) holder.rlayoutContent.findViewById(R.id.iv_practice5_public_list_item_rate);
            holder.tvRange = (TextView) holder.rlayoutContent.findViewById(R.id.tv_practice5_public_list_item_range);
            holder.tvStatus = (TextView) holder.rlayoutContent.findViewById(R.id.tv_practice5_public_list_item_status);

            convertView.setTag(holder);
        } else {
            holder = (CourseHolder) convertView.getTag();
        }
        
        Practice3ListModel practice = listPractices.get(position);

        if(practice.getModelType() == 1){
        	holder.tvTime.setVisibility(View.VISIBLE);
        	holder.rlayoutContent.setVisibility(View.GONE);
        	holder.tvTime.setText(DateUtil.converTime2(mContext, practice.getModelTime()));
        }else if(practice.getModelType() == 2){
        	holder.tvTime.setVisibility(View.GONE);
        	holder.rlayoutContent.setVisibility(View.VISIBLE);
        	holder.tvStatus.setVisibility(View.GONE);
        	holder.tvRange.setTextColor(mContext.getResources().getColor(R.color.blue));
        	holder.tvName.setText("");
        	holder.tvRange.setText(practice.getModelAlert());
        	holder.ivRate.setImageResource(R.drawable.practice_percent_0);
        }else if(practice.getModelType() == 0){
        	holder.tvTime.setVisibility(View.GONE);
        	holder.rlayoutContent.setVisibility(View.VISIBLE);
        	holder.tvStatus.setVisibility(View.VISIBLE);
        	// The range color is set again here to undo the blue set for a type 2 row.
        	holder.tvRange.setTextColor(mContext.getResources().getColor(R.color.common_text_light));
        	holder.tvName.setText(DateUtil.getSecond(practice.getCreateTime()));
        	
        	// For status 1 the label's text and background are set but the label is hidden; the
        	// range shows right and total counts through a two-argument format string.
        	if (practice.getStatus() == 1) {
        		holder.tvStatus.setText(R.string.practice5_status_check);
        		holder.tvStatus.setVisibility(View.GONE);
        		holder.tvStatus.setBackgroundResource(R.drawable.practice_corner_light_blue_selector);
        		holder.tvRange.setText(String.format(mContext.getResources().getString(R.string.practice5_public_right_num), String.valueOf(practice.getRightCount()), String.valueOf(practice.getQuesCount())));
        	}
        	else if (practice.getStatus() == 0) {
        		// Status 0 relies on the VISIBLE set above for the label, and its format string
        		// takes only the total.
        		holder.tvStatus.setText(R.string.practice5_status_continue);
        		holder.tvStatus.setBackgroundResource(R.drawable.practice_corner_green_selector);
        		holder.tvRange.setText(String.format(mContext.getResources().getString(R.string.practice5_public_all_num), String.valueOf(practice.getQuesCount())));
			}
                
        	else if (practice.getStatus() == 2) {
        		// Status 2 shows the "战" label on its own background with the same right/total
        		// range text as status 1.
        		holder.tvStatus.setText("战");
        		holder.tvStatus.setVisibility(View.VISIBLE);
        		holder.tvStatus.setBackgroundResource(R.drawable.zhan);
        		holder.tvRange.setText(String.format(mContext.getResources().getString(R.string.practice5_public_right_num), String.valueOf(practice.getRightCount()), String.valueOf(practice.getQuesCount())));
        	}  else
        		LogUtils.e(TAG+"--getView--未知状态status-->"+practice.getStatus());
            
        	// For example, 7 right of 10 gives 7*5/10 = 3, which selects practice_percent_3.
        	int rightPercent = getRightPercent(practice.getRightCount(), practice.getQuesCount());
        	if (rightPercent == 1) {
        		holder.ivRate.setImageResource(R.drawable.practice_percent_1);
        	} else if (rightPercent == 2) {
        		holder.ivRate.setImageResource(R.drawable.practice_percent_2);
        	} else if (rightPercent == 3) {
        		holder.ivRate.setImageResource(R.drawable.practice_percent_3);
        	} else if (rightPercent == 4) {
        		holder.ivRate.setImageResource(R.drawable.practice_percent_4);
        	} else if (rightPercent == 5) {
        		holder.ivRate.setImageResource(R.drawable.practice_percent_5);
        	} else {
        		holder.ivRate.setImageResource(R.drawable.practice_percent_0);
			}
		}else{
			// Views are not touched here, so a recycled row keeps its earlier content.
			LogUtils.e(TAG+"--getView--未知实例类型ModelType-->"+practice.getModelType());
		}
		

        return convertView; 
    } 
    
    class CourseHolder{
        TextView tvTime;
        RelativeLayout rlayoutContent;
        TextView tvName;
        ImageView ivRate;
        TextView tvRange;
        TextView tvStatus;
    }
    
    /**
     * Integer division truncates: 9 of 10 gives 45/10 = 4, 10 of 10 gives 5, and 1 of 10 gives 0.
     * A total of zero or less returns 0 and avoids dividing by zero.
     */
    private int getRightPercent(int rightNum, int totalNum) {
    	int rightCount = 0;
		if (totalNum > 0) {
			rightCount = rightNum*5/totalNum;
		}
		return rightCount;
	}
}
