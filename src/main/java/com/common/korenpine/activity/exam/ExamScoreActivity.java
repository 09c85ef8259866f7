/*
 * Loads and shows the score summary for one exam whose id comes from the intent. onCreate reads
 * the extras and binds the views. If the id is missing it finishes; otherwise it shows a loading
 * dialog and asks ExamController for the score with request tag 3. The controller answers through
 * onResponseOK, which dismisses the dialog, parses the "data" JSON into an Exam with Gson and
 * passes it to setStatus. setStatus fills the title, the exam time window and a status that
 * depends on the marked value, and it is the only place that makes the container visible.
 */
package com.common.korenpine.activity.exam;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.business.ExamController;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.model.Exam;
import com.common.korenpine.util.AppHelper;
import com.common.korenpine.util.DateUtil;
import com.common.korenpine.util.LogUtils;
import com.common.korenpine.util.statistics.StatisticsUtil;
import com.common.korenpine.view.CustomDialog;
import com.common.korenpine.view.NavBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考试结果界面
 */
public class ExamScoreActivity extends BaseActivity implements HSRequest.OnResponseListener {
	private final String TAG = ExamScoreActivity.class.getSimpleName();

	private NavBar nbTitle;

	private TextView tvConfirm;

	private ExamController examController;

	private TextView title, timeText, statusText, shiduanInfo, countTime;
	private RelativeLayout container;

	/**
	 * Key of an int extra read into type, which defaults to -1 when absent.
	 */
	public static final String INTENT_FLAG_BLANK_OR_ANSWER_EXIST = "exist";
	public static final String INTENT_FLAG_EXAM_ID = "id";

	private CustomDialog mDialog = null;

