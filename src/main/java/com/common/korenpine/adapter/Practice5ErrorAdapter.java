/*
 * Shows a list of wrong practice questions in which each entry is either a time header (model type
 * 1) or a question row (model type 0) with its number and HTML content. refreshData replaces the
 * backing list and addData appends to it, and both call notifyDataSetChanged. A null list is
 * swapped for an empty one, so getCount never sees null. getView reuses a single layout and
 * toggles which child views are visible for each model type.
 */
package com.common.korenpine.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.model.PracticeErrorQuestion;
import com.common.korenpine.util.DateUtil;
import com.common.korenpine.util.LogUtils;
import com.common.korenpine.view.textview.NetworkImageGetter;

import java.util.ArrayList;
import java.util.List;

/** 
 * @Description: 授业练习5错题列表适配器
 * @ClassName: Practice5ErrorAdapter 
 */
public class Practice5ErrorAdapter extends BaseAdapter {
	/**
	 * Prefix for the error log written when a model type is not recognized.
	 */
	private final String TAG = Practice5ErrorAdapter.class.getSimpleName();
	/**
	 * Stored by reference, so addData appends into the caller's own list.
	 */
	private List<PracticeErrorQuestion> listQuestions;
	private Context mContext;
	
    public Practice5ErrorAdapter(Context con, List<PracticeErrorQuestion> questions) {
        mContext = con;
        listQuestions = questions;
        if (listQuestions == null) {
            listQuestions = new ArrayList<PracticeErrorQuestion>();
        }
    }
    
    /**
     * Unlike addData, a null argument here clears the list to empty and still notifies.
     */
    public void refreshData(List<PracticeErrorQuestion> questions) {
    	listQuestions = questions;
        if (listQuestions == null) {
            listQuestions = new ArrayList<PracticeErrorQuestion>();
        }
        notifyDataSetChanged();
    }
    /**
     * A null argument is ignored and no refresh is requested.
     */
    public void addData(List<PracticeErrorQuestion> questions) {
    	if(questions!= null){
    		if(listQuestions == null){
    			listQuestions = new ArrayList<PracticeErrorQuestion>();
    		}
    		listQuestions.addAll(questions);
    		notifyDataSetChanged();
    	}
    }

    @Override
    public int getCount() {
        return listQuestions.size();
    }

    @Override
    public Object getItem(int position) {
        return listQuestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	CourseHolder holder = null;
        // All rows share one layout, so the holder can sit in the default tag without a key.
        if (convertView == null) {
            holder = new CourseHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_practice5_error_list_item, parent, false);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_practice5_error_list_item_time);
            holder.tvNo = (TextView) convertView.findViewById(R.id.tv_practice5_error_list_item_no);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_practice5_error_list_item_name);

            convertView.setTag(holder);
        } else {
            holder = (CourseHolder) convertView.getTag();
        }
        PracticeErrorQuestion practice = listQuestions.get(position);

        // Each type sets all three visibilities, undoing whatever a recycled row last showed.
        if(practice.getModelType() == 1){
        	holder.tvTime.setVisibility(View.VISIBLE);
        	holder.tvNo.setVisibility(View.GONE);
        	holder.tvName.setVisibility(View.GONE);
        	holder.tvTime.setText(DateUtil.converTime2(mContext, practice.getModelTime()));
        }else if(practice.getModelType() == 0) {
        	holder.tvTime.setVisibility(View.GONE);
        	holder.tvNo.setVisibility(View.VISIBLE);
        	holder.tvName.setVisibility(View.VISIBLE);
        	// Appending "" turns the number into text; passing a bare int to setText would be read
        	// as a string resource id.
        	holder.tvNo.setText(practice.getNo()+"");
            NetworkImageGetter myImageGetter = new NetworkImageGetter(holder.tvName, practice.getContent(), mContext);
            // Html.fromHtml asks the image getter for a drawable for each img tag in the content.
            holder.tvName.setText(Html.fromHtml(practice.getContent(), myImageGetter, null));
		}else{
			// The row's views are left as they were, so a recycled row keeps its previous content.
			LogUtils.e(TAG+"--getView--未知实例类型ModelType-->"+practice.getModelType());
		}
		

        return convertView; 
    } 
    
    class CourseHolder{
        TextView tvTime;
        TextView tvNo;
        TextView tvName;
    }  
}
