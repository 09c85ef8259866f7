/*
 * Backs a list widget with a list of items and one row layout. getView inflates a row only when
 * the widget offers no recycled view, then fetches the row's cached ViewHolder and has the
 * subclass bind the item into it. A recycled row keeps whatever the previous item set, so
 * convertView has to set every field it uses.
 */
package com.common.korenpine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over one item layout: rows are inflated from the layout once and filled by
 * subclasses through convertView with a cached ViewHolder.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mDatas;
	private final int mLayoutId;

	public CommonAdapter(Context context, List<T> datas, int layoutId) {
		mContext = context;
		mDatas = datas;
		mLayoutId = layoutId;
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow positions rather than items when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
		}
		convertView(ViewHolder.getViewHolder(convertView), getItem(position), position);
		return convertView;
	}

	public abstract void convertView(ViewHolder viewHolder, T item, int position);
}