	// 判断是否需要显示答案
	private int type = -1;
	/**
	 * -1 means no id was passed, which makes onCreate finish at once.
	 */
	private int examId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_score);

		// This order matters: initData sets examId for the check below, and initView creates
		// mDialog before it is shown.
		initData();
		initView();
		initListener();
		if (examId == -1) {
			shortMessage(R.string.msg_error_init_data);
			finish();
		} else {
			// The isShowing guard keeps the dialog from being shown a second time.
			if (mDialog != null && !mDialog.isShowing()) {
				mDialog.show();
			}
			requestData();
		}
	}

	private void initData() {
		examController = new ExamController(application, this);
		type = this.getIntent().getIntExtra(INTENT_FLAG_BLANK_OR_ANSWER_EXIST,
				-1);
		examId = this.getIntent().getIntExtra(INTENT_FLAG_EXAM_ID, -1);
	}

	private void initView() {
		nbTitle = (NavBar) findViewById(R.id.navBar);
		nbTitle.setLeftImage(android.R.drawable.ic_menu_revert);
		nbTitle.setTitle(R.string.title_activity_exam_score);
		tvConfirm = (TextView) findViewById(R.id.tv_exam_score_confirm);

		title = (TextView) findViewById(R.id.examTitle);
		timeText = (TextView) findViewById(R.id.time);
		statusText = (TextView) findViewById(R.id.status);
		countTime = (TextView) findViewById(R.id.countTime);
		shiduanInfo = (TextView) findViewById(R.id.shiduanInfo);
		container = (RelativeLayout) findViewById(R.id.container);

		mDialog = new CustomDialog(this, true);

		setSwipeBackEnable(true);

	}

	private void initListener() {
		nbTitle.OnLeftClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatisticsUtil.addExamAndPracticeEventCount(
						ExamScoreActivity.this, "考试结果-确定按钮点击");
				finish();
			}
		});
	}

	/**
	 * The status text is filled only when examStatus is "end". Other statuses keep the layout
	 * defaults, yet the container is still made visible.
	 */
	private void setStatus(Exam data) {
		data.getStatus();
		String examStatus = data.getExamStatus();
		data.getExamPaper();

		title.setText(data.getExamName());
		shiduanInfo.setText(AppHelper.getDateStr(data.getStartTime()) + "~"
				+ AppHelper.getDateStr(data.getEndTime()));
		if ("end".equals(examStatus)) {
			// 14sp is the default for this branch; the score branches raise it to 16sp.
			statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			// Marked 0 shows the grade with a note that subjective questions are not included.
			// Marked 1, 2 or 4 shows the grade alone. Marked 3 shows "marking in progress". Any
			// other value shows an error label with an empty submit time.
			if (data.getMarked().intValue() == 0) {
				statusText.setText(data.getGrade() + "分");
				statusText.setTextColor(0xff656565);
				statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				statusText.setBackgroundResource(R.color.no_color);
				countTime.setVisibility(View.VISIBLE);
				countTime.setText("不含主观题");
				timeText.setText("交卷时间："
						+ DateUtil.getTimeByTimeStamp(Long.valueOf(data.getExamEndTime()).longValue()));
			} else if (data.getMarked().intValue() == 1
					|| data.getMarked().intValue() == 4
					|| data.getMarked().intValue() == 2) {
				statusText.setText(data.getGrade() + "分");
				statusText.setTextColor(0xff656565);
				statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				statusText.setBackgroundResource(R.color.no_color);
				timeText.setText("交卷时间："
						+ DateUtil.getTimeByTimeStamp(Long.valueOf(data.getExamEndTime()).longValue()));
				countTime.setVisibility(View.INVISIBLE);
			} else if (data.getMarked().intValue() == 3) {
				// 阅卷中
				statusText.setText("阅卷中");
				statusText.setTextColor(getResources().getColor(R.color.orange));
				statusText
						.setBackgroundResource(R.drawable.selector_exam_list_status_reading);
				countTime.setVisibility(View.INVISIBLE);
				timeText.setText("交卷时间："
						+ DateUtil.getTimeByTimeStamp(Long.valueOf(data.getExamEndTime()).longValue()));
			} else {
				// 异常
				statusText.setText("异常");
				statusText.setTextColor(getResources().getColor(R.color.orange));
				statusText
						.setBackgroundResource(R.drawable.selector_exam_list_status_reading);
				countTime.setVisibility(View.INVISIBLE);
				timeText.setText("交卷时间：");
			}
		}
		container.setVisibility(View.VISIBLE);

	}

	private void requestData() {
		// Tag 3 links this request to case 3 in onResponseOK.
		examController.getExamScore(String.valueOf(examId),
				3);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page tracking: onPageStart here is paired with onPageEnd in onPause, both under
		// the class's simple name.
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	@Override
	public void onResponseError(HSResponse response, int Tag) {

	}

	@Override
	public void onResponseOK(HSResponse response, int Tag) {
		switch (Tag) {
		case 3:
			// 获取考试成绩
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			JSONObject json = (JSONObject) response.getData();
			LogUtils.d(TAG + json);
			try {
				// A res of 1 means success. A missing res defaults to -1 and shows the load-failed
				// message.
				if (json.optInt("res", -1) == 1) {
					// getString throws JSONException when "data" is absent; the catch below turns
					// that into the load-failed message.
					String examStr = json.getString("data");
					if (examStr != null) {
						// The anonymous TypeToken subclass supplies the Exam Type that Gson needs
						// for fromJson.
						Type type = new TypeToken<Exam>() {
						}.getType();
						// 使用Gson类把json字符串解析成Bean对象
						exam = new Gson().fromJson(examStr, type);
						if (exam == null) {
							shortMessage(R.string.msg_no_useful_data);
							return;
						}
						setStatus(exam);
					} else {
						shortMessage(R.string.msg_no_useful_data);
					}
				} else {
					shortMessage(R.string.msg_load_failed);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				shortMessage(R.string.msg_load_failed);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Holds the most recently parsed exam. It is only assigned in onResponseOK.
	 */
	private Exam exam;

}
