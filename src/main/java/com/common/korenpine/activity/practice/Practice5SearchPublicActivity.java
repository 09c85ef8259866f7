/*
 * Lets the user pick a day on a calendar and lists the public practice records stored locally for
 * that day. Each record opens either to continue it or to view its result. onCreate reads the
 * optional calendar cell, builds the views, wires the listeners and then attaches an adapter over
 * listPractice. A date picked in the calendar fills currentDate and calls requestSearchPractice,
 * which refills listPractice from the database and notifies the adapter.
 */
package com.common.korenpine.activity.practice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.common.korenpine.R;
import com.common.korenpine.adapter.Practice5SearchPublicAdapter;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.db.practice.PracticePublicDBUtil;
import com.common.korenpine.model.Practice3;
import com.common.korenpine.view.LoadingView;
import com.common.korenpine.view.NavBar;
import com.common.korenpine.view.XListView;
import com.common.korenpine.view.calendar.CalendarLayout;
import com.common.korenpine.view.calendar.CalendarView;
import com.common.korenpine.view.calendar.Cell;

import java.util.ArrayList;
import java.util.List;

/**
 * 按日期搜索公益练习历史记录
 *
 */
public class Practice5SearchPublicActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private final String TAG = Practice5SearchPublicActivity.class.getSimpleName();

	/**
	 * Extra key under which a caller may pass a serializable Cell; initData reads it only when the
	 * key is present.
	 */
	public static final String INTENT_FLAG_CALENDAR_CELL = "cell";
	
	private NavBar titleBar;
	private LoadingView mLoadingView;
	private XListView mListView;
	private CalendarLayout mCalendarLayout;
	
	private Cell cell; //传入的日期
	private Practice5SearchPublicAdapter mAdapter;
	private List<Practice3> listPractice;
	
	//当前选择日期
	private String currentDate = null, 
					pageNum = "1",
					pageSize = "1000";
	
	private PracticePublicDBUtil practiceDB;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_practice5_search_public);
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
		// The database helper is created before any search can run, because requestSearchPractice
		// reads from it directly on the calling thread.
		practiceDB = PracticePublicDBUtil.newInstance(application);
	}
	
	private void initView() {
		titleBar = (NavBar) findViewById(R.id.navbar_practice5_search_public);
		titleBar.setLeftImage(android.R.drawable.ic_menu_revert);
		titleBar.setRightImage(R.drawable.practice_calendar);
		titleBar.setTitle(R.string.title_activity_practice5_search_public);
		titleBar.hideRight(false);
		
		mListView = (XListView) findViewById(R.id.xlistview_practice5_search_public);
        mListView.setHeaderDividersEnabled(false);
        mListView.setFooterDividersEnabled(false);
        //刷新 不需要刷新
		mListView.setPullRefreshEnable(false);
			//不需要加载更多
		mListView.setPullLoadEnable(false);
		mListView.setPullLoadEnable(false);
		
		mLoadingView = (LoadingView) findViewById(R.id.loadingview_practice5_search_public);
		mCalendarLayout = (CalendarLayout) findViewById(R.id.cl_practice5_search_public);	
		// The calendar starts open, so the user chooses a date first; nothing is listed until
		// then.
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
				if(mCalendarLayout.isShown()){
					mCalendarLayout.setVisibility(View.GONE);
				}
				else{
					mCalendarLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		mCalendarLayout.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {
			
			@Override
			public void onSelected(Cell cell) {
				// A null cell is ignored. The month is shifted by one and not zero padded, so a
				// Cell with month 0 and day 5 gives a date string ending in -1-5, and the title is
				// built from the same values.
				if(cell != null){
					//隐藏日历
					mCalendarLayout.setVisibility(View.GONE);		
					//取出时间
					currentDate = cell.getYear()+"-"+(cell.getMonth()+1)+"-"+cell.getDay();
					titleBar.setTitle(cell.getYear()+"年"+(cell.getMonth()+1)+"月"+cell.getDay()+"日");
					//请求数据
					requestSearchPractice();
				}
			}
		});
		mListView.setOnItemClickListener(this);
	}
	
	/**
	 * 设置结果listView
	 */
	private void initViewData(){
		// The adapter and this activity share this one list object, and requestSearchPractice
		// clears and refills it in place, so the adapter always sees the current rows.
		listPractice = new ArrayList<Practice3>();
		mAdapter = new Practice5SearchPublicAdapter(this, listPractice);
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * 请求搜索公益历史练习记录
	 */
	private void requestSearchPractice(){
		
		if(currentDate==null){
			//short Message
			shortMessage(R.string.practice5_search_public_date_null);
		}else{
			mLoadingView.show();
			listPractice.clear();
			// Queries the local database with the same date string built in the calendar listener.
			List<Practice3> historyList = practiceDB.selectPractice3s(currentDate);
			// A null or empty result leaves listPractice empty after the clear above and shows a
			// no-history message; the adapter is notified in both cases.
			if(historyList!=null&&historyList.size()!=0){
				listPractice.addAll(historyList);
			}else{
				shortMessage(R.string.practice5_search_public_history_null);
			}
			mAdapter.notifyDataSetChanged();
			//Stop
			mLoadingView.setVisibility(View.GONE);
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Repeats the search for the chosen date whenever the activity is resumed, for example
		// after returning from a record opened below; on the first resume currentDate is still
		// null and nothing is queried.
		if(currentDate!=null){
			requestSearchPractice();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Subtracts one to map the list view position onto listPractice, so position 1 opens the
		// first record.
		Practice3 practice = listPractice.get(position-1);
		
		// Status 0 resumes the unfinished practice by id; statuses 1 and 2 both open the result
		// screen with the id under the pricateId key, with the attack flag false for 1 and true
		// for 2. Any other status does nothing.
		if(practice.getStatus()==0){
			Intent it = new Intent();
			it.setClass(this, PracticePublicActivity.class);
			it.putExtra("isGoOnPractice", true);//继续历史练习记录
			it.putExtra("practiceId", practice.get_id());
			startActivity(it);
		}
		else if(practice.getStatus()==1){
			Intent it = new Intent();
			it.putExtra("attack", false);
			it.setClass(this, PracticePublicResultActivity.class);
			it.putExtra("pricateId", practice.get_id());
			startActivity(it);
		}else if(practice.getStatus()==2){
			Intent it = new Intent();
			it.setClass(this, PracticePublicResultActivity.class);
			it.putExtra("attack", true);
			it.putExtra("pricateId", listPractice.get(position-1).get_id());
			startActivity(it);
		}
	}
}
