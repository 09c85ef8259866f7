/*
 * Shows a list of courses fetched page by page through CourseController3. The first course of each
 * refresh is moved into a separate header view, and the remaining courses fill the grid adapter
 * below it. refreshData and loadMoreData send the same request with tags 3 and 4; onResponseOK
 * uses the tag to decide whether to replace mDatas or append to it, and both paths share mPageNum.
 * Taps on the header or on a grid item go to gotoCourseActivity, which opens one of two activities
 * depending on the course's master value.
 */
package com.common.korenpine.fragment.course;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.activity.MainActivity;
import com.common.korenpine.activity.course.CourseIntroductionActivity;
import com.common.korenpine.activity.course.NoSlideCourseActivity;
import com.common.korenpine.adapter.HeaderGridViewAdapter;
import com.common.korenpine.adapter.ViewHolder;
import com.common.korenpine.business.CourseController3;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.fragment.BaseFragment;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.model.Course3;
import com.common.korenpine.util.StringUtil;
import com.common.korenpine.util.statistics.StatisticsUtil;
import com.common.korenpine.util.waterfall.ImageLoader;
import com.common.korenpine.view.LoadingView;
import com.common.korenpine.view.swipe.SwipeLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CoursePublicFragment extends BaseFragment implements
		HSRequest.OnResponseListener
{
	private CourseController3 mCourseController;
	/**
	 * The first course of the last non-empty refresh. It is shown in the header and kept out of
	 * mDatas, and stays null until such a refresh arrives.
	 */
	private Course3 mHeaderData;
	private SwipeLayout mSwipeLayout;
	private LoadingView mLoadingView;
	private View mDefaultNoDataView;
	private ImageView mPartImageView;
	private ListView mListView;
	private View headerView, hotView;
	private HeaderGridViewAdapter<Course3> mHeaderAdapter;
	/**
	 * Backing list for mHeaderAdapter. It is changed in place and followed by
	 * notifyDataSetChanged, and is never reassigned after initData.
	 */
	private ArrayList<Course3> mDatas;
	private TextView mMessageTextView, tvCollect, tvPraise, tvView;
	private static final int PAGE_SIZE = 20;
	/** 当前页数 */
	private int mPageNum = 1;
	/** 自己是否处于加载更多请求中 */
	private boolean mIsHasLoadMore;
	/**
	 * Set to true the first time refreshData shows the full-screen loading view, so later
	 * refreshes skip it and rely on the swipe indicator.
	 */
	private boolean isFirst;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_course_public,
				container, false);
		initView(view);
		initData();
		initGridView();
		initListener();
		// The first fetch starts only after the views, controller, adapter and header exist,
		// because the response handler uses all of them.
		refreshData();
		return view;
	}

	private void initView(View view)
	{
		mSwipeLayout=(SwipeLayout)view.findViewById(R.id.sl_course_public);
		mListView = (ListView) view.findViewById(R.id.lv_course_public);
		mDefaultNoDataView = view.findViewById(R.id.rlayout_course_public_no_data);
		mLoadingView = (LoadingView) view.findViewById(R.id.loadingView_course_public);
	}

	private void initData()
	{
		mDatas = new ArrayList<Course3>();
		mCourseController = new CourseController3(application, this);
	}

	private void initGridView()
	{
		mHeaderAdapter = new HeaderGridViewAdapter<Course3>(getActivity(),
				mDatas, R.layout.layout_course_public_list_item, 2)
		{
			@Override
			public void getItemView(ViewHolder viewHolder, Course3 item, int position)
			{
				viewHolder.setText(R.id.tv_course_public_list_item_message, item.getCourseName());
				viewHolder.getView(R.id.iv_course_public_list_item_new).setVisibility("1".equals(item.getIsNew()) ? View.VISIBLE : View.GONE);
				viewHolder.getView(R.id.iv_course_public_list_item_hot).setVisibility(item.getIsHot() == 1 ? View.VISIBLE : View.GONE);
				ImageView pivImage = (ImageView) viewHolder.getView(R.id.iv_course_public_list_item_image);
				String url = item.getCourseImg();
				if (!TextUtils.isEmpty(url))
				{
					ImageLoader
							.getInstance(getActivity())
							.displayImage(
									getActivity().getResources().getString(
											R.string.imageurl)
											+ url, pivImage,
									R.drawable.course_default);
				}
				viewHolder.setText(R.id.tv_collect,StringUtil.formatNumberCount(getActivity(), item.getCollectCount()));
				viewHolder.setText(R.id.tv_praise, StringUtil.formatNumberCount(getActivity(), item.getSupportCount()));
				viewHolder.setText(R.id.tv_view, StringUtil.formatNumberCount(getActivity(), item.getViewed()));
			}
		};
		mHeaderAdapter.setVerSpace(12);
		// initHeaderView adds the header to mListView here, before setAdapter is called at the end
		// of this method.
		initHeaderView();
		mHeaderAdapter.setOnHeaderGridViewClickListener(headerView,
				new HeaderGridViewAdapter.OnHeaderGridViewClickListener<Course3>() {
					@Override
					public void onHeaderViewClick(View headerView) {
						gotoCourseActivity(mHeaderData) ;
					}

					@Override
					public void onItemViewClick(int position, View view, Course3 item)
					{
						gotoCourseActivity(item);
					}
				});
		mListView.setAdapter(mHeaderAdapter);
	}

	public void gotoCourseActivity(Course3 item){
		StatisticsUtil.addUserEventCount(getActivity(), "红松出品-列表内容点击");
	// 针对特殊课件进行跳转判断
	if (item != null)
	{
		// A missing master value, or one that parses to zero or less, opens the introduction
		// screen; a positive value such as 0.5 opens the detail screen. A string that is not a
		// number makes Float.valueOf throw NumberFormatException.
		if (item.getMasterVal()== null || !(Float.valueOf(item.getMasterVal()) > 0))
		{
			StatisticsUtil.addHomeEventCount(
					application,
					"首页-精品推荐课程列表点击跳转课程介绍界面");
			Intent intent = new Intent(getActivity(),
					CourseIntroductionActivity.class);
			intent.putExtra("course", item);
			startActivity(intent);
		} else
		{
			StatisticsUtil.addHomeEventCount(
					application,
					"首页-精品推荐课程列表点击跳转课程详情界面");
			Intent intent = new Intent(getActivity(),
					NoSlideCourseActivity.class);
			intent.putExtra("course", item);
			startActivity(intent);
		}
	}
	}
	@Override
	public void onResume()
	{
		// If the course held in MainContext has the same id and the same uuid (ignoring case) as
		// the header, the header is replaced by that object and redrawn. Otherwise mDatas is
		// handed to MainContext.replaceCourse and the list is redrawn. Nothing happens until both
		// the context course and the header exist.
		if (MainActivity.MainContext.getCourse() != null && mHeaderData != null)
		{
			if (mHeaderData.getId().equals(
					MainActivity.MainContext.getCourse().getId())
					&& mHeaderData.getUuid().equalsIgnoreCase(
							MainActivity.MainContext.getCourse().getUuid()))
			{
				mHeaderData=MainActivity.MainContext
						.getCourse();
				reflushHeaderData(mHeaderData);
			} else
			{
				MainActivity.MainContext.replaceCourse(mDatas);
				mHeaderAdapter.notifyDataSetChanged();
			}
		}
		super.onResume();
	}
	
	public void initHeaderView()
	{
		// Inflates the header only once; later calls keep the existing view and never add a second
		// header to the list.
		if (headerView == null)
		{
			headerView = LayoutInflater.from(getActivity()).inflate(
					R.layout.layout_flow_course_header, null, true);
			// Stays hidden until a refresh supplies a course.
			headerView.setVisibility(View.GONE);
			mPartImageView = (ImageView) headerView
					.findViewById(R.id.piv_iamge);
			headerView.findViewById(R.id.tv_grasp_status).setVisibility(
					View.GONE);
			mMessageTextView = (TextView) headerView
					.findViewById(R.id.tv_message);
			headerView.findViewById(R.id.iv_new).setVisibility(View.INVISIBLE);
			hotView = headerView.findViewById(R.id.iv_hot);
			tvCollect = (TextView) headerView.findViewById(R.id.tv_collect);
			tvPraise = (TextView) headerView.findViewById(R.id.tv_praise);
			tvView = (TextView) headerView.findViewById(R.id.tv_view);
			mListView.addHeaderView(headerView);
		}

	}

	private void reflushHeaderData(Course3 result)
	{
		// A null course, passed by showNoDataBitmap, hides the header without clearing its old
		// contents.
		if (result == null)
		{
			headerView.setVisibility(View.GONE);
		} else
		{
			headerView.setVisibility(View.VISIBLE);
			hotView.setVisibility(result.getIsHot() == 1 ? View.VISIBLE
					: View.GONE);
			mMessageTextView.setText(result.getCourseName());
			headerView.findViewById(R.id.iv_new).setVisibility(
					"1".equals(result.getIsNew()) ? View.VISIBLE : View.GONE);
			ImageLoader
					.getInstance(getActivity())
					.displayImage(
							getResources().getString(R.string.imageurl)
									+ result.getCourseImg(), mPartImageView,
							R.drawable.course_default,
							160);
			tvCollect.setText(StringUtil.formatNumberCount(getActivity(), result.getCollectCount()));
			tvPraise.setText(StringUtil.formatNumberCount(getActivity(), result.getSupportCount()));
			tvView.setText(StringUtil.formatNumberCount(getActivity(), result.getViewed()));
		}
	}

	private void initListener()
	{
		mSwipeLayout.setOnPullListener(new SwipeLayout.OnPullListener()
		{

			@Override
			public void onRefresh()
			{
				refreshData();
				StatisticsUtil.addUserEventCount(getActivity(), "红松出品-下拉刷新");
			}

			@Override
			public void onLoadMore()
			{
				loadMoreData();
				StatisticsUtil.addUserEventCount(getActivity(), "红松出品-上拉加载更多");
			}
		});
	}

	/** 下拉刷新数据 */
	private void refreshData()
	{
		if (!isFirst)
		{
			mLoadingView.show();
			isFirst = true;
		}
		// A refresh always restarts at page 1; reflushComplete then advances mPageNum to 2, so the
		// next load-more asks for page 2.
		mPageNum = 1;
		mCourseController.selectKoreanCourse(
				3, mPageNum, PAGE_SIZE);
	}

	/** 上拉加载更多数据 */
	protected void loadMoreData()
	{
		// Blocks a second load-more while one is still in flight. The flag is cleared when the
		// load-more reply arrives.
		if (!mIsHasLoadMore)
		{
			mIsHasLoadMore = true;
			mCourseController.selectKoreanCourse(
					4, mPageNum,
					PAGE_SIZE);
		}
	}

	@Override
	public void onResponseOK(HSResponse response, int Tag)
	{
		JSONObject message;
		String courseListStr;
		// Tag 3 answers a refresh and tag 4 answers a load-more; any other tag is ignored.
		switch (Tag)
		{
		case 3:
			// Every refresh reply stops the full-screen spinner and the pull spinner and hides the
			// empty view, whether or not it succeeded, before the data is examined.
			mLoadingView.hide();
			mSwipeLayout.setRefreshing(false);
			hideDefaultBitmap();
			if (response.getCode()==1)
			{
				message=(JSONObject)response.getData();
				try
				{
					// The course list arrives as a JSON string under data.courseList and is parsed
					// separately by strToCourse3List.
					courseListStr=((JSONObject)message.get("data")).getString("courseList");
					List<Course3> result = strToCourse3List(courseListStr);
					if (result != null && !result.isEmpty())
					{
						reflushComplete(result);
					} else
					{
						// An empty or missing first page clears the grid and the header and shows
						// the empty view.
						showNoDataBitmap();
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
					shortMessage(R.string.msg_load_failed);
				}

			} else
			{
				shortMessage(R.string.msg_load_failed);
			}
			break;
		case 4:
			mSwipeLayout.setLoading(false);
			// Cleared on every load-more reply, so a failed request does not block the next pull.
			mIsHasLoadMore = false;
			if (response.getCode()==1)
			{
				message=(JSONObject)response.getData();
				try
				{
					courseListStr=((JSONObject)message.get("data")).getString("courseList");
					List<Course3> result = strToCourse3List(courseListStr);
					// An empty load-more page leaves mPageNum unchanged, so the next pull asks for
					// the same page again.
					if (result != null && !result.isEmpty())
					{
						loadMoreComplete(result);
					}
				} catch (JSONException e)
				{
					shortMessage(R.string.msg_load_failed);
					e.printStackTrace();
				} 
			} else
			{
				shortMessage(R.string.msg_load_failed);
			}
			break;
		}
	}

	/** 加载更多成功 */
	private void loadMoreComplete(List<Course3> result)
	{
		mIsHasLoadMore = false;
		// The page number advances only after a non-empty page has been appended.
		mPageNum++;
		mDatas.addAll(result);
		mHeaderAdapter.notifyDataSetChanged();
	}

	/** 下拉刷新数据成功 */
	public void reflushComplete(List<Course3> result)
	{
		// The first course goes to the header and is removed from result before the rest replace
		// mDatas, so the header course is not repeated in the grid. result must be non-empty,
		// which onResponseOK checks before calling.
		mHeaderData = result.get(0);
		reflushHeaderData(mHeaderData);
		result.remove(0);
		// 只要更新就移除原所有内容
		mDatas.clear();
		mDatas.addAll(result);
		mHeaderAdapter.notifyDataSetChanged();
		// Example: refresh gets page 1 and mPageNum becomes 2; the next load-more requests page 2
		// and leaves mPageNum at 3.
		mPageNum++;
	}

	@Override
	public void onResponseError(HSResponse response, int Tag)
	{
		// 网络请求错误情况
	}

	@Override
	public void leftClick(View v, BaseActivity context)
	{

	}

	@Override
	public void rightClick(View v, BaseActivity context)
	{

	}

	/**
	 * Returns null for a null or empty string or the literal text "null"; any other string is
	 * parsed by Gson into a list of Course3.
	 */
	public List<Course3> strToCourse3List(String courseListStr){
		List<Course3> result = null;
		if (courseListStr != null && !courseListStr.isEmpty() && !courseListStr.equals("null"))
		{
			Type tp = new TypeToken<List<Course3>>()
			{
			}.getType();
			Gson gson = new Gson();
			result = gson.fromJson(courseListStr, tp);
		}
		return result;
	}
	
	/************************ 自定义方法 ************************/

	/** 显示空页面 */
	private void showNoDataBitmap()
	{
		// mHeaderData keeps its last value here even though the header is hidden, so onResume can
		// still compare against it.
		mDatas.clear();
		reflushHeaderData(null);
		mHeaderAdapter.notifyDataSetChanged();
		mDefaultNoDataView.setVisibility(View.VISIBLE);
	}

	/** 隐藏空页面 */
	private void hideDefaultBitmap()
	{
		mDefaultNoDataView.setVisibility(View.GONE);
	}

	@Override
	public int getRightRes()
	{
		return 0;
	}

	@Override
	public int getLeftRes()
	{
		return 0;
	}

	@Override
	public boolean hideLeft()
	{
		return false;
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
		// CourseMainFragment reads this title id when it logs swipes, tab clicks and search clicks
		// for this page.
		return R.string.course_main_tab_korean_produce;
	}

	@Override
	public boolean isNeedRemove()
	{
		return false;
	}
}
