/*
 * Shows the entry screen for one exam. It reads the exam id from either an ExamInfo extra or an
 * int extra, then asks ExamController for the exam details under tag 3. When the reply's res is 1,
 * Gson parses the data field into an Exam that setStatus renders. setStatus picks texts, colours
 * and whether the enter button is enabled from the status and examStatus pair, plus the marked
 * code for finished exams. The enter button opens ExamingExamActivity with the parsed exam, asking
 * for confirmation only when the exam is open but not yet answered. enterClick relies on eduExam,
 * which only a successful reply sets.
 */
package com.common.korenpine.activity.exam;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.korenpine.R;
import com.common.korenpine.business.ExamController;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.model.Exam;
import com.common.korenpine.model.ExamInfo;
import com.common.korenpine.model.ExamPaper;
import com.common.korenpine.util.AppHelper;
import com.common.korenpine.util.DateUtil;
import com.common.korenpine.util.TimerUtil;
import com.common.korenpine.util.statistics.StatisticsUtil;
import com.common.korenpine.view.CustomDialog;
import com.common.korenpine.view.NavBar;
import com.common.korenpine.view.dialog.PopBox;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamEntranceActivity extends BaseActivity implements HSRequest.OnResponseListener{
	private final String TAG = ExamEntranceActivity.class.getSimpleName();

	private CustomDialog mDialog = null;
	private TextView title;
	private TextView timeText;
	private TextView statusText;
	private TextView infoDetail,textView2;
	private TextView countTime;
	private TextView shiduanInfo;
	private RelativeLayout container;
	private TextView info;
	/*headerSet*/
	private LinearLayout right;
	/*bottom btn*/
	private TextView enter;
	// 试卷
	private Exam eduExam;
	private int themeButton1;
	private ExamController examController;
	
	public static final String INTENT_FLAG_EXAM_ID="examId";


	private String examId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_examentrace);
		super.onCreate(savedInstanceState);
		
		// Resolves the theme's button selector resource, falling back to R.color.nav_bg when the
		// theme does not define it; the TypedArray is recycled right after.
		TypedArray ta = getTheme().obtainStyledAttributes(	new int[] { R.attr.hsThemeButton1Selector });
		themeButton1 = ta.getResourceId(0, R.color.nav_bg);
		ta.recycle();
		Intent intent = getIntent();
		// The ExamInfo extra wins when both are present; with only the int extra, a missing value
		// becomes the text "-1", which is not empty, so requestData still sends a request.
		if (intent.hasExtra("EXAM")) {
			ExamInfo eExamInfo = (ExamInfo) intent
					.getSerializableExtra("EXAM");
			examId = String.valueOf(eExamInfo.getId());
		}else if(intent.hasExtra(INTENT_FLAG_EXAM_ID)){
			examId = String.valueOf(intent.getIntExtra(INTENT_FLAG_EXAM_ID,-1));
		}
		examController = new ExamController(application, this);
		title = (TextView) findViewById(R.id.examTitle);
		timeText = (TextView) findViewById(R.id.time);
		statusText = (TextView) findViewById(R.id.status);
		countTime = (TextView) findViewById(R.id.countTime);
		shiduanInfo = (TextView) findViewById(R.id.shiduanInfo);
		container = (RelativeLayout) findViewById(R.id.container);
		info = (TextView) findViewById(R.id.info);
		textView2 = (TextView) findViewById(R.id.textView2);
		infoDetail = (TextView) findViewById(R.id.infoDetail);
		((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.exam_entrance));
		right = (LinearLayout) findViewById(R.id.right);
		right.setVisibility(View.GONE);
		enter = (TextView) findViewById(R.id.btn_login_enter);
		enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsUtil.addExamAndPracticeEventCount(ExamEntranceActivity.this, "考试入场-点击入场考试");
				enterClick(v);
			}
		});
		setSwipeBackEnable(true);
		initNavbar();
		requestData();
	}

	private void initNavbar() {
		NavBar navBar = (NavBar) findViewById(R.id.navBar);
		navBar.hideLeft(false);
		navBar.setLeftImage(android.R.drawable.ic_menu_revert);
		navBar.OnLeftClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Expects exam.getExamPaper() to be non-null, since its counts and scores are read without a
	 * check.
	 */
	private void setStatus(Exam exam) {
		enter.setVisibility(View.VISIBLE);
		String status = exam.getStatus();
		String examStatus = exam.getExamStatus();
		ExamPaper examPaper = exam.getExamPaper();
		title.setText(exam.getExamName());
		shiduanInfo.setText(AppHelper.getDateStr(exam.getStartTime()) + "~" +AppHelper.getDateStr(exam.getEndTime()));;
		info.setText("本试卷共"+ examPaper.getQuestCount() + "题"
				+ "，总分" + examPaper.getScores() + "分;作答时间为"
				+ exam.getDuration() + "分钟。");
		// typeNum counts the question types whose count is positive, and each such type adds one
		// line to detail; for example, 10 single-choice questions worth 20 points at 2 each give
		// "单选题：20分，共10题，2分/题".
		int typeNum = 0;
		String detail = "";
		if (null != examPaper.getSingleCount()
				&& examPaper.getSingleCount() > 0) {
			typeNum++;
			detail += "单选题：" + examPaper.getSingleScore() + "分，共"
					+ examPaper.getSingleCount() + "题，"
					+ examPaper.getEverysingScore() + "分/题\n";

		}
		if (null != examPaper.getMultipleCount()
				&& examPaper.getMultipleCount() > 0) {
			typeNum++;
			detail += "多选题：" + examPaper.getMultipleScore() + "分，共"
					+ examPaper.getMultipleCount() + "题，"
					+ examPaper.getEverymultScore() + "分/题\n";
		}
		if (null != examPaper.getJudgeCount()
				&& examPaper.getJudgeCount() > 0) {
			typeNum++;
			detail += "判断题：" + examPaper.getJudgeScore() + "分，共"
					+ examPaper.getJudgeCount() + "题，"
					+ examPaper.getEveryjudgeScore() + "分/题\n";
		}
		if (null != examPaper.getBlankCount()
				&& examPaper.getBlankCount() > 0) {
			typeNum++;
			detail += "填空题：" + examPaper.getBlankScore() + "分，共"
					+ examPaper.getBlankCount() + "题，"
					+ examPaper.getEveryblankScore() + "分/题\n";
		}
		if (null != examPaper.getAnswerCount()
				&& examPaper.getAnswerCount() > 0) {
			typeNum++;
			detail += "问答题：" + examPaper.getAnswerScore() + "分，共"
					+ examPaper.getAnswerCount() + "题，"
					+ examPaper.getEveryansScore() + "分/题\n";
		}
		textView2.setText("共有" + typeNum + "种题目类型");
		infoDetail.setText(detail);
		// The outer status says whether the exam session is open ("start") or not yet open
		// ("normal"); inside an open session, examStatus tracks this user's progress: not
		// answered, answering, or submitted.
		if ("start".equals(status)) {
			if ("unAnswer".equals(examStatus)) {					
					timeText.setText("闭场时间：" + AppHelper.getDateStr(exam.getEndTime()));
					countTime.setVisibility(View.INVISIBLE);
					statusText.setText("已开场");		
					statusText.setTextColor(getResources().getColor(R.color.green));
					statusText.setBackgroundResource(R.drawable.selector_exam_list_status_start);
					enter.setTextColor(0xffffffff);
					enter.setEnabled(true);
					enter.setText("入场考试");
				
			} else if ("start".equals(examStatus)) {
					countTime.setVisibility(View.VISIBLE);
					// The server time is in seconds, which is why the millisecond end and entry
					// times are divided by 1000 before subtracting.
					long systemTime =  TimerUtil.newInstance().getServerTime();
					long endLeftTime = AppHelper.StringToTimestamp(exam.getEndTime()) /1000- systemTime;
					long startLeftTime = Long.valueOf(exam.getExamStartTime()) /1000+ Integer.valueOf(exam.getDuration()) * 60 - systemTime;
					// The remaining time is the earlier of the exam's closing time and the entry
					// time plus the duration in minutes; for example, with entry at T, a duration
					// of 60 and closing at T+7200 s, at T+600 the two values are 3000 and 6600, so
					// 3000 s is kept and shows "剩余50分钟".
					long leftTime = endLeftTime < startLeftTime ? endLeftTime : startLeftTime;
					// Each step uses integer division, so 90000 s shows 1 day and 5400 s shows 1
					// hour; zero or negative time shows "时间到".
					if(leftTime > 24*60*60){
						//剩余天数
						int hour = (int)(leftTime / (60 * 60 * 24));
						countTime.setText("剩余"+hour+"天");
					}else if (leftTime > 60 * 60) {
						//剩余时间
						int hour = (int)(leftTime / (60 * 60));
						countTime.setText("剩余"+hour+"小时");
					} else if (leftTime > 60) {
						int minute = (int)(leftTime / 60);
						countTime.setText("剩余"+minute+"分钟");
					}else if(leftTime < 60 && leftTime > 0){
						countTime.setText("不足1分钟");
					}else{
						countTime.setText("时间到");
					}
					// The hand-in time shown is the server time plus the remaining time, converted
					// back to milliseconds.
					timeText.setText("收卷时间：" + DateUtil.getTimeByTimeStamp((systemTime+leftTime)*1000));
					statusText.setText("已入场");
					countTime.setTextColor(getResources().getColor(R.color.red));
					statusText.setTextColor(getResources().getColor(R.color.red));
					statusText.setBackgroundResource(R.drawable.selector_exam_list_status_in);
					enter.setTextColor(0xffffffff);
					enter.setEnabled(true);
					enter.setText("继续考试");
				
			} else if ("end".equals(examStatus)) {
				statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				// Marked code 0 shows the grade with a note that subjective questions are not
				// included, while 1, 2 and 4 show the grade alone. Code 3 shows the paper as being
				// marked, and any other code shows "异常" with no hand-in time.
				if (exam.getMarked() == 0) {
					statusText.setText(exam.getGrade() + "分");
					statusText.setTextColor(0xff656565);
					statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					statusText.setBackgroundResource(R.color.no_color);
					countTime.setVisibility(View.VISIBLE);
					countTime.setText("不含主观题");
					timeText.setText("交卷时间："
							+ DateUtil.getTimeByTimeStamp(Long.valueOf(exam
									.getExamEndTime())));
				}else if(exam.getMarked() == 1 || exam.getMarked() == 4||(exam.getMarked()==2)){
					statusText.setText(exam.getGrade() + "分");
					statusText.setTextColor(0xff656565);
					statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					statusText.setBackgroundResource(R.color.no_color);
					timeText.setText("交卷时间：" + DateUtil.getTimeByTimeStamp(Long.valueOf(exam.getExamEndTime())));
					countTime.setVisibility(View.INVISIBLE);
				}else if(exam.getMarked() == 3){
					
					statusText.setText("阅卷中");
					statusText.setTextColor(getResources().getColor(R.color.orange));
					statusText.setBackgroundResource(R.drawable.selector_exam_list_status_reading);
					countTime.setVisibility(View.INVISIBLE);
					timeText.setText("交卷时间：" + DateUtil.getTimeByTimeStamp(Long.valueOf(exam.getExamEndTime())));
					
				}else{
					statusText.setText("异常");
					statusText.setTextColor(getResources().getColor(R.color.orange));
					statusText.setBackgroundResource(R.drawable.selector_exam_list_status_reading);
					countTime.setVisibility(View.INVISIBLE);
					timeText.setText("交卷时间：");
				}
				// Every submitted state ends with the enter button disabled and its background
				// cleared.
				enter.setBackgroundColor(0x00000000);
				enter.setText("你已交卷了");
				enter.setEnabled(false);
		
		
			}
		} else if ("normal".equals(status)) {
				timeText.setText("开场时间：" + AppHelper.getDateStr(exam.getStartTime()));
				countTime.setVisibility(View.VISIBLE);
				countTime.setTextColor(getResources().getColor( R.color.clock_blue));
				statusText.setTextColor(getResources().getColor(R.color.clock_blue));
				countTime.setText(DateUtil.converTime2Str(this,AppHelper.StringToTimestamp(exam.getStartTime())));
				statusText.setText("待开场");
				statusText.setBackgroundResource(R.drawable.selector_exam_list_status_no_start);
				enter.setBackgroundColor(0x00000000);
				enter.setText("考试未开始，请耐心等待");
				enter.setTextColor(getResources().getColor(R.color.blue));
				enter.setEnabled(false);
			
		}
		// The details container is made visible only once an exam has been rendered.
		container.setVisibility(View.VISIBLE);
	}

	public void enterClick(View view) {
		
		
		String status = eduExam.getStatus();
		String examStatus = eduExam.getExamStatus();
		// Only an open, unanswered exam gets the confirmation dialog, because entering starts the
		// countdown; every other state that reaches here goes straight to the exam screen.
		if (status.equals("start") && "unAnswer".equals(examStatus)) {
				
				final PopBox popBox = new PopBox(this);
				popBox.showBtnOk("确定入场");
				popBox.showBtnCancel("取消");
				popBox.showContent("进入考场即开始倒计时，确定入场嘛");
				popBox.showDialog();
				popBox.setCancelClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						StatisticsUtil.addExamAndPracticeEventCount(ExamEntranceActivity.this, "考试入场-点击取消入场");
						popBox.dismiss();
					}
				});
				
				popBox.setOKClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(ExamEntranceActivity.this,ExamingExamActivity.class);
						StatisticsUtil.addExamAndPracticeEventCount(ExamEntranceActivity.this, "考试入场-点击确定入场");
						intent.putExtra("eduexam", eduExam);
						startActivity(intent);
						// Closing this screen after starting the exam screen keeps the entry
						// screen out of the back stack.
						finish();
						popBox.dismiss();
					}
				});
				
		}else{
				
				Intent intent=new Intent(ExamEntranceActivity.this, ExamingExamActivity.class);
				intent.putExtra("eduexam", eduExam);
				startActivity(intent);
				finish();
		}
		
	}

	@Override
	public void onResponseError(HSResponse result, int Tag) {

	}

	/**
	 * 获取考试详情
	 * */
	private void requestData() {
		// The id is empty when neither extra was supplied; then only a message is shown and no
		// request is sent.
		if (TextUtils.isEmpty(examId)) {
			shortMessage(R.string.msg_error_init_data);
		} else {
			showCustomDialog();
			// Tag 3 is the case that onResponseOK handles for this request.
			examController.getExamInfo(examId, 3);
		}
	}

	private void showCustomDialog() {
		showLoading();
	}

	private void dismiss() {
		hideLoading();
	}

	/**
	 * 获取考试状态文字，由考试状态和答题状态共同决定
	 * */
	private String getExamStatus(String examStatus,String examFlowStatus) {
		if (examStatus.equals("normal")) {
			return "待入场";
		} else if(examStatus.equals("commit")){
			
			return "已结束";
		}else if (examStatus.equals("start")) {
			if("unAnswer".equals(examFlowStatus)){
				return "已开场";
			}else if("start".equals(examFlowStatus)){
				return "已入场";
			}else if("end".equals(examFlowStatus)){
				return "已交卷";
			}else{
				return "待入场";
			}
		}
		
		return "";
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}
	
	@Override
	public void onResponseOK(HSResponse response, int Tag) {
		// The loading indicator is hidden for every reply, before the tag is checked.
		dismiss();
		switch (Tag) {
		case 3:
			JSONObject responstObj = (JSONObject) response.getData();
			try {
				int res = responstObj.getInt("res");
				// A res of 1 renders the exam and 2100 reports expired exam information; both 2100
				// and any other code close the screen after a message.
				switch(res){
				case 1://获取成功
					Type type = new TypeToken<Exam>(){}.getType();
					Gson gson = new Gson();
					eduExam = gson.fromJson(responstObj.getString("data"), type);
					setStatus(eduExam);
					break;
				case 2100://考试信息过期
					Toast.makeText(this, this.getResources().getString(R.string.exam_entrance_entranceinfo_out_of_date), 200).show();
					finish();
					break;
				default:// 数据错误
					Toast.makeText(this, this.getResources().getString(R.string.exam_entrance_entranceinfo), 200).show();
					finish();
					break;
				}
				
			} catch (JSONException e) {
				Toast.makeText(this, this.getResources().getString(R.string.exam_entrance_entranceinfo), 200).show();
			}
			break;
		}
		
	}
}
