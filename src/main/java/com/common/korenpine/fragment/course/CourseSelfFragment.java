/*
 * Shows a company's course list as a two-column grid under a single highlighted header course,
 * with pull-to-refresh, paged loading and per-course mastery labels. A refresh resets to page 1.
 * On a non-empty reply, the first course becomes mHeaderData and the rest fill mDatas; load-more
 * appends the next page to mDatas. Every request goes through CourseController3 with this fragment
 * as listener, so replies come back to onResponseOK and are routed by the request tag. After each
 * list update a mastery request is sent for the new courses, and its reply writes mastery values
 * into the grid items and the header.
 */
package com.common.korenpine.fragment.course;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.activity.MainActivity;
import com.common.korenpine.activity.course.NewCourseSearchActivity;
import com.common.korenpine.activity.course.NoSlideCourseActivity;
import com.common.korenpine.adapter.CourseAllGridViewAdapter;
import com.common.korenpine.adapter.HeaderGridViewAdapter;
import com.common.korenpine.adapter.StaggeredAdapter;
import com.common.korenpine.business.CourseController3;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.common.KorenpineApplication;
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
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内部课程fragment
 * 
 */
public class CourseSelfFragment extends BaseFragment implements HSRequest.OnResponseListener {

	private static final String TAG = CourseSelfFragment.class.getSimpleName();
	/**
	 * Page size sent with every list request; pages are numbered from 1.
	 */
	private static final int PAGE_SIZE = 20;
	private View mView;

	private View headerView;
	private ListView mListView;
	private CourseAllGridViewAdapter mAdapter;
	/**
	 * Grid items backing the adapter; after a refresh it holds every loaded course except the
	 * first, which lives in mHeaderData.
	 */
	private List<Course3> mDatas;
	/**
	 * Last page parsed from a list reply, including the header course on a refresh;
	 * refulshComplete requests mastery for exactly this list.
	 */
	private List<Course3> mTempDatas;
	/**
	 * Set while a load-more request is outstanding so repeated pulls do not send duplicate page
	 * requests; a load-more reply clears it whatever its code.
	 */
	private boolean isHansLoadMore;
	private boolean isRullDown;
	private SwipeLayout mSwipeLayout;
	private CourseController3 mCourseController;
	// 重刷课程列表
	private static final int TAG_REFLUSH_COURSE_LIST = 801;
	// 获取掌握程度
	private static final int TAG_COURSE_MASTER = 802;

	private static final int TAG_LOAD_COURSE_LIST = 803;
	private LoadingView mLoadingView;
	private ImageView mPartImageView;
	private TextView mGraspStatusTextView;
	private TextView mMessageTextView;
	private TextView tvCollect;
	private TextView tvPraise;
	private TextView tvView;
	private View newView;
	private View hotView;
	private RelativeLayout mDefaultNoDataView;
	private LinearLayout llayoutNoDataText;
	private View mGoToKoreanView;
	
	/**
	 * Highest page merged into mDatas; set to 1 on refresh and incremented only after a non-empty
	 * next page.
	 */
	private int mPageNum;
	
	@Deprecated
	private String mOrderBy;
	/**
	 * 是否显示掌握程度，显示则在请求失败时弹出提示掌握程度刷新不成功
	 */
	private boolean isShowMaster;
	/**
	 * 首条数据，需要做特殊处理
	 */
	private Course3 mHeaderData;
	private View.OnClickListener mNoDataClickListener;
	private long mLastTime;
	/**
	 * True until the first refresh reply arrives; only while it is true does a refresh show the
	 * full-screen loading view.
	 */
	private boolean isFirst=true;

