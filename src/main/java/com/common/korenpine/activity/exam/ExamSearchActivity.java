/*
 * Searches exams by keyword and shows the matches in a pull-to-load list. Running or upcoming
 * exams open the entrance screen, and finished ones open the result-detail screen. A search is a
 * chain of requests routed by tag through onResponseOK: the current-exam query (tag 4) passes its
 * parsed list as user data to the history query (tag 5), which replaces the list contents, and a
 * pull-up for more sends tag 6, which appends the next page. A shared timer refreshes the adapter
 * while the screen is resumed. The static currentExamId blocks repeat detail requests and drops
 * replies for other exams.
 */
package com.common.korenpine.activity.exam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.adapter.ExamListAdapter;
import com.common.korenpine.business.ExamController;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.db.examlist.ExamResultDetailDB;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.model.EduExamResultDetail;
import com.common.korenpine.model.EduPaper;
import com.common.korenpine.model.ExamInfo;
import com.common.korenpine.util.SystemUtil;
import com.common.korenpine.util.TimerUtil;
import com.common.korenpine.util.statistics.StatisticsUtil;
import com.common.korenpine.view.CustomDialog;
import com.common.korenpine.view.edittext.DeleteEditText;
import com.common.korenpine.view.swipe.SwipeLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamSearchActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, TimerUtil.OnTimeTickListener, HSRequest.OnResponseListener {

	/**
	 * Static, so it is shared by all instances and outlives the activity; while it holds an exam's
	 * id, clicking that exam again sends no new request, and it is reset to 0 only when a detail
	 * reply has no usable data.
	 */
	public static Integer currentExamId = 0;// 当前选择的考试

	/**
	 * Key under which this screen registers with the shared timer; the same key is used to
	 * restart, pause and remove it.
	 */
	private final String Tag = "ExamSearchActivity";

	private ImageView ibtnLeft;// 返回
	private ImageView ibtnRight;// 搜索
	private DeleteEditText searchText;// 搜索文本框

	// 考试列表
	private ListView list;
	private List<ExamInfo> data;
	private ExamListAdapter adapter;

	private RelativeLayout rlayoutTitle;
	private SwipeLayout swipeLayout;

	public LinearLayout grayLine;

	// 计时器
	private TimerUtil timer;

	// 弹框
	private CustomDialog dialog;

	private LinearLayout examSearchLayout;

	// 用于控制考试列表更新频率
	private int tickCount = 0;
	private final int LOCAL_EXAM_LIST = 10003;// 从本地加在考试列表

	/**
	 * Index of the last history page shown; a new search result resets it to 1, and a load-more
	 * reply advances it only when it carries a non-empty list.
	 */
	private int pageNum = 1;// 页码
	private int pageSize = 20;// 每页数量
	/**
	 * Last submitted keyword; an empty input leaves it unchanged, and loadMoreData does nothing
	 * while it is null or empty.
	 */
	private String SearchText = null; // 搜索关键字
	/**
	 * Count shown after a search: current exams found plus the server's history totalCount, not
	 * the number of rows loaded.
	 */
	private int totalCount = 0; // 考试搜索总数量

	private ExamController examController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_search);
		examController = new ExamController(application, this);
		initView();
		initListener();
		// Must run in onCreate because onResume, onPause and onDestroy all use the timer it
		// creates.
		initData();
	}

	private void initView() {
		ibtnLeft = (ImageView) findViewById(R.id.ibtn_exam_search_title_left);
		ibtnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnClick(v);
			}
		});
		ibtnRight = (ImageView) findViewById(R.id.ibtn_exam_search_title_right);
		ibtnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsUtil.addExamAndPracticeEventCount(
						ExamSearchActivity.this, "考试搜索-点击搜索按钮");
				btnClick(v);
			}
		});

		searchText = (DeleteEditText) findViewById(R.id.et_exam_search_title_center);
		list = (ListView) findViewById(R.id.xlistview_exam);
		swipeLayout = (SwipeLayout) findViewById(R.id.swipe);
		swipeLayout.setColorSchemeResources(R.color.nav_bg, R.color.green,
				R.color.yellow, R.color.red);
		data = new ArrayList<ExamInfo>();
		// The adapter wraps this same list instance, so the response handlers change it with clear
		// and addAll and then call notifyDataSetChanged; reassigning data would detach it from the
		// view.
		adapter = new ExamListAdapter(ExamSearchActivity.this, data);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		grayLine = (LinearLayout) findViewById(R.id.gray_line);
		examSearchLayout = (LinearLayout) findViewById(R.id.rlayout_exam_search);
		SystemUtil.setStatusBar(this, examSearchLayout);

		setSwipeBackEnable(true);
	}

	private void initData() {
		timer = TimerUtil.newInstance();
		timer.addOnTickListener(Tag, this);
	}

	private void search(String text) {
		// An empty keyword only shows a prompt and sends nothing.
		if (text.length() == 0) {
			shortMessage("请输入关键字查询");
		} else {
			SearchText = text;
			// The reply comes back to onResponseOK as tag 4, which then starts the history query.
			examController.selectCurrentExamList(SearchText, 4);
		}
	}

	private void loadMoreData() {
		if (!TextUtils.isEmpty(SearchText)) {
			// Asks for page pageNum + 1; pageNum advances only when the reply arrives, so pulls
			// made before that request the same page again.
			examController.selectHisExamList(null, SearchText, (pageNum + 1), pageSize, 6);
		}
	}

	/**
	 * 事件响应
	 * 
	 * @param view
	 */
	public void btnClick(View view) {
		if (view == ibtnLeft) {
			finish();
		} else if (view == ibtnRight) {
			search(searchText.getText().toString());
		}
	}

	private void initListener() {
		swipeLayout.setOnPullListener(new SwipeLayout.OnPullListener() {

			@Override
			public void onRefresh() {
				// A pull-down does not re-run the search; it only stops the spinner after two
				// seconds.
				if (swipeLayout.isRefreshing()) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							swipeLayout.setRefreshing(false);
						}
					}, 2000);
				}
			}

			@Override
			public void onLoadMore() {
				loadMoreData();
			}
		});

		searchText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						switch (actionId) {
						case EditorInfo.IME_ACTION_SEARCH:
							InputMethodManager imm = (InputMethodManager) ExamSearchActivity.this
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
							// Same path as the search button, after the soft keyboard is hidden.
							search(searchText.getText().toString());
							handled = true;
							break;
						}
						return handled;
					}
				});
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				scroll(view);
			}
		});

	}

	/**
	 * Shows the gray line when the first visible row is a history exam (null st) and hides it
	 * otherwise; the visibility checks skip redundant set calls.
	 */
	private void scroll(AbsListView view) {
		int position = view.getFirstVisiblePosition();
		// Guards the index when data is shorter than the list position, for example right after a
		// search clears it.
		if (data.size() > position) {
			if (data.get(position).getSt() == null) {
				if (grayLine.getVisibility() == View.GONE) {
					grayLine.setVisibility(View.VISIBLE);
				}
			} else {
				if (grayLine.getVisibility() == View.VISIBLE) {
					grayLine.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ExamInfo eduexam = data.get(position);
		// A null st marks a history exam; st of -1 is ignored, and any other value opens the
		// entrance screen with the exam in the intent.
		if (eduexam.getSt() == null) {
			StatisticsUtil.addExamAndPracticeEventCount(this, "考试搜索-点击个人历史考试");
			// 针对已经过期的考试，获取答案并跳转到解析界面
			if (canJumpToDetail(eduexam)
					&& !eduexam.getId().equals(ExamSearchActivity.currentExamId)) {
				showLoading();
				getExamResultDetial(eduexam);
				// Set as the request is sent so the tag 3 handler accepts only the reply for this
				// exam.
				ExamSearchActivity.currentExamId = eduexam.getId();
			}
		} else if (eduexam.getSt() != -1) {
			StatisticsUtil.addExamAndPracticeEventCount(this, "考试搜索-点击目前进行考试");
			// 针对正在进行和未进行的考试 参加考试按钮
			Intent intent = new Intent(this, ExamEntranceActivity.class);
			intent.putExtra("EXAM", eduexam);
			startActivity(intent);
		}
	}

	/**
	 * 判断当前考试是否可以查看解析
	 */
	private boolean canJumpToDetail(ExamInfo examInfo) {
		boolean canJump = true;
		TimerUtil timer = TimerUtil.newInstance();
		long current = timer.getServerTime();
		// The end time is divided by 1000 before it is compared with the server time. Example:
		// 90000 left gives "剩余1天", 7200 gives "剩余2小时", and 30 gives "不到1分钟".
		long leftTime = (examInfo.getEndTime2Long() / 1000) - current;
		if (leftTime > 0) {
			canJump = false;
			String timeText = "";
			if (leftTime > 24 * 3600) {
				int dayInt = (int) (leftTime / (24 * 3600));
				timeText = "剩余" + dayInt + "天";
			} else if (leftTime > 3600) {
				int hourInt = (int) (leftTime / 3600);
				timeText = "剩余" + hourInt + "小时";
			} else if (leftTime > 60) {
				int minutesInt = (int) (leftTime / 60);
				timeText = "剩余" + minutesInt + "分钟";
			} else if (leftTime < 60 && leftTime > 0) {
				timeText = "不到1分钟";
			}
			shortMessage("本次考试" + timeText + "闭场，咱不能查看结果详情哦~");
		}
		return canJump;
	}

	@Override
	public void onTick(boolean isLast) {
		// Refreshes the adapter on the first tick and then on every 30th: tickCount goes 0
		// (refresh), 1 … 29, then 30 resets it to 0 and refreshes again.
		if (tickCount % 30 == 0) {
			System.out.println("搜索界面开始tick");
			adapter.notifyDataSetChanged();
			tickCount = 0;
		}
		tickCount++;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The timer runs for this key only while the screen is visible; onPause pauses it.
		timer.restart(Tag);
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		timer.pause(Tag);
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}
	private ArrayList<EduExamResultDetail> getExamResultDetailFromDB(int examId) {
		return ExamResultDetailDB.newInstance(application)
				.findListByExamId(examId);
	}
	
	/**
	 * Only the exam goes into the intent, under "id"; the question data must already be stored
	 * through application.setListQuestions before each call.
	 */
	private void startExamResultWithData(ArrayList<EduExamResultDetail> questionList, ExamInfo exam) {
		Intent intent = new Intent(ExamSearchActivity.this,
				ExamResultDetailActivity.class);
		intent.putExtra("id", exam);
		startActivity(intent);
	}
	


	private void getExamResultDetial(ExamInfo exam) {
		examController.getExamResultDetail(exam.getId().toString(), exam, 3);
	}

	@Override
	public void onResponseOK(HSResponse response, int Tag) {
		// The tags 3 to 6 match the codes passed when each request was sent.
		switch (Tag) {
		case 3://获取答案
			hideLoading();
			ExamInfo exam3 = (ExamInfo) response.getRequest().getUserData();
			// Drops a reply whose exam is no longer the selected one; the loading indicator is
			// already hidden by then.
			if(currentExamId != null && exam3.getId() != null && !currentExamId.equals(exam3.getId()))break;
			JSONObject json3 = (JSONObject) response.getData();
			try {
				// A res other than 1, or a JSON error, falls back to details stored locally for
				// the exam and still opens the detail screen.
				if(json3.optInt("res", -1) == 1){
					String items = json3.getString("items");
					/**      试卷明细   **/
					String paper = json3.getString("eduPaper");
					// The id is reset here so the same exam can be requested again.
					if(TextUtils.isEmpty(items) || TextUtils.isEmpty(paper)){
						shortMessage(R.string.msg_loaded_all_data);
						ExamSearchActivity.currentExamId = 0;
						return;
					}
					List<EduExamResultDetail> list = new ArrayList<EduExamResultDetail>();
					Type listType = new TypeToken<List<EduExamResultDetail>>() {
					}.getType();
					list = new Gson().fromJson(items, listType);
					application.setListQuestions((ArrayList<EduExamResultDetail>) list);
					
					EduPaper eduPaper = new Gson().fromJson(paper, new TypeToken<EduPaper>() {}.getType());
					// When the data is unusable no screen opens.
					if(eduPaper == null || application.getListQuestions() == null||application.getListQuestions().size()<=0){
						shortMessage(R.string.msg_no_useful_data);
						ExamSearchActivity.currentExamId = 0;
						return;
					}else{
						for (int i = 0; i < application.getListQuestions().size(); i++) {
							// A single null entry discards the whole list and opens nothing.
							if (application.getListQuestions().get(i) == null) {
								application.setListQuestions(new ArrayList<EduExamResultDetail>());
								shortMessage(R.string.msg_no_useful_data);
								ExamSearchActivity.currentExamId = 0;
								return;
							}
							// Copies the exam id and the paper's per-type scores onto every
							// question before the detail screen reads them.
							application.getListQuestions().get(i).setExamId(exam3.getId());
							application.getListQuestions().get(i).setEveryansScore(eduPaper.getEveryansScore());
							application.getListQuestions().get(i).setEveryblankScore(eduPaper.getEveryblankScore());
							application.getListQuestions().get(i).setEveryjudgeScore(eduPaper.getEveryjudgeScore());
							application.getListQuestions().get(i).setEverymultScore(eduPaper.getEverymultScore());
							application.getListQuestions().get(i).setEverysingleScore(eduPaper.getEverysingleScore());
						}
					}
				}else{
					shortMessage(R.string.msg_load_failed);
					application.setListQuestions(getExamResultDetailFromDB(exam3.getId()));
					startExamResultWithData(application.getListQuestions(), exam3);
					return;
				}
			} catch (JSONException e) { 
				e.printStackTrace();
				shortMessage(R.string.msg_load_failed);
				application.setListQuestions(getExamResultDetailFromDB(exam3.getId()));
				startExamResultWithData(application.getListQuestions(), exam3);
				return;
			}
			// Reached only on success, once every question has been filled in.
			startExamResultWithData(application.getListQuestions(), exam3);
			break;
		case 4: //搜索考试
			JSONObject json = (JSONObject) response.getData();
			ArrayList<ExamInfo> localList = null;
			try {
				if(json.optInt("res", -1) == 1){
					String items = json.getJSONObject("data").getString("list");
					if(!TextUtils.isEmpty(items)){
						Type type = new TypeToken<List<ExamInfo>>() {
						}.getType();
						localList = (ArrayList<ExamInfo>) new Gson().fromJson(items, type);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// localList is null when the reply failed or was empty. It is passed along as user
			// data and comes back in tag 5 as the first rows.
			examController.selectHisExamListWithCache(localList, SearchText, 1,
					pageSize, 5);
			break;
		case 5://搜索考试
			swipeLayout.setRefreshing(false);
			List<ExamInfo> list = (List<ExamInfo>) response.getRequest().getUserData();
			// A new search replaces the old rows and paging restarts at page 1.
			data.clear();
			pageNum = 1;
			totalCount = 0;
			if(list != null && list.size() > 0){
				data.addAll(list);
				totalCount = data.size();
			}
			JSONObject json2 = (JSONObject) response.getData();
			try {
				String items = json2.getJSONObject("data").getString("list");
				if(!TextUtils.isEmpty(items)){
					int tempCount = json2.getJSONObject("data").getInt("totalCount");
					// Example: 2 current exams plus a server totalCount of 15 shows "共搜索到17条结果",
					// while data holds the 2 current exams and only the first history page of up
					// to 20 rows.
					totalCount = totalCount + tempCount;
					Type type = new TypeToken<List<ExamInfo>>() {
					}.getType();
					ArrayList<ExamInfo> temp = (ArrayList<ExamInfo>) new Gson().fromJson(items, type);
					if (temp != null && temp.size() > 0) {
						data.addAll(temp);
					}
				}
			} catch (JSONException e) { 
				e.printStackTrace();
			}
			shortMessage("共搜索到" + totalCount + "条结果");
			adapter.notifyDataSetChanged();
			break;
			
		case 6://查看更多  历史考试
			swipeLayout.setLoading(false);
			JSONObject json4 = (JSONObject) response.getData();
			try {
				String items = json4.getJSONObject("data").getString("list");
				if(!TextUtils.isEmpty(items)){
					Type type = new TypeToken<List<ExamInfo>>() {
					}.getType();
					// Advanced before parsing, so any non-empty list string counts as a loaded
					// page.
					pageNum++;
					ArrayList<ExamInfo> temp = (ArrayList<ExamInfo>) new Gson().fromJson(items, type);
					if (temp != null && temp.size() > 0) {
						data.addAll(temp);
					}
					adapter.notifyDataSetChanged();
				}
			} catch (JSONException e) { 
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResponseError(HSResponse response, int Tag) {
		
	}

	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void showDialog() {
		// Created once on first use and reused afterward.
		if (dialog == null) {
			dialog = new CustomDialog(this, true);
			dialog.setTitle(getResources().getString(R.string.wait_txt));
			dialog.setMessage(getResources().getString(R.string.message_waiting));

		}
		if (!dialog.isShowing()) {
			dialog.show();
		}

	}

	@Override
	protected void onDestroy() {
		// Removes the listener before destruction so the timer no longer calls this activity.
		timer.removeOnTickListener(Tag);
		super.onDestroy();
	}

}
