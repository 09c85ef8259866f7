/*
 * Lays items out as a grid inside a list: each list row is a horizontal LinearLayout of mColum
 * equally weighted cells inflated from mResId, and row r shows items r*mColum up to
 * r*mColum+mColum-1. Subclasses fill a cell through getItemView; getHolder hides recycled cells,
 * and getView binds and shows only cells that have data. A listener set through
 * setOnHeaderGridViewClickListener receives header and cell clicks. setVerSpace must be called
 * before rows are built, since constructRowViewGroup reads the spacing.
 */
package com.common.korenpine.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.common.korenpine.R;

import java.util.List;

public abstract class HeaderGridViewAdapter<T> extends BaseAdapter {
	
	protected Context mContext;
	protected List<T> mDatas;
	private int mResId;
	private int mColum;
	private int mVerSpace;
	private OnHeaderGridViewClickListener mListener;
	
	public HeaderGridViewAdapter(Context context,List<T> data,int resId,int colum){
		mContext=context;
		mDatas=data;
		mResId=resId;
		mColum=colum;
	}

	public void setVerSpace(int verSpace){
		// Converts the dp value to pixels; half of it goes on each side of the gap between cells.
		mVerSpace= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, verSpace, mContext.getResources().getDisplayMetrics());
	}
	
	
	/**
	 * Replaces the listener even with null; the header click is bound only when both listener and
	 * header are non-null, and each click rechecks mListener, so clearing it later makes clicks do
	 * nothing.
	 */
	public void setOnHeaderGridViewClickListener(final View headerView,OnHeaderGridViewClickListener listener){
		mListener=listener;
		if(mListener!=null){
			if(headerView!=null){
				headerView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mListener!=null){
							mListener.onHeaderViewClick(headerView);
						}
					}
				});
			}
		}
	}
	
	@Override
	public int getCount() {
		// Row count rounds up: 7 items in 3 columns give ceil(2.33) = 3 rows.
		return (int) Math.ceil((mDatas.size()*1.0f/mColum));
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int row=position;
		Holder holder =getHolder(convertView);
		for(int i=0;i<mColum;i++){
			// Flat item index of this cell; in the 7-item, 3-column example row 2 gives 6, 7, 8,
			// and the loop stops at 7, leaving two cells invisible but still taking width.
			final int index=mColum*row+i;
			if(index>=mDatas.size()){
				break;
			}
			
			final T t=mDatas.get(index);
			ViewHolder viewHolder=ViewHolder.getViewHolder(holder.<View>getChildView(i));
			getItemView(viewHolder, t,index);
			viewHolder.getConvertView().setVisibility(View.VISIBLE);
			
			// Cell clicks are bound only if a listener exists when the row is bound.
			if(mListener!=null){
				viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mListener!=null){
							mListener.onItemViewClick(index, v, t);
						}
					}
				});
			}
		}
		
		return holder.layout;
	}

	/**
	 * position is the item's index in mDatas, not the row number.
	 */
	public abstract void getItemView(ViewHolder viewHolder, T t,int position);
	
	
	public Holder getHolder(View convertView) {
		Holder holder;
		if (convertView == null) { // 重新实例化一个View
			View view = constructRowViewGroup();
			holder = new Holder();
			holder.layout = (LinearLayout) view;
			view.setTag(holder);
		} else {
			ViewGroup viewGroup = (ViewGroup) convertView;
			// Recycled cells are hidden first so cells past the end of the data on a shorter last
			// row show no old content.
			for (int j = 0; j < viewGroup.getChildCount(); j++) { // 重置View内容
				View childView = viewGroup.getChildAt(j);
				childView.setVisibility(View.INVISIBLE);
			}
			holder = (Holder) convertView.getTag();
		}
		
		return holder;
	}

	private LinearLayout constructRowViewGroup() {
		LinearLayout rowLayout = new LinearLayout(mContext);
		rowLayout.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		AbsListView.LayoutParams rowViewLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		rowLayout.setLayoutParams(rowViewLayoutParams);
		for (int j = 0; j < mColum; j++) { // 实例化N个子View，放入viewGroup中
			View childView = LayoutInflater.from(mContext).inflate(mResId, rowLayout, false);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) childView.getLayoutParams();
			layoutParams.weight = 1;
			// The first cell gets hs_height4 on its left and half the spacing on its right; every
			// other cell gets half the spacing on its left and hs_height4 on its right.
			if(j!=0){
				layoutParams.leftMargin=mVerSpace/2;
				layoutParams.rightMargin=(int) mContext.getResources().getDimension(R.dimen.hs_height4);
			}else{
				layoutParams.rightMargin=mVerSpace/2;
				layoutParams.leftMargin=(int)mContext.getResources().getDimension(R.dimen.hs_height4);
			}
			childView.setVisibility(View.INVISIBLE);
			rowLayout.addView(childView);
		}
		return rowLayout;
	}
	
	
	class Holder{
		LinearLayout layout;
		public <T extends View> T getChildView(int position) {
			return (T) layout.getChildAt(position);
		}
	}
	
	public interface OnHeaderGridViewClickListener<T>{
		void onHeaderViewClick(View headerView);
		void onItemViewClick(int position,View itemView,T t);
	}

}
