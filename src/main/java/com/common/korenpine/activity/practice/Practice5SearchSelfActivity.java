/*
 * Lets the user pick a day on a calendar and lists the self-directed practice records the server
 * returns for that day, opening each one to continue it or to view its result. Picking a date sets
 * currentDate, empties the shown list and calls requestSearchPractice, which asks
 * PracticeController for the history with request tag 3. The answer arrives in onResponseOK, which
 * parses the JSON into Practice3 objects and refills listPractice in place for the adapter.
 * Calendar toggles, date picks and record clicks are each counted through StatisticsUtil.
 */
package com.common.korenpine.activity.practice;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.common.korenpine.R;
import com.common.korenpine.adapter.Practice5SearchSelfAdapter;
import com.common.korenpine.business.PracticeController;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.model.Practice3;
import com.common.korenpine.util.statistics.StatisticsUtil;
import com.common.korenpine.view.LoadingView;
import com.common.korenpine.view.NavBar;
import com.common.korenpine.view.XListView;
import com.common.korenpine.view.calendar.CalendarLayout;
import com.common.korenpine.view.calendar.CalendarView;
import com.common.korenpine.view.calendar.Cell;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按日期搜索自主练习历史记录
 *
 */
public class Practice5SearchSelfActivity extends BaseActivity implements HSRequest.OnResponseListener, AdapterView.OnItemClickListener {
	private final String TAG = Practice5SearchSelfActivity.class.getSimpleName();

	public static final String INTENT_FLAG_CALENDAR_CELL = "cell";
	
	private NavBar titleBar;
	private LoadingView mLoadingView;
	private XListView mListView;
	private CalendarLayout mCalendarLayout;
	
	private Cell cell; //传入的日期
	private Practice5SearchSelfAdapter mAdapter;
	private List<Practice3> listPractice;
	/**
	 * Created with this activity as its response listener, so the results of its requests come
	 * back through onResponseOK and onResponseError.
	 */
	private PracticeController practiceController;
	
	//当前选择日期
	private String currentDate = null, 
					pageNum = "1",
					pageSize = "1000";
	
