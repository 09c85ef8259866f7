/*
 * Lists the user's collected courses inside a parent CourseMainFragment, using CourseController3
 * with request tags that onResponseOK switches on. Tag 3 reloads page 1, tag 4 appends the next
 * page, tag 5 batch-deletes, and tag 6 returns mastery values. Each collection in datas has a
 * status map at the same index in selectStatusList, which the adapter also receives. A long press
 * enters an edit mode in which the parent's delete button removes the checked rows. The static
 * isInEditMode flag switches item clicks between opening a course and toggling a checkbox. After
 * every list load, the mastery values for the loaded rows are requested and copied into them.
 */
package com.common.korenpine.fragment.course;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.common.korenpine.R;
import com.common.korenpine.activity.MainActivity;
import com.common.korenpine.activity.course.CourseIntroductionActivity;
import com.common.korenpine.activity.course.NoSlideCourseActivity;
import com.common.korenpine.adapter.CourseCollectedListAdapter;
import com.common.korenpine.business.CourseController3;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.fragment.BaseFragment;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.model.CollectInfo;
import com.common.korenpine.model.Course;
import com.common.korenpine.model.Course3;
import com.common.korenpine.model.Course3Master;
import com.common.korenpine.util.statistics.StatisticsUtil;
import com.common.korenpine.view.LoadingView;
import com.common.korenpine.view.NavBar;
import com.common.korenpine.view.dialog.LoginSuccessListener;
import com.common.korenpine.view.swipe.SwipeLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseCollectedFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, HSRequest.OnResponseListener, AdapterView.OnItemLongClickListener {

	// 下拉刷新、上拉加载控件
	private SwipeLayout swipeLayout;

	/**
	 * The number of the last page that loaded. A refresh resets it to 1, and load-more raises it
	 * only when a non-empty page arrives.
	 */
	private int pageNum = 1;
	private int pageSize = 20;

	// 课程列表
	private ListView listView;
	/**
	 * Parallel to datas: each map holds "collectInfoId", "collectSource" and "status". Entering
	 * edit mode sets status 1, leaving sets 0, and deleteSelectedItem treats 2 as checked.
	 */
	private List<HashMap<String,Object>> selectStatusList;
	private List<CollectInfo<Course>> datas;
	private CourseCollectedListAdapter adapter;

	// 正在加载
	private LoadingView loading;

	private CourseController3 courseController3;

	/**
	 * Static, so the value is shared by every instance. It also sets the status given to rows
	 * loaded while editing.
	 */
	public static boolean isInEditMode=false;
	private NavBar navBar;
	
	private LinearLayout noCollectTips;
	
    //未登录页面相关控件
	private LinearLayout llayoutNotLogin;
	private Button btnNotLogin;
	/**
	 * Set in initView and cleared in onDestroy, so it points at the live instance or is null.
	 */
	public static CourseCollectedFragment courseCollectedFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_course_collected,
				container, false);
		initView(view);
		initData();
		initListener();
		// initData has already asked for page 1 if the user is logged in, so this call usually
		// only adjusts the not-logged-in panel.
		refreshViewStatus();
		return view;
	}

	private void initView(View view) {
		datas = new ArrayList<CollectInfo<Course>>();
		selectStatusList = new ArrayList<HashMap<String,Object>>();
		adapter = new CourseCollectedListAdapter(getActivity(), datas,selectStatusList);
		swipeLayout = (SwipeLayout) view.findViewById(R.id.sl_course_colleted);

		listView = (ListView) view
				.findViewById(R.id.xlistview_course_colleted);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		
		listView.setFooterDividersEnabled(false);

		loading = (LoadingView) view
				.findViewById(R.id.loadingView_course_colleted);

		// Requires the parent fragment to be a CourseMainFragment; the nav bar used for edit mode
		// belongs to it.
		navBar = ((CourseMainFragment)getParentFragment()).getNavbar();
		noCollectTips = (LinearLayout) view.findViewById(R.id.no_collect_tips);
		
		llayoutNotLogin = (LinearLayout) view
				.findViewById(R.id.llayout_course_collected_not_login);
		btnNotLogin = (Button) view
				.findViewById(R.id.btn_course_collected_not_login);
		courseCollectedFragment = this;
	}

	private void initData() {
		courseController3 = new CourseController3(application, this);
		requestCollectedCourses(pageNum, pageSize, 3);
	}

	/**
	 * 刷新页面状态
	 */
	public void refreshViewStatus() {
		if (application != null) {
			if (application.isLoged()) {
				// A visible not-logged-in panel means the user has just logged in, so page 1 is
				// fetched; otherwise nothing is requested, to avoid a duplicate load.
				if (llayoutNotLogin.getVisibility() == View.VISIBLE) {
					requestCollectedCourses(1, pageSize,
							3);
				}
				llayoutNotLogin.setVisibility(View.GONE);
			} else {
				llayoutNotLogin.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void initListener() {
		//删除收藏列表中的item
		((CourseMainFragment)getParentFragment()).setOnDeleteListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StatisticsUtil.addUserEventCount(getActivity(), "我的收藏-收藏删除");
				// The toolbar closes only when a delete request was actually sent; with nothing
				// checked, edit mode stays open.
				if(deleteSelectedItem()){
					hideToolBar();
				}
			}
		});

		// 下拉或上拉刷新
		swipeLayout.setOnPullListener(new SwipeLayout.OnPullListener() {

			@Override
			public void onRefresh() {
				requestCollectedCourses(1, pageSize,
						3);
				StatisticsUtil.addUserEventCount(getActivity(),
						"我的收藏-下拉刷新");
			}

			@Override
			public void onLoadMore() {
				// Asks for the page after the last one loaded. pageNum itself only advances in the
				// tag-4 handler, so a failed load-more asks for the same page next time.
				requestCollectedCourses(pageNum + 1, pageSize,
						4);
				StatisticsUtil.addUserEventCount(getActivity(),
						"我的收藏-上拉加载更多");
			}
		});

		// 检查登录状态
		btnNotLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkToLogin();
			}
		});
	}
	
	/**
	 * 检查是否登录
	 * 
	 * @return
	 */
	private boolean checkToLogin() {
		boolean result = false;
		if (!application.isLoged()) {
			requestLogin(new LoginSuccessListener() {
				@Override
				public void onSuccess() {
					refreshViewStatus();
				}
			}, 2);
		} else {
		
			result = true;
		}
		return result;
	}
	
	private boolean deleteSelectedItem(){
		String idStr = "";
		for (int i = 0; i < selectStatusList.size(); i ++){
			//获得选中的收藏id(用逗号隔开)
			if (Integer.valueOf(selectStatusList.get(i).get("status").toString()) == 2) {
				// Joins the checked ids with commas. For example, checked ids 12 and 7 give
				// "12,7,", which is trimmed to "12,7" below.
				idStr += selectStatusList.get(i).get("collectInfoId").toString() + ",";
			}
		}
		boolean result = false;
		//有选中的收藏，进行删除操作
		if (idStr.length()>1) {
			//去除多余的逗号
			idStr = idStr.substring(0,idStr.length()-1);
			//请求接口删除选中的收藏对象
			courseController3.removeCourseCollectionBatch(idStr, 5);
			result = true;
		}else {
			shortMessage("请选择需要删除的项");
			result = false;
		}
		return result;
	}

	public void requestCollectedCourses() {
	}

	/**
	 * 请求已收藏课程
	 */
	private void requestCollectedCourses(int pageNumber, int pageSize, int tag) {
		// Does nothing when logged out or before initData has created the controller.
		if (application.isLoged()) {
			if (courseController3 != null) {
				courseController3.selectCourseCollect(pageNumber, pageSize, tag);
			}
		}
	}

	@Override
	public void rightClick(View v, BaseActivity context) {

	}

	@Override
	public void leftClick(View v, BaseActivity context) {
	}

	@Override
	public int getRightRes() {
		return 0;
	}

	@Override
	public int getLeftRes() {
		return 0;
	}

	@Override
	public boolean hideLeft() {

		return false;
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

		return R.string.course_main_tab_collect;
	}

	@Override
	public boolean isNeedRemove() {
		return false;
	}

	@Override
	public void onResponseOK(HSResponse response, int Tag) {
		switch (Tag) {
		case 3:
			swipeLayout.setRefreshing(false);
			JSONObject json = (JSONObject) response.getData();
			// A missing "res" defaults to 0 and leaves the current list untouched.
			int res = json.optInt("res", 0);
			if (res == 1) {
				try {
					String items = json.getJSONObject("data").getString("list");
					if (null != items) {
						Type type1 = new TypeToken<List<CollectInfo<Course>>>() {
						}.getType();
						// Dates in the collected courses are parsed as "yyyy-MM-dd".
						List<CollectInfo<Course>> list = new GsonBuilder()
								.setDateFormat("yyyy-MM-dd").create()
								.fromJson(items, type1);

						// Both lists are cleared together so that indexes in datas and
						// selectStatusList stay aligned.
						datas.clear();
						selectStatusList.clear();
						if (null == list || list.size() <= 0) {
							noCollectTips.setVisibility(View.VISIBLE);
						}else{
							noCollectTips.setVisibility(View.GONE);
						}
						if (null != list && list.size() > 0) {
							pageNum = 1;
							datas.addAll(list);
							for (int i = 0; i < datas.size(); i ++) {
								HashMap<String,Object> map = new HashMap<String, Object>();
								map.put("collectInfoId", datas.get(i).getId());
								map.put("collectSource", datas.get(i).getCollectSource());
								// New rows take the current mode's status, so a refresh during
								// edit mode still shows the checkboxes.
								if (isInEditMode) {
									map.put("status", 1);
								}else{
									map.put("status", 0);
								}
								selectStatusList.add(map);
							}
						}
						adapter.notifyDataSetChanged();
						//请求课程掌握度
						getMasterDigree(list);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case 4:
			swipeLayout.setLoading(false);
			JSONObject json2 = (JSONObject) response.getData();
			int res2 = json2.optInt("res", 0);
			if (res2 == 1) {
				try {
					String items = json2.getJSONObject("data").getString("list");
					if (null != items) {
						Type type1 = new TypeToken<List<CollectInfo<Course>>>() {
						}.getType();
						List<CollectInfo<Course>> list = new GsonBuilder()
								.setDateFormat("yyyy-MM-dd").create()
								.fromJson(items, type1);
						if (null != list && list.size() > 0) {
							pageNum = pageNum + 1;
							datas.addAll(list);
							// 只为新加载的收藏添加选中状态
							for (int i = datas.size() - list.size(); i < datas.size(); i ++) {
								HashMap<String,Object> map = new HashMap<String, Object>();
								map.put("collectInfoId", datas.get(i).getId());
								map.put("collectSource", datas.get(i).getCollectSource());
								if (isInEditMode) {
									map.put("status", 1);
								}else{
									map.put("status", 0);
								}
								selectStatusList.add(map);
							}
						}
						adapter.notifyDataSetChanged();
						//请求课程掌握度
						getMasterDigree(list);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case 5:
			JSONObject json3 = (JSONObject) response.getData();
			int res3 = json3.optInt("res", 0);
			if (res3 == 1) {
				//页面刷新
				shortMessage("删除成功");
				// After a successful delete, the list is reloaded from page 1 instead of removing
				// rows locally.
				requestCollectedCourses(1, pageSize,
						3);
			}else{
				shortMessage("删除失败");
			}
			break;
		case 6:
			List<Course3Master> list6 = null;
			JSONObject json5 = (JSONObject)response.getData();
			try {
				// "data" is parsed as a list of Course3Master; setToCourse ignores a null list.
				String items = json5.getString("data");
				if (null != items) {
					Type type1 = new TypeToken<List<Course3Master>>(){}.getType();
					list6 = new Gson().fromJson(items, type1);
				}
				//赋值
				setToCourse(list6);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

	}
	private void getMasterDigree(List<CollectInfo<Course>> collectList) {
		if (collectList == null) return;
		// Builds a comma-separated id list with a trailing comma. It includes only collections
		// whose uuid matches the application UUID, ignoring case, and the request is sent even
		// when the list is empty.
		String ids = "";
		for (CollectInfo<Course> course : collectList) {
			if(course.getCollect().getUuid().toUpperCase().equals(application.getUUID().toUpperCase())){
				ids += course.getCollect().getId() + ",";
			}
		}

		courseController3.getCourseMaster(ids, 6);
	}
	
	private void setToCourse(List<Course3Master> list6) {
		if (list6 == null) return;
		for (CollectInfo<Course> course : datas) {
			for (Course3Master coursemaster : list6) {
				// courseId is a string parsed as an integer and compared with the course id. A
				// match also needs the same UUID check as getMasterDigree.
				if((Integer.valueOf(coursemaster.getCourseId()) - course.getCollect().getId()) == 0){
					if(course.getCollect().getUuid().toUpperCase().equals(application.getUUID().toUpperCase())){
						course.getCollect().setMasterVal(coursemaster.getMasterVal());
					}
				}
			}
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume while logged in reloads page 1 with tag 3, replacing any pages loaded
		// before.
		if (application.isLoged()) {
			requestCollectedCourses(1, pageSize,
					3);
			refreshViewStatus();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onResponseError(HSResponse response, int requestCode) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!isInEditMode){
			StatisticsUtil.addUserEventCount(getActivity(),
					"我的收藏-列表内容点击");
			CollectInfo<Course> collect = datas.get(position);
			// Copies the collected course into a Course3 for the detail screens; isCollect is 1
			// because every row here is a collection.
			Course3 course = new Course3();
            course.setViewed(collect.getCollect().getViewed());
            course.setCollectCount(collect.getCollect().getCollectCount());
            course.setSupportCount(collect.getCollect().getSupportCount());
            course.setIsHot(collect.getCollect().getIsHot());
            course.setId(String.valueOf(collect.getCollect().getId()));
            course.setIsCollect(1);
            course.setMasterVal(collect.getCollect().getMasterVal());
            course.setUuid(collect.getCollect().getUuid());
            course.setCourseDetail(collect.getCollect().getCoursedetail());
            course.setCourseImg(collect.getCollect().getCourseimg());
            course.setCourseName(collect.getCollect().getCoursename());
            if(collect.getCollect().getModifyTime() != null) course.setUpdateTime(collect.getCollect().getModifyTime().getTime());
			// A mastery value above 0 opens NoSlideCourseActivity, and null or 0 opens the
			// introduction. For example, "0.5" opens the former and "0" the latter.
			if (course.getMasterVal() != null && Float.valueOf(course.getMasterVal()) > 0){
				Intent intent = new Intent(getActivity(),NoSlideCourseActivity.class);
				intent.putExtra("course", course);
				startActivity(intent);
			}else{
				Intent intent = new Intent(getActivity(),CourseIntroductionActivity.class);
				intent.putExtra("course",course);
				startActivity(intent);
			}
			
		}else{
			// In edit mode a tap only flips the row's checkbox instead of opening the course.
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.iv_course_collected_list_item_status);
			checkBox.setChecked(!checkBox.isChecked());
		}
		
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (!isInEditMode) {
			// The nav bar's left arrow becomes the way out of edit mode.
			navBar.OnLeftClick(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					hideToolBar();
				}
			});
			showToolBar();
		}
		// Returns false, so the long press is not reported as consumed.
		return false;
	}
	
	@Override
	public void onDestroy() {
		courseCollectedFragment = null;
		super.onDestroy();
	}
	
	private void showToolBar(){
		navBar.hideLeft(false);
		navBar.hideRight(true);
		navBar.setLeftImage(R.drawable.nav_left_arraw);
		((CourseMainFragment)getParentFragment()).showDelete();
		// Uses the static MainActivity context to hide its bar while editing.
		MainActivity.MainContext.hideBar();
		// Every row is set to status 1 (shown but unchecked) before the flag turns on.
		for (HashMap<String, Object> hashMap : selectStatusList) {
			hashMap.remove("status");
			hashMap.put("status", 1);
			
		}
		adapter.notifyDataSetChanged();
		isInEditMode = true;
	}
	
	private void hideToolBar(){
		navBar.hideLeft(true);
		navBar.hideRight(false);
		((CourseMainFragment)getParentFragment()).hideDelete();
		MainActivity.MainContext.showBar();
		// Every row is reset to status 0, which drops any checks made while editing.
		for (HashMap<String, Object> hashMap : selectStatusList) {
			hashMap.remove("status");
			hashMap.put("status", 0);
		}
		adapter.notifyDataSetChanged();
		isInEditMode = false;
	}
	
	/**
	 * A public way for other code to leave edit mode; it does the same as the nav-bar back arrow.
	 */
	public void setToNomal(){
		hideToolBar();
	}

}
