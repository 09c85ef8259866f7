/*
 * Shows each PracticeRankingInfoModel as a RankRingView built in code, with no layout file.
 * getView reuses a recycled view only when it already is a RankRingView; otherwise it constructs a
 * new one, then applies the shared colours and the item. Both colours are fixed at construction,
 * so every ring in the list is drawn alike.
 */
package com.common.korenpine.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.common.korenpine.model.PracticeRankingInfoModel;
import com.common.korenpine.view.progress.RankRingView;

import java.util.List;

/**
 * Items of the ranking header (PopTabView): one ring per ranking kind, drawn in the theme colours.
 */
public class PracticeRankInfoAdapter extends BaseAdapter {

	private final Context context;
	private final int bgColor;
	private final int fgColor;
	private final List<PracticeRankingInfoModel> list;

	public PracticeRankInfoAdapter(Context context, int bgColor, int fgColor, List<PracticeRankingInfoModel> list) {
		this.context = context;
		this.bgColor = bgColor;
		this.fgColor = fgColor;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows nothing, so getView is never reached with it.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// instanceof is false for a null convertView, so the first pass always builds a new ring.
		RankRingView view = convertView instanceof RankRingView ? (RankRingView) convertView
				: new RankRingView(context, null);
		// The colours are set on every call, so a reused ring gets them as well.
		view.setBgAndFg(bgColor, fgColor);
		view.setRankInfo(list.get(position));
		return view;
	}
}
