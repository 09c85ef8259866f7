/*
 * Shows one course: a side drawer holds the stage catalog fragment, and the content area holds
 * lesson, homework and file fragments, of which one is visible at a time. initData reads the
 * course and the item to open from the intent, falling back to the last item saved for that
 * course, and onCreate then builds the views, wires listeners, paints the collect and support
 * buttons and sends study-record and view-count requests. The catalog fragment calls
 * onStageLoadFinish when its stages load, which reveals the drawer or a status screen and creates
 * the StageListDialog; openNext, openPrevious and showListDialog use that dialog, so they rely on
 * this callback having run. Item picks from the fragment or the dialog arrive in
 * onLessonAndHomeworkSelected. Collect and support toggles change the shared Course3 at once and
 * send a request tagged 4 to 7, and onResponseOK undoes the local change when the server reports
 * failure.
 */
package com.common.korenpine.activity.course;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.activity.MainActivity;
import com.common.korenpine.activity.mine.NetworkActivity;
import com.common.korenpine.business.CourseController3;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.manager.SharedPreferencesForCourse;
import com.common.korenpine.manager.SharedPreferencesForSetting;
import com.common.korenpine.model.Course3;
import com.common.korenpine.model.CourseStage3;
import com.common.korenpine.model.LessonAndHomework3;
import com.common.korenpine.util.LogUtils;
import com.common.korenpine.util.StringUtil;
import com.common.korenpine.util.statistics.StatisticsUtil;
import com.common.korenpine.view.CustomDialog;
import com.common.korenpine.view.FloatButton;
import com.common.korenpine.view.LoadingView;
import com.common.korenpine.view.NavBar;
import com.common.korenpine.view.dialog.StageListDialog;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the catalog fragment's selection listener and as the response listener for every
 * CourseController3 request, so server replies return to onResponseOK keyed by the integer tag
 * passed with each request.
 */
public class CourseActivity extends BaseActivity implements CourseStageFragment.OnLessonAndHomeworkSelectedListener,HSRequest.OnResponseListener{
	private final String TAG = CourseActivity.class.getSimpleName();
	/**
	 * Intent extra keys read by initData; callers that start or re-deliver this activity must use
	 * these names.
	 */
	public static final String INTENT_FLAG_COURSE = "course";
	public static final String INTENT_FLAG_LESSON_ID = "lessonId";
	public static final String INTENT_FLAG_LESSON_TYPE = "type";
	public static final String INTENT_FLAG_SHOW_CATALOG = "showCatalog";
	// 跳转来源
	public static final String INTENT_FLAG_JUMP_FROM = "jumpFrom";

	private DrawerLayout mDrawerLayout;
	private NavBar titleBar;
	private LoadingView mLoadingView;
	private CourseContentLessonFragment lessonFragment;
	private CourseContentHomeworkFragment homeworkFragment;
	private CourseContentFileFragment fileFragment;
	private CourseStageFragment stageFragment;
	private StageListDialog stageListDialog;

	private LinearLayout layoutBottom;
	private FloatButton btnCatalog;
	private Button btnCollect;
	private Button btnSupport;
	private Button btnPre;
	private Button btnNext;
	private RelativeLayout rlayoutStatus;
	private ImageView ivStatus;
	private TextView tvStatus;
	private ImageView ivGuide;

	private boolean showCatalog = false;
	private Course3 course = null;
	/**
	 * Stays null, and type stays -1, when neither the intent nor a saved record names an item.
	 */
	private String id = null;// 资源id
	/**
	 * 0 is a lesson, 1 is homework and 2 is an attachment file, as dispatched in
	 * onLessonAndHomeworkSelected.
	 */
	private int type = -1;// 资源的类型，判断是习题还是课程
	private int jumpFrom = 0;// 跳转来源

	private SharedPreferencesForCourse spForCourse=null;
	public SharedPreferencesForSetting spSetting = null;

	private CourseController3 courseController;
	/**
	 * Built once by initDrawable with bounds already set, because setCompoundDrawables draws
	 * nothing for a drawable whose bounds are empty.
	 */
	public Drawable drawableCancelCollect = null;
	public Drawable drawableCollect = null;
	public Drawable drawableCancelSupport = null;
	public Drawable drawableSupport = null;
	/**
	 * Resource id of the theme colour used for button text in the collected or supported state.
	 */
	int textColorId;
	
	private boolean canMove = false;
	private boolean clickable = true;
	private int systemBarHeight =  0;
	private int minY =  0;
	private int maxY =  0;
	private int minX =  0;
	private int maxX =  0;
	/**
	 * Created lazily on first use and reused afterwards, so each prompt has at most one instance.
	 */
	private CustomDialog dialogVideoNoNetwork =  null;
	private CustomDialog dialogVideoMobileNetwork =  null;
	private CustomDialog dialogDownloadMobileNetwork =  null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The steps run in this order because initView reads course for the title, and
		// refreshStatus needs both the drawables from initDrawable and the fragments created by
		// initView.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course);
		// 获取传递过来的数据
		initData(getIntent());

		initDrawable();
		// 初始化界面组件
		initView();
		// 初始化界面监听事件
		initListener();
		// 初始化收藏和赞的状态
		refreshStatus();
		
