/*
 * Shows the user's wrongly answered practice questions as a list grouped by day, with a date bar
 * pinned over the list that follows the scroll. A refresh or load sends a request through
 * PracticeController. The controller answers in onResponseOK with a tag: 3 replaces the list and 4
 * appends to it. setNoForQuestion numbers the real questions and copies them into
 * tempListQuestions. groupQuestions then builds the display list, inserting a date marker entry
 * (modelType 1) whenever the day changes. The scroll listener uses that display list to set the
 * pinned bar's text and how far it is pushed up.
 */
package com.common.korenpine.fragment.practice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.activity.practice.PracticeErrorActivity;
import com.common.korenpine.adapter.Practice5ErrorAdapter;
import com.common.korenpine.business.PracticeController;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.fragment.BaseFragment;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.model.PracticeErrorQuestion;
import com.common.korenpine.util.DateUtil;
import com.common.korenpine.util.LogUtils;
import com.common.korenpine.util.statistics.StatisticsUtil;
import com.common.korenpine.view.LoadingView;
import com.common.korenpine.view.swipe.SwipeLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Practice5ErrorFragment extends BaseFragment implements HSRequest.OnResponseListener
{
	private final String TAG =  Practice5ErrorFragment.class.getSimpleName();
 	
    /**
     * Built with this fragment as its listener, so every reply comes back through onResponseOK or
     * onResponseError with the tag of the request.
     */
    private PracticeController mPracticeController;
    
    private SwipeLayout mSwipeLayout;
	private ListView mListView;
	private RelativeLayout rlayoutNone;
	private TextView tvNone;
	private LoadingView mLoadingView;
	
	/**
	 * Pinned copy of the date header, shown over the list once the list's own header row has
	 * scrolled above its first screen position.
	 */
	private ViewGroup viewSuspend;//悬浮的头部
	private TextView tvSuspendTime;
	/**
	 * Added to the list as a header, so list position p maps to listQuestions index p - 1 and
	 * position 0 is the header itself.
	 */
	private View viewHeader;
	private TextView tvHeaderTime;
	
	
	private Practice5ErrorAdapter mAdapter = null;
    /**
     * Display list: question entries mixed with the date marker entries that groupQuestions
     * inserts.
     */
    private List<PracticeErrorQuestion> listQuestions;
    /**
     * Real questions only, numbered, in display order. This list is what the detail screen
     * receives.
     */
    private List<PracticeErrorQuestion> tempListQuestions;
    /***分页加载参数****/
    private Integer pageNum = 1;
    private Integer pageSize = 20;
    
    
    /**
     * Reusable buffer for getLocationOnScreen; index 1 holds the screen y.
     */
    private int[] location = new int[2];
    /**
     * Screen y of the list header, measured on a scroll while the stored value is -1 or not
     * positive.
     */
    private int offsetTop = -1;
    /**
     * Bottom edge of the pinned bar in its parent (top plus height), measured once while it is
     * visible.
     */
    private int suspendTop = 0;
    /**
     * Last list position whose date was written to the pinned bar, so the same row does not
     * trigger a new update.
     */
    private int suspendPosition = -1;
    private int suspendTimeHeight = 0;
    /**
     * Number of pixels the pinned date is shifted up by a negative top margin.
     */
    private int tempY = 0;
    private String tempTime = "";
    
    private ViewGroup.MarginLayoutParams layoutParams = null;
	
    
    /**
     * Count of real questions from the last numbering pass.
     */
    private int totalCount = 0;
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPracticeController = new PracticeController((KorenpineApplication)getActivity().getApplication(), this);
        View view = inflater.inflate(R.layout.fragment_practice5_error, null);
		// Order matters: views are found first, the header is added before setAdapter runs in
		// initViewData (older Android rejects addHeaderView after setAdapter), and the adapter
		// exists before any reply can arrive.
		initView(view);
		initHeaderView();
		initListener();
		initViewData();
        refreshQuestion();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A logged-in user gets the refresh spinner and a reload of the first page on every
		// resume.
		if(application.isLoged()){
			mSwipeLayout.setRefreshing(true);
			refreshQuestion();
		}
	}

	private void initView(View view) {
		mSwipeLayout = (SwipeLayout)view.findViewById(R.id.slayout_practice5_error);
		mListView = (ListView) view.findViewById(R.id.lv_practice5_error);
		mListView.setHeaderDividersEnabled(false);
		mListView.setFooterDividersEnabled(false);
		rlayoutNone = (RelativeLayout) view.findViewById(R.id.rlayout_practice5_error_none);
		tvNone = (TextView) view.findViewById(R.id.tv_practice5_error_none_practice);
		mLoadingView = (LoadingView) view.findViewById(R.id.loadingview_practice5_error);
		mLoadingView.setVisibility(View.VISIBLE);
		
		viewSuspend = (ViewGroup) view.findViewById(R.id.layout_practice5_error_header);
		tvSuspendTime = (TextView) view.findViewById(R.id.tv_practice5_error_list_item_header_time);
		viewSuspend.setVisibility(View.GONE);
	}
	
	private void initHeaderView()
	{
		viewHeader = LayoutInflater.from(getActivity()).inflate(R.layout.layout_practice5_error_list_item_header, null);
		tvHeaderTime = (TextView) viewHeader.findViewById(R.id.tv_practice5_error_list_item_header_time);
		mListView.addHeaderView(viewHeader);
	}
	
	/**
	 * position is a list position, so entry position - 1 supplies the date. A marker uses its
	 * modelTime and a question uses its pwCreateTime. Any other type keeps the previous tempTime.
	 * The date is written to both the pinned bar and the list header, and nothing is written when
	 * the pinned text already matches.
	 */
	private void refreshSuspendTime(int position)
	{
		if(position > 0 && listQuestions != null && position < listQuestions.size())
		{
			if(listQuestions.get(position - 1).getModelType() == 1)
			{
				tempTime = DateUtil.converTime2(getActivity(), listQuestions.get(position - 1).getModelTime());
			}
			else if(listQuestions.get(position - 1).getModelType() == 0)
			{
				tempTime = DateUtil.converTime2(getActivity(), listQuestions.get(position - 1).getPwCreateTime());
			}

			if(tvSuspendTime.getText() == null || tvSuspendTime.getText().toString().equals(tempTime))
			{
				return;
			}
			else
			{
				tvSuspendTime.setText(tempTime);
				tvHeaderTime.setText(tempTime);
			}
		}
	}
	
	private void initListener()
	{
		tvNone.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//切换回第一个Fragment页面
				((Practice5Fragment)getParentFragment()).selectFragment(0);
				StatisticsUtil.addExamAndPracticeEventCount(getActivity(), "错题本-点击回到练习PK");
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				LogUtils.e(TAG + "-->position-->" + position);
				StatisticsUtil.addExamAndPracticeEventCount(getActivity(), "错题本-点击错题列表");
				// Position 0 is the header and marker rows are ignored. The same question objects
				// sit in both lists, so indexOf finds the tapped question's index among the real
				// questions only.
				if(position > 0 && listQuestions.get(position - 1).getModelType() == 0)
				{
					Intent it = new Intent();
					it.setClass(getActivity(), PracticeErrorActivity.class);
					it.putExtra("position", tempListQuestions.indexOf(listQuestions.get(position - 1)));
					it.putExtra("questions", (Serializable)tempListQuestions);
					startActivity(it);
				}
			}
		});
		
		// Pulling down reloads the first page. Load-more does nothing here.
		mSwipeLayout.setOnPullListener(new SwipeLayout.OnPullListener()
		{
			@Override
			public void onRefresh()
			{
				refreshQuestion();
				StatisticsUtil.addExamAndPracticeEventCount(getActivity(), "错题本-下拉刷新");
			}
			@Override
			public void onLoadMore()
			{
			}
		});
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) { }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
               scroll(view);
            }		 
        });
	}
	
	private void scroll(AbsListView view)
	{
		// Skips the work while the swipe layout is moving back, when positions are changing.
		if(mSwipeLayout.isBacking())
		{
			return;
		}
		LogUtils.e(TAG + "--offsetTop-->" + offsetTop);
		if(offsetTop <= 0)
		{
			viewHeader.getLocationOnScreen(location);
			offsetTop = location[1];
		}
		tvHeaderTime.getLocationOnScreen(location);
		LogUtils.e(TAG + "--ibtnHeaderSet-top-->" + location[1]);
		// The header date above the header's first screen y means the list has scrolled, so the
		// pinned bar is shown.
		if(location[1] < offsetTop)
		{
			viewSuspend.setVisibility(View.VISIBLE);
			if(suspendTop <= 0)
			{
				suspendTop = viewSuspend.getHeight() + viewSuspend.getTop();
			}
			if(suspendTimeHeight <= 0)
			{
				suspendTimeHeight = tvSuspendTime.getHeight();
			}
			LogUtils.w(TAG + "--suspendTop-->" + suspendTop);
			LogUtils.w(TAG + "--suspendTimeHeight-->" + suspendTimeHeight);
		}
		else
		{
			viewSuspend.setVisibility(View.GONE);
		}
		
		if(layoutParams == null)
		{
			layoutParams = (ViewGroup.MarginLayoutParams) tvSuspendTime.getLayoutParams();
		}

		LogUtils.e(TAG + "--suspendTop-->" + suspendTop);
		LogUtils.e(TAG + "--suspendTimeHeight-->" + suspendTimeHeight);
		// Probes the row under the top of the pinned date, in list coordinates. For example,
		// suspendTop 120 and suspendTimeHeight 40 probe y = 80.
		int position = view.pointToPosition(0, suspendTop - suspendTimeHeight);
		LogUtils.w(TAG + "--position-->" + position);
		if(position == AdapterView.INVALID_POSITION)
		{
			LogUtils.w(TAG + "--position-->无效");
			return;
		}
		else
		{
			// The header row is under the probe, so the first entry's date is shown.
			if(position == 0)
			{
				//处理第一条的时候切换状态
				LogUtils.w(TAG + "--position-->0");
				refreshSuspendTime(1);
			}
			else
			{
				LogUtils.w(TAG + "--position-->有效");
				LogUtils.w(TAG + "--suspendPosition-->" + suspendPosition);
				if(position != suspendPosition)
				{
					refreshSuspendTime(position);
					suspendPosition = position;
				}
			}
			int topOffset = suspendTimeHeight;
			// The row under the bottom edge of the pinned bar. If that row is a date marker, the
			// next group's header is reaching the bar.
			int secondPos = view.pointToPosition(0, suspendTop);
			LogUtils.w(TAG + "--secondPos-->" + secondPos);
			// With no marker under the bar's bottom edge, the pinned date returns to its normal
			// place.
			if(secondPos == AdapterView.INVALID_POSITION || secondPos <= 0 || listQuestions.get(secondPos - 1).getModelType() != 1)
			{
				LogUtils.w(TAG + "--secondPos-->无效");
				if(layoutParams.topMargin != 0)
				{
					layoutParams.topMargin = 0;
					tvSuspendTime.setLayoutParams(layoutParams);
				}
				return;
			}
			
			LogUtils.w(TAG + "--secondPos-->" + secondPos);
			LogUtils.w(TAG + "--suspendPosition-->" + suspendPosition);
			if(secondPos != suspendPosition)
			{
				LogUtils.w(TAG + "--position-->" + position);
				// Distance from that marker row's top down to the probe line. It stays at the full
				// text height when the row is the one already shown.
				topOffset = view.getChildAt(secondPos - view.getFirstVisiblePosition()).getTop() - (suspendTop - suspendTimeHeight);
			}
			
			LogUtils.w(TAG + "--topOffset-->" + topOffset);
			// Example: text height 40 and marker top 25 px below the probe give tempY 15, so
			// topMargin -15 lifts the date 15 px. A marker farther than 40 px clamps tempY to 0.
			tempY = suspendTimeHeight - topOffset;
			if(tempY < 0)
			{
				tempY = 0;
			}
			LogUtils.w(TAG + "--tempY-->" + tempY);
			layoutParams.topMargin = -tempY;
			tvSuspendTime.setLayoutParams(layoutParams);
		}
	}
	
    private void initViewData()
	{
		//填充数据
		listQuestions = new ArrayList<PracticeErrorQuestion>();
		tempListQuestions = new ArrayList<PracticeErrorQuestion>();
		// The adapter starts with an empty list and later gets new lists through refreshData.
		mAdapter = new Practice5ErrorAdapter(getActivity(), listQuestions);
		mListView.setAdapter(mAdapter);
	}

	private void refreshQuestion()
	{
		// Null page arguments with tag 3 route the reply to the replace-all branch.
		pageNum = 1;
		//访问服务器
		mPracticeController.getErrorQuestions(null, null, 3);
	}
	
	private void loadMoreQuestion()
	{
		//访问服务器
		mPracticeController.getErrorQuestions(pageNum.toString(), pageSize.toString(), 4);
	}
	
	/**
	 * Counts non-marker entries, then numbers them downward, so the first gets the count and the
	 * last gets 1. Example: question, marker, question gives 2 and 1. tempListQuestions is rebuilt
	 * each time. On null or empty input it ends up empty and totalCount is left unchanged.
	 */
	private void setNoForQuestion(List<PracticeErrorQuestion> listQuestions)
	{
		if(tempListQuestions == null)
		{
			tempListQuestions = new ArrayList<PracticeErrorQuestion>();
		}
		tempListQuestions.clear();
		int count = 0;
		if(listQuestions != null && listQuestions.size() != 0)
		{
			for (int i = 0; i < listQuestions.size(); i++)
			{
				if(listQuestions.get(i).getModelType() != 1)
				{
					count ++;
				}
			}
			totalCount = count;
			LogUtils.d(TAG + "--本地统计-错题总数--" + totalCount);
			for (int i = 0; i < listQuestions.size(); i++)
			{
				if(listQuestions.get(i).getModelType() != 1)
				{
					listQuestions.get(i).setNo(count);
					count--;
					tempListQuestions.add(listQuestions.get(i));
				}
			}
		}
	}
    
    /**
     * Walks the questions and skips old markers, so a list that was already grouped can be grouped
     * again. An entry joins the current group when its day equals the latest marker's day;
     * otherwise a new marker starts a group. Only consecutive same-day entries share a marker.
     * Returns null for null or empty input and an empty list when only markers were given.
     */
    private List<PracticeErrorQuestion> groupQuestions(List<PracticeErrorQuestion> questions)
	{
		if(questions == null || questions.size() == 0)
		{
			return null;
		}
		List<PracticeErrorQuestion> list = null;
        String FORMAT = "yyyyMMdd";
		for (int i = 0; i < questions.size(); i++)
		{
			if(questions.get(i).getModelType() == 1)
			{
				continue;
			}
			
			SimpleDateFormat sdf = new SimpleDateFormat(FORMAT);
			// The yyyyMMdd text parsed as an int makes two times equal exactly when they fall on
			// the same calendar day in the default time zone.
			int time = Integer.parseInt(sdf.format(questions.get(i).getPwCreateTime()));
			LogUtils.e(TAG + "--Time-->" + time);
			if(list == null)
			{
				list = new ArrayList<PracticeErrorQuestion>();
				PracticeErrorQuestion model = new PracticeErrorQuestion();
				model.setModelType(1);
				model.setModelTime(questions.get(i).getPwCreateTime());
				list.add(model);
				list.add(questions.get(i));
			}
			else
			{
				// 从后往前找到最近的时间实例model
				for (int j = list.size() - 1; j >= 0; j--)
				{
					if(list.get(j).getModelType() == 1)
					{
						//判断日期是否一致，不一致添加时间实例model
						sdf = new SimpleDateFormat(FORMAT);
						if(Integer.parseInt(sdf.format(list.get(j).getModelTime())) == time)
						{
							list.add(questions.get(i));
						}
						else
						{
							PracticeErrorQuestion model = new PracticeErrorQuestion();
							model.setModelType(1);
							model.setModelTime(questions.get(i).getPwCreateTime());
							list.add(model);
							list.add(questions.get(i));
						}
						break;
					}
				}
			}
		}
		if(list == null)
		{
			LogUtils.d(TAG + "--groupPractices-->分组结束，但是没有数据，list == null");
			list = new ArrayList<PracticeErrorQuestion>();
		}
		if(list.size() > 0)
		{
			// The first marker is dropped because the list header row shows the first group's
			// date.
			if(list.get(0).getModelType() == 1)
			{
				list.remove(0);
			}
			else
			{
				LogUtils.e(TAG + "--groupPractices-->list的第一条数据类型不对，无法添加提醒实例-modelType = " + list.get(0).getModelType());
			}
		}
		else
		{
			LogUtils.e(TAG + "--groupPractices-->分组结束list.size() = 0");
		}
		return list;
	}

	@Override
	public void onResponseOK(HSResponse response, int Tag)
	{
		JSONObject data;
		JSONObject json = null;
		switch (Tag)
		{
		case 3:
			json = (JSONObject) response.getData();
			LogUtils.d(TAG + json);
			try
			{
				// Any res other than 1 leaves the lists as they were, but the indicators are still
				// cleared below.
				int res = json.optInt("res", 0);
				if(res == 1)
				{
					data = json.getJSONObject("data");
					LogUtils.d(TAG + "--服务端-错题总数--" + data.getString("allCount"));
					String listStr = data.getString("data");
					Type type=new TypeToken<List<PracticeErrorQuestion>>(){}.getType();
					listQuestions = new Gson().fromJson(listStr, type);
					setNoForQuestion(listQuestions);
					// Grouping replaces the parsed list with the display list, which includes
					// markers.
					listQuestions = groupQuestions(listQuestions);
					if(listQuestions == null)
					{
						listQuestions = new ArrayList<PracticeErrorQuestion>();
					}
					mAdapter.refreshData(listQuestions);
					pageNum ++;
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			mLoadingView.setVisibility(View.GONE);
			mSwipeLayout.setRefreshing(false);
			break;
			
		case 4:
			json = (JSONObject) response.getData();
			LogUtils.d(TAG + json);
			try
			{
				int res = json.optInt("res", 0);
				if(res == 1)
				{
					data = json.getJSONObject("data");
					LogUtils.d(TAG + "--服务端-错题总数--" + data.getString("allCount"));
					String listStr = data.getString("data");
					Type type=new TypeToken<List<PracticeErrorQuestion>>(){}.getType();
					List<PracticeErrorQuestion> practices = new Gson().fromJson(listStr, type);
					// listQuestions here still holds the old markers. Numbering and grouping skip
					// them, so regrouping after the append rebuilds the markers.
					if(listQuestions == null)
					{
						listQuestions = new ArrayList<PracticeErrorQuestion>();
					}
					if(practices != null && practices.size() > 0)
					{
						listQuestions.addAll(practices);
					}
					setNoForQuestion(listQuestions);
					listQuestions = groupQuestions(listQuestions);
					mAdapter.refreshData(listQuestions);
					pageNum ++;
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			mSwipeLayout.setLoading(false);
			break;
		}
		
		// The empty view depends on the real questions, not on the display list with its markers.
		if(tempListQuestions == null || tempListQuestions.size() == 0)
		{
			rlayoutNone.setVisibility(View.VISIBLE);
		}
		else
		{
			rlayoutNone.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResponseError(HSResponse response, int Tag)
	{
	}
	
	@Override
	public void rightClick(View v, BaseActivity context) {
	}
	
	@Override
	public void leftClick(View v, BaseActivity context) {
	}
	
	/**
	 * Title-bar settings reported to the base class: the platform search icon on the right, no
	 * left icon, and the left button hidden.
	 */
	@Override
	public int getRightRes() {
		return android.R.drawable.ic_menu_search;
	}
	
	@Override
	public int getLeftRes() {
		return 0;
	}
	
	@Override
	public boolean hideLeft() {
		return true;
	}
	
	@Override
	public boolean hideRight() {
		return false;
	}
	
	@Override
	public boolean isHide() {
		return false;
	}
	
	@Override
	public int getFragmentTitleResourceId() {
		return R.string.practice5_error;
	}
	
	@Override
	public boolean isNeedRemove() {
		return false;
	}

}
