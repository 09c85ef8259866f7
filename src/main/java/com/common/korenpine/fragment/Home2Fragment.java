/*
 * Builds the home screen: a banner carousel, a grid of up to six recommended courses, practice and
 * exam notices, and a monthly ranking line. refreshData starts asynchronous requests through the
 * controllers, and each request carries an integer tag. Their results return to onResponseOK,
 * which switches on that tag: 3 for courses, 4 for days since the last self practice, 5 for
 * ranking and 6 for course mastery. Banner images go another way: HomePicController posts them to
 * the handler as message code 3. Exam and feedback notices arrive through a broadcast receiver
 * that is registered in onStart and unregistered in onStop. The isLoged field holds the last login
 * state seen, so onResume and onHiddenChanged refresh everything only when that state has changed.
 */
package com.common.korenpine.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.activity.MainActivity;
import com.common.korenpine.activity.course.CourseIntroductionActivity;
import com.common.korenpine.activity.course.NoSlideCourseActivity;
import com.common.korenpine.activity.exam.ExamEntranceActivity;
import com.common.korenpine.activity.practice.PracticeSelfActivity;
import com.common.korenpine.business.CourseController3;
import com.common.korenpine.business.HomePicController;
import com.common.korenpine.business.PracticeController;
import com.common.korenpine.business.UserController;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.game.GameBoardActivity;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.manager.SharedPreferencesForNotice;
import com.common.korenpine.model.ActionImageModel;
import com.common.korenpine.model.Course3;
import com.common.korenpine.model.Course3Master;
import com.common.korenpine.model.ExamInfo;
import com.common.korenpine.util.AppHelper;
import com.common.korenpine.util.DateUtil;
import com.common.korenpine.util.LogUtils;
import com.common.korenpine.util.statistics.StatisticsUtil;
import com.common.korenpine.util.waterfall.ImageLoader;
import com.common.korenpine.view.SwitchImageView;
import com.common.korenpine.view.dialog.LoginSuccessListener;
import com.common.korenpine.view.home.CourseItemView;
import com.common.korenpine.view.home.notice.NoticeItemListView;
import com.common.korenpine.view.swipe.SwipeLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Home2Fragment extends BaseFragment implements HSRequest.OnResponseListener {

	private SwitchImageView switchImageView;

	private RelativeLayout rlayoutPublicPracticeNotice;
	private ImageView ivPublicPracticeNotice;
	private TextView tvPublicPracticeNotice;
	private RelativeLayout rlayoutSelfPracticeNotice;
	private ImageView ivSelfPracticeNotice;
	private TextView tvSelfPracticeNotice;

	private NoticeItemListView noticeItemListView;
	private RelativeLayout noDataContainer;
	private LinearLayout lineTop;
	private RelativeLayout containerExam;
	private LinearLayout llayoutGoToPublic;
	private TextView goToHsCourse;
	private TextView practiceText;

	private CourseItemView courseItem1, courseItem2, courseItem3, courseItem4, courseItem5, courseItem6;
	private List<CourseItemView> courseItemList;
	private List<ActionImageModel> picList;
	private LinearLayout courseContainer1, courseContainer2, courseContainer3;
	private TextView btnMore;

	private SwipeLayout swipeLayout;
	private final String TAG = Home2Fragment.class.getSimpleName();

	private CourseController3 courseController;
	private UserController userController;

	/**
	 * Passed with the application to AppHelper.getBroadCastAction, which builds the action name;
	 * the same call is used both when registering the receiver and when matching incoming intents,
	 * so the two always agree.
	 */
	public static String NOTICE_ACTION_SUFFIX = "action.NOTICE";

	private HomePicController homePicController;
	private PracticeController mPracticeController;
	private PracticeController practiceController;
	/**
	 * Replaced as a whole by setCourseData. It is shared by the course item click listeners, by
	 * setToCourse (which writes mastery values into its elements) and by onResume, which hands it
	 * to the main activity.
	 */
	List<Course3> courseList;
	private boolean hadShowPracticeDialog = false;

	private final String Tag = "HomeFragment";

	private ImageLoader imageLoader;

	private ImageView topImage;
	private int tickCount = 0;
	/**
	 * The login state seen at the last check; it starts false, so the first resume with a
	 * logged-in user triggers a full refresh.
	 */
	private boolean isLoged = false;

	/**
	 * Receives the banner list posted for message code 3. An empty list shows the static top image
	 * without loading anything. One image is loaded into the static view from the base URL plus
	 * its path. Two or more go to the carousel.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 3) {
				final List<ActionImageModel> list = (List<ActionImageModel>) msg.obj;
				if (list.size() == 0) {
					switchImageView.setVisibility(View.GONE);
					topImage.setVisibility(View.VISIBLE);
				} else if (list.size() == 1) {
					topImage.setVisibility(View.VISIBLE);
					switchImageView.setVisibility(View.GONE);
					imageLoader.displayImage(getResources().getString(R.string.home_pic_base_url) + list.get(0).getImageUrl(),
							topImage, R.drawable.home_img_banner);
					topImage.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							picJump(list.get(0));
						}
					});
				} else {
					// isClone is passed to the carousel so it knows whether the second half of
					// models repeats the first.
					boolean isClone = false;
					ArrayList<ActionImageModel> models = new ArrayList<ActionImageModel>();
					models.addAll(list);
					// with only two images the list is doubled so the switcher can loop
					if (list.size() == 2) {
						models.addAll((List<ActionImageModel>) models.clone());
						isClone = true;
					}
					topImage.setVisibility(View.GONE);
					switchImageView.setDatas(models, isClone);
					switchImageView.setVisibility(View.VISIBLE);
					switchImageView.setImagesOnclickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The carousel tags each page view with its index into models. With a
							// doubled list [A, B, A, B], tag "3" resolves to the second copy of B.
							picJump(models.get(Integer.valueOf(v.getTag().toString())));
						}
					});
				}
			}
		};
	};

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
		return true;
	}

	@Override
	public boolean hideRight() {
		return true;
	}

	@Override
	public boolean isHide() {
		return false;
	}

	@Override
	public int getFragmentTitleResourceId() {
		return R.string.appName;
	}

	@Override
	public boolean isNeedRemove() {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The order matters: initData creates the controllers and image loader, initView looks up
		// the views, and initListener walks courseItemList, which initView fills. Only then can
		// refreshData change visibilities and send requests.
		View view = inflater.inflate(R.layout.fragment_home2, null);

		initData();
		initView(view, inflater);
		initListener();
		refreshData();
		refreshPracticeData();

		return view;
	}

	private void initData() {
		// Two PracticeController instances both report to this fragment. This one sends the
		// ranking request (tag 5); mPracticeController sends the days-since-practice request (tag
		// 4).
		practiceController = new PracticeController(application, this);
		homePicController = new HomePicController(handler);
		imageLoader = ImageLoader.getInstance(getActivity());

		mPracticeController = new PracticeController(application, this);
		courseController = new CourseController3(application, this);
		userController = new UserController(application, this);
		courseList = new ArrayList<Course3>();

		isLoged = false;

	}

	@Override
	public void onStart() {
		super.onStart();
		switchImageView.startTimeTask();
		registerBoradcastReceiver();
	}

	@Override
	public void onStop() {
		super.onStop();
		switchImageView.cancleTimeTask();
		unRegisterBoradcastReceiver();

	}

	private void initView(View view, LayoutInflater inflater) {
		switchImageView = (SwitchImageView) view.findViewById(R.id.viewpager_home_page);
		swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe_container);
		topImage = (ImageView) view.findViewById(R.id.topImage);
		picList = new ArrayList<ActionImageModel>();

		swipeLayout.setColorSchemeResources(R.color.nav_bg, R.color.green, R.color.yellow, R.color.red);
		rlayoutPublicPracticeNotice = (RelativeLayout) view.findViewById(R.id.rlayout_home2_public_practice_notice);
		ivPublicPracticeNotice = (ImageView) view.findViewById(R.id.iv_home2_public_practice_notice_tips);
		tvPublicPracticeNotice = (TextView) view.findViewById(R.id.tv_home2_public_practice_notice_name);
		rlayoutSelfPracticeNotice = (RelativeLayout) view.findViewById(R.id.rlayout_home2_self_practice_notice);
		ivSelfPracticeNotice = (ImageView) view.findViewById(R.id.iv_home2_self_practice_notice_tips);
		tvSelfPracticeNotice = (TextView) view.findViewById(R.id.tv_home2_self_practice_notice_name);
		noticeItemListView = (NoticeItemListView) view.findViewById(R.id.noticeItemListView1);

		courseItem1 = (CourseItemView) view.findViewById(R.id.courseItem1);
		courseItem2 = (CourseItemView) view.findViewById(R.id.courseItem2);
		courseItem3 = (CourseItemView) view.findViewById(R.id.courseItem3);
		courseItem4 = (CourseItemView) view.findViewById(R.id.courseItem4);
		courseItem5 = (CourseItemView) view.findViewById(R.id.courseItem5);
		courseItem6 = (CourseItemView) view.findViewById(R.id.courseItem6);

		courseContainer1 = (LinearLayout) view.findViewById(R.id.courseContainer1);
		courseContainer2 = (LinearLayout) view.findViewById(R.id.courseContainer2);
		courseContainer3 = (LinearLayout) view.findViewById(R.id.courseContainer3);
		btnMore = (TextView) view.findViewById(R.id.btnMore);
		noDataContainer = (RelativeLayout) view.findViewById(R.id.iv_defalut_no_data);
		llayoutGoToPublic = (LinearLayout) view.findViewById(R.id.llayout_home2_go_to_public);
		goToHsCourse = (TextView) view.findViewById(R.id.tv_go_to_korean);
		lineTop = (LinearLayout) view.findViewById(R.id.line_top);
		containerExam = (RelativeLayout) view.findViewById(R.id.container_exam);
		practiceText = (TextView) view.findViewById(R.id.practiceText);

		// The list order fixes the index of each item: setCourseData tags item i with position i
		// of courseList, and the click listener reads it back.
		courseItemList = new ArrayList<CourseItemView>();
		courseItemList.add(courseItem1);
		courseItemList.add(courseItem2);
		courseItemList.add(courseItem3);
		courseItemList.add(courseItem4);
		courseItemList.add(courseItem5);
		courseItemList.add(courseItem6);
		// Starts the notice list with no exams until the first exam broadcast arrives.
		noticeItemListView.setData(null);

	}

	public void refreshData() {
		// The course list comes back with tag 3. The days request is sent only for a logged-in
		// user and comes back with tag 4. The two notice rows are first drawn from stored
		// preferences, so they show something before any response arrives.
		MainActivity.MainContext.sendMsgToService(null);
		courseController.latestCompCourseList(3);
		if (application.isLoged()) {
			mPracticeController.getDayNumToLastPractice(4);
		}
		updatePublicPracticeSatus();
		updateSelfPracticeStatus();
		refreshPracticeData();
		updateLoginView();
		// The banner result reaches the handler as message code 3, not onResponseOK.
		homePicController.getPicList(this.getResources().getString(R.string.home_pic_url), 3);
	}

	public void refreshPracticeData() {

		if (application.isLoged()) {

			practiceController.getUserMonthRankingInfo(5);
		}
	}
	public void updateLoginView(){
		if(!application.isLoged()){
			lineTop.setVisibility(View.GONE);
			containerExam.setVisibility(View.GONE);
		}else{
			lineTop.setVisibility(View.VISIBLE);
			containerExam.setVisibility(View.VISIBLE);
		}
		// The public practice row is hidden when the user is logged out, or when the application
		// UUID matches hs_uuid (compared ignoring case).
		if(this.getResources().getString(R.string.hs_uuid).equalsIgnoreCase(application.getUUID())||!application.isLoged()){
			rlayoutPublicPracticeNotice.setVisibility(View.GONE);
		}else{
			rlayoutPublicPracticeNotice.setVisibility(View.VISIBLE);
		}
	}

	private void picJump(ActionImageModel model) {
		// Dispatches on the banner's action type. Cases 1 and 6 only record a statistic. Cases 3,
		// 5 and 7 set GO_TO_WHITCH_PRACTICE to 0, 1 or 2 before switching to the practice tab, so
		// that tab can pick its sub-page.
		switch (model.getActionType()) {
		case 0:
			StatisticsUtil.addHomeEventCount(application, "首页-轮播广告点击跳转网页");
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			String url = model.getActionValue();
			if(!url.toLowerCase().startsWith("http://")&&!url.toLowerCase().startsWith("https://")){
				url = "http://" + url;
			}
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			startActivity(intent);
			break;
		case 1:
			StatisticsUtil.addHomeEventCount(application, "首页-轮播广告点击跳转课程");
			break;
		case 2:
			StatisticsUtil.addHomeEventCount(application, "首页-轮播广告点击跳转课程选项卡");
			MainActivity.MainContext.clickTabView(R.id.tv_course);
			break;
		case 3:
			StatisticsUtil.addHomeEventCount(application, "首页-轮播广告点击跳转内部练习选项卡");
			MainActivity.MainContext.GO_TO_WHITCH_PRACTICE = 0;
			MainActivity.MainContext.clickTabView(R.id.tv_practice);
			break;
		case 4:
			StatisticsUtil.addHomeEventCount(application, "首页-轮播广告点击跳转内部练习界面");
			startActivity(new Intent(getActivity(), PracticeSelfActivity.class));
			break;
		case 5:
			StatisticsUtil.addHomeEventCount(application, "首页-轮播广告点击跳转我的考试选项卡");
			MainActivity.MainContext.GO_TO_WHITCH_PRACTICE = 1;
			MainActivity.MainContext.clickTabView(R.id.tv_practice);
			break;
		case 6:
			StatisticsUtil.addHomeEventCount(application, "首页-轮播广告点击跳转考试内页");
			break;
		case 7:
			StatisticsUtil.addHomeEventCount(application, "首页-轮播广告点击跳转错题本选项卡");
			MainActivity.MainContext.GO_TO_WHITCH_PRACTICE = 2;
			MainActivity.MainContext.clickTabView(R.id.tv_practice);
			break;
		default:
			break;
		}
		LogUtils.e(model.getActionValue());
	}

	private void initListener() {
		noticeItemListView.setNoticeItemClick(new NoticeItemListView.NoticeItemClick() {

			@Override
			public void onNoExamClick() {
				StatisticsUtil.addHomeEventCount(application, "首页-通知列表点击跳转内部练习选项卡");
				MainActivity.MainContext.GO_TO_WHITCH_PRACTICE = 0;
				MainActivity.MainContext.clickTabView(R.id.tv_practice);
			}

			@Override
			public void onClick(Object tag) {
				// instanceof is already false for null, so only ExamInfo tags open the exam
				// entrance screen.
				if (tag != null && tag instanceof ExamInfo) {
					StatisticsUtil.addHomeEventCount(application, "首页-通知列表点击跳转考试入场界面");
					Intent intent = new Intent();
					intent.putExtra("EXAM", (ExamInfo) tag);
					intent.setClass(getActivity(), ExamEntranceActivity.class);
					startActivity(intent);
				}
			}
		});
		swipeLayout.setOnPullListener(new SwipeLayout.OnPullListener() {
			@Override
			public void onRefresh() {
				StatisticsUtil.addHomeEventCount(application, "首页-下拉刷新首页数据");
				refreshData();
			}

			@Override
			public void onLoadMore() {
			}
		});
		// masterVal is filled in by setToCourse after the tag 6 response. A value parsing to more
		// than zero, such as "0.5", opens the course itself. A null value or "0" opens the
		// introduction instead.
		for (int i = 0; i < courseItemList.size(); i++) {
			courseItemList.get(i).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int index = (Integer) v.getTag();
					Course3 course = courseList.get(index);
					if (course != null) {

						if (course.getMasterVal() != null && Float.valueOf(course.getMasterVal()) > 0) {
							StatisticsUtil.addHomeEventCount(application, "首页-精品推荐课程列表点击跳转课程详情界面");
							Intent intent = new Intent(getActivity(), NoSlideCourseActivity.class);
							intent.putExtra("course", course);
							startActivity(intent);
						} else {
							StatisticsUtil.addHomeEventCount(application, "首页-精品推荐课程列表点击跳转课程介绍界面");
							Intent intent = new Intent(getActivity(), CourseIntroductionActivity.class);
							intent.putExtra("course", course);
							startActivity(intent);
						}

					}
				}
			});
		}
		rlayoutPublicPracticeNotice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatisticsUtil.addHomeEventCount(application, "首页-练习通知列表点击挑战红松题库");
				
				Intent it = new Intent();
				it.setClass(getActivity(),GameBoardActivity.class);
				startActivity(it);
				// Passing 0 and 0 turns off the enter and exit animations for this transition.
				getActivity().overridePendingTransition(0, 0);
			}
		});
		rlayoutSelfPracticeNotice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatisticsUtil.addHomeEventCount(application, "首页-练习通知列表点击企业内部练习");
				// A logged-out user is first sent to log in, and the practice screen opens only
				// from the success callback.
				if (application.isLoged()) {
					Intent it = new Intent();
					it.setClass(getActivity(), PracticeSelfActivity.class);
					startActivity(it);
				} else {
					requestLogin(new LoginSuccessListener() {

						@Override
						public void onSuccess() {
							Intent it = new Intent();
							it.setClass(getActivity(), PracticeSelfActivity.class);
							startActivity(it);
						}
					}, 2);
				}
			}
		});
		btnMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatisticsUtil.addHomeEventCount(application, "首页-精品推荐更多按钮点击");
				MainActivity.MainContext.clickTabView(R.id.tv_course);
			}
		});
		goToHsCourse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatisticsUtil.addHomeEventCount(application, "首页-前往红松出品课程按钮点击");
				// Setting GO_TO_WHITCH_COURSE before the tab switch lets the course tab know which
				// list to open.
				MainActivity.MainContext.GO_TO_WHITCH_COURSE = 1;
				MainActivity.MainContext.clickTabView(R.id.tv_course);
			}
		});
	}

	private void setCourseData(List<Course3> list) {
		// Courses are laid out two per row: 1 or 2 courses show row 1, 3 or 4 show rows 1 and 2,
		// and 5 or more show all three rows. Only the first six are bound. With 5 courses, items 0
		// to 4 are filled and item 5 becomes INVISIBLE, so the third row keeps its layout.
		this.courseList = list;
		if (list != null && list.size() > 0) {
			courseContainer1.setVisibility(View.GONE);
			courseContainer2.setVisibility(View.GONE);
			courseContainer3.setVisibility(View.GONE);
			if (courseList != null && courseList.size() > 0) {
				if (courseList.size() <= 2) {
					courseContainer1.setVisibility(View.VISIBLE);
				} else if (courseList.size() > 2 && courseList.size() <= 4) {
					courseContainer1.setVisibility(View.VISIBLE);
					courseContainer2.setVisibility(View.VISIBLE);
				} else {
					courseContainer1.setVisibility(View.VISIBLE);
					courseContainer2.setVisibility(View.VISIBLE);
					courseContainer3.setVisibility(View.VISIBLE);
				}

				for (int i = 0; i < (courseList.size() > 6 ? 6 : courseList.size()); i++) {
					this.courseItemList.get(i).setCourse(courseList.get(i), imageLoader);
					courseItemList.get(i).setTag(i);
				}
			}

			// Items whose isSet flag is true are shown and the flag is cleared, so each call
			// reveals only the items bound in that call.
			for (int i = 0; i < this.courseItemList.size(); i++) {
				if (this.courseItemList.get(i).isSet()) {
					this.courseItemList.get(i).setVisibility(View.VISIBLE);
					this.courseItemList.get(i).setSet(false);
				} else {
					this.courseItemList.get(i).setVisibility(View.INVISIBLE);
				}
			}
		}

		// list is used here without a null check, so callers pass an empty list instead of null.
		// An empty list hides the More button and all rows and shows the no-data placeholder.
		if (list.size() == 0) {
			btnMore.setVisibility(View.GONE);
		} else {
			btnMore.setVisibility(View.VISIBLE);
		}
		if (list.size() == 0) {

			courseContainer1.setVisibility(View.GONE);
			courseContainer2.setVisibility(View.GONE);
			courseContainer3.setVisibility(View.GONE);
			noDataContainer.setVisibility(View.VISIBLE);
			if (this.getResources().getString(R.string.hs_uuid).equals(application.getUUID().toUpperCase())) {
				llayoutGoToPublic.setVisibility(View.GONE);
			} else {
				llayoutGoToPublic.setVisibility(View.GONE);
			}

		} else {
			noDataContainer.setVisibility(View.GONE);
		}
	}


	@Override
	public void onResume() {

		super.onResume();
		MainActivity.MainContext.sendMsgToService(null);
		// Hands the current course list to the main activity each time this fragment resumes.
		MainActivity.MainContext.replaceCourse(courseList);

		if (application.isLoged()) {
			mPracticeController.getDayNumToLastPractice(4);
		}
		updatePublicPracticeSatus();
		refreshPracticeData();
		// Refreshes only when the login state has changed since the last check. For example, if
		// the user logged in on another screen, isLoged is false while the application reports
		// true, so the flag is set and refreshData runs. A logout is handled the same way.
		if(!isLoged&&application.isLoged()){
			isLoged = true;
			refreshData();
		}
		if(isLoged&&!application.isLoged()){
			isLoged = false;
			refreshData();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Runs when tab switching shows or hides this fragment. The notice requests run only when
		// it becomes visible, but the login-change check runs either way.
		if(!isDetached()){

			if(!isHidden()){
				MainActivity.MainContext.sendMsgToService(null);
				if (application.isLoged()) {
					mPracticeController.getDayNumToLastPractice(4);
				}
				updatePublicPracticeSatus();
			}
			if(!isLoged&&application.isLoged()){
				isLoged = true;
				refreshData();
			}
			if(isLoged&&!application.isLoged()){
				isLoged = false;
				refreshData();
			}
		}
	}

	/**
	 * 登录成功之后的刷新调用
	 */
	public void onLoginRefresh() {
		// refreshData sends the days request again and updates the public notice again, so this
		// call mostly forces a full reload after a login.
		if (application.isLoged()) {
			mPracticeController.getDayNumToLastPractice(4);
		}
		updatePublicPracticeSatus();

		refreshPracticeData();
		refreshData();

	}

	/** ------------------------广播定义区域------------------------- */
	private void registerBoradcastReceiver() {
		// 创建IntentFilter
		IntentFilter myIntentFilter = new IntentFilter();
		// 添加接收属性
		myIntentFilter.addAction(AppHelper.getBroadCastAction(application, NOTICE_ACTION_SUFFIX));
		// 注册BroadcastReceiver
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private void unRegisterBoradcastReceiver() {
		// Must follow a matching registerBoradcastReceiver; onStart and onStop keep the two
		// paired.
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * Any notice broadcast first lets the pull-to-refresh spinner finish. Type 100 carries the
	 * exam list, and type 101 carries a feedback flag that is stored before the red-dot state is
	 * redrawn. Exceptions are caught and printed, so a malformed broadcast does not stop the app.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if (action.equals(AppHelper.getBroadCastAction(application, NOTICE_ACTION_SUFFIX))) {
					hideSwipeLayout();
					int type = intent.getIntExtra("type", 0);
					switch (type) {
					case 100:
						ArrayList<ExamInfo> examList = (ArrayList<ExamInfo>) intent.getSerializableExtra("data");
						updateExamStatus(examList);
						break;
					case 101:
						SharedPreferencesForNotice.getInstance(application).setExistFeedback(intent.getBooleanExtra("data", false));
						MainActivity.MainContext.updateRedPointStatus();
						break;
					default:
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	private void hideSwipeLayout() {
		// The spinner stops two seconds after the notice arrives, and only if a refresh is in
		// progress.
		if (swipeLayout.isRefreshing()) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					swipeLayout.setRefreshing(false);
				}
			}, 2000);
		}
	}

	/**
	 * An exam with status 1 or 2 counts as open. A null or empty list stores false, and the main
	 * activity then redraws its red dot from the stored flags.
	 */
	private void updateExamStatus(ArrayList<ExamInfo> examList) {
		noticeItemListView.setData(examList);
		boolean exist = false;
		if (examList != null && examList.size() > 0) {
			for (ExamInfo exam : examList) {
				if (exam.getSt() == 1 || exam.getSt() == 2) {
					exist = true;
					break;
				}
			}
		}
		if (exist) {
			SharedPreferencesForNotice.getInstance(application).setExistOpenedExam(true);
		} else {
			SharedPreferencesForNotice.getInstance(application).setExistOpenedExam(false);
		}
		MainActivity.MainContext.updateRedPointStatus();
	}

	private void updatePublicPracticeSatus() {
		// isAdded guards getResources, which throws IllegalStateException when the fragment is not
		// attached.
		if(isAdded()){
			if(!this.getResources().getString(R.string.hs_uuid).equalsIgnoreCase(application.getUUID())&&application.isLoged()){
				rlayoutPublicPracticeNotice.setVisibility(View.VISIBLE);

				// dayDiff stays -1 when no public practice time has been stored. A value of 0
				// means the player already played today, so the row is disabled. Values from 1 to
				// 5 give the light icon. Anything else, including -1, falls to the last branch.
				// For example, 2 days gives the light text, while 8 days or never gives the
				// "afraid" text.
				long dayDiff = -1;
				long lastTime = SharedPreferencesForNotice.getInstance(application).getLastTimeForPublicPractice();
				if (lastTime != 0) {
					dayDiff = DateUtil.caculateDifferDays(lastTime, (new Date()).getTime());
				}
				if (dayDiff == 0) {
					rlayoutPublicPracticeNotice.setEnabled(false);
					tvPublicPracticeNotice.setTextColor(getResources().getColor(R.color.light_gray));
					tvPublicPracticeNotice.setText(R.string.home_no_chance_for_challenge);
					ivPublicPracticeNotice.setImageResource(R.drawable.home_icon_right);
				} else if (dayDiff > 0 && dayDiff <= 5) {
					rlayoutPublicPracticeNotice.setEnabled(true);
					tvPublicPracticeNotice.setTextColor(getResources().getColor(R.color.common_text_light));
					tvPublicPracticeNotice.setText(R.string.home_have_interesting_with_hs);
					ivPublicPracticeNotice.setImageResource(R.drawable.home_item_dun_light);
				} else if (dayDiff >= 0 && dayDiff <= 5) {
					rlayoutPublicPracticeNotice.setVisibility(View.GONE);
				} else {
					rlayoutPublicPracticeNotice.setEnabled(true);
					tvPublicPracticeNotice.setTextColor(getResources().getColor(R.color.common_text_light));
					tvPublicPracticeNotice.setText(R.string.home_afraid_of_hs);
					ivPublicPracticeNotice.setImageResource(R.drawable.home_item_dun);
				}
			}
		}
	}

	private void updateSelfPracticeStatus() {
		try {
			if (application.isLoged()) {
				// The day count is stored from the tag 4 response. 0 shows the right icon, 1 to 5
				// the light exclamation icon, and a negative value or more than 5 the plain
				// exclamation icon.
				int days = SharedPreferencesForNotice.getInstance(application).getDaysForLastSelfPractice();
				if (days == 0) {
					tvSelfPracticeNotice.setText(R.string.home_more_practice_for_champion);
					ivSelfPracticeNotice.setImageResource(R.drawable.home_icon_right);
				} else if (days > 0 && days <= 5) {
					tvSelfPracticeNotice.setText(R.string.home_graw_up_with_practice);
					ivSelfPracticeNotice.setImageResource(R.drawable.hong_icon_tanhao_light);
				}  else if (days < 0 || days>5) {
					tvSelfPracticeNotice.setText(R.string.home_no_practice_no_pass);
					ivSelfPracticeNotice.setImageResource(R.drawable.home_icon_tanhao);
				}  
			} else {
				tvSelfPracticeNotice.setText(R.string.home_no_practice_no_login);
				ivSelfPracticeNotice.setImageResource(R.drawable.home_icon_tanhao);
			}
			MainActivity.MainContext.updateRedPointStatus();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The ranking line is hidden while logged out; when logged in it becomes visible here, and
		// the tag 5 response may hide it again.
		if(!application.isLoged()){
			practiceText.setVisibility(View.GONE);
		}else{
			practiceText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResponseOK(HSResponse response, int Tag) {
		// Each case matches a tag passed to a controller request. At the end the spinner is
		// stopped, except on the early returns in case 3.
		switch (Tag) {
		case 3:
			// Code 1 parses the course list. Code -1 returns without a message and without
			// stopping the spinner. Any other code shows an error toast and clears the grid with
			// an empty list.
			if (response.getCode() == 1) {
				JSONObject data = (JSONObject) response.getData();
				try {
					String items = data.getJSONObject("data").getString("courseList");
					// An empty courseList string leaves the grid as it was.
					if (!TextUtils.isEmpty(items)) {
						java.lang.reflect.Type type = new TypeToken<List<Course3>>() {
						}.getType();
						List<Course3> list = new Gson().fromJson(items, type);
						if (list != null) {

							setCourseData(list);

							// Mastery is requested only for a logged-in user. Its tag 6 response
							// is merged into the same Course3 objects now held in courseList.
							if (application.isLoged()) {
								getMasterDigree(courseList);
							}
						} else {
							setCourseData(new ArrayList<Course3>());
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (response.getCode() == -1) {
				return;
			} else {
				shortMessage("出现错误，请重试！");
				setCourseData(new ArrayList<Course3>());
				return;
			}
			break;
		case 4:
			LogUtils.d(TAG + "-->" + response.getData());
			if (response.getCode() == 1) {
				JSONObject data = (JSONObject) response.getData();
				try {
					int days = data.getJSONObject("data").getInt("days");
					SharedPreferencesForNotice.getInstance(application).setDaysForLastSelfPractice(days);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Runs even when the request failed, so the row always reflects the last stored day
			// count.
			updateSelfPracticeStatus();
			break;
		case 5:
			// 获取排名
			JSONObject json = (JSONObject) response.getData();
			try {
				// res is read with optInt, so a missing field counts as failure and hides the
				// line. When res is 1 and totalCount is 0, dashes replace both rankings. Otherwise
				// right-rate ranking 3 and total ranking 7 appear as 第3名 and 第7名.
				int res = json.optInt("res", 0);
				if (res == 1) {
					int totalCountRanking = json.getJSONObject("data").getInt("ranking4TotalNum");
					int rightRateRanking = json.getJSONObject("data").getInt("ranking4RightRate");
					json.getJSONObject("data").getInt("rightCount");
					int totalNum = json.getJSONObject("data").getInt("totalCount");
					practiceText.setVisibility(View.VISIBLE);
					if(totalNum>0){
						practiceText.setText("正确率：第"+rightRateRanking+"名  答题量：第"+totalCountRanking+"名（本月）");
					}else{
						practiceText.setText("正确率：第--名  答题量：第--名（本月）");
					}
				} else {
					practiceText.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				practiceText.setVisibility(View.GONE);
			}
			break;
		case 6:
			List<Course3Master> list = null;
			JSONObject data = (JSONObject) response.getData();
			try {
				// The whole data field is parsed as a JSON array of Course3Master records.
				String items = data.getString("data");
				if (items != null) {
					java.lang.reflect.Type type = new TypeToken<List<Course3Master>>() {
					}.getType();
					list = new Gson().fromJson(items, type);
				}
				setToCourse(list);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		
		swipeLayout.setRefreshing(false);
	}

	private void getMasterDigree(List<Course3> list) {
		// Collects the ids of courses whose uuid matches the user's, ignoring case. Each id is
		// followed by a comma, so ids 12 and 15 give "12,15,". If nothing matches, an empty string
		// is still sent with tag 6.
		String courseIds = "";
		for (Course3 course : list) {
			if (course.getUuid().toUpperCase().equals(application.getUUID().toUpperCase())) {
				courseIds += course.getId() + ",";
			}
		}
		courseController.getCourseMaster(courseIds, 6);
	}

	private void setToCourse(List<Course3Master> masterList) {
		// Copies each matching master value onto its course, using the same uuid check as
		// getMasterDigree. The click listeners read these same Course3 objects, so later clicks
		// can go to the detail screen.
		for (Course3 course : courseList) {
			for (Course3Master master : masterList) {
				if (master.getCourseId().equals(course.getId()) && course.getUuid().toUpperCase().equals(application.getUUID().toUpperCase())) {
					course.setMasterVal(master.getMasterVal());
				}
			}
		}
	}

	@Override
	public void onResponseError(HSResponse response, int Tag) {
	}

	/**
	 * The flag is only stored and returned here; other code decides when to set and read it.
	 */
	public boolean isHadShowPracticeDialog() {
		return hadShowPracticeDialog;
	}

	public void setHadShowPracticeDialog(boolean hadShowPracticeDialog) {
		this.hadShowPracticeDialog = hadShowPracticeDialog;
	}

}
