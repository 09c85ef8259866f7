package com.common.korenpine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.korenpine.R;

/**
 * ListView with pull-down-to-refresh and a load-more footer. The refresh header is always the
 * list's first row (so item positions are one higher than adapter positions); pulling it down far
 * enough while refresh is enabled asks the listener to refresh, and the footer, shown while load
 * more is enabled, asks it to load more when tapped or scrolled into view.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	private static final float PULL_RATIO = 1.8f;

	private final TextView headerView;
	private final TextView footerView;
	private final int triggerHeight;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = false;
	private boolean loading = false;
	private float lastY = -1;
	private IXListViewListener listener;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		triggerHeight = (int) (60 * getResources().getDisplayMetrics().density);
		headerView = new TextView(context);
		headerView.setGravity(Gravity.CENTER);
		headerView.setTextColor(getResources().getColor(R.color.common_text_light));
		headerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addHeaderView(headerView, null, false);

		footerView = new TextView(context);
		footerView.setGravity(Gravity.CENTER);
		footerView.setTextColor(getResources().getColor(R.color.common_text_light));
		footerView.setPadding(0, triggerHeight / 4, 0, triggerHeight / 4);
		footerView.setText("查看更多");
		footerView.setVisibility(GONE);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footerView, null, false);
		super.setOnScrollListener(this);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		loading = false;
		footerView.setText("查看更多");
		footerView.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	private void setHeaderHeight(int height) {
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) headerView.getLayoutParams();
		lp.height = Math.max(0, height);
		headerView.setLayoutParams(lp);
		headerView.setText(lp.height >= triggerHeight ? "松开刷新" : "下拉刷新");
	}

	private void startLoadMore() {
		if (pullLoadEnable && !loading && listener != null) {
			loading = true;
			footerView.setText("正在加载...");
			listener.onLoadMore();
			// Stays loading until the listener, once its page has come, calls setPullLoadEnable.
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!pullRefreshEnable) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaY = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				if (getFirstVisiblePosition() == 0 && (headerView.getHeight() > 0 || deltaY > 0)) {
					setHeaderHeight((int) (headerView.getLayoutParams().height + deltaY / PULL_RATIO));
					setSelection(0);
				}
				break;
			default:
				// Release: a header pulled past the trigger height starts a refresh; the header
				// then closes again.
				if (headerView.getLayoutParams().height >= triggerHeight && listener != null) {
					listener.onRefresh();
				}
				setHeaderHeight(0);
				lastY = -1;
				break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A scroll that comes to rest with the footer in view loads more by itself.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