	private int hsThemeColor,hsThemeButton1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_practice5_search_self);
		initData();
		initView();
		initListener();
		initViewData();
	}
	
	private void initData() {
		if(getIntent().hasExtra(INTENT_FLAG_CALENDAR_CELL)){
			cell = (Cell)getIntent().getSerializableExtra(INTENT_FLAG_CALENDAR_CELL);
			Toast.makeText(application, ""+cell.getDay(), Toast.LENGTH_SHORT).show();
		}
		practiceController = new PracticeController(application, this);
	}
	
	private void initView() {
		titleBar = (NavBar) findViewById(R.id.navbar_practice5_search_self);
		titleBar.setLeftImage(android.R.drawable.ic_menu_revert);
		titleBar.setRightImage(R.drawable.practice_calendar);
		titleBar.setTitle(R.string.title_activity_practice5_search_self);
		titleBar.hideRight(false);
		
		mListView = (XListView) findViewById(R.id.xlistview_practice5_search_self);
        mListView.setHeaderDividersEnabled(false);
        mListView.setFooterDividersEnabled(false);
        //刷新 不需要刷新
		mListView.setPullRefreshEnable(false);
			//不需要加载更多
		mListView.setPullLoadEnable(false);
		mListView.setPullLoadEnable(false);
		
		mLoadingView = (LoadingView) findViewById(R.id.loadingview_practice5_search_self);
		mCalendarLayout = (CalendarLayout) findViewById(R.id.cl_practice5_search_self);	
		mCalendarLayout.setVisibility(View.VISIBLE);
	}

	private void initListener() {
		
		titleBar.OnLeftClick(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		titleBar.OnRightClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the calendar and records a separate statistics event for closing it and
				// for opening it.
				if(mCalendarLayout.isShown()){
					mCalendarLayout.setVisibility(View.GONE);
					StatisticsUtil.addExamAndPracticeEventCount(Practice5SearchSelfActivity.this, "日期搜索-点击日历图标关闭日历");
				}
				else{
					mCalendarLayout.setVisibility(View.VISIBLE);
					StatisticsUtil.addExamAndPracticeEventCount(Practice5SearchSelfActivity.this, "日期搜索-点击日历图标打开日历");
				}
			}
		});
		mCalendarLayout.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {
			
			@Override
			public void onSelected(Cell cell) {
				// The month is shifted by one and not zero padded, so a Cell with month 0 and day
				// 5 gives a date string ending in -1-5; the title uses the same values.
				if(cell != null){
					//隐藏日历
					mCalendarLayout.setVisibility(View.GONE);		
					//取出时间
					currentDate = cell.getYear()+"-"+(cell.getMonth()+1)+"-"+cell.getDay();
					titleBar.setTitle(cell.getYear()+"年"+(cell.getMonth()+1)+"月"+cell.getDay()+"日");
					// The old results are cleared at once, so they are not shown under the new
					// date while the server request is pending.
					listPractice.clear();
					mAdapter.notifyDataSetChanged();
					//请求数据
					requestSearchPractice();
					//统计
					StatisticsUtil.addExamAndPracticeEventCount(Practice5SearchSelfActivity.this, "日期搜索-点击日历项");
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
		});
		
		
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {}
	
			@Override
			public void onLoadMore() {}
		});
        
		// A list view holds only one item click listener, so this call replaces the empty one set
		// above, and the activity's own onItemClick handles the clicks.
		mListView.setOnItemClickListener(this);
	}
	
	/**
	 * 设置结果listView
	 */
	private void initViewData(){
		listPractice = new ArrayList<Practice3>();
		mAdapter = new Practice5SearchSelfAdapter(this, listPractice);
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * 请求搜索自主历史练习记录
	 */
	private void requestSearchPractice(){
		// Without a chosen date, only a message is shown and no request is sent.
		if(currentDate==null){
			//short Message
			shortMessage(R.string.practice5_search_self_date_null);
		}else{
			// The loading view stays up until onResponseOK hides it. The call passes page 1 and
			// page size 1000 as strings, along with tag 3, which onResponseOK switches on.
			mLoadingView.show();
			//获取记录
			practiceController.getPracticeHistoryList(currentDate, pageNum, pageSize, 3);
		}
		
	}

	@Override
	public void onResponseOK(HSResponse response, int Tag) {
		// Hidden before the tag is checked, so every successful response closes the loading view.
		mLoadingView.hide();
		switch (Tag) {
			case 3:
				// Response code 1 means the data can be read; any other code only shows a
				// load-failed message and keeps the current list.
				if(response.getCode()==1){
					JSONObject data = (JSONObject) response.getData();
					try {
						// The records arrive as a JSON string under the data key; if that string
						// is empty, the list is left untouched.
						String history = data.getString("data");
						if(!TextUtils.isEmpty(history)){
							//转成practice对象
							Type type = new TypeToken<List<Practice3>>(){}.getType();
							// The TypeToken keeps the generic List<Practice3> type, so Gson builds
							// Practice3 objects rather than untyped maps.
							List<Practice3> historyList = new Gson().fromJson(history, type);
							listPractice.clear();
							// A null or empty parsed list leaves listPractice empty after the
							// clear and shows a no-history message; the adapter is notified either
							// way.
							if( historyList!=null && historyList.size()>0 ){
								listPractice.addAll(historyList);
							}
							else{
								shortMessage(R.string.practice5_search_self_history_null);
							}
							mAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						// A missing data key ends up here; only the stack trace is printed and the
						// list stays as it was.
						e.printStackTrace();
					}
				}else{
					shortMessage(R.string.msg_load_failed);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onResponseError(HSResponse response, int Tag) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Repeats the request for the chosen date whenever the activity is resumed, for example
		// after returning from a record opened below; before a date is picked, currentDate is null
		// and nothing is sent.
		if(currentDate!=null){
			requestSearchPractice();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Subtracts one to map the list view position onto listPractice, so position 1 opens the
		// first record.
		Practice3 practice = listPractice.get(position-1);
		
		// Status 0 reopens the unfinished practice by id to continue it; every other status opens
		// the result screen with the id under the pricateId key.
		if(practice.getStatus()==0){
			Intent intent = new Intent();
			intent.setClass(this, PracticeSelfActivity.class);
			intent.putExtra("isGoOnPractice", true);//继续历史练习记录
			intent.putExtra("practiceId", practice.getId());
			startActivity(intent);
			StatisticsUtil.addExamAndPracticeEventCount(this, "日期搜索-点击继续练习");
		}else{
			Intent intent = new Intent();
			intent.setClass(this, PracticeSelfResultActivity.class);
			intent.putExtra("pricateId", practice.getId());
			startActivity(intent);
			StatisticsUtil.addExamAndPracticeEventCount(this, "日期搜索-点击历史练习");
		}
	}
	
}