	/**
	 * 内部课程
	 */
	public CourseSelfFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initView must run first because the later steps use the views and mDatas it sets up;
		// initData runs last since it sends the first request.
		mView = inflater.inflate(R.layout.fragment_course_self, container, false);
		initView();
		initPullToRefreshView();
		initGridView();
		initData();
		return mView;
	}

	private void initView() {
		mListView = (ListView) mView.findViewById(R.id.listView_course_self);
		mSwipeLayout = (SwipeLayout) mView.findViewById(R.id.srl_course_self);
		mLoadingView = (LoadingView) mView.findViewById(R.id.lv_course_self);
		mDefaultNoDataView=(RelativeLayout) mView.findViewById(R.id.rlayout_course_self_no_data);
		llayoutNoDataText=(LinearLayout) this.mView.findViewById(R.id.llayout_course_self_no_data);
		mGoToKoreanView=mView.findViewById(R.id.tv_course_self_no_data_public);
		
		mDatas = new ArrayList<Course3>();
	
	}

	private void initData() {
		// The fragment passes itself as response listener, so list and mastery replies arrive in
		// onResponseOK.
		mCourseController = new CourseController3((KorenpineApplication) getActivity().getApplication(),
				CourseSelfFragment.this);
		mTempDatas = new ArrayList<Course3>();
		reflushData();
	}

	private void reflushData() {
		// Later refreshes rely on the swipe indicator instead of the loading view.
		if(isFirst){
			mLoadingView.show();
		}
		mLastTime=new Date().getTime();
		// A refresh always restarts paging, so the next load-more asks for page 2.
		mPageNum=1;
		mCourseController.getCompanyCourseList(mPageNum, PAGE_SIZE, TAG_REFLUSH_COURSE_LIST);
	}

	@SuppressWarnings("rawtypes")
	public void initGridView() {
		// The adapter is built on mDatas; elsewhere mDatas is only changed in place (clear,
		// addAll, remove) and followed by notifyDataSetChanged.
		mAdapter = new CourseAllGridViewAdapter(getActivity(), mDatas, R.layout.layout_course_self_list_item, 2);
		mAdapter.setVerSpace(12);
		// The header is added to the ListView here, before setAdapter is called below.
		initHeaderView();
		mAdapter.setOnHeaderGridViewClickListener(headerView, new HeaderGridViewAdapter.OnHeaderGridViewClickListener<Course3>() {

			@Override
			public void onHeaderViewClick(View headerView) {
				gotoCourseActivity(mHeaderData);
			}

			@Override
			public void onItemViewClick(int index, View view, Course3 course) {
				gotoCourseActivity(course);
			}
		});
		mListView.setAdapter(mAdapter);
		// Both refresh paths, this pull listener and the refresh listener set in
		// initPullToRefreshView, end in reflushData.
		mSwipeLayout.setOnPullListener(new SwipeLayout.OnPullListener() {

			@Override
			public void onRefresh() {
				reflushData();

				StatisticsUtil.addUserEventCount(getActivity(), "内部资料-上拉刷新");
			}

			@Override
			public void onLoadMore() {
				onLoadMoreItems();
				StatisticsUtil.addUserEventCount(getActivity(), "内部资料-下拉加载更多");
			}
		});
	}

	/**
	 * A study record with second argument 0 is posted for the course before the course screen
	 * opens; the course travels as the "course" extra.
	 */
	protected void gotoCourseActivity(Course3 course) {
		StatisticsUtil.addUserEventCount(getActivity(), "内部资料-列表内容点击");
		Intent intent = new Intent(getActivity(), NoSlideCourseActivity.class);
		intent.putExtra("course", course);
		mCourseController.addStudyCourseRecord(course.getId(), 0);
		startActivity(intent);
	}

	/**
	 * 初始化头部
	 * 
	 */
	public void initHeaderView() {
		// Guards against inflating and adding a second header if this is called again.
		if (headerView == null) {
			// 头部
			headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_flow_course_header, null, true);
			headerView.setVisibility(View.GONE);
			mPartImageView = (ImageView) headerView.findViewById(R.id.piv_iamge);
			mPartImageView.setImageResource(R.drawable.course_default);
			mGraspStatusTextView = (TextView) headerView.findViewById(R.id.tv_grasp_status);
			mMessageTextView = (TextView) headerView.findViewById(R.id.tv_message);
			tvCollect = (TextView) headerView.findViewById(R.id.tv_collect);
			tvPraise = (TextView) headerView.findViewById(R.id.tv_praise);
			tvView = (TextView) headerView.findViewById(R.id.tv_view);
			tvView.setVisibility(View.GONE);
			newView = headerView.findViewById(R.id.iv_new);
			hotView = headerView.findViewById(R.id.iv_hot);
			
			mListView.addHeaderView(headerView);
		}
	}

	/**
	 * 刷新头部的数据
	 * 
	 * @param course
	 * @param isReflushGrasp
	 *            是否只刷新掌握程度，true则只刷新掌握程度，false怎全部刷新
	 */
	private void reflushHeaderData(Course3 course, boolean isReflushGrasp) {
		// A null course hides the whole header, as showNoDataBitmap does. When isReflushGrasp is
		// true only the mastery label is touched: it is hidden when its text equals the no-grasp
		// string and shown otherwise. A full redraw sets badges, name, counts and image but leaves
		// the label's visibility as it was.
		if (course == null) {
			headerView.setVisibility(View.GONE);
		} else {
			headerView.setVisibility(View.VISIBLE);
			if (isReflushGrasp) {
				String status = getResources().getString(R.string.courses_no_grasp);
				if(!status.equals(StaggeredAdapter.getGraspTextByStatus(course, getActivity()))) {
					mGraspStatusTextView.setVisibility(View.VISIBLE);
				} else {
					mGraspStatusTextView.setVisibility(View.GONE);
				}
				mGraspStatusTextView.setText(StaggeredAdapter.getGraspTextByStatus(course, getActivity()));
			} else {
				hotView.setVisibility(course.getIsHot() == 1 ? View.VISIBLE : View.GONE);
				newView.setVisibility("1".equals(course.getIsNew()) ? View.VISIBLE : View.GONE);
				mGraspStatusTextView.setText(StaggeredAdapter.getGraspTextByStatus(course, getActivity()));
				mMessageTextView.setText(course.getCourseName());
				tvCollect.setText(StringUtil.formatNumberCount(getActivity(), course.getCollectCount()));
				tvPraise.setText(StringUtil.formatNumberCount(getActivity(), course.getSupportCount()));
				tvView.setText(StringUtil.formatNumberCount(getActivity(), course.getViewed()));
				ImageLoader.getInstance(getActivity()).displayImage(getResources().getString(R.string.imageurl) + course.getCourseImg(), mPartImageView, R.drawable.course_default, 320);
			}
		}
	}

	private void initPullToRefreshView() {
		// Colours cycled by the refresh spinner.
		mSwipeLayout.setColorSchemeResources(R.color.nav_bg, R.color.green, R.color.yellow, R.color.red);
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				reflushData();
			}
		});
	}

	/**
	 * 加载下一页数据
	 */
	private void onLoadMoreItems() {
		// Example: after a refresh mPageNum is 1, so this asks for page 2; a second pull before
		// the reply is ignored.
		if (isHansLoadMore == false) {
			isHansLoadMore = true;
			mCourseController.getCompanyCourseList(mPageNum+1, PAGE_SIZE, TAG_LOAD_COURSE_LIST);
		}
	}

	@Override
	public void rightClick(View v, BaseActivity context) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), NewCourseSearchActivity.class);
		startActivity(intent);
	}

	@Override
	public void leftClick(View v, BaseActivity context) {

	}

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
		return R.string.course_main_tab_all;
	}

	@Override
	public boolean isNeedRemove() {
		return false;
	}

	@Override
	public void onResume() {
		// Runs only when the main activity holds a current course and a header exists. If that
		// course matches the header by id and uuid (uuid case-insensitive), it replaces the header
		// object; otherwise the grid list is handed to replaceCourse. Either way the header and
		// grid are redrawn and mastery is requested for mTempDatas.
		if (MainActivity.MainContext.getCourse()!=null&&mHeaderData != null) {
			if (mHeaderData.getId().equals(MainActivity.MainContext.getCourse().getId())
					&& mHeaderData.getUuid().equalsIgnoreCase(MainActivity.MainContext.getCourse().getUuid())) {
				mHeaderData = MainActivity.MainContext.getCourse();
			} else {
				MainActivity.MainContext.replaceCourse(mDatas);
			}
			refulshComplete();
		}
		super.onResume();
		// Mastery for the grid is refetched on every resume, with no toast on failure.
		relushMaster(mDatas, false);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResponseOK(HSResponse response, int Tag) {
		// Tag is the constant passed with the request, which selects how the reply is parsed.
		switch (Tag) {
		case TAG_REFLUSH_COURSE_LIST:
			Integer code = response.getCode();
			// Set for any reply code, so later refreshes skip the loading view.
			isFirst = false;
			mLoadingView.hide();
			hideDefaultBitmap();
			mSwipeLayout.setRefreshing(false);
			if (code == 1) {
				JSONObject dataList = (JSONObject) response.getData();
				try {
					JSONObject courseListString = (JSONObject) dataList.get("data");
					String courseList = courseListString.getString("courseList");
					if (!TextUtils.isEmpty(courseList)) {
						Type type = new TypeToken<List<Course3>>() {
						}.getType();
						// The reply nests the list as a JSON string under data.courseList, which
						// Gson maps to Course3 objects.
						mTempDatas = (List<Course3>) new Gson().fromJson(courseList, type);
						if (mTempDatas != null && mTempDatas.size() > 0) {
							mDatas.clear();
							mDatas.addAll(mTempDatas);
							// 首条数据作为头部单独显示
							mHeaderData = mDatas.get(0);
							mDatas.remove(0);
							// Example: a reply of five courses leaves one in mHeaderData and four
							// in mDatas, and mastery is requested for all five.
							refulshComplete();
						} else {
							showNoDataBitmap();
						}
					} else {
						showNoDataBitmap();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					shortMessage(R.string.msg_load_failed);
				}
			} else {
				shortMessage(R.string.msg_load_failed);
			}
			break;
		case TAG_LOAD_COURSE_LIST:
			// Stops the footer loading indicator regardless of the reply code.
			mSwipeLayout.setLoading(false);
			code = response.getCode();
			if (code == 1) {
				// The load-more guard is cleared on a success code here and on a failure code below.
				isHansLoadMore = false;
				JSONObject dataList = (JSONObject) response.getData();
				try {
					JSONObject courseListString = (JSONObject) dataList.get("data");
					String courseList = courseListString.getString("courseList");
					if (!TextUtils.isEmpty(courseList)) {
						Type type = new TypeToken<List<Course3>>() {
						}.getType();
						mTempDatas = (List<Course3>) new Gson().fromJson(courseList, type);
						if (mTempDatas != null && mTempDatas.size() > 0) {
							// Appended to the existing items; unlike a refresh, no course is taken
							// for the header.
							mDatas.addAll(mTempDatas);
							mAdapter.notifyDataSetChanged();
							loadComplette();
							//页码+1，方便下拉显示更多
							mPageNum++;
							// Mastery is requested only for the new page, and a failure will show
							// a toast.
							relushMaster(mTempDatas, true);
						} else {
							// An empty page leaves mPageNum unchanged, so the next pull asks for
							// the same page again.
							shortMessage(R.string.msg_loaded_all_data);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					shortMessage(R.string.msg_load_failed);
				}
			} else {
				isHansLoadMore = false;
				shortMessage(R.string.msg_load_failed);
			}
			break;
		case TAG_COURSE_MASTER:
			Integer result = response.getCode();
			if (result == 1) {
				JSONObject dataList = (JSONObject) response.getData();
				try {
					// data is an array of objects carrying courseId and masterVal, both read as
					// strings.
					JSONArray araay = (JSONArray) dataList.get("data");
					if (araay != null && araay.length() > 0) {
						for (int i = 0; i < araay.length(); i++) {
							JSONObject obj = (JSONObject) araay.get(i);
							String courseId = obj.getString("courseId");
							String masterVal = obj.getString("masterVal");
							// Mastery values are written into mDatas, which holds every loaded
							// grid item; the header course is updated separately below.
							if (mDatas != null) {
								// The first course with a matching id gets the value; later
								// courses with the same id are not updated.
								for (Course3 course : mDatas) {
									if (course.getId().equals(courseId)) {
										course.setMasterVal(masterVal);
										break;
									}
								}
							}
							if (mHeaderData.getId().equals(courseId)) {
								mHeaderData.setMasterVal(masterVal);
							}
						}
						// The grid and the header's mastery label are redrawn once, after the
						// whole array is applied.
						mAdapter.notifyDataSetChanged();
						reflushHeaderData(mHeaderData, true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (isShowMaster) {
						shortMessage(R.string.courses_refulsh_grasp_faile);
					}
				}
			} else {
				if (isShowMaster) {
					shortMessage(R.string.courses_refulsh_grasp_faile);
				}
			}

			break;
		default:
			break;

		}
	}

	@Override
	public void onResponseError(HSResponse response, int Tag) {
	}
	
	/**
	 * 刷新掌握程度
	 * 
	 * @param list
	 * @param isShowMaster
	 */
	public void relushMaster(List<Course3> list, boolean isShowMaster) {
		// Nothing is requested while the user is not logged in, and isShowMaster then keeps its
		// previous value.
		if (application.isLoged()) {
			this.isShowMaster = isShowMaster;
			// Ids are joined with commas and the trailing comma removed, e.g. ids 5 and 9 give
			// "5,9"; an empty list sends no request.
			StringBuilder sb = new StringBuilder();
			for (Course3 course : list) {
				sb.append(course.getId()).append(",");
			}
			if (sb.length() > 0) {
				sb.deleteCharAt(sb.length() - 1);
				mCourseController.getCourseMaster(sb.toString(), TAG_COURSE_MASTER);
			}
		}
	}

	/**
	 * 加载完成后执行
	 */
	public void loadComplette() {
		// Clears the load-more guard so another page can be requested.
		mAdapter.notifyDataSetChanged();
		isHansLoadMore = false;
	}

	/**
	 * 刷新完成后调用
	 */
	public void refulshComplete() {
		// Full header redraw first, then mastery for the last parsed page.
		reflushHeaderData(mHeaderData, false);
		mAdapter.notifyDataSetChanged();
		relushMaster(mTempDatas, true);
	}
	
	/**
	 * 没数据展示内容
	 */
	private void showNoDataBitmap() {
		// The listener is created once and reused on later empty replies; a tap calls
		// selectFragment(1) on the parent CourseMainFragment.
		if(mNoDataClickListener==null){
			mNoDataClickListener=new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((CourseMainFragment)getParentFragment()).selectFragment(1);	
				}
			};
		}
		// Clears the grid and hides the header so no stale courses remain under the empty view.
		mDatas.clear();
		mAdapter.notifyDataSetChanged();
		reflushHeaderData(null, false);
		mGoToKoreanView.setOnClickListener(mNoDataClickListener);
		mDefaultNoDataView.setVisibility(View.VISIBLE);
		// The hint text is hidden only when the application UUID, upper-cased, equals the hs_uuid
		// string resource.
		if(!getResources().getString(R.string.hs_uuid).equals(application.getUUID().toUpperCase())){
			llayoutNoDataText.setVisibility(View.VISIBLE);
		}else{
			llayoutNoDataText.setVisibility(View.GONE);
		}
		
	}
	/**
	 * 隐藏没数据展示内容
	 */
	private void hideDefaultBitmap(){
		// Called on every refresh reply before parsing, so an earlier empty view does not linger
		// over new results.
		mDefaultNoDataView.setVisibility(View.GONE);
	}
}
