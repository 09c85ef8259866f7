/*
 * Shows wrong-answer practice questions one at a time and lets the user step forward and back
 * through them or remove the current one from the wrong-answer record. The questions and a
 * starting index come in through the intent. The full list lives in questionList and the current
 * index in position. switchQuestion copies only the question at position into listQuestionsSingle,
 * which backs the pager adapter, so the pager holds at most one page. Removal sends a request with
 * tag 3, and onResponseOK drops the question locally only when the reply carries res equal to 1.
 */
package com.common.korenpine.activity.practice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.common.korenpine.R;
import com.common.korenpine.activity.MainActivity;
import com.common.korenpine.adapter.PracticeErrorPagerAdapter;
import com.common.korenpine.business.PracticeController;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.model.PracticeErrorQuestion;
import com.common.korenpine.util.LogUtils;
import com.common.korenpine.util.statistics.StatisticsUtil;
import com.common.korenpine.view.CustomDialog;
import com.common.korenpine.view.LoadingView;
import com.common.korenpine.view.NavBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PracticeErrorActivity extends BaseActivity implements HSRequest.OnResponseListener {
	private final String TAG = PracticeErrorActivity.class.getSimpleName();
	public static final String INTENT_FLAG_QUESTIONS = "questions";
	public static final String INTENT_FLAG_POSITION = "position";

	private PracticeErrorPagerAdapter adapter;
	/**
	 * Index into questionList of the question on screen; starts from the intent extra, defaulting
	 * to 0, and is moved only by the navigation buttons and by a successful removal.
	 */
	private int position;
	private List<PracticeErrorQuestion> questionList;
	private ViewPager mViewPager;
	private Button nextbutton;
	private Button prevousButton;
	private Button removeBtn;
	private NavBar navBar;

	/**
	 * Passed to the adapter and refilled in place by switchQuestion rather than replaced, so
	 * notifyDataSetChanged can pick up the new question.
	 */
	private List<PracticeErrorQuestion> listQuestionsSingle;
	private LoadingView mLoadingView;
	private PracticeController mPracticeController;
	private CustomDialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_practice_error);
		// The order matters: initData creates the lists, initView finds the views, initListener
		// needs the buttons, initViewData builds the adapter, and switchQuestion needs both the
		// adapter and questionList.
		initData();
		initView();
		initListener();
		initViewData();
		switchQuestion();
	}

	private void initView() {
		mLoadingView = (LoadingView) findViewById(R.id.loadingview_practice_error);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setOffscreenPageLimit(0);
		nextbutton = (Button) findViewById(R.id.nextbutton);
		prevousButton = (Button) findViewById(R.id.priviousbutton);
		navBar = (NavBar) findViewById(R.id.navBar);
		navBar.setLeftImage(android.R.drawable.ic_menu_revert);
		navBar.setTitle(R.string.title_activity_practice_error);
		removeBtn = (Button) findViewById(R.id.removeBtn);

	}

	private void initData() {
		mPracticeController = new PracticeController((KorenpineApplication) getApplication(), this);
		Intent intent = getIntent();
		if (intent.hasExtra(INTENT_FLAG_QUESTIONS)) {
			questionList = (List<PracticeErrorQuestion>) intent.getSerializableExtra(INTENT_FLAG_QUESTIONS);
		} else {
			questionList = new ArrayList<PracticeErrorQuestion>();
		}
		// Not range-checked here; switchQuestion finishes the activity if it falls outside the
		// list, for example position 5 with 3 questions.
		position = intent.getIntExtra(INTENT_FLAG_POSITION, 0);
		if (listQuestionsSingle == null) {
			listQuestionsSingle = new ArrayList<PracticeErrorQuestion>();
		}
	}

	private void initViewData() {
		adapter = new PracticeErrorPagerAdapter(this, listQuestionsSingle);
		mViewPager.setAdapter(adapter);
	}

	/**
	 * 切换题目
	 */
	private void switchQuestion() {
		if (listQuestionsSingle == null) {
			listQuestionsSingle = new ArrayList<PracticeErrorQuestion>();
		}
		listQuestionsSingle.clear();

		// This also covers an empty list: once the last question is removed, size is 0 and
		// position 0 is not below it, so the cleared pager is refreshed and the activity closes.
		if (position < 0 || position >= questionList.size()) {
			adapter.notifyDataSetChanged();
			finish();
		} else {
			// Both answer fields are blanked so the question appears unanswered each time it is
			// shown.
			questionList.get(position).setUserAnswer("");
			questionList.get(position).getQuestion().setExamineeAnswer("");

			listQuestionsSingle.add(questionList.get(position));
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 添加监听器
	 */
	private void initListener() {
		nextbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				nextQuestion();
				StatisticsUtil.addExamAndPracticeEventCount(PracticeErrorActivity.this, "错题本详情-点击下题");
			}
		});

		prevousButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				preQuestion();
				StatisticsUtil.addExamAndPracticeEventCount(PracticeErrorActivity.this, "错题本详情-点击上题");
			}
		});
		navBar.OnLeftClick(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		removeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showRemoveDialog();
				StatisticsUtil.addExamAndPracticeEventCount(PracticeErrorActivity.this, "错题本详情-点击移除按钮");
			}
		});
	}

	/**
	 * 下题
	 */
	private void nextQuestion() {
		if (questionList == null || questionList.size() == 0) {
			shortMessage(R.string.practice_error_no_question);
			return;
		}
		// With 4 questions the last index is 3; at 3 a message is shown instead of advancing.
		if (position >= (questionList.size() - 1)) {
			shortMessage(R.string.msg_already_last_question);
		} else {
			position++;
			switchQuestion();
		}

	}

	/**
	 * 上题
	 */
	private void preQuestion() {
		if (questionList == null || questionList.size() == 0) {
			shortMessage(R.string.practice_error_no_question);
			return;
		}
		// At index 0 the user gets a message and position is left unchanged.
		if (position <= 0) {
			shortMessage(R.string.msg_already_first_question);
		} else {
			position--;
			switchQuestion();
		}
	}

	/**
	 * 移除错题记录
	 */
	private void removeQuestion() {
		if (questionList == null || questionList.size() == 0) {
			shortMessage(R.string.practice_error_no_question);
			return;
		}
		// The loading view stays visible until the tag-3 response hides it.
		mLoadingView.setVisibility(View.VISIBLE);
		// Tag 3 routes the reply to the matching case in onResponseOK.
		mPracticeController.removeErrorQuestion(questionList.get(position).getPwId(), 3);
	}

	private void showGreetingDialog() {
		mViewPager.setVisibility(View.INVISIBLE);
		final CustomDialog dialog = new CustomDialog(this, false);
		dialog.setMessage(this.getString(R.string.practice5_error_no));
		dialog.setCancelBtnText(this.getString(R.string.practice5_error_back));
		dialog.setConfirmBtnText(this.getString(R.string.practice5_error_fight));
		dialog.setOnCustomDialogClickListener(new CustomDialog.OnCustomDialgClickListener() {
			@Override
			public void onConfirm() {
				dialog.dismiss();
				if(!KorenpineApplication.mKorenpineApplication.getResources().getString(R.string.hs_uuid).equalsIgnoreCase(
						KorenpineApplication.mKorenpineApplication.getUUID())){
					MainActivity.MainContext.GO_TO_WHITCH_PRACTICE = 1;
				}else{
					MainActivity.MainContext.GO_TO_WHITCH_PRACTICE = 0;
				}
				PracticeErrorActivity.this.finish();
			}

			@Override
			public void onCancel() {
				dialog.dismiss();
				PracticeErrorActivity.this.finish();
			}
		});
		dialog.show();

	}

	@Override
	public void onResponseOK(HSResponse response, int Tag) {
		switch (Tag) {
		case 3:
			JSONObject json1 = (JSONObject) response.getData();
			LogUtils.d(TAG + json1);
			int res = json1.optInt("res", 0);
			// Only res equal to 1 counts as success; a missing field reads as 0 and is treated as
			// a failure.
			if (res == 1) {
				shortMessage(R.string.practice_error_remove_success);
				LogUtils.e(TAG + "--移除成功--" + questionList.get(position).getContent());
				// Removing from the middle keeps position, which now points at the following
				// question; removing index 2 of 3 leaves size 2, so the next check steps back to
				// index 1.
				questionList.remove(position);
				// When the list becomes empty, position is kept, and switchQuestion then finds it
				// out of range and closes the activity.
				if (questionList.size() > 0 && position > (questionList.size() - 1)) {
					position--;
				}
				switchQuestion();
			} else {
				shortMessage(R.string.practice_error_remove_failed);
			}
			// Hidden on both success and failure so the screen does not stay blocked.
			mLoadingView.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onResponseError(HSResponse response, int Tag) {
	}

	/**
	 * 显示移除弹出框
	 */
	private void showRemoveDialog() {
		// Each tap builds a new dialog and stores it in alertDialog, which its listener then
		// dismisses.
		alertDialog = new CustomDialog(this);
		alertDialog.setMessage(R.string.title_practice_error);
		alertDialog.setConfirmBtnText(R.string.ok_practice_error);
		alertDialog.setOnCustomDialogClickListener(new CustomDialog.OnCustomDialgClickListener() {

			@Override
			public void onConfirm() {
				alertDialog.dismiss();
				// Removal runs only after the user confirms; cancelling only dismisses the dialog
				// and records the event.
				removeQuestion();
				StatisticsUtil.addExamAndPracticeEventCount(PracticeErrorActivity.this, "错题本详情-确定移除");
			}

			@Override
			public void onCancel() {
				alertDialog.dismiss();
				StatisticsUtil.addExamAndPracticeEventCount(PracticeErrorActivity.this, "错题本详情-取消移除");
			}
		});
		if (!alertDialog.isShowing()) {
			alertDialog.show();
		}

	}
}
