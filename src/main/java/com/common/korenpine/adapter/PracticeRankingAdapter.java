/*
 * Lists PKUser ranking rows with a rank number that starts at 1, a rounded avatar, the user name
 * and a score whose form depends on rankType. Data flows through the constructor, refreshData
 * (replace, null ignored) and addData (append), each of which notifies the list. getView reuses
 * rows through a CourseHolder kept in the row tag and loads avatars through the shared ImageLoader
 * instance.
 */
package com.common.korenpine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.model.PKUser;
import com.common.korenpine.util.waterfall.ImageLoader;
import com.common.korenpine.view.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class PracticeRankingAdapter extends BaseAdapter{
	private final String TAG = PracticeRankingAdapter.class.getSimpleName();

	private List<PKUser> listUsers;
	private Context mContext;
	
	/**
	 * 0 shows the right count as a number of questions; any other value shows the percentage
	 * right.
	 */
	private int rankType = 0;
	
	/**
	 * A null list becomes empty, so getCount is always safe to call.
	 */
	public PracticeRankingAdapter(Context con,List<PKUser> users) {
		this.mContext = con;
		this.listUsers = users;
		
		if(this.listUsers == null) {
			this.listUsers = new ArrayList<PKUser>();
		}
	}
	
	public void setRankType(int rankType){
		this.rankType = rankType;
	}
	
	/**
	 * A null argument is ignored; otherwise the caller's list itself is held.
	 */
	public void refreshData(List<PKUser> users) {
		if(null != users) {
			this.listUsers = users;
			if(this.listUsers == null) {
				this.listUsers = new ArrayList<PKUser>();
			}
			
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Appends into the held list, which may be the caller's own list.
	 */
	public void addData(List<PKUser> users) {
		if(null != users) {
			if(this.listUsers == null) {
				this.listUsers = new ArrayList<PKUser>();
			}
			this.listUsers.addAll(users);
			
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return this.listUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return this.listUsers.get(position);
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_practice_ranking_list_item, parent, false);
			
			holder.tvNo = (TextView)convertView.findViewById(R.id.tv_practice_ranking_list_item_no);
			holder.rivProfile = (RoundedImageView)convertView.findViewById(R.id.riv_practice_ranking_list_item);
			holder.tvName = (TextView)convertView.findViewById(R.id.tv_practice_ranking_list_item_name);
			holder.tvScore = (TextView)convertView.findViewById(R.id.tv_practice_ranking_list_item_score);
			
			convertView.setTag(holder);
		}else {
			holder = (CourseHolder)convertView.getTag();
		}
		
		PKUser user = this.listUsers.get(position);
		// The rank is only position + 1, so rows appear in the list's own order.
		holder.tvNo.setText(String.valueOf(position+1));
		ImageLoader.getInstance(mContext)
        .displayImage(mContext.getString(R.string.imageurl)+user.getPicPath(), holder.rivProfile, R.drawable.ic_profile);
		holder.tvName.setText(user.getUserName());
		if(rankType == 0){
			holder.tvScore.setText(user.getRightNum() + "题");
		}else{
			if(user.getTotalNum() > 0){
				// Integer division truncates: 2 right of 3 gives 200/3 = 66%; a zero total shows
				// "--%" instead of dividing.
				holder.tvScore.setText(user.getRightNum() * 100 / user.getTotalNum() + "%");
			}else{
				holder.tvScore.setText("--%");
			}
		}
		return convertView;
	}
	
	class CourseHolder{
		TextView tvNo;
		RoundedImageView rivProfile;
		TextView tvName;
		TextView tvScore;
	}
}
