/*
 * Shows one homework assignment as a swipeable list of questions, with a running timer,
 * previous/next buttons and a header with position and question type, then submits the answers.
 * Loading starts at the end of onCreate: the assignment id from the intent goes to
 * CourseController3 with tag 3, and onResponseOK parses the question list into listHomeworks and
 * hands it to the pager adapter. Each page's XQuestionView writes answers back into that same
 * list, which submit serializes as JSON under tag 6. On success the result screen opens. The timer
 * listener registered in initViewData is removed on give-up, on successful submit and in
 * onDestroy.
 */
package com.common.korenpine.activity.course;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.business.CourseController3;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.model.Homework;
import com.common.korenpine.model.Question;
import com.common.korenpine.util.LogUtils;
import com.common.korenpine.util.TimerUtil;
import com.common.korenpine.util.statistics.StatisticsUtil;
import com.common.korenpine.view.CustomDialog;
import com.common.korenpine.view.LoadingView;
import com.common.korenpine.view.NavBar;
import com.common.korenpine.view.exam.XQuestionView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkActivity extends BaseActivity implements
		TimerUtil.OnTimeTickListener, HSRequest.OnResponseListener {
	private final String TAG = "HomeworkActivity";

	/**
	 * Required extra: a missing or empty id shows an error and finishes the activity, since every
	 * request is keyed by it.
	 */
	public static final String INTENT_FLAG_ID = "id";
	/**
	 * Optional extra, read only when the id is present and non-empty; it stays 0 when absent.
	 */
	public static final String INTENT_FLAG_TYPE = "type";

	private NavBar mNavBar;
	private CourseController3 courseController;
	private LoadingView mLoadingView = null;

	private FragmentAdapter mAdapter;
	private ViewPager mViewPager;
	private List<Homework> listHomeworks = null;
	private String homeworkId = null;
	private int type = 0;

	private TimerUtil mTimer;
	/**
	 * Ticks counted since the timer listener was registered, turned into the hh:mm:ss header by
	 * onTick.
	 */
	private int time = 0;
	/**
	 * Page selected last, compared in onPageSelected to tell a move back from a move forward.
	 */
	private int lastIndex = 0;

	// 上方view
	private TextView tvNumber, tvTime;
	private Button btnPre, btnNext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 界面初始化
		setContentView(R.layout.activity_homework);

		// 建立对应的控制对象
		initData();

		// 寻找所有组件
		initView();

		// 注册所有监听事件
		initListener();

		// 填充界面统一的数据
		initViewData();

		// 请求作业数据
		requestHomework();
	}

	/** 建立对应结构的数据对象 */
	private void initData() {
		// The tags given to this controller's calls (3 for viewing, 6 for submitting) are the
		// values onResponseOK switches on.
		courseController = new CourseController3(application, this);

		// Any failure reading the intent is treated like a missing id: message and finish.
		try {
			Intent intent = getIntent();

			if (intent.hasExtra(INTENT_FLAG_ID)) {
				homeworkId = intent.getStringExtra(INTENT_FLAG_ID);

				if (TextUtils.isEmpty(homeworkId)) {
					shortMessage(R.string.msg_error_init_data);
					finish();
				} else {
					if (intent.hasExtra(INTENT_FLAG_TYPE)) {
						type = intent.getIntExtra(INTENT_FLAG_TYPE, 0);
					}
				}
			} else {
				shortMessage(R.string.msg_error_init_data);
				finish();
			}

		} catch (Exception e) {
			e.printStackTrace();
			shortMessage(R.string.msg_error_init_data);
			finish();
		}
	}

	/** 寻找对应界面 */
	private void initView() {
		mNavBar = (NavBar) findViewById(R.id.navBar_homework);
		mNavBar.setTitle(R.string.title_activity_homework);
		mNavBar.setLeftImage(android.R.drawable.ic_menu_revert);
		mNavBar.setRightText(getString(R.string.label_finish));

		// 上方view
		tvNumber = (TextView) findViewById(R.id.tv_homework_info_number);
		tvTime = (TextView) findViewById(R.id.tv_homework_info_time);

		// 左右view
		btnPre = (Button) findViewById(R.id.btn_homework_previous);
		btnNext = (Button) findViewById(R.id.btn_homework_next);

		// 主题view
		mViewPager = (ViewPager) findViewById(R.id.vp_homework);

		// 初始化计时器对象
		mTimer = TimerUtil.newInstance();

		mLoadingView = (LoadingView) findViewById(R.id.loadingview_homework);
	}

	/** 注册监听事件 */
	private void initListener() {
		// 顶栏左侧按钮
		mNavBar.OnLeftClick(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getBack();
			}
		});

		// 顶栏右侧按钮
		mNavBar.OnRightClick(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				submit();
			}
		});

		// 左右view

		// 上一题
		btnPre.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				StatisticsUtil.addUserEventCount(HomeworkActivity.this,"课后作业-点击上题");
				
				// Stays put on the first page and only shows a message.
				if (mViewPager.getCurrentItem() == 0) {
					shortMessage(R.string.msg_already_first_question);
				} else {
					mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
				}
			}
		});

		// 下一题
		btnNext.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				StatisticsUtil.addUserEventCount(HomeworkActivity.this,"课后作业-点击下题");
				
				// Compares against the adapter's current count, so the bound follows the list
				// loaded in onResponseOK.
				if (mViewPager.getCurrentItem() == mAdapter.getCount() - 1) {
					shortMessage(R.string.msg_already_last_question);
				} else {
					mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
				}
			}
		});
	}

	/** 填充界面统一的数据 */
	private void initViewData() {
		// 主界面
		mAdapter = new FragmentAdapter(getSupportFragmentManager(),
				listHomeworks);
		// listHomeworks is still null at this point, so the adapter starts with an empty list; the
		// questions are filled in later by refreshData in onResponseOK.
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(mAdapter);
		mAdapter.notifyDataSetChanged();

		// 开始计时
		mTimer.addOnTickListener(TAG, this);
	}

	/**
	 * Writes "position/total (type)" into the header, ignoring an empty type or an index outside
	 * 0..size-1. For example, index 0, size 5 and type "single" give "1/5 (" plus the
	 * single-choice label plus ")". An unrecognised type leaves the brackets empty.
	 */
	private void refreshTop(String quesType, int index, int size) {
		if (!TextUtils.isEmpty(quesType) && index >= 0 && index < size) {
			// 刷新界面上方内容
			StringBuilder sb = new StringBuilder();
			sb.append(index + 1).append("/").append(size).append(" (");

			if (quesType.equals("single")) {
				sb.append(getString(R.string.single));
			} else if (quesType.equals("multiple")) {
				sb.append(getString(R.string.multi));
			} else if (quesType.equals("judge")) {
				sb.append(getString(R.string.judge));
			} else if (quesType.equals("blank")) {
				sb.append(getString(R.string.blank));
			} else if (quesType.equals("answer")) {
				sb.append(getString(R.string.answer));
			}

			sb.append(")");
			tvNumber.setText(sb);
		}
	}

	private void requestHomework() {
		mLoadingView.setVisibility(View.VISIBLE);
		// Shows the loading view until onResponseOK hides it in case 3.
		courseController.viewHomework(homeworkId, 3);
	}

	private void submit() {
		StatisticsUtil.addUserEventCount(this,"课后作业-结束作业");
		
		// Nothing is sent before a non-empty question list has loaded.
		if (listHomeworks == null || listHomeworks.size() == 0) {
			shortMessage(R.string.msg_no_useful_data);
		} else {
			mLoadingView.setVisibility(View.VISIBLE);
			// Serializes the whole list, including the answers the question views wrote into it.
			courseController.submitDetail(homeworkId,
					new Gson().toJson(listHomeworks), 6);
		}
	}

	@Override
	public void onBackPressed() {
		getBack();
	}

	/**
	 * Back, whether from the nav bar or the system key, asks for confirmation. Only confirming
	 * stops the timer listener and closes the screen without submitting.
	 */
	private void getBack() {
		CustomDialog dialog = new CustomDialog(this);
		dialog.setMessage(R.string.homework_confirm_give_up);
		dialog.setConfirmBtnText(R.string.title_activity_homework_give_up);
		dialog.setOnCustomDialogClickListener(new CustomDialog.OnCustomDialgClickListener() {

			@Override
			public void onConfirm() {
				StatisticsUtil.addUserEventCount(HomeworkActivity.this,"课后作业-返回点击放弃");
				
				dialog.dismiss();
				mTimer.removeOnTickListener(TAG);
				finish();
			}

			@Override
			public void onCancel() {
				StatisticsUtil.addUserEventCount(HomeworkActivity.this,"课后作业-返回点击取消");
				
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	@Override
	public void onTick(boolean status) {
		time++;
		// Each tick counts as one second. For example, time 3725 gives 3725 % 60 = 5 seconds, 3725
		// / 60 % 60 = 2 minutes and 3725 / 3600 = 1 hour, shown as "01:02:05".
		int second = time % 60;
		int minite = time / 60 % 60;
		int hour = time / 60 / 60;
		tvTime.setText(String.format("%02d", hour) + ":"
				+ String.format("%02d", minite) + ":"
				+ String.format("%02d", second));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 统计时长
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	@Override
	protected void onPause() {
		super.onPause();

		// 统计时长
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

	@Override
	protected void onDestroy() {
		// Closed without giving up or submitting (e.g. by the system): the shared timer lets go.
		mTimer.removeOnTickListener(TAG);
		super.onDestroy();
	}

	@Override
	public void onResponseOK(HSResponse response, int Tag) {
		JSONObject json = null;
		switch (Tag) {
		// 查看作业
		case 3: {
			mLoadingView.setVisibility(View.GONE);
			json = (JSONObject) response.getData();
			LogUtils.d(TAG + json);

			try {
				// Only res == 1 counts as success; a missing field defaults to 0 and is treated as
				// a failure.
				int res = json.optInt("res", 0);
				if (res == 1) {
					json = json.getJSONObject("data");
					String items = json.getString("questionList");
					if (!TextUtils.isEmpty(items)) {
						Type type = new TypeToken<List<Homework>>() {
						}.getType();

						// Gson needs the TypeToken to build a List of Homework rather than raw
						// maps.
						listHomeworks = new Gson().fromJson(items, type);

						if (listHomeworks == null || listHomeworks.size() <= 0) {
							shortMessage(R.string.msg_no_useful_data);
						} else {
							// The adapter keeps this very list object, not a copy, so answers
							// recorded on the pages change the Homework entries that submit later
							// serializes.
							mAdapter.refreshData(listHomeworks);
							mAdapter.notifyDataSetChanged();

							// 刷新界面上方内容
							refreshTop(listHomeworks.get(0).getQuesType(), 0,
									listHomeworks.size());
						}
					} else {
						shortMessage(R.string.msg_loaded_all_data);
					}
				} else {
					shortMessage(R.string.msg_load_failed);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				shortMessage(R.string.msg_load_failed);
			}
			break;
		}

		// 提交作业
		case 6: {
			mLoadingView.setVisibility(View.GONE);
			json = (JSONObject) response.getData();
			LogUtils.d(TAG + json);
			// Same success convention as case 3.
			int res = json.optInt("res", 0);
			if (res == 1) {
				shortMessage(R.string.msg_submit_success);

				// 建立新的intent对象
				Intent it = new Intent();

				// 跳转到课后作业结果界面
				it.setClass(this, HomeworkResultDetailActivity.class);

				// 传递相关参数
				it.putExtra("id", homeworkId);
				// 进行标记知道显示结果
				it.putExtra("show", true);

				startActivity(it);

				// 结束此界面
				mTimer.removeOnTickListener(TAG);
				finish();
			} else {
				shortMessage(R.string.msg_submit_failed);
			}

			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onResponseError(HSResponse response, int Tag) {
	}

	/**
	 * Builds one inflated XQuestionView per question and also listens for page changes to refresh
	 * the header and count swipe directions.
	 */
	class FragmentAdapter extends PagerAdapter implements
			ViewPager.OnPageChangeListener {
		/**
		 * Never null: both the constructor and refreshData turn a null argument into an empty
		 * list.
		 */
		private List<Homework> listQuestions = null;

		public FragmentAdapter(FragmentManager fm, List<Homework> questions) {
			if (questions == null) {
				listQuestions = new ArrayList<Homework>();
			} else {
				listQuestions = questions;
			}
		}

		public void refreshData(List<Homework> questions) {
			if (questions == null) {
				listQuestions = new ArrayList<Homework>();
			} else {
				listQuestions = questions;
			}
		}

		@Override
		public int getCount() {
			return listQuestions.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// 找布局
			View view = getLayoutInflater().inflate(R.layout.layout_homework,
					null);

			// 寻找题目view
			final XQuestionView qview = (XQuestionView) view
					.findViewById(R.id.qv_homework);
			// The page shows the question stored at its position. The answer callback below writes
			// the updated question back to that same position.
			qview.setQuestion(listQuestions.get(position).getQuestion());
			qview.setOnAnswerListener(new XQuestionView.OnAnswerListener() {

				@Override
				public void onAnswer(Question ques) {
					listQuestions.get(position).setQuestion(ques);
				}
			});

			((ViewPager) container).addView(view, 0);

			return view;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are matched by identity, because instantiateItem returns the inflated view
			// itself as the page key.
			return arg0 == arg1;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(final int position) {
			// 刷新界面上方内容
			refreshTop(listQuestions.get(position).getQuesType(), position,
					listQuestions.size());
			
			// 属于上题
			if (lastIndex > position) {
				StatisticsUtil.addUserEventCount(HomeworkActivity.this,"课后作业-滑动上题");
			}
			// 属于下一题
			else if(lastIndex < position){
				StatisticsUtil.addUserEventCount(HomeworkActivity.this,"课后作业-滑动下题");
			}
			
			lastIndex = position;
		}

	}
}
