/*
 * Caches the children of one row or cell in a holder stored as that view's tag. getViewHolder
 * returns the holder already on the view, or creates one that attaches itself. getView resolves a
 * child id with findViewById the first time and reads it from the SparseArray afterwards.
 */
package com.common.korenpine.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * Caches the child views of one item view, kept as that view's tag, so rows and cells look their
 * children up only once.
 */
public class ViewHolder {

	private final View mConvertView;
	private final SparseArray<View> mViews = new SparseArray<View>();

	private ViewHolder(View convertView) {
		mConvertView = convertView;
		// The holder registers itself here, so the next getViewHolder for this view finds it.
		convertView.setTag(this);
	}

	/**
	 * Returns the holder kept on the view, or makes one and keeps it there.
	 */
	public static ViewHolder getViewHolder(View convertView) {
		Object tag = convertView.getTag();
		if (tag instanceof ViewHolder) {
			return (ViewHolder) tag;
		}
		return new ViewHolder(convertView);
	}

	public View getConvertView() {
		return mConvertView;
	}

	public View getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return view;
	}

	/**
	 * The view under viewId must be a TextView, or the cast throws.
	 */
	public void setText(int viewId, String text) {
		((TextView) getView(viewId)).setText(text);
	}
}
