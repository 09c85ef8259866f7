/*
 * Renders a list of items as NoticeItemView rows inside an inflated container and sends row clicks
 * to one NoticeItemClick listener. setData rebuilds the rows on every call. A null or empty list
 * gives one placeholder row whose click goes to onNoExamClick. A one-item list gives one compact
 * row, and longer lists give one row per item. Each row stores its item as its tag, so the
 * listener receives the item itself.
 */
package com.common.korenpine.view.home.notice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.common.korenpine.R;
import com.common.korenpine.common.KorenpineApplication;

import java.util.List;

public class NoticeItemListView<T> extends LinearLayout {
	private Context context;
	private KorenpineApplication application;
	private LinearLayout container;
	private NoticeItemClick listener;

	public NoticeItemListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context,attrs);
	}

	private void initView(Context context,AttributeSet attrs) {
		this.context = context;
		this.application = (KorenpineApplication) this.context.getApplicationContext();

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.widget_notice_item_list_view, this);
		container = (LinearLayout) this.findViewById(R.id.container);
	}
	
	public void setData(final List<T> tList){
		// Clearing first means repeated calls replace the rows instead of appending to them.
		container.removeAllViews();
		if (tList == null || tList.size() == 0) {
			NoticeItemView<T> item = new NoticeItemView<T>(context);
			item.setData(null);
			item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener is read when the click happens, so a listener set after setData
					// still receives clicks.
					if(listener != null){
						listener.onNoExamClick();
					}
				}
			});
			container.addView(item);
			return;
		}
		if(tList.size() == 1){
			NoticeItemView<T> item = new NoticeItemView<T>(context);
			// Flag 1 gives the row a 56dp height and hides its separator line, the same size as
			// the placeholder row.
			item.setData(tList.get(0),1);
			item.setTag(tList.get(0));
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null){
						// v is the row's inner container, because NoticeItemView routes both the
						// click listener and the tag to it, so getTag returns the item stored just
						// above.
						listener.onClick(v.getTag());
					}
				}
			});
			container.addView(item);
		}else{
			for (T t : tList) {
				NoticeItemView<T> item = new NoticeItemView<T>(context);
				item.setData(t);
				item.setTag(t);
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(listener != null){
							listener.onClick(v.getTag());
						}
					}
				});
				container.addView(item);
			}
		}
	}
	
	
	/**
	 * Only one listener is kept; a later call replaces the earlier one, and null turns click
	 * callbacks off.
	 */
	public void setNoticeItemClick(NoticeItemClick listener) {
		this.listener = listener;
	}

	/**
	 * 通知项点击事件监听器
	 *
	 */
	public interface NoticeItemClick {
		void onClick(Object tag);
		void onNoExamClick();
	}

}
