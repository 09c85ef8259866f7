/*
 * Backs a list of question banks in which one bank can be marked as selected. Each row shows a
 * bank's name and a flag view that is selected only when that row's bank has the same id as the
 * stored selection. The adapter holds both the list and the selection, and refreshData, addData
 * and setSelectedBank each call notifyDataSetChanged so the rows redraw after a change.
 */
package com.common.korenpine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.model.QuestionBank;
import com.common.korenpine.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class PracticeSelfConfigAdapter extends BaseAdapter{
	private Context mContext;
	private final String TAG = PracticeSelfConfigAdapter.class.getSimpleName();

	private List<QuestionBank> listbanks;
	
	/**
	 * The bank whose row shows the flag as selected. It is matched by id rather than by reference,
	 * so another object with the same id still matches; null flags no row.
	 */
	private QuestionBank selectedBank;
	
	/**
	 * Keeps a row's two text views in the row's tag so recycled rows skip findViewById.
	 */
	class CourseHolder {
		TextView tvName;
		TextView tvFlag;
	}
	
	public PracticeSelfConfigAdapter(Context con,List<QuestionBank> banks) {
		this.mContext = con;
		this.listbanks = banks;
		// A null list is replaced by an empty one so getCount and getItem work before any data
		// arrives.
		if(this.listbanks == null){
			this.listbanks = new ArrayList<QuestionBank>();
		}
	}
	
	/**
	 * Replaces the list with the caller's own reference, not a copy; a null argument is ignored
	 * and the current rows stay.
	 */
	public void refreshData(List<QuestionBank> banks){
		if(banks != null){
			this.listbanks = banks;
			if(this.listbanks == null){
				this.listbanks = new ArrayList<QuestionBank>();
			}
			notifyDataSetChanged();
		}
	}
	
	
	
	/**
	 * Appends in place, so the list passed to the constructor or refreshData grows as well.
	 */
	public void addData(List<QuestionBank> banks){
		if(banks != null){
			if(this.listbanks == null){
				this.listbanks = new ArrayList<QuestionBank>();
			}
			this.listbanks.addAll(banks);
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return listbanks.size();
	}

	@Override
	public Object getItem(int arg0) {
		return listbanks.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id, so ids shift whenever the list is replaced or reordered.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogUtils.e("PracticeSelfConfigAdapter--getView");
		CourseHolder holder = null;
		if (convertView == null) {
			holder = new CourseHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_practice_self_config_item, parent,false);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_practice_self_config_item_name);
			holder.tvFlag = (TextView) convertView.findViewById(R.id.tv_practice_self_config_item);
			convertView.setTag(holder);
		} else {
			holder = (CourseHolder) convertView.getTag();
		}
		QuestionBank bank = listbanks.get(position);
		holder.tvName.setText(bank.getqName());
		// Both branches set the flag explicitly, because a recycled row may still carry the flag
		// from the bank it showed before.
		if(selectedBank != null && selectedBank.getId() == bank.getId()){
			holder.tvFlag.setSelected(true);
		}else{
			holder.tvFlag.setSelected(false);
		}
		return convertView;
	}

	public QuestionBank getSelectedBank() {
		return selectedBank;
	}

	public void setSelectedBank(QuestionBank selectedBank) {
		this.selectedBank = selectedBank;
		notifyDataSetChanged();
	}

}