		// 添加学习记录和浏览量
		addStudyRecord();
		addViewedCount();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onNewIntent(Intent intent) {
		// The new intent is passed in directly, so getIntent still returns the first one. Fields
		// whose extras are absent from the new intent keep their previous values. The overlay and
		// loading view are shown again and each content fragment is cleared with null while the
		// catalog fragment refreshes.
		initData(intent);
		rlayoutStatus.setVisibility(View.VISIBLE);
		ivStatus.setVisibility(View.GONE);
		tvStatus.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.VISIBLE);
		
		if (lessonFragment!=null) {
			lessonFragment.refreshData(null,false);
		}
		if (homeworkFragment!=null) {
			homeworkFragment.refreshData(null);
		}
		if (fileFragment!=null) {
			fileFragment.refreshData(null);
		}
		if (stageFragment!=null) {
			stageFragment.refreshData();
		}
		
	}
	
	/**
	 * A null intent falls back to the activity's own intent. The controller and the two preference
	 * helpers are created only on the first call, so onNewIntent reuses them.
	 */
	private void initData(Intent intent) {
		if (intent == null) {
			intent = getIntent();
		}
		if (courseController==null) {
			courseController = new CourseController3(application,this);
		}
		if (spForCourse==null) {
			spForCourse = SharedPreferencesForCourse.getInstance(this);
		}
		if (spSetting==null) {
			spSetting = SharedPreferencesForSetting.getInstance(this);
		}
		if (intent.hasExtra(INTENT_FLAG_COURSE))
		{
			course = (Course3) intent.getSerializableExtra(INTENT_FLAG_COURSE);
			if (course!=null) {
				//如果有最后一次学习的记录，则使用之
				LessonAndHomework3 model = spForCourse.getLastLessonOrHomework(course.getId()+"-"+course.getUuid());
				if (model!=null) {
					type = model.getResType();
					id = model.getId();
				}
				// Explicit lesson extras are applied after the saved record, so they take priority
				// over it.
				if (intent.hasExtra(INTENT_FLAG_LESSON_ID)) {
					id = intent.getStringExtra(INTENT_FLAG_LESSON_ID);
				}
				if (intent.hasExtra(INTENT_FLAG_LESSON_TYPE)) {
					type = intent.getIntExtra(INTENT_FLAG_LESSON_TYPE, 0);
				}
			}
		}
		if (intent.hasExtra(INTENT_FLAG_SHOW_CATALOG)) {
			showCatalog = intent.getBooleanExtra(INTENT_FLAG_SHOW_CATALOG,
					false);
		}
		if (intent.hasExtra(INTENT_FLAG_JUMP_FROM)) {
			jumpFrom = intent.getIntExtra(INTENT_FLAG_JUMP_FROM, 0);
		}
	}

	/**
	 * 初始化Drawable资源
	 */
	private void initDrawable() {
		// The position of each attribute in this array is the index passed to getResourceId below.
		// The second argument is the fallback when the current theme does not define that
		// attribute.
		TypedArray typedArray = getTheme().obtainStyledAttributes(
				new int[] { R.attr.hsThemeCollectSelector,
						R.attr.hsThemeCollectCancelSelector,
						R.attr.hsThemeColor,R.attr.hsThemeSupportSelector,R.attr.hsThemeSupportCancelSelector });
		int bgCollect = typedArray.getResourceId(0,
				R.drawable.ic_collect_selector);
		int bgCollectCancel = typedArray.getResourceId(1,
				R.drawable.ic_collect_cancel_selector);
		textColorId = typedArray.getResourceId(2,
				R.color.nav_bg);
		int bgSupport = typedArray.getResourceId(3,
				R.drawable.ic_support_selector_blue);
		int bgSupportCancel = typedArray.getResourceId(4,
				R.drawable.ic_support_cancel_selector_blue);
		// The TypedArray must be recycled once all values are read; values cannot be read from it
		// after this call.
		typedArray.recycle();
	
		// The null checks mean the drawables are loaded only once, even if this method is called
		// again.
		if (drawableCancelCollect == null) {
			drawableCancelCollect = getResources().getDrawable(
					bgCollectCancel);
			drawableCancelCollect.setBounds(
					0,
					0,
					drawableCancelCollect
							.getMinimumWidth(),
					drawableCancelCollect
							.getMinimumHeight());
		}
		if (drawableCollect == null) {
			drawableCollect = getResources().getDrawable(
					bgCollect);
			drawableCollect.setBounds(0, 0,
					drawableCollect.getMinimumWidth(),
					drawableCollect.getMinimumHeight());
		}
		if (drawableSupport == null) {
			drawableSupport = getResources().getDrawable(bgSupport);
			drawableSupport.setBounds(0, 0,
					drawableSupport.getMinimumWidth(),
					drawableSupport.getMinimumHeight());
		}
		if (drawableCancelSupport == null) {
			drawableCancelSupport = getResources().getDrawable(
					bgSupportCancel);
			drawableCancelSupport.setBounds(0, 0, drawableCancelSupport
					.getMinimumWidth(), drawableCancelSupport
					.getMinimumHeight());
		}
	}

	/**
	 * 初始化界面视图上的组件
	 */
	private void initView() {
		titleBar = (NavBar) findViewById(R.id.title_course);
		titleBar.setLeftImage(android.R.drawable.ic_menu_revert);
		titleBar.setTitle(R.string.title_activity_course);
		titleBar.hideRight(true);
		if (course != null) {
			// A course with an empty name gets an empty title instead of keeping the default title
			// string.
			titleBar.setTitle(TextUtils.isEmpty(course.getCourseName())?"":course.getCourseName());
		}

		mDrawerLayout = (DrawerLayout) findViewById(R.id.dlayout_course);
		layoutBottom = (LinearLayout) findViewById(R.id.llayout_course_bottom);
		btnCatalog = (FloatButton) findViewById(R.id.fbtn_course_catalog);
		btnCollect = (Button) findViewById(R.id.btn_course_collect);
		btnSupport = (Button) findViewById(R.id.btn_course_support);
		btnPre = (Button) findViewById(R.id.btn_course_previous);
		btnNext = (Button) findViewById(R.id.btn_course_next);
		rlayoutStatus = (RelativeLayout) findViewById(R.id.rlayout_course_status);
		ivStatus = (ImageView) findViewById(R.id.iv_course_status);
		tvStatus = (TextView) findViewById(R.id.tv_course_status);
		mLoadingView = (LoadingView) findViewById(R.id.loadingview_course_status);
		ivGuide = (ImageView) findViewById(R.id.iv_course_guide);

		// All three content fragments share one container and are later switched with hide and
		// show rather than replace, so each keeps its state while hidden. The lesson fragment is
		// the one shown first.
		stageFragment = new CourseStageFragment();
		lessonFragment = new CourseContentLessonFragment();
		homeworkFragment = new CourseContentHomeworkFragment();
		fileFragment = new CourseContentFileFragment();
		FragmentTransaction trasaction = getSupportFragmentManager().beginTransaction();
		trasaction.add(R.id.flayout_course_content, lessonFragment);
		trasaction.add(R.id.flayout_course_content, homeworkFragment);
		trasaction.add(R.id.flayout_course_content, fileFragment);
		trasaction.add(R.id.flayout_course_menu, stageFragment);
		trasaction.hide(homeworkFragment);
		trasaction.hide(fileFragment);
		trasaction.show(lessonFragment);
		trasaction.commit();
		// The drawer stays invisible and the loading overlay stays up until onStageLoadFinish
		// decides what to show.
		mDrawerLayout.setVisibility(View.INVISIBLE);
		rlayoutStatus.setVisibility(View.VISIBLE);
		mLoadingView.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化界面监听事件
	 */
	private void initListener() {
		
		titleBar.OnLeftClick(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		ivGuide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				StatisticsUtil.addUserEventCount(application, "课程详情-课程引导图点击隐藏");
				ivGuide.setVisibility(View.GONE);
				// Persisting the flag makes resetUI keep the guide image hidden on later visits.
				spForCourse.setCourseGuideShowed(true);
			}
		});

		btnCollect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A course without a uuid cannot be classified as the user's own or public, so no
				// request is sent.
				if (course == null
						|| TextUtils.isEmpty(course.getUuid())) {
					shortMessage(R.string.msg_no_useful_data);
				}else if (course.getIsCollect() == 1) {
					StatisticsUtil.addUserEventCount(application, "课程详情-课程取消收藏按钮点击");
					// A uuid equal to the application's UUID marks the user's own course, which
					// uses the self-course endpoints. Any other uuid uses the public endpoints.
					if (!course.getUuid().equals(application.getUUID())) {
						// Cancelling needs the collectId that a successful tag-4 response stored.
						// Tag 5 sends the reply to the rollback branch in onResponseOK.
						courseController.cancelCollectPublicCourse(course.getId(), String.valueOf(course.getCollectId()), 5);
					}else{
						courseController.cancelCollectSelfCourse(course.getId(), String.valueOf(course.getCollectId()), 5);
					}
					
					// The state and count change before the server answers. onResponseOK restores
					// them on failure, e.g. a count of 8 shows 7 at once and returns to 8 if tag 5
					// fails.
					course.setIsCollect(0);
					course.setCollectCount(course.getCollectCount()-1);
					refreshStatus();
				} else {
					StatisticsUtil.addUserEventCount(application, "课程详情-课程收藏按钮点击");
					if (!course.getUuid().equals(application.getUUID())) {
						courseController.collectPublicCourse(course.getId(), 4);
					}else{
						courseController.collectSelfCourse(course.getId(), 4);
					}
					
					course.setIsCollect(1);
					course.setCollectCount(course.getCollectCount()+1);
					refreshStatus();
				}
			}
		});

		btnSupport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (course == null
						|| TextUtils.isEmpty(course.getUuid())) {
					shortMessage(R.string.msg_no_useful_data);
				}else if (course.getIsSupport() == 1) {
					StatisticsUtil.addUserEventCount(application, "课程详情-课程取消赞按钮点击");
					if (!course.getUuid().equals(application.getUUID())) {
						// Mirrors the collect flow: tag 7 cancels using the supportId from an
						// earlier tag-6 response, and tag 6 adds a support.
						courseController.supportCancelPublicCourse(course.getId(), String.valueOf(course.getSupportId()), 7);
					}else{
						courseController.supportCancelSelfCourse(course.getId(), String.valueOf(course.getSupportId()), 7);
					}
					
					course.setIsSupport(0);
					course.setSupportCount(course.getSupportCount()-1);
					refreshStatus();
				} else {
					StatisticsUtil.addUserEventCount(application, "课程详情-课程赞按钮点击");
					if (!course.getUuid().equals(application.getUUID())) {
						courseController.supportPublicCourse(course.getId(), 6);
					}else{
						courseController.supportSelfCourse(course.getId(), 6);
					}
					
					course.setIsSupport(1);
					course.setSupportCount(course.getSupportCount()+1);
					refreshStatus();
				}
			}
		});

		btnCatalog.setFloatButtonListener(new FloatButton.FloatButtonListener() {

			@Override
			public void onMoveOver(float x, float y) {
				// The dropped position is saved so that resetUI can put the button back in the
				// same place next time.
				spForCourse.setCourseCatalogPoint((int)x, (int)y);
			}

			@Override
			public void onLongClickListener(View v) {
				// Caps the drag range at the top of the bottom bar so the button cannot be moved
				// over it.
				btnCatalog.setMaxY(layoutBottom.getTop());
			}

			@Override
			public void onClickListener(View v) {
				StatisticsUtil.addUserEventCount(application, "课程详情-目录按钮点击");
				if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
					mDrawerLayout.closeDrawer(GravityCompat.START);
				} else {
					mDrawerLayout.openDrawer(GravityCompat.START);
				}
			}
		});

		btnPre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatisticsUtil.addUserEventCount(application, "课程详情-上一项按钮点击");
				openPrevious(true,true);
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatisticsUtil.addUserEventCount(application, "课程详情-下一项按钮点击");
				openNext(true,true);
			}
		});

		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int arg0) {
				// Called on every drawer state change, so the catalog list is refreshed while the
				// drawer is dragged open or closed.
				stageFragment.refreshList();
				LogUtils.e(TAG + "--onDrawerStateChanged");
			}

			@Override
			public void onDrawerSlide(View arg0, float arg1) {
				LogUtils.e(TAG + "--onDrawerSlide");
			}

			@Override
			public void onDrawerOpened(View arg0) {
				StatisticsUtil.addUserEventCount(application, "课程详情-侧滑目录展开");
				// The video is paused while the catalog covers it and resumed on close, but only
				// when the lesson fragment is the visible one.
				if (!lessonFragment.isHidden()) {
					lessonFragment.stopVideo();
				}
				LogUtils.e(TAG + "--onDrawerOpened");
			}

			@Override
			public void onDrawerClosed(View arg0) {
				StatisticsUtil.addUserEventCount(application, "课程详情-侧滑目录关闭");
				if (!lessonFragment.isHidden()) {
					lessonFragment.playVideo();
				}
				LogUtils.e(TAG + "--onDrawerClosed");
			}
		});
	}

	/**
	 * 根据isCollect属性值初始化收藏状态，根据isSupport属性值初始赞状态
	 */
	private void refreshStatus() {
		// With no course nothing is updated. The lesson fragment is told the same collect and
		// support state so that its own controls match the bottom buttons.
		if (course != null) {
			btnCollect.setText(StringUtil.formatCollectCount(CourseActivity.this, course.getCollectCount()));
			if (course.getIsCollect() == 1) {
				// 处理"收藏"逻辑
				if (lessonFragment!=null) {
					lessonFragment.setCollect(true);
				}
				btnCollect.setCompoundDrawables(drawableCancelCollect, null, null, null);
				btnCollect.setTextColor(getResources().getColor(textColorId));
			}else{
				if (lessonFragment!=null) {
					lessonFragment.setCollect(false);
				}
				btnCollect.setCompoundDrawables(drawableCollect, null, null, null);
				btnCollect.setTextColor(getResources().getColor(
						R.color.common_text_light));
			}

			btnSupport.setText(StringUtil.formatSupportCount(CourseActivity.this,course.getSupportCount()));
			if (course.getIsSupport() == 1) {
				// 处理"赞"逻辑
				if (lessonFragment!=null) {
					lessonFragment.setSupport(true);
				}
				btnSupport.setCompoundDrawables(drawableCancelSupport, null,
						null, null);
				btnSupport.setTextColor(getResources().getColor(textColorId));
			} else {
				if (lessonFragment!=null) {
					lessonFragment.setSupport(false);
				}
				btnSupport.setCompoundDrawables(drawableSupport, null, null,
						null);
				btnSupport.setTextColor(getResources().getColor(
						R.color.common_text_light));
			}
		}
	}

	/**
	 * 根据是否已经显示引导图更新界面
	 */
	private void resetUI() {
		btnCatalog.setVisibility(View.VISIBLE);
		// 得到目录按钮上次移动的位置，重新设置位置
		Point point = spForCourse.getCourseCatalogPoint();
		// A negative coordinate means no position was saved, so the button keeps its layout
		// position.
		if (point.x >= 0 && point.y >= 0) {
			// 当目录按钮存储有有效的位置坐标时，更新到界面中
			btnCatalog.setXY(point.x, point.y);
		}

		// 初始化引导图是否显示，如果已经显示了，就隐藏掉
		if (!spForCourse.isCourseGuideShowed()) {
			ivGuide.setVisibility(View.VISIBLE);
		}else{
			ivGuide.setVisibility(View.GONE);
		}
	}

	/**
	 * 打开下一节课程，如果没有下一课则提示
	 */
	public void openNext(boolean closeDrawers,boolean autoPlay) {
		// The next item is taken from the catalog fragment. A null result means the current item
		// is the last one, so a message is shown instead.
		LessonAndHomework3 model = stageFragment.getNextModel();
		stageListDialog.getNextModel();
		if (model == null) {
			shortMessage(R.string.msg_already_last_one);
		} else {
			onLessonAndHomeworkSelected(model, closeDrawers,autoPlay);
		}
	}

	/**
	 * 打开上一节课程，如果没有上一课则提示
	 */
	public void openPrevious(boolean closeDrawers,boolean autoPlay) {
		// Same as openNext but going backwards; a null result means the current item is the first
		// one.
		LessonAndHomework3 model = stageFragment.getPreModel();
		stageListDialog.getPreModel();
		if (model == null) {
			shortMessage(R.string.msg_already_first_one);
		} else {
			onLessonAndHomeworkSelected(model, closeDrawers,autoPlay);
		}
	}

	/**
	 * 打开左侧菜单
	 */
	public void openMenu() {
		mDrawerLayout.openDrawer(GravityCompat.START);
	}

	/**
	 * 关闭左侧菜单
	 */
	public void closeMenu() {
		mDrawerLayout.closeDrawers();
	}

	/**
	 * 判断左侧菜单是否打开
	 */
	public boolean isMenuOpened() {
		return mDrawerLayout.isDrawerOpen(GravityCompat.START);
	}

	/**
	 * 隐藏界面控件
	 */
	public void hideView(){
		titleBar.setVisibility(View.GONE);
		layoutBottom.setVisibility(View.GONE);
		btnCatalog.setVisibility(View.GONE);
		mDrawerLayout.closeDrawer(GravityCompat.START);
		// Locking the drawer closed stops a swipe from opening the catalog while the controls are
		// hidden. showView unlocks it again.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}
	
	/**
	 * 显示界面控件
	 */
	public void showView(){
		titleBar.setVisibility(View.VISIBLE);
		layoutBottom.setVisibility(View.VISIBLE);
		btnCatalog.setVisibility(View.VISIBLE);
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	/**
	 * 显示列表对话框
	 */
	public void showListDialog() {
		stageListDialog.refreshList();
		stageListDialog.show();

	}
	
	public boolean isShowCatalog() {
		return showCatalog;
	}

	/**
	 * 获取课程信息
	 * @return
	 */
	public Course3 getCourse() {
		return course;
	}
	
	/**
	 * 获取课程或作业ID
	 * @return
	 */
	public String getLessonOrHomeworkId() {
		return id;
	}
	
	/**
	 * 获取唯一标识，用来区分是课程还是作业，1是作业，0是课程
	 * @return
	 */
	public int getType() {
		return type;
	}
	
	/**
	 * 获取跳转来源
	 * @return
	 */
	public int getJumpFrom(){
		return jumpFrom;
	}
	
	/**
	 * 获取当前课时在整个课程列表的位置，比如第2章的第5节
	 * @param lessonAndHomework
	 * @return
	 */
	public float getSerialNumInStages(LessonAndHomework3 lessonAndHomework){
		// Returns 0 when the catalog has no stages or no entry has the same id as the given item.
		// Matching is by id only, in stage order, and the first match wins.
		float i = 0;
		List<CourseStage3> courseStages = stageFragment.getCourseStageList();
		if (courseStages == null || courseStages.size() == 0) {
			return i;
		}
		for (int k = 0; k < courseStages.size(); k++) {
			if (courseStages.get(k) != null
					&& courseStages.get(k).getResList() != null
					&& courseStages.get(k).getResList().size() > 0) {
				for (int j = 0; j < courseStages.get(k).getResList().size(); j++) {
					if (courseStages.get(k).getResList().get(j) != null
							&& courseStages.get(k).getResList().get(j).getId().equals(lessonAndHomework.getId())) {
						// Position is built as "stage.item", the item in three digits, and parsed
						// as a float, e.g. stage 2 item 5 gives 2.005, and item 10 gives 2.010.
						String num = String.format(Locale.US, "%d.%03d", k + 1, j + 1);
						// Float cannot hold most such decimals exactly, so the result is close to,
						// not exactly, the printed value.
						return Float.valueOf(num);
					}
				}
			}
		}
		return i;
	}
	
	/**
	 * 更新课程学习进度
	 * @param lessonId 课时ID
	 * @param masterVal 掌握程度值
	 */
	public void updateMasterVal(String lessonId,int masterVal){
		stageFragment.updateMasterVal(lessonId,masterVal);
	}

	@Override
	public void onLessonAndHomeworkSelected(
			LessonAndHomework3 lessonAndHomework3,
			boolean closeDrawers,boolean autoPlay) {
		// A selection that arrives after finish has begun is dropped, because fragment
		// transactions must not run on a closing activity.
		if (isFinishing()) {
			// 界面已关闭时不再操作
			LogUtils.e(TAG
					+ "--onLessonAndHomeworkSelected-->界面已关闭，不再操作");
			return;
		}
		// A null item changes nothing: no fragment switch, no commit and the drawer stays as it
		// is.
		if (lessonAndHomework3!=null) {
			FragmentTransaction trasaction = getSupportFragmentManager().beginTransaction();
			// 根据资源类型显示对应的Fragment
			if (lessonAndHomework3.getResType() == 1) {// 作业
				showFragment(trasaction, homeworkFragment);
				homeworkFragment.refreshData(lessonAndHomework3);
				titleBar.setTitle(lessonAndHomework3.getName());
				// Saving the item here is what initData reads back on the next launch. It assumes
				// course is non-null.
				spForCourse.saveLastLessonOrHomework(course.getId()+"-"+course.getUuid(),lessonAndHomework3);
			} else if (lessonAndHomework3.getResType() ==0) {// 课时
				showFragment(trasaction, lessonFragment);
				lessonFragment.refreshData(lessonAndHomework3,autoPlay);
				titleBar.setTitle(lessonAndHomework3.getName());
				spForCourse.saveLastLessonOrHomework(course.getId()+"-"+course.getUuid(),lessonAndHomework3);
			} else if (lessonAndHomework3.getResType() == 2) {// 附件
				showFragment(trasaction, fileFragment);
				fileFragment.refreshData(lessonAndHomework3);
				titleBar.setTitle(lessonAndHomework3.getName());
				spForCourse.saveLastLessonOrHomework(course.getId()+"-"+course.getUuid(),lessonAndHomework3);
			}else{
				shortMessage(R.string.msg_no_useful_data);
				if (homeworkFragment.isHidden()) {
					lessonFragment.refreshData(null,autoPlay);
				}else{
					homeworkFragment.refreshData(null);
				}
				
				titleBar.setTitle("");
			}
			// showFragment only queues the hide and show steps; this commit applies them.
			trasaction.commit();
			// 如果设置有关闭菜单选项，则关闭菜单
			if (closeDrawers) {
				mDrawerLayout.closeDrawers();
			}
		}
	}
	
	/**
	 * Keeps the drawer catalog and the dialog catalog on the same item. The sender decides which
	 * side is updated, so an update is never echoed back to its source.
	 */
	@Override
	public void getPosition(Object sender, int groupPosition, int childPostion) {
		//同步stageDialog的位置
		if (stageListDialog!=null&&sender instanceof CourseStageFragment) {
			stageListDialog.setPosition(groupPosition, childPostion);
		}
		//同步stageFragment的位置
		if (stageFragment!=null&&sender instanceof StageListDialog) {
			stageFragment.setPosition(groupPosition, childPostion);
		}
	}
	
	/**
	 * Hides every content fragment except the target and shows the target, all within the caller's
	 * transaction. Adding a fourth content fragment requires a matching hide here.
	 */
	private void showFragment(FragmentTransaction trasaction,Fragment fragment) {
		if (homeworkFragment != fragment) {
			trasaction.hide(homeworkFragment);
		}
		if (lessonFragment != fragment) {
			trasaction.hide(lessonFragment);
		}
		if (fileFragment != fragment) {
			trasaction.hide(fileFragment);
		}
		trasaction.show(fragment);
	}

	/**
	 * Status 1 reveals the drawer and content. Status 0 shows the status area with its icon and
	 * text. Status -1 and any other value show the status area without icon or text. The loading
	 * view is hidden in every case.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onStageLoadFinish(int status) {
		refreshStatus();
		resetUI();
		mLoadingView.setVisibility(View.GONE);
		if (status ==0) {
			mDrawerLayout.setVisibility(View.GONE);
			rlayoutStatus.setVisibility(View.VISIBLE);
			ivStatus.setVisibility(View.VISIBLE);
			tvStatus.setVisibility(View.VISIBLE);
		}else if (status ==1) {
			mDrawerLayout.setVisibility(View.VISIBLE);
			rlayoutStatus.setVisibility(View.GONE);
			ivStatus.setVisibility(View.GONE);
			tvStatus.setVisibility(View.GONE);
		}else if (status ==-1) {
			mDrawerLayout.setVisibility(View.GONE);
			rlayoutStatus.setVisibility(View.VISIBLE);
			ivStatus.setVisibility(View.GONE);
			tvStatus.setVisibility(View.GONE);
		}else {
			mDrawerLayout.setVisibility(View.GONE);
			rlayoutStatus.setVisibility(View.VISIBLE);
			ivStatus.setVisibility(View.GONE);
			tvStatus.setVisibility(View.GONE);
		}
		// The dialog is built only once, from the stage list the fragment holds at the time of the
		// first load.
		if (stageListDialog==null) {
			stageListDialog = new StageListDialog(this,application,stageFragment.getCourseStageList(),getCourse());
		}
	}

	/**
	 * 添加学习记录，只针对自己的课程
	 */
	private void addStudyRecord() {
		// Only the user's own courses get a study record. The request uses tag 0, which
		// onResponseOK has no case for, so its reply is not examined.
		if (course == null) {
			LogUtils.e(TAG+"addStudyRecord添加学习记录-->course == null");
			return;
		}
		// 如果course的UUID和本UUID相同，则认为是自己的课程，如果是自己的课程，则使用自己的接口处理
		if (course.getUuid().equals(application.getUUID())) {
			// 添加学习记录
			courseController.addStudyCourseRecord(course.getId(), 0);
		}
	}

	/**
	 * 增加浏览数量
	 */
	private void addViewedCount() {
		// Own courses and public courses use different endpoints. Both use tag 3, whose reply is
		// only logged.
		if (course == null) {
			LogUtils.e(TAG+"addViewedCount增加浏览数量-->course == null");
			return;
		}
		// 如果course的UUID和本UUID相同，则认为是自己的课程，如果是自己的课程，则使用自己的接口处理
		if (course.getUuid().equals(application.getUUID())) {
			courseController.addViewedCountForSelfCourse(course.getId(),3);
		} else {
			// 如果是公共课程，则使用公共课程接口
			courseController.addViewedCountForPublicCourse(course.getId(),3);
		}
	}

	@Override
	public void onResponseOK(HSResponse response,int Tag) {
		// The tag is the integer passed with each controller call. Unknown tags, including 0, fall
		// through with no action.
		switch (Tag) {
		case 3:
			JSONObject json3 = (JSONObject)response.getData();
			LogUtils.d(TAG+json3);
			if (json3.optInt("res", 0)==1) {
				LogUtils.d(TAG+"通知服务器增加浏览数量--成功");
			}else{
				LogUtils.e(TAG+"通知服务器增加浏览数量--失败");
			}
			return;
		case 4:
			JSONObject json4 = (JSONObject)response.getData();
			LogUtils.d(TAG+json4);
			
			if (json4.optInt("res", 0)==1){
				try {
					// A successful collect must carry collectInfoId, because a later cancel (tag
					// 5) sends it back. If it is missing, the collect is treated as failed and the
					// local change is undone.
					JSONObject jo = json4.getJSONObject("data");
					course.setCollectId(jo.getInt("collectInfoId"));
				} catch (JSONException e) {
					e.printStackTrace();
					shortMessage(R.string.msg_collect_failed);
					course.setCollectCount(course.getCollectCount()-1);
					course.setIsCollect(0);
					refreshStatus();
					
				}
			}else{
				shortMessage(R.string.msg_collect_failed);
				course.setCollectCount(course.getCollectCount()-1);
				course.setIsCollect(0);
				refreshStatus();
			}
			return;
		case 5:
			JSONObject json5 = (JSONObject)response.getData();
			LogUtils.d(TAG+json5);
			// Only failure needs handling here, because the cancel was already applied locally.
			// The count and flag are put back.
			if (json5.optInt("res", 0)!=1){
				shortMessage(R.string.msg_collect_cancel_failed);
				// 此处重新设置收藏数据
				course.setCollectCount(course.getCollectCount()+1);
				course.setIsCollect(1);
				refreshStatus();
			}
			return;
		case 6:
			JSONObject json6 = (JSONObject)response.getData();
			LogUtils.d(TAG+json6);
			if (json6.optInt("res", 0)==1){
				try {
					JSONObject jo = json6.getJSONObject("data");
					// Same as tag 4 for support: the supportInfoId is kept for a later cancel, and
					// a missing value undoes the local change.
					course.setSupportId(jo.getInt("supportInfoId"));
				} catch (JSONException e) {
					e.printStackTrace();
					shortMessage(R.string.msg_support_failed);
					course.setSupportCount(course.getSupportCount()-1);
					course.setIsSupport(0);
					refreshStatus();
				}
			}else{
				shortMessage(R.string.msg_support_failed);
				course.setSupportCount(course.getSupportCount()-1);
				course.setIsSupport(0);
				refreshStatus();
			}
			return;
		case 7:
			JSONObject json7 = (JSONObject)response.getData();
			LogUtils.d(TAG+json7);
			if (json7.optInt("res", 0)!=1){
				shortMessage(R.string.msg_support_cancel_failed);
				// 此处重新设置赞变化数据
				course.setSupportCount(course.getSupportCount()+1);
				course.setIsSupport(1);
				refreshStatus();
			}
			return;
		}
	}

	/**
	 * Errors are not handled, so an optimistic collect or support change stays in place when a
	 * request fails at this level.
	 */
	@Override
	public void onResponseError(HSResponse response,int Tag) {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// An open catalog dialog is dismissed when the configuration changes, e.g. on rotation.
		if(stageListDialog!=null&&stageListDialog.isShowing()){
			stageListDialog.dismiss();
		}
	}
	
	/**
	 * 执行收藏请求
	 * @param isCollect
	 */
	public void requestCollect(boolean isCollect){
		// Performs the same toggle as the collect button with the same tags, so onResponseOK rolls
		// it back in the same way. The action depends on the course's current state, not on the
		// argument.
		if (course == null||TextUtils.isEmpty(course.getUuid())) {
			shortMessage(R.string.msg_no_useful_data);
			return;
		} else if (course.getIsCollect() == 1) {
			if (!course.getUuid().equals(application.getUUID())) {
				courseController.cancelCollectPublicCourse(course.getId(), String.valueOf(course.getCollectId()), 5);
			}else{
				courseController.cancelCollectSelfCourse(course.getId(), String.valueOf(course.getCollectId()), 5);
			}
			
			course.setIsCollect(0);
			course.setCollectCount(course.getCollectCount()-1);
			refreshStatus();
		} else {
			StatisticsUtil.addUserEventCount(application, "课程详情-课程收藏按钮点击");
			if (!course.getUuid().equals(application.getUUID())) {
				courseController.collectPublicCourse(course.getId(), 4);
			}else{
				courseController.collectSelfCourse(course.getId(), 4);
			}
			
			course.setIsCollect(1);
			course.setCollectCount(course.getCollectCount()+1);
			refreshStatus();
		}
	}
	
	/**
	 * 执行点赞
	 * @param isSupport
	 */
	public void requestSupport(boolean isSupport){
		// Support counterpart of requestCollect, using tags 6 and 7 and the current isSupport
		// state.
		if (course == null||TextUtils.isEmpty(course.getUuid())) {
			shortMessage(R.string.msg_no_useful_data);
			return;
		}else if (course.getIsSupport() == 1) {
			if (!course.getUuid().equals(application.getUUID())) {
				courseController.supportCancelPublicCourse(course.getId(), String.valueOf(course.getSupportId()), 7);
			}else{
				courseController.supportCancelSelfCourse(course.getId(), String.valueOf(course.getSupportId()), 7);
			}
			
			course.setIsSupport(0);
			course.setSupportCount(course.getSupportCount()-1);
			refreshStatus();
		} else {
			StatisticsUtil.addUserEventCount(application, "课程详情-课程赞按钮点击");
			if (!course.getUuid().equals(application.getUUID())) {
				courseController.supportPublicCourse(course.getId(), 6);
			}else{
				courseController.supportSelfCourse(course.getId(), 6);
			}
			
			course.setIsSupport(1);
			course.setSupportCount(course.getSupportCount()+1);
			refreshStatus();
		}
	}
	
	/**
	 * 提示用户当前没有使用Wi—Fi网络下载，是否进入网络设置
	 */
	public void alertMobileNetwork(){
		// Confirm opens the network settings screen; cancel only closes the dialog. The isShowing
		// check prevents a second show over an open one.
		if (dialogDownloadMobileNetwork==null) {
			dialogDownloadMobileNetwork = new CustomDialog(this);
			dialogDownloadMobileNetwork.setMessage(R.string.course_confirm_download_without_wifi);
			dialogDownloadMobileNetwork.setConfirmBtnText(R.string.label_go_to_set);
			dialogDownloadMobileNetwork.setCancelBtnText(R.string.label_download_only_wifi);
			dialogDownloadMobileNetwork.setOnCustomDialogClickListener(new CustomDialog.OnCustomDialgClickListener() {
				
				@Override
				public void onConfirm() {
					//此处跳转到网络设置
					Intent it = new Intent();
					it.setClass(CourseActivity.this, NetworkActivity.class);
					startActivity(it);
					dialogDownloadMobileNetwork.dismiss();
				}
				
				@Override
				public void onCancel() {
					dialogDownloadMobileNetwork.dismiss();
				}
			});
		}
		if (!dialogDownloadMobileNetwork.isShowing()) {
			dialogDownloadMobileNetwork.show();
		}
	}
	
	/**
	 * 提示用户当前没有使用Wi—Fi网络播放视频，是否进入网络设置
	 */
	public void videoAlertMobileNetwork(){
		// Same structure as alertMobileNetwork, but worded for video playback.
		if (dialogVideoMobileNetwork==null) {
			dialogVideoMobileNetwork = new CustomDialog(this);
			dialogVideoMobileNetwork.setMessage(R.string.course_confirm_play_video_without_wifi);
			dialogVideoMobileNetwork.setConfirmBtnText(R.string.label_go_to_set);
			dialogVideoMobileNetwork.setCancelBtnText(R.string.label_play_video_only_wifi);
			dialogVideoMobileNetwork.setOnCustomDialogClickListener(new CustomDialog.OnCustomDialgClickListener() {
				
				@Override
				public void onConfirm() {
					//此处跳转到网络设置
					Intent it = new Intent();
					it.setClass(CourseActivity.this, NetworkActivity.class);
					startActivity(it);
					dialogVideoMobileNetwork.dismiss();
				}
				
				@Override
				public void onCancel() {
					dialogVideoMobileNetwork.dismiss();
				}
			});
		}
		if (!dialogVideoMobileNetwork.isShowing()) {
			dialogVideoMobileNetwork.show();
		}
	}
	
	/**
	 * 提示用户没有网络
	 */
	public void videoAlertNoNetwork(){
		if (dialogVideoNoNetwork==null) {
			dialogVideoNoNetwork = new CustomDialog(this);
			dialogVideoNoNetwork.setMessage(R.string.baidu_player_no_network);
			// Only one button remains, and both callbacks just close the dialog.
			dialogVideoNoNetwork.setCancelBtnVisibility(View.GONE);
			dialogVideoNoNetwork.setOnCustomDialogClickListener(new CustomDialog.OnCustomDialgClickListener() {
				
				@Override
				public void onConfirm() {
					dialogVideoNoNetwork.dismiss();
				}
				
				@Override
				public void onCancel() {
					dialogVideoNoNetwork.dismiss();
				}
			});
		}
		if (!dialogVideoNoNetwork.isShowing()) {
			dialogVideoNoNetwork.show();
		}
	}
	
	/**
	 * 销毁提示移动网络对话框
	 */
	public void dismissDialogVideoMobileNetwork(){
		if (dialogVideoMobileNetwork!=null&&dialogVideoMobileNetwork.isShowing()) {
			dialogVideoMobileNetwork.dismiss();
		}
	}
	/**
	 * 销毁提示没有网络对话框
	 */
	public void dismissDialogVideoNoNetwork(){
		if (dialogVideoNoNetwork!=null&&dialogVideoNoNetwork.isShowing()) {
			dialogVideoNoNetwork.dismiss();
		}
	}
	
	@Override
	protected void onStop() {
		// Both video prompts are closed before the activity stops, so none remains open when the
		// user comes back.
		dismissDialogVideoNoNetwork();
		dismissDialogVideoMobileNetwork();
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		LogUtils.e(TAG+"onBackPressed");
		// The activity only leaves when the lesson fragment allows it. Before leaving, it hands
		// the course, with any collect or support changes, to the main screen.
		if (lessonFragment.isBackPressed()) {
			MainActivity.MainContext.setCourse(course);
			super.onBackPressed();
		}
	}
}
