/*
 * Shows the user's exams in one list: exams that are open now come first, followed by paged
 * history. A refresh chains two requests through ExamController, tag 4 for the current exams and
 * then tag 5 for the first history page, and onResponseOK rebuilds the shared data list that the
 * adapter reads; pulling up requests more history under tag 6. Tapping an open exam starts its
 * entrance screen, while tapping a closed history entry fetches its result detail under tag 3,
 * stores the questions on the application object and opens the detail screen, falling back to the
 * local database when the reply is not usable. A shared timer redraws the rows every 30 ticks and
 * is paused and restarted with the fragment's visibility.
 */
package com.common.korenpine.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.activity.exam.ExamEntranceActivity;
import com.common.korenpine.activity.exam.ExamResultDetailActivity;
import com.common.korenpine.activity.exam.ExamSearchActivity;
import com.common.korenpine.adapter.ExamListAdapter;
import com.common.korenpine.business.ExamController;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.db.examlist.ExamResultDetailDB;
import com.common.korenpine.fragment.practice.Practice5Fragment;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.model.EduExamResultDetail;
import com.common.korenpine.model.EduPaper;
import com.common.korenpine.model.ExamInfo;
import com.common.korenpine.util.TimerUtil;
import com.common.korenpine.util.statistics.StatisticsUtil;
import com.common.korenpine.view.CustomDialog;
import com.common.korenpine.view.LoadingView;
import com.common.korenpine.view.swipe.SwipeLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamListFragment	extends BaseFragment implements AdapterView.OnItemClickListener, TimerUtil.OnTimeTickListener, HSRequest.OnResponseListener
{
	/**
	 * Set to this instance each time onCreateView runs, so it refers to the fragment whose view
	 * was built last.
	 */
	public static ExamListFragment examListFragment = null;

	private final int LOCAL_EXAM_LIST = 0x2713;
	
	private TextView jumpToPracticeText;

	private ExamController examController;
	/**
	 * Rows behind the adapter: a non-null st marks a current exam (st -1 is the placeholder for
	 * none) and a null st marks a history record; case 5 replaces the contents and case 6 appends
	 * to them.
	 */
	private List<ExamInfo> data;
	ListView list;
	private ExamListAdapter adapter;

	private CustomDialog dialog;
	private SwipeLayout swipeLayout;

	private RelativeLayout noDataContainer;
	/**
	 * Last history page loaded; each refresh resets it to 1, and load-more requests pageNum + 1.
	 */
	private int pageNum = 1;
	private int pageSize = 20;

	private TimerUtil timer;
	/**
	 * Key under which this fragment registers with, pauses and restarts the shared timer.
	 */
	private final String Tag = "ExamListFragment";
	private ProgressDialog pb = null;
	/**
	 * Counts timer ticks between list redraws; see onTick.
	 */
	private int tickCount = 0;
	
	private LoadingView loading;
	
	/**
	 * Id of the exam whose result detail was last requested; it blocks repeat taps on that exam
	 * and lets case 3 drop replies for an older tap. It is reset to 0 whenever a detail load ends
	 * without opening the screen.
	 */
	public static Integer currentExamId = 0;
	
	/**
	 * Separator shown only while the first visible row is a history entry; scroll toggles it.
	 */
	public  LinearLayout grayLine;

	private boolean isFrist = true;

	public ExamListFragment()
	{
	}

	@Override
	public void rightClick(View v, BaseActivity context)
	{
		Intent intent = new Intent();
		intent.setClass(getActivity(), ExamSearchActivity.class);
		startActivity(intent);
	}

	@Override
	public void leftClick(View v, BaseActivity context)
	{
		
	}

	@Override
	public int getRightRes()
	{
		return android.R.drawable.ic_menu_search;
	}

	@Override
	public int getLeftRes()
	{
		return 0;
	}

	@Override
	public boolean hideLeft()
	{
		return true;
	}

	@Override
	public boolean hideRight()
	{
		return false;
	}

	@Override
	public boolean isHide()
	{
		return false;
	}

	@Override
	public int getFragmentTitleResourceId()
	{
		return R.string.practice5_exam;
	}

	@Override
	public boolean isNeedRemove()
	{
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_exam_list, null);
		examListFragment = this;
		initView(view, inflater);
		initData();
		initListener();
		return view;
	}

	private void initView(View view, LayoutInflater inflater)
	{
		// The fragment is the controller's response listener, so every reply comes back through
		// onResponseOK with the tag passed on that call.
		examController = new ExamController(application, this);
		data = new ArrayList<ExamInfo>();
		adapter = new ExamListAdapter(getActivity(), data);
		list = (ListView) view.findViewById(R.id.xlistview_exam);
		swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe);
		swipeLayout.setColorSchemeResources(R.color.nav_bg, R.color.green, R.color.yellow, R.color.red);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		list.setFooterDividersEnabled(false);
		timer = TimerUtil.newInstance();
		// Registered under Tag; onDetach removes the same key.
		timer.addOnTickListener(Tag, this);
		loading = (LoadingView)view.findViewById(R.id.loadingView1);
		noDataContainer = (RelativeLayout) view.findViewById(R.id.iv_defalut_no_data);
		jumpToPracticeText = (TextView) view.findViewById(R.id.tv_go_to_korean);
		grayLine = (LinearLayout) view.findViewById(R.id.gray_line);
	}

	private void initData()
	{
		refreshData();
	}

	private void refreshData()
	{
		// Tag 4 fetches the current exams; a successful reply then starts the tag 5 history
		// request, so one refresh takes two round trips.
		examController.selectCurrentExamList(null, 4);
	}

	private void loadMoreData()
	{
		// pageNum itself moves only when the tag 6 reply arrives, so a load that gets no reply
		// asks for the same page next time.
		examController.selectHisExamList(null, null, pageNum + 1, pageSize, 6);

	}

	public void updateUIFromService()
	{
		
	}

	private void initListener()
	{
		jumpToPracticeText.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(Practice5Fragment.practice5Fragment != null)
				{
					Practice5Fragment.practice5Fragment.selectFragment(0);
				}
				
			}
		});
		
		swipeLayout.setOnPullListener(new SwipeLayout.OnPullListener()
		{

			@Override
			public void onRefresh()
			{
				StatisticsUtil.addExamAndPracticeEventCount(getActivity(), "我的考试-下拉刷新");
				refreshData();
			}

			@Override
			public void onLoadMore()
			{
				StatisticsUtil.addExamAndPracticeEventCount(getActivity(), "我的考试-上拉加载更多");
				loadMoreData();
			}
		});

		list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
				scroll(view);

			}
		});
		
	}
	
	private void scroll(AbsListView view)
	{
		// Runs on every scroll callback; the size check keeps the position from indexing past
		// data, for example while the list is still empty.
		int position = view.getFirstVisiblePosition();
		if(data.size() > position)
		{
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		
		ExamInfo eduexam = data.get(position);
		// A non-null st means a current exam; -1 is the placeholder row added when there are none,
		// so tapping it does nothing.
		if (eduexam.getSt() != null) 
		{
			if (eduexam.getSt() != -1) 
			{
				Intent intent = new Intent(getActivity(), ExamEntranceActivity.class);
				intent.putExtra("EXAM", eduexam);
				startActivity(intent);
				StatisticsUtil.addExamAndPracticeEventCount(getActivity(), "我的考试-点击目前进行考试");
			}
			
		}
		else 
		{
			//最后跳详情界面
			if(canJumpToDetail(eduexam) && !eduexam.getId().equals(currentExamId))
			{
				// Detail is requested only once the exam has closed and only for an id other than
				// the one already requested; currentExamId is set right after the request goes
				// out, before its reply arrives.
				loading.show();
				getExamResultDetial(eduexam);
				currentExamId = eduexam.getId();
			}
			StatisticsUtil.addExamAndPracticeEventCount(getActivity(), "我的考试-点击个人历史考试");
		}
	}

	private boolean canJumpToDetail(ExamInfo examInfo)
	{
		// Returns true once the exam's end time has passed by server time; otherwise it shows how
		// long until closing and returns false. The end time is divided by 1000 to compare in
		// seconds, and the remainder is shown in the largest unit it exceeds: 90000 s gives 1 day,
		// exactly 86400 s gives 24 hours, 150 s gives 2 minutes, 30 s gives under 1 minute.
		boolean result = true;
		long current = TimerUtil.newInstance().getServerTime();
		long leftTime = examInfo.getEndTime2Long() / 1000L - current;
		if (leftTime > 0) 
		{
			result = false;
			String timeText = "";
			if (leftTime > 86400L) {
				int dayInt = (int) (leftTime / 86400L);
				timeText = "剩余" + dayInt + "天";
			} else if (leftTime > 3600L) {
				int hourInt = (int) (leftTime / 3600L);
				timeText = "剩余" + hourInt + "小时";
			} else if (leftTime > 60L) {
				int minutesInt = (int) (leftTime / 60L);
				timeText = "剩余" + minutesInt + "分钟";
			} else if (leftTime < 60L && leftTime > 0L) {
				timeText = "不到1分钟";
			}
			shortMessage("本次考试" + timeText + "闭场，咱不能查看结果详情哦~");
		}
		return result;
	}

	

	@Override
	public void onTick(boolean isLast)
	{
		// tickCount starts at 0, so the first tick redraws at once; after the reset and the
		// increment below, the next redraw comes when the count reaches 30, that is every 30
		// ticks.
		if(tickCount % 30 == 0)
		{
			System.out.println("列表界面开始tick");
			if(application.isNeedToUpdateExam())
			{
				
			}
			adapter.notifyDataSetChanged();
			tickCount = 0;
		}
		tickCount ++;
	}

	@Override
	public void onResume()
	{
		// The list reloads on every resume and ticking restarts; onPause pauses the same key.
		super.onResume();
		refreshData();
		timer.restart(Tag);
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		// A hidden fragment keeps its view but stops ticking; showing it again reloads the list.
		if(isHidden())
		{
			timer.pause(Tag);
		}
		else
		{
			initData();
			timer.restart(Tag);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		timer.pause(Tag);
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onDetach()
	{
		// Unregisters before detaching so the shared timer stops calling into this fragment.
		timer.removeOnTickListener(Tag);
		super.onDetach();
	}

	
	/**
	 * 异步请求考试结果详情
	 *
	 */
	private void getExamResultDetial(ExamInfo exam)
	{
		// Tag 3; case 3 reads the request's user data back as this ExamInfo to match the reply
		// against currentExamId.
		examController.getExamResultDetail(exam.getId().toString(), exam, 3);
	}
	
	/**
	 * 获取本地考试结果
	 */
	private ArrayList<EduExamResultDetail> getExamResultDetailFromDB(int examId)
	{
		// Loads the locally stored result rows for the exam id; case 3 uses them when the server
		// detail cannot be used.
		return ExamResultDetailDB.newInstance(application).findListByExamId(examId);
	}
	
	/**
	 * 到ExamResultDetailActivity界面展示结果详情
	 */
	private void startExamResultWithData(ArrayList<EduExamResultDetail> questionList, ExamInfo exam)
	{
		// The detail screen gets only the exam, under key id; the question list reaches it through
		// the application object, which callers fill before this.
		Intent intent = new Intent(getActivity(), ExamResultDetailActivity.class);
		intent.putExtra("id", exam);
		startActivity(intent);
	}
	
	@Override
	public void onResponseError(HSResponse response, int Tag)
	{
		
	}
	@Override
	public void onResponseOK(HSResponse response, int Tag)
	{
		// Hides the detail spinner on every successful reply, whatever its tag.
		loading.hide();
		ArrayList<ExamInfo> list = null;
		JSONObject json = (JSONObject) response.getData();
		handleResponse:
		switch (Tag)
		{
		case 4:
			
			try 
			{
				// When res is not 1 or parsing throws, list stays null and the history request
				// below still runs, so the screen still shows the placeholder plus history.
				if (json.optInt("res", -1) == 1) 
				{
					String items = json.getJSONObject("data").getString("list");
					if (!TextUtils.isEmpty(items)) 
					{
						java.lang.reflect.Type type = new TypeToken<List<ExamInfo>>() {}.getType();
						list = new Gson().fromJson(items, type);
					}
					
				}
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
			// Passes the current exams, possibly null, along with the first history page request;
			// case 5 reads them back from the request's user data.
			examController.selectHisExamListWithCache(list, null, 1, pageSize, 5);
			
			break;
			
		case 5:
			swipeLayout.setRefreshing(false);
			List<ExamInfo> currentExamList = (List<ExamInfo>) response.getRequest().getUserData();
			this.data.clear();
			pageNum = 1;
			if (currentExamList != null && currentExamList.size() > 0) 
			{
				this.data.addAll(currentExamList);
			} 
			else 
			{
				// With no current exams, a placeholder with st -1 takes the top slot, so after
				// this case the list holds at least one row and the empty-data view stays hidden.
				ExamInfo exam = new ExamInfo();
				exam.setSt(-1);
				this.data.add(exam);
			}
			
			JSONObject data = (JSONObject) response.getData();
			try
			{
				String items = data.getJSONObject("data").getString("list");
				if(!TextUtils.isEmpty(items))
				{
					java.lang.reflect.Type type = new TypeToken<List<ExamInfo>>(){}.getType();
					list = new Gson().fromJson(items, type);
					if(list != null && list.size() > 0)
					{
						this.data.addAll(list);
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			
			adapter.notifyDataSetChanged();

			if (this.data.size() > 0) {
				noDataContainer.setVisibility(View.GONE);
			} else {
				noDataContainer.setVisibility(View.VISIBLE);
			}
			break;

		case 6:
			swipeLayout.setLoading(false);
			
			JSONObject data2 = (JSONObject) response.getData();
			try
			{
				String items = data2.getJSONObject("data").getString("list");
				if(!TextUtils.isEmpty(items))
				{
					java.lang.reflect.Type type = new TypeToken<List<ExamInfo>>(){}.getType();
					// pageNum advances whenever the reply carries a non-empty list string, even
					// one that parses to no entries.
					pageNum ++;
					ArrayList<ExamInfo> list2 = new Gson().fromJson(items, type);
					if(list2 != null && list2.size() > 0)
					{
						this.data.addAll(list2);
					}
					
					if (this.data.size() > 0) {
						noDataContainer.setVisibility(View.GONE);
					} else {
						noDataContainer.setVisibility(View.VISIBLE);
					}
					
					adapter.notifyDataSetChanged();
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			
			
			break;


		case 3: 
			
			ExamInfo exam = (ExamInfo)response.getRequest().getUserData();
			
			// Drops the reply when the user has since tapped a different exam.
			if(currentExamId != null && exam.getId() != null && !currentExamId.equals(exam.getId()))
			{
				break;
			}
			
			JSONObject json2 = (JSONObject) response.getData();
			try 
			{
				if (json2.optInt("res", -1) == 1)//成功 解析数据，保存数据
				{
					// getString throws when either key is absent, which sends control to the
					// database fallback in the catch block.
					String items = json2.getString("items");
					String paper = json2.getString("eduPaper");
					
					if(!TextUtils.isEmpty(items) && !TextUtils.isEmpty(paper))
					{
						/**解析试题列表**/
						java.lang.reflect.Type type = new TypeToken<List<EduExamResultDetail>>() {}.getType();
						// The questions are stored on the application object, where the detail
						// screen reads them.
						application.setListQuestions((ArrayList<EduExamResultDetail>) new Gson().fromJson(items, type));
						
						/**解析分数数据**/
						EduPaper eduPaper = (EduPaper)new Gson().fromJson(paper, new TypeToken<EduPaper>(){}.getType());
						
					
						
						if(eduPaper != null && application.getListQuestions() != null&& application.getListQuestions().size() > 0)
						{
							// A null question invalidates the whole set: the list is cleared,
							// currentExamId is reset and the labelled break leaves the switch
							// without opening the detail screen.
							for (int i = 0; i < application.getListQuestions().size(); i++) 
							{
								if(application.getListQuestions().get(i) == null)
								{
									application.setListQuestions(new ArrayList<EduExamResultDetail>());
									shortMessage(R.string.msg_no_useful_data);
									currentExamId = 0;
									break handleResponse;
								}
								
								// Each question is stamped with the exam id and the paper's
								// per-type scores, so it carries them on its own.
								application.getListQuestions().get(i).setExamId(exam.getId());
								application.getListQuestions().get(i).setEveryansScore(eduPaper.getEveryansScore());
								application.getListQuestions().get(i).setEveryblankScore(eduPaper.getEveryblankScore());
								application.getListQuestions().get(i).setEveryjudgeScore(eduPaper.getEveryjudgeScore());
								application.getListQuestions().get(i).setEverymultScore(eduPaper.getEverymultScore());
								application.getListQuestions().get(i).setEverysingleScore(eduPaper.getEverysingleScore());
							}
						
						}
						else
						{
							shortMessage(R.string.msg_no_useful_data);
							currentExamId = 0;
							break handleResponse;
						}
						startExamResultWithData(application.getListQuestions(), exam);
					}
					else
					{
						// Empty items or paper: the message is shown, currentExamId is cleared so
						// the exam can be tapped again, and no screen opens.
						shortMessage(R.string.msg_loaded_all_data);
						currentExamId = 0;
					}
					
				}
				else
				{
					//通过数据库缓存获取考试详情数据
					application.setListQuestions(getExamResultDetailFromDB(exam.getId()));
					
					//进入考试详情页展示
					startExamResultWithData(application.getListQuestions(), exam);
				}
				
			}
			catch (JSONException e) 
			{
				e.printStackTrace();
				
				//通过数据库缓存获取考试详情数据
				application.setListQuestions(getExamResultDetailFromDB(exam.getId()));
				//进入考试详情页展示
				startExamResultWithData(application.getListQuestions(), exam);
			}
			
			break;
			
		default:
			break;
		}

	}

	public void dismissDialog()
	{
		// Does nothing when the dialog was never created or is already closed.
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
	}

	public void showDialog()
	{
		// The dialog is built once and reused; later calls only show it if it is not already
		// showing.
		if (dialog == null)
		{
			dialog = new CustomDialog(getActivity(), true);
			dialog.setTitle(getResources().getString(R.string.wait_txt));
			dialog.setMessage(getResources().getString(R.string.message_waiting));
		}
		if (!dialog.isShowing())
		{
			dialog.show();
		}
	}

}
