/*
 * Shows one course: a catalog fragment beside one of three content fragments (lesson, homework or
 * file), picked by the selected item's resource type. The course, the item id and the item type
 * come from the launching Intent, with the last opened item saved in SharedPreferencesForCourse
 * used as the default. The collect and like toggles change the local Course3 at once and send a
 * request with a numeric tag; onResponseOK undoes the change when the reply reports failure.
 * Previous/next navigation and the stage list dialog work only after onStageLoadFinish has run,
 * because it creates the dialog and sets isStageLoaded.
 */
package com.common.korenpine.activity.course;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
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
import com.common.korenpine.util.StringUtil;
import com.common.korenpine.util.statistics.StatisticsUtil;
import com.common.korenpine.view.CustomDialog;
import com.common.korenpine.view.NavBar;
import com.common.korenpine.view.dialog.StageListDialog;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @description 课程播放页
 *
 */
public class NoSlideCourseActivity
		extends BaseActivity
		implements HSRequest.OnResponseListener, CourseStageFragment.OnLessonAndHomeworkSelectedListener {

	/**
	 * Extra key for the Serializable Course3; without it initData leaves course, id and type as
	 * they were.
	 */
	public static final String INTENT_FLAG_COURSE = "course";

	/**
	 * Extra key for a String item id; it overrides the saved last item.
	 */
	public static final String INTENT_FLAG_LESSON_ID = "lessonId";

	/**
	 * Extra key for an int item type (0 lesson, 1 homework, 2 file, as handled in
	 * onLessonAndHomeworkSelected); it overrides the saved type.
	 */
	public static final String INTENT_FLAG_LESSON_TYPE = "type";

	/**
	 * Extra key for an int that records which page opened this one; it is read only when present.
	 */
	public static final String INTENT_FLAG_JUMP_FROM = "jumpFrom";

	/**
	 * Fragments read it through getCourse; the collect and like toggles change its flags and
	 * counts in place before the server replies.
	 */
	private Course3	course			= null;

	/**
	 * Stays -1 when neither the saved record nor the intent gives a type.
	 */
	private int							type			= -1;

	/**
	 * Stays 0 unless an intent carries the jumpFrom extra.
	 */
	private int							jumpFrom		= 0;

	/**
	 * Id of the item to open first; null when neither the saved record nor the intent gives one.
	 */
	private String						id				= null;

	private SharedPreferencesForCourse	spForCourse		= null;

	public SharedPreferencesForSetting	spSetting		= null;

	/**
	 * Each is loaded once in initDrawable with its bounds set, and refreshStatus swaps them on the
	 * collect and like buttons.
	 */
	public Drawable						drawableCancelCollect	= null;
	public Drawable						drawableCollect			= null;
	public Drawable						drawableCancelSupport	= null;
	public Drawable						drawableSupport			= null;

	/**
	 * Each dialog is built on its first alert and then reused.
	 */
	private CustomDialog				dialogVideoNoNetwork		= null;
	private CustomDialog				dialogVideoMobileNetwork	= null;
	private CustomDialog				dialogDownloadMobileNetwork	= null;

	/**
	 * Becomes true on the first onStageLoadFinish; until then openNext and openPrevious do
	 * nothing, so they never reach stageListDialog before it is created.
	 */
	private boolean isStageLoaded = false;

	private NavBar	titleBar;
	private Button	btnCollect;
	private Button	btnSupport;
	private Button	btnPre;
	private Button	btnNext;

	private RelativeLayout	rlayoutStatus;
	private ImageView		ivStatus;
	private TextView		tvStatus;

	private LinearLayout	layoutBottom;
	private FrameLayout		layoutCatalog;

	private LinearLayout	bottomLine;

	private CourseCatalogFragment		catalogFragment;
	private CourseContentLessonFragment	lessonFragment;
	private CourseContentHomeworkFragment	homeworkFragment;
	private CourseContentFileFragment		fileFragment;

	/**
	 * Created once in initData and kept across onNewIntent; this activity is passed to it as the
	 * response listener.
	 */
	private CourseController3 courseController;

	/** 章节课程列表弹出框 */
	private StageListDialog	stageListDialog;
	/**
	 * Colour resource id resolved from the theme in initDrawable; used for the text of the collect
	 * and like buttons when they are active.
	 */
	int						textColorId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_slide_course);

		// Must run first: initView reads course for the title, and refreshStatus, addStudyRecord
		// and addViewedCount need course and courseController.
		initData(getIntent());
		// Drawables and textColorId must exist before refreshStatus applies them.
		initDrawable();
		initView();
		// Runs after initView because it attaches listeners to views that initView looks up.
		initListener();

		// Shows the counts and states from the intent's course right away; onStageLoadFinish calls
		// it again later.
		refreshStatus();

		addStudyRecord();
		addViewedCount();
	}

	private void initView() {

		titleBar = (NavBar) findViewById(R.id.title_course);
		titleBar.setLeftImage(android.R.drawable.ic_menu_revert);
		titleBar.setTitle(R.string.title_activity_course);
		titleBar.hideRight(true);
		if (course != null) {
			// Replaces the default title with the course name, or with an empty string when the
			// name is empty.
			titleBar.setTitle(TextUtils.isEmpty(course.getCourseName()) ? "" : course.getCourseName());
		}
		btnCollect = (Button) findViewById(R.id.btn_course_collect);
		btnSupport = (Button) findViewById(R.id.btn_course_support);
		btnPre = (Button) findViewById(R.id.btn_course_previous);
		btnNext = (Button) findViewById(R.id.btn_course_next);

		rlayoutStatus = (RelativeLayout) findViewById(R.id.rlayout_course_status);
		ivStatus = (ImageView) findViewById(R.id.iv_course_status);
		tvStatus = (TextView) findViewById(R.id.tv_course_status);

		layoutBottom = (LinearLayout) findViewById(R.id.llayout_course_bottom);
		layoutCatalog = (FrameLayout) findViewById(R.id.flayout_course_catalog);

		bottomLine = (LinearLayout) findViewById(R.id.bottomLine);

		// All four fragments are added in one transaction; from then on content changes only hide
		// and show them (see showFragment), so each keeps its state.
		catalogFragment = new CourseCatalogFragment();
		lessonFragment = new CourseContentLessonFragment();
		homeworkFragment = new CourseContentHomeworkFragment();
		fileFragment = new CourseContentFileFragment();

		FragmentTransaction trasaction = getSupportFragmentManager().beginTransaction();
		// 注意这里hide和show是基于动态加载fragment，同时fragment必须为FragmentTransaction的非根布局的孩子节点，否则就替换了父布局
		trasaction.add(R.id.flayout_course_content, lessonFragment);
		trasaction.add(R.id.flayout_course_content, homeworkFragment);
		trasaction.add(R.id.flayout_course_content, fileFragment);
		trasaction.add(R.id.flayout_course_catalog, catalogFragment);
		// The lesson view is visible at start; homework and file stay hidden until an item of that
		// type is selected.
		trasaction.show(lessonFragment);
		trasaction.show(catalogFragment);
		trasaction.hide(homeworkFragment);
		trasaction.hide(fileFragment);

		trasaction.commit();
	}

	/**
	 * 初始化Intent数据
	 *
	 * @param intent
	 */
	private void initData(Intent intent) {
		// onCreate passes getIntent(); this fallback covers a null argument.
		if (intent == null) {
			intent = getIntent();
		}

		// These objects are created only on the first call, so onNewIntent reuses them.
		if (courseController == null) {
			courseController = new CourseController3(application, this);
		}

		if (spForCourse == null) {
			spForCourse = SharedPreferencesForCourse.getInstance(NoSlideCourseActivity.this);
		}
		if (spSetting == null) {
			spSetting = SharedPreferencesForSetting.getInstance(NoSlideCourseActivity.this);
		}

		// 数据初始化
		if (intent.hasExtra(INTENT_FLAG_COURSE)) {
			course = (Course3) intent.getSerializableExtra(INTENT_FLAG_COURSE);

			if (course != null) {
				// The key is "<courseId>-<uuid>", the same one onLessonAndHomeworkSelected writes;
				// for example id 12 and uuid "u1" give "12-u1".
				LessonAndHomework3 lh = spForCourse
						.getLastLessonOrHomework(course.getId() + "-" + course.getUuid());
				if (lh != null) {
					type = lh.getResType();
					id = lh.getId();
				}
				// Explicit extras win over the saved item; each one is checked on its own, so an
				// intent may override only the id or only the type.
				if (intent.hasExtra(INTENT_FLAG_LESSON_ID)) {
					id = intent.getStringExtra(INTENT_FLAG_LESSON_ID);
				}
				if (intent.hasExtra(INTENT_FLAG_LESSON_TYPE)) {
					type = intent.getIntExtra(INTENT_FLAG_LESSON_TYPE, 0);
				}
			}
		}
		// 记录上级页面来源
		if (intent.hasExtra(INTENT_FLAG_JUMP_FROM)) {
			jumpFrom = intent.getIntExtra(INTENT_FLAG_JUMP_FROM, 0);
		}
	}

	private void initListener() {
		titleBar.OnLeftClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		btnCollect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The uuid is needed to tell the user's own course from someone else's, which
				// picks the request to send.
				if (course == null || TextUtils.isEmpty(course.getUuid())) {
					shortMessage(R.string.msg_no_useful_data);
					return;
				}
				// 1 means already collected, so the click cancels; any other value collects.
				if (course.getIsCollect() == 1) {
					StatisticsUtil.addUserEventCount(application, "课程详情-课程取消收藏按钮点击");
					// 取消收藏
					if (!course.getUuid().equals(application.getUUID())) {
						// 别人的课程
						courseController.cancelCollectPublicCourse(course.getId(),
								String.valueOf(course.getCollectId()), 5);
					} else {
						// 我的课程
						courseController.cancelCollectSelfCourse(course.getId(), String.valueOf(course.getCollectId()), 5);
					}
					// Optimistic update: for example a count of 10 becomes 9 now and goes back to
					// 10 if onResponseOK sees tag 5 fail.
					course.setIsCollect(0);
					course.setCollectCount(course.getCollectCount() - 1);
				} else {
					StatisticsUtil.addUserEventCount(application, "课程详情-课程收藏按钮点击");
					// 收藏
					if (!course.getUuid().equals(application.getUUID())) {
						// 别人的课程
						courseController.collectPublicCourse(course.getId(), 4);
					} else {
						// 我的课程
						courseController.collectSelfCourse(course.getId(), 4);
					}
					// A count of 10 becomes 11 now; onResponseOK with tag 4 undoes this if the
					// reply fails or has no collectInfoId.
					course.setIsCollect(1);
					course.setCollectCount(course.getCollectCount() + 1);
				}
				refreshStatus();
			}
		});

		btnSupport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (course == null || TextUtils.isEmpty(course.getUuid())) {
					shortMessage(R.string.msg_no_useful_data);
					return;
				}
				// Same pattern as collect, using tags 7 (cancel) and 6 (like) and the stored
				// supportId.
				if (course.getIsSupport() == 1) {
					StatisticsUtil.addUserEventCount(application, "课程详情-课程取消赞按钮点击");
					// 取消赞
					if (!course.getUuid().equals(application.getUUID())) {
						// 别人的课程
						courseController.supportCancelPublicCourse(course.getId(),
								String.valueOf(course.getSupportId()), 7);
					} else {
						// 我的课程
						courseController.supportCancelSelfCourse(course.getId(), String.valueOf(course.getSupportId()), 7);
					}
					course.setIsSupport(0);
					course.setSupportCount(course.getSupportCount() - 1);
				} else {
					StatisticsUtil.addUserEventCount(application, "课程详情-课程赞按钮点击");
					// 赞
					if (!course.getUuid().equals(application.getUUID())) {
						// 别人的课程
						courseController.supportPublicCourse(course.getId(), 6);
					} else {
						// 我的课程
						courseController.supportSelfCourse(course.getId(), 6);
					}
					course.setIsSupport(1);
					course.setSupportCount(course.getSupportCount() + 1);
				}
				refreshStatus();
			}
		});

		btnPre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatisticsUtil.addUserEventCount(application, "课程详情-上一项按钮点击");
				// Both flags are true: drawers are closed and playback starts on the opened item.
				openPrevious(true, true);
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatisticsUtil.addUserEventCount(application, "课程详情-下一项按钮点击");
				openNext(true, true);
			}
		});
	}

	/**
	 * 初始化控件资源
	 */
	private void initDrawable() {

		// The order of the attributes sets the indexes 0 to 4 read below; change both together.
		TypedArray array = getTheme().obtainStyledAttributes(new int[] {
				R.attr.hsThemeCollectSelector,
				R.attr.hsThemeCollectCancelSelector,
				R.attr.hsThemeColor,
				R.attr.hsThemeSupportSelector,
				R.attr.hsThemeSupportCancelSelector
		});

		// Each fallback resource is used when the theme does not define the attribute.
		int collectDrawableId = array.getResourceId(0, R.drawable.ic_collect_selector);
		int collectCancelDrawableId = array.getResourceId(1, R.drawable.ic_collect_cancel_selector);
		textColorId = array.getResourceId(2, R.color.nav_bg);
		int supportDrawableId = array.getResourceId(3, R.drawable.ic_support_selector_blue);
		int supportCancelDrawableId = array.getResourceId(4, R.drawable.ic_support_cancel_selector_blue);
		// The TypedArray is recycled once all five values are read and must not be touched after
		// this.
		array.recycle();

		// setCompoundDrawables draws with the bounds it is given, so each drawable gets its
		// minimum size as bounds here.
		if (drawableCancelCollect == null) {
			drawableCancelCollect = getResources().getDrawable(collectCancelDrawableId);
			drawableCancelCollect.setBounds(0, 0, drawableCancelCollect.getMinimumWidth(),
					drawableCancelCollect.getMinimumHeight());
		}
		if (drawableCollect == null) {
			drawableCollect = getResources().getDrawable(collectDrawableId);
			drawableCollect.setBounds(0, 0, drawableCollect.getMinimumWidth(), drawableCollect.getMinimumHeight());
		}
		if (drawableSupport == null) {
			drawableSupport = getResources().getDrawable(supportDrawableId);
			drawableSupport.setBounds(0, 0, drawableSupport.getMinimumWidth(), drawableSupport.getMinimumHeight());
		}
		if (drawableCancelSupport == null) {
			drawableCancelSupport = getResources().getDrawable(supportCancelDrawableId);
			drawableCancelSupport.setBounds(0, 0, drawableCancelSupport.getMinimumWidth(),
					drawableCancelSupport.getMinimumHeight());
		}
	}

	/**
	 * 刷新状态
	 */
	private void refreshStatus() {
		// A null course leaves the buttons as they are.
		if (course != null) {
			btnCollect.setText(StringUtil.formatCollectCount(this, course.getCollectCount()));
			// The state is also pushed into lessonFragment so its own controls match the bottom
			// bar.
			if (course.getIsCollect() == 1) {
				if (lessonFragment != null) {
					lessonFragment.setCollect(true);
				}
				// The active state uses the cancel drawable and the theme colour; the inactive
				// state uses the plain drawable and the light text colour.
				btnCollect.setCompoundDrawables(drawableCancelCollect, null, null, null);
				btnCollect.setTextColor(getResources().getColor(textColorId));
			} else {
				if (lessonFragment != null) {
					lessonFragment.setCollect(false);
				}
				btnCollect.setCompoundDrawables(drawableCollect, null, null, null);
				btnCollect.setTextColor(getResources().getColor(R.color.common_text_light));
			}

			btnSupport.setText(StringUtil.formatSupportCount(this, course.getSupportCount()));
			if (course.getIsSupport() == 1) {
				if (lessonFragment != null) {
					lessonFragment.setSupport(true);
				}
				btnSupport.setCompoundDrawables(drawableCancelSupport, null, null, null);
				btnSupport.setTextColor(getResources().getColor(textColorId));
			} else {
				if (lessonFragment != null) {
					lessonFragment.setSupport(false);
				}
				btnSupport.setCompoundDrawables(drawableSupport, null, null, null);
				btnSupport.setTextColor(getResources().getColor(R.color.common_text_light));
			}
		}
	}

	/**
	 * 获取课程信息
	 *
	 * @return
	 */
	public Course3 getCourse() {
		return course;
	}

	/**
	 * 获取课件/作业id
	 *
	 * @return
	 */
	public String getLessonOrHomeworkId() {
		return id;
	}

	/**
	 * 获取课件/作业type
	 *
	 * @return
	 */
	public int getType() {
		return type;
	}

	/**
	 * 获取上级页面跳转标记
	 *
	 * @return
	 */
	public int getJumpFrom() {
		return jumpFrom;
	}

	public void updateMasterVal(String lessonId, int masterVal) {
		// Forwards to the catalog's stage fragment, which must already exist.
		catalogFragment.getStageFragment().updateMasterVal(lessonId, masterVal);
	}

	/**
	 * 记录学习进度
	 */
	private void addStudyRecord() {
		// Records study only for a course whose uuid equals the current user's; tag 0 falls to the
		// default branch of onResponseOK.
		if (course != null && course.getUuid().equals(application.getUUID())) {
			courseController.addStudyCourseRecord(course.getId(), 0);
		}
	}

	/**
	 * 增加课程查看数
	 */
	private void addViewedCount() {
		// Both calls use tag 3, for which onResponseOK only reads "res" and changes nothing.
		if (course != null) {
			if (course.getUuid().equals(application.getUUID())) {
				// 我的课程
				courseController.addViewedCountForSelfCourse(course.getId(), 3);
			} else {
				// 其他人的课程
				courseController.addViewedCountForPublicCourse(course.getId(), 3);
			}
		}
	}

	/**
	 * 打开下一个
	 *
	 * @param closeDrawers
	 *            传给onLessonAndHomeworkSelected
	 * @param autoPlay
	 *            自动播放(true:播放  ；false:不播放)
	 */
	public void openNext(boolean closeDrawers, boolean autoPlay) {
		if (isStageLoaded) {
			// Only the stage fragment's model is opened; the dialog's getNextModel result is
			// discarded. refreshList runs even when there is no next item.
			LessonAndHomework3 model = catalogFragment.getStageFragment().getNextModel();
			stageListDialog.getNextModel();
			catalogFragment.getStageFragment().refreshList();
			if (model == null) {
				shortMessage(R.string.msg_already_last_one);
				return;
			}
			onLessonAndHomeworkSelected(model, closeDrawers, autoPlay);
		}
	}

	/**
	 * 打开上一个
	 *
	 * @param closeDrawers
	 *            传给onLessonAndHomeworkSelected
	 * @param autoPlay
	 *            自动播放(true:播放  ；false:不播放)
	 */
	public void openPrevious(boolean closeDrawers, boolean autoPlay) {
		if (isStageLoaded) {
			// Mirror of openNext, using getPreModel and the "already first" message.
			LessonAndHomework3 model = catalogFragment.getStageFragment().getPreModel();
			stageListDialog.getPreModel();
			catalogFragment.getStageFragment().refreshList();
			if (model == null) {
				shortMessage(R.string.msg_already_first_one);
				return;
			}
			onLessonAndHomeworkSelected(model, closeDrawers, autoPlay);
		}
	}

	/**
	 * 显示章节列表弹框
	 */
	public void showListDialog() {
		// Requires onStageLoadFinish to have run, since that is where the dialog is created.
		stageListDialog.refreshList();
		stageListDialog.show();
	}

	/**
	 * 获取课时或者微课序号
	 *
	 * @param model
	 * @return
	 */
	public float getSerialNumInStages(LessonAndHomework3 model) {
		// Builds the number from the stage and item positions, both counted from one, the item in
		// three digits. For example, the third item of the second stage gives "2.003", which parses
		// to 2.003f, and its tenth item "2.010" sorts after its ninth, "2.009". Returns 0 when the
		// stages are not loaded or the model's id is not found. Items are compared by getId(), so
		// the first item with an equal id wins.
		List<CourseStage3> listStages = catalogFragment.getStageFragment().getCourseStageList();
		float f = 0;
		if (listStages == null || listStages.size() == 0) {
			return f;
		}

		// Stages or items that are null or empty are skipped, but they still count toward the
		// positions i and j.
		for (int i = 0; i < listStages.size(); i++) {
			if (listStages.get(i) != null && listStages.get(i).getResList() != null
					&& listStages.get(i).getResList().size() > 0) {
				for (int j = 0; j < listStages.get(i).getResList().size(); j++) {
					if (listStages.get(i).getResList().get(j) != null && listStages.get(i).getResList().get(j).getId()
							.equals(model.getId())) {
						// Locale.US keeps the digits ASCII so that Float.valueOf can parse the
						// text.
						return Float.valueOf(String.format(Locale.US, "%d.%03d", i + 1, j + 1));
					}
				}
			}
		}
		return f;
	}

	/**
	 * 隐藏View
	 */
	public void hideView() {
		// Hides the title, bottom bar, catalog and divider; showView makes the same four views
		// visible again.
		titleBar.setVisibility(View.GONE);
		layoutBottom.setVisibility(View.GONE);
		layoutCatalog.setVisibility(View.GONE);

		bottomLine.setVisibility(View.GONE);
	}

	/**
	 * 显示View
	 */
	public void showView() {
		titleBar.setVisibility(View.VISIBLE);
		layoutBottom.setVisibility(View.VISIBLE);
		layoutCatalog.setVisibility(View.VISIBLE);

		bottomLine.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onNewIntent(Intent intent) {

		// Reloads the ids from the new intent, shows the status overlay without its image and text
		// (as for the loading state), clears all three content fragments, then asks the stage
		// fragment to reload.
		initData(intent);
		rlayoutStatus.setVisibility(View.VISIBLE);
		ivStatus.setVisibility(View.GONE);
		tvStatus.setVisibility(View.GONE);

		if (lessonFragment != null) {
			lessonFragment.refreshData(null, false);
		}

		if (homeworkFragment != null) {
			homeworkFragment.refreshData(null);
		}

		if (fileFragment != null) {
			fileFragment.refreshData(null);
		}

		if (catalogFragment.getStageFragment() != null) {
			catalogFragment.getStageFragment().refreshData();
		}
	}

	/**
	 * 请求收藏
	 *
	 * @param isCollect
	 */
	public void requestCollect(boolean isCollect) {
		// Same toggle as the collect button, with the direction taken from the course's current
		// flag; a statistics event is logged only when collecting.
		if (course == null || TextUtils.isEmpty(course.getUuid())) {
			shortMessage(R.string.msg_no_useful_data);
			return;
		}
		if (course.getIsCollect() == 1) {
			// 取消收藏
			if (!course.getUuid().equals(application.getUUID())) {
				// 别人的课程
				courseController.cancelCollectPublicCourse(course.getId(), String.valueOf(course.getCollectId()), 5);
			} else {
				// 我的课程
				courseController.cancelCollectSelfCourse(course.getId(), String.valueOf(course.getCollectId()), 5);
			}
			course.setIsCollect(0);
			course.setCollectCount(course.getCollectCount() - 1);
		} else {
			// 收藏
			StatisticsUtil.addUserEventCount(application, "课程详情-课程收藏按钮点击");
			if (!course.getUuid().equals(application.getUUID())) {
				// 别人的课程
				courseController.collectPublicCourse(course.getId(), 4);
			} else {
				// 我的课程
				courseController.collectSelfCourse(course.getId(), 4);
			}
			course.setIsCollect(1);
			course.setCollectCount(course.getCollectCount() + 1);
		}
		refreshStatus();
	}

	/**
	 * 请求赞
	 *
	 * @param isSupport
	 */
	public void requestSupport(boolean isSupport) {
		// Same toggle as the like button, with the direction taken from the course's current flag;
		// a statistics event is logged only when liking.
		if (course == null || TextUtils.isEmpty(course.getUuid())) {
			shortMessage(R.string.msg_no_useful_data);
			return;
		}
		if (course.getIsSupport() == 1) {
			// 取消赞
			if (!course.getUuid().equals(application.getUUID())) {
				// 别人的课程
				courseController.supportCancelPublicCourse(course.getId(), String.valueOf(course.getSupportId()), 7);
			} else {
				// 我的课程
				courseController.supportCancelSelfCourse(course.getId(), String.valueOf(course.getSupportId()), 7);
			}
			course.setIsSupport(0);
			course.setSupportCount(course.getSupportCount() - 1);
		} else {
			// 赞
			StatisticsUtil.addUserEventCount(application, "课程详情-课程赞按钮点击");
			if (!course.getUuid().equals(application.getUUID())) {
				// 别人的课程
				courseController.supportPublicCourse(course.getId(), 6);
			} else {
				// 我的课程
				courseController.supportSelfCourse(course.getId(), 6);
			}
			course.setIsSupport(1);
			course.setSupportCount(course.getSupportCount() + 1);
		}
		refreshStatus();
	}

	@Override
	public void onResponseOK(HSResponse response, int Tag) {
		// Tags match those sent through courseController: 3 view count, 4 collect, 5 cancel
		// collect, 6 like, 7 cancel like; other tags, including 0 from addStudyRecord, are
		// ignored.
		switch (Tag) {
			case 3:
				JSONObject json = (JSONObject) response.getData();
				if (json.optInt("res", 0) == 1) {
					// 增加查看数成功
				}
				break;
			case 4:
				// Success needs res == 1 and data.collectInfoId; that id is sent back later when
				// cancelling. Otherwise the optimistic +1 is undone, for example 11 back to 10
				// with the flag cleared.
				json = (JSONObject) response.getData();
				if (json.optInt("res", 0) == 1) {
					// 收藏成功
					try {
						JSONObject obj = json.getJSONObject("data");
						course.setCollectId(obj.getInt("collectInfoId"));
					} catch (JSONException e) {
						e.printStackTrace();

						shortMessage(R.string.msg_collect_failed);
						course.setCollectCount(course.getCollectCount() - 1);
						course.setIsCollect(0);
						refreshStatus();
					}
				} else {
					// 收藏失败
					shortMessage(R.string.msg_collect_failed);
					course.setCollectCount(course.getCollectCount() - 1);
					course.setIsCollect(0);
					refreshStatus();
				}
				break;

			case 5:
				// A failed cancel restores the collected state, for example 9 back to 10 with the
				// flag set to 1.
				if (((JSONObject) response.getData()).optInt("res", 0) == 1) {
					// 取消收藏成功
				} else {
					// 取消收藏失败
					shortMessage(R.string.msg_collect_cancel_failed);
					course.setCollectCount(course.getCollectCount() + 1);
					course.setIsCollect(1);
					refreshStatus();
				}
				break;
			case 6:
				// Same as tag 4, but stores supportInfoId, which a later cancel like sends.
				json = (JSONObject) response.getData();
				if (json.optInt("res", 0) == 1) {
					// 赞成功
					try {
						JSONObject obj = json.getJSONObject("data");
						course.setSupportId(obj.getInt("supportInfoId"));

					} catch (JSONException e) {
						e.printStackTrace();

						shortMessage(R.string.msg_support_failed);
						course.setSupportCount(course.getSupportCount() - 1);
						course.setIsSupport(0);
						refreshStatus();
					}
				} else {
					// 赞失败
					shortMessage(R.string.msg_support_failed);
					course.setSupportCount(course.getSupportCount() - 1);
					course.setIsSupport(0);
					refreshStatus();
				}
				break;

			case 7:
				// A failed cancel like restores the liked flag and adds the count back.
				if (((JSONObject) response.getData()).optInt("res", 0) == 1) {
					// 取消赞成功
				} else {
					// 取消赞失败
					shortMessage(R.string.msg_support_cancel_failed);
					course.setSupportCount(course.getSupportCount() + 1);
					course.setIsSupport(1);
					refreshStatus();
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
	 * 切换Fragment
	 *
	 * @param trasaction
	 * @param fragment
	 */
	private void showFragment(FragmentTransaction trasaction, Fragment fragment) {
		// Targets are compared by identity: every content fragment except the target is hidden,
		// then the target is shown. Nothing changes until the caller commits.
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

	@Override
	public void onLessonAndHomeworkSelected(LessonAndHomework3 lessonAndHomework3, boolean closeDrawers,
			boolean autoPlay) {
		// Ignored while finishing or for a null item, so no transaction is opened.
		if (isFinishing() || lessonAndHomework3 == null) {
			return;
		}

		// One transaction covers every branch and is committed at the end, even when no fragment
		// is switched.
		FragmentTransaction trasaction = getSupportFragmentManager().beginTransaction();

		// Each known type shows its fragment, syncs the catalog, sets the title and saves the item
		// as the last opened for this course; this needs a non-null course.
		if (lessonAndHomework3.getResType() == 1) {
			// 作业
			showFragment(trasaction, homeworkFragment);
			homeworkFragment.refreshData(lessonAndHomework3);
			catalogFragment.refreshData(lessonAndHomework3);
			titleBar.setTitle(lessonAndHomework3.getName());
			spForCourse.saveLastLessonOrHomework(course.getId() + "-" + course.getUuid(), lessonAndHomework3);
		} else if (lessonAndHomework3.getResType() == 0) {
			// 课件
			showFragment(trasaction, lessonFragment);
			// Only the lesson fragment receives autoPlay.
			lessonFragment.refreshData(lessonAndHomework3, autoPlay);
			catalogFragment.refreshData(lessonAndHomework3);
			titleBar.setTitle(lessonAndHomework3.getName());
			spForCourse.saveLastLessonOrHomework(course.getId() + "-" + course.getUuid(), lessonAndHomework3);
		} else if (lessonAndHomework3.getResType() == 2) {
			// 文件
			showFragment(trasaction, fileFragment);
			fileFragment.refreshData(lessonAndHomework3);
			catalogFragment.refreshData(lessonAndHomework3);
			titleBar.setTitle(lessonAndHomework3.getName());
			spForCourse.saveLastLessonOrHomework(course.getId() + "-" + course.getUuid(), lessonAndHomework3);
		} else {
			// For an unknown type the content is cleared: lessonFragment when homework is hidden,
			// otherwise homeworkFragment; the file fragment is left as it is.
			shortMessage(R.string.msg_no_useful_data);
			catalogFragment.refreshData(lessonAndHomework3);
			if (homeworkFragment.isHidden()) {
				lessonFragment.refreshData(null, autoPlay);
			} else {
				homeworkFragment.refreshData(null);
			}
			titleBar.setTitle("");
		}

		trasaction.commit();
	}

	@Override
	public void getPosition(Object sender, int groupPosition, int childPostion) {
		// Keeps the two lists in step: a selection in the stage fragment moves the dialog, and a
		// selection in the dialog moves the stage fragment.
		if (stageListDialog != null && sender instanceof CourseStageFragment) {
			stageListDialog.setPosition(groupPosition, childPostion);
		}
		if (catalogFragment.getStageFragment() != null && sender instanceof StageListDialog) {
			catalogFragment.getStageFragment().setPosition(groupPosition, childPostion);
		}
	}

	@Override
	public void onStageLoadFinish(int status) {
		refreshStatus();

		// 0 means no content: overlay with image and text. 1: overlay hidden. -1 (loading) and any
		// other status (server error): overlay without image or text.
		if (status == 0) {// (0:无内容)
			rlayoutStatus.setVisibility(View.VISIBLE);
			ivStatus.setVisibility(View.VISIBLE);
			tvStatus.setVisibility(View.VISIBLE);
		} else if (status == 1) {// (1:有内容)
			rlayoutStatus.setVisibility(View.GONE);
			ivStatus.setVisibility(View.GONE);
			tvStatus.setVisibility(View.GONE);
		} else if (status == -1) {// (-1:加载中)
			rlayoutStatus.setVisibility(View.VISIBLE);
			ivStatus.setVisibility(View.GONE);
			tvStatus.setVisibility(View.GONE);
		} else {// 服务器返回错误
			rlayoutStatus.setVisibility(View.VISIBLE);
			ivStatus.setVisibility(View.GONE);
			tvStatus.setVisibility(View.GONE);
		}

		// The dialog is built only on the first call, with the stage list and course as they are
		// at that moment.
		if (stageListDialog == null) {
			stageListDialog = new StageListDialog(NoSlideCourseActivity.this, application, catalogFragment.getStageFragment().getCourseStageList(), getCourse());
		}
		catalogFragment.getStageFragment().refreshList();
		// Nothing in this class resets it, so navigation stays enabled after the first load.
		if (!isStageLoaded) {
			isStageLoaded = true;
		}

	}

	/**
	 * 提示非wifi网络
	 */
	public void alertMobileNetwork() {
		// Confirm opens NetworkActivity and dismisses; cancel only dismisses. The isShowing check
		// keeps a second call from showing it again.
		if (dialogDownloadMobileNetwork == null) {
			dialogDownloadMobileNetwork = new CustomDialog(this);
			dialogDownloadMobileNetwork.setMessage(R.string.course_confirm_download_without_wifi);
			dialogDownloadMobileNetwork.setConfirmBtnText(R.string.label_go_to_set);
			dialogDownloadMobileNetwork.setCancelBtnText(R.string.label_download_only_wifi);

			dialogDownloadMobileNetwork.setOnCustomDialogClickListener(new CustomDialog.OnCustomDialgClickListener() {

				@Override
				public void onConfirm() {
					Intent it = new Intent();
					it.setClass(NoSlideCourseActivity.this, NetworkActivity.class);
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
	 * 提示视频流量播放
	 */
	public void videoAlertMobileNetwork() {
		// Same lazily built dialog as alertMobileNetwork, with the video messages.
		if (dialogVideoMobileNetwork == null) {
			dialogVideoMobileNetwork = new CustomDialog(this);
			dialogVideoMobileNetwork.setMessage(R.string.course_confirm_play_video_without_wifi);
			dialogVideoMobileNetwork.setConfirmBtnText(R.string.label_go_to_set);
			dialogVideoMobileNetwork.setCancelBtnText(R.string.label_play_video_only_wifi);

			dialogVideoMobileNetwork.setOnCustomDialogClickListener(new CustomDialog.OnCustomDialgClickListener() {

				@Override
				public void onConfirm() {
					Intent it = new Intent();
					it.setClass(NoSlideCourseActivity.this, NetworkActivity.class);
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
	 * 提示视频无网络播放
	 */
	public void videoAlertNoNetwork() {
		if (dialogVideoNoNetwork == null) {
			dialogVideoNoNetwork = new CustomDialog(this);
			dialogVideoNoNetwork.setMessage(R.string.baidu_player_no_network);
			// Only the confirm button is shown, and both callbacks just dismiss.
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

	public void dismissDialogVideoMobileNetwork() {
		if (dialogVideoMobileNetwork != null && dialogVideoMobileNetwork.isShowing()) {
			dialogVideoMobileNetwork.dismiss();
		}
	}

	public void dismissDialogVideoNoNetwork() {
		if (dialogVideoNoNetwork != null && dialogVideoNoNetwork.isShowing()) {
			dialogVideoNoNetwork.dismiss();
		}
	}

	@Override
	protected void onStop() {
		// The two video dialogs are dismissed before stopping so they are not left showing over
		// another screen.
		dismissDialogVideoNoNetwork();
		dismissDialogVideoMobileNetwork();
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// Back goes ahead only when lessonFragment allows it; before leaving, the course, with any
		// collect or like changes made here, is handed to MainActivity.MainContext.
		if (lessonFragment.isBackPressed()) {
			MainActivity.MainContext.setCourse(course);
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// An open stage list dialog is dismissed on a configuration change.
		if (stageListDialog != null && stageListDialog.isShowing()) {
			stageListDialog.dismiss();
		}
	}
}
