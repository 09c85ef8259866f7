/*
 * Builds a result answer card for a finished exam. The question list comes from the static
 * ExamResultDetailActivity instance. parseData groups it by type on a worker thread and counts
 * wrong answers per type, then sends message 3. The handler then dismisses the progress dialog and
 * calls refreshView on the main thread, which fills the score summary and the tabbed card pager.
 * Tapping a card returns that question's index in the full list as the "position" extra with
 * RESULT_OK.
 */
package com.common.korenpine.activity.exam;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.adapter.BaseCardAdapter;
import com.common.korenpine.adapter.ResultCardAdapter;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.model.EduExamResultDetail;
import com.common.korenpine.model.ExamInfo;
import com.common.korenpine.util.LogUtils;
import com.common.korenpine.util.statistics.StatisticsUtil;
import com.common.korenpine.view.CustomDialog;
import com.common.korenpine.view.NavBar;
import com.common.korenpine.view.ViewPagerSlidingTab;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 成绩答题卡界面
 *
 */
public class ExamResultCardActivity extends BaseActivity {
	/**
	 * Intent extra key for the id of the question to highlight and open the pager on; missing
	 * means 0.
	 */
	public static final String CURRENT_QUESTION_INDEX_ID ="question_index_id";
	
	private NavBar mNavBar;
	private ViewPager mViewPager;
	private ViewPagerSlidingTab  vpsTab;
	private List<String> listTabTitle = null;
	private ResultCardAdapter<EduExamResultDetail> mAdapter = null;
	
	private TextView tvScore;			//客观题得分
	private TextView tvSummary;			//总结

	TextView tvDisc1;
	TextView tvDisc2;
	TextView tvDisc3;
	TextView tvDisc4;
	TextView tvDisc5;
	
	
	/**
	 * Index of the tab holding the question whose id equals tempEduExamResultDetailId; stays 0
	 * when no question matches.
	 */
	private int largNum = 0;
	private boolean showQuestionNum = false;
	/**
	 * Set by initEduExamResultDetail to the type list holding the matched question, and cleared by
	 * initLargNum once its tab index is recorded.
	 */
	private ArrayList<EduExamResultDetail> tempS = null;
//	singles：单选题，multis:多选题，judges:判断，blanks:填空，answers：问答，
	private ArrayList<EduExamResultDetail> singles = null;
	private ArrayList<EduExamResultDetail> multis = null;
	private ArrayList<EduExamResultDetail> judges = null;
	private ArrayList<EduExamResultDetail> blanks = null;
	private ArrayList<EduExamResultDetail> answers = null;

	/**
	 * Wrong-answer counts per type, reset in parseData and passed to the adapter.
	 */
	private int errorSingle;
	private int errorMulti;
	private int errorJudge;
	private int errorBlank;
	private int errorAnswer;

	private ExamInfo exam;
	private int tempEduExamResultDetailId;
	/**
	 * Non-empty type lists in tab order, parallel to listTabTitle.
	 */
	private ArrayList<ArrayList<EduExamResultDetail>> questions = new ArrayList<ArrayList<EduExamResultDetail>>();
	private ArrayList<EduExamResultDetail> allquesArrayList = new ArrayList<EduExamResultDetail>();
	/**
	 * When true, finish also closes the detail activity; a card tap clears it so the detail screen
	 * stays open to receive the result.
	 */
	private boolean isFirst = false;
	private CustomDialog mDialog;
	/**
	 * 创建时调用
	 */
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_exam_result_card);
		super.onCreate(savedInstanceState);
		// initData reads exam before initView sets the title from it; refreshView only runs later,
		// from the handler, after the views are found.
		initData();
		initView();
		initListener();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mDialog = new CustomDialog(this, true);
		mDialog.show();
		// Requires ExamResultDetailActivity.examResultDetailActivity to be set, otherwise this
		// throws NullPointerException.
		allquesArrayList = (ArrayList<EduExamResultDetail>) ExamResultDetailActivity.examResultDetailActivity.listQuestions;
		exam = (ExamInfo) getIntent().getSerializableExtra("eduexam");
		tempEduExamResultDetailId = getIntent().getIntExtra(CURRENT_QUESTION_INDEX_ID, 0);
		isFirst  = getIntent().getBooleanExtra("isFirst", false);
		// parseData runs off the main thread; the fields it fills are read by refreshView only
		// after message 3 is handled.
		new Thread(new Runnable() {
			
			public void run() {
				parseData();
				handler.sendEmptyMessage(3);
			}
		}).start();
		
	}
	/**
	 * 初始化View
	 */
	private void initView() {
		mNavBar = (NavBar)findViewById(R.id.navBar_exam_result_card);
		mNavBar.setLeftImage(android.R.drawable.ic_menu_revert);
		if(exam!=null)
			mNavBar.setTitle(exam.getExamName());
		vpsTab = (ViewPagerSlidingTab)findViewById(R.id.vpstab_exam_result_card);
		mViewPager = (ViewPager)findViewById(R.id.vp_exam_result_card);
		
		tvScore = (TextView)findViewById(R.id.tv_exam_result_card_score);
		tvSummary = (TextView)findViewById(R.id.tv_exam_result_card_summary);
		
	    setSwipeBackEnable(true);
        
	}
	
	/**
	 * 初始化监听
	 */
	private void initListener() {
		mNavBar.OnLeftClick(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 更新界面
	 */
	private void refreshView() {
		String summary = null;

		//设置显示客观题得分
		tvScore.setText(getString(R.string.exam_result_card_score) + exam.getGrade());

		String status = exam.getStatus();
		double grade = exam.getGrade();
		//如果状态是已结束或已阅卷，显示考试排名、成绩
		if (status.equals("已结束") || status.equals("已阅卷")) {
			double totalScore = exam.getScores();
			int degree = 0;
			// Whole percent, truncated: grade 45 of 60 gives 75. A grade of 0 or below leaves
			// degree at 0 without dividing.
			if(grade>0) degree = (int) ((grade/totalScore)*100);
			//根据成绩多少来设置及格或不及格
			String state = (degree >= 60 ? getString(R.string.exam_result_card_summary_qualified) : getString(R.string.exam_result_card_summary_unqualified));
			// The summary string receives the ranking, the total score and the percent.
			summary = String.format(getString(R.string.exam_result_card_summary), String.valueOf(exam.getRanking()), exam.getScores(), degree + "%");
		} else if ((status.equals("阅卷中") && exam.getIsSubCount() != 0) && exam.getObjectiveQuesCount() != 0) {	//如果客观题成绩存在，则显示目前的成绩请等待主观题阅卷
			summary = "（客观题：" + exam.getGrade() + "分，主观题阅卷中）";	
		} else if ((status.equals("阅卷中") && exam.getIsSubCount() == 0) || (exam.getObjectiveQuesCount() == 0 && status.equals("阅卷中"))) {//如果成绩还没出，显示阅卷中
			summary = "（阅卷中）";
		} else if (status.equals("未阅卷")) {//如果是未阅卷，显示等待阅卷
			summary = "（等待阅卷）";
		} else if(status.equals("未参加")){//未参加考试，显示“未参加”
			summary = "（未参加考试）";
		}else{
			summary = "（未知状态）";
		}
		tvSummary.setText(summary);
		
		// The adapter gets the question id to mark and the per-type error counts.
		mAdapter = new ResultCardAdapter<EduExamResultDetail>(questions, listTabTitle, this,tempEduExamResultDetailId, true,errorSingle,errorMulti,errorJudge,errorBlank,errorAnswer);
		mAdapter.setOnCardItemClickListener(new BaseCardAdapter.OnCardItemClickListener<EduExamResultDetail>() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id, List<EduExamResultDetail> gridQuestions) {
				StatisticsUtil.addExamAndPracticeEventCount(ExamResultCardActivity.this, "详情答题卡-列表项点击");
				EduExamResultDetail eduQuestion = gridQuestions.get(position);
				// Index in the full list, found through equals; -1 if the question is absent.
				int i = allquesArrayList.indexOf(eduQuestion);
				Intent postionIntent = new Intent();
				postionIntent.putExtra("position", i);
				setResult(RESULT_OK, postionIntent);
				// Lets the detail activity survive finish so it can jump to the returned position.
				isFirst = false;
				finish();
			}
		});
		mViewPager.setAdapter(mAdapter);
		vpsTab.setOnTabChangeListener(mAdapter);
		vpsTab.setViewPager(mViewPager);
		// Opens on the tab holding the highlighted question.
		mViewPager.setCurrentItem(largNum);
	}
	
	private void parseData() {
//		错误题的数量统计
		errorSingle = 0;
		errorMulti = 0;
		errorJudge = 0;
		errorBlank = 0;
		errorAnswer = 0;

		// With a null list, no tabs are built and listTabTitle stays null.
		if(allquesArrayList!=null){
			for (EduExamResultDetail model : allquesArrayList) {
				// Types other than the five listed are skipped and get no tab.
				if (model.getQuesType().equals("single")) {
					if (singles == null) {
						singles = new ArrayList<EduExamResultDetail>();
					}
					singles.add(model);
					initEduExamResultDetail(model, singles);
					// Counted wrong if either answer is empty or the two strings differ exactly,
					// so a multiple answer "AB" against "BA" counts as wrong.
					if (TextUtils.isEmpty(model.getAnswer())|| TextUtils.isEmpty(model.getExamineeAnswer())|| !model.getAnswer().equals(model.getExamineeAnswer())) {
						errorSingle++;
					}
				} else if (model.getQuesType().equals("multiple")) {
					if (multis == null) {
						multis = new ArrayList<EduExamResultDetail>();
					}
					multis.add(model);
					initEduExamResultDetail(model, multis);
					if (TextUtils.isEmpty(model.getAnswer())|| TextUtils.isEmpty(model.getExamineeAnswer())|| !model.getAnswer().equals(model.getExamineeAnswer())) {
						errorMulti++;
					}
				} else if (model.getQuesType().equals("judge")) {
					if (judges == null) {
						judges = new ArrayList<EduExamResultDetail>();
					}
					judges.add(model);
					initEduExamResultDetail(model, judges);
					if (TextUtils.isEmpty(model.getAnswer()) || TextUtils.isEmpty(model.getExamineeAnswer())|| !model.getAnswer().equals(model.getExamineeAnswer())) {
						errorJudge++;
					}
				} else if (model.getQuesType().equals("blank")) {
					if (blanks == null) {
						blanks = new ArrayList<EduExamResultDetail>();
					}
					blanks.add(model);
					initEduExamResultDetail(model, blanks);
					// Blank and answer questions count as wrong only at a score of exactly 0, so
					// partial credit counts as right.
					if (model.getQuesScore()==0) {
						errorBlank++;
					}
				} else if (model.getQuesType().equals("answer")) {
					if (answers == null) {
						answers = new ArrayList<EduExamResultDetail>();
					}
					answers.add(model);
					initEduExamResultDetail(model, answers);
					if (model.getQuesScore()==0) {
						errorAnswer++;
					}
				}
			}
			if(listTabTitle == null)
			listTabTitle = new ArrayList<String>();
			
			listTabTitle.clear();
			// Each type list is added right before initLargNum, so questions.size()-1 is that
			// tab's index. Example: with singles and multis present and the target among judges,
			// largNum becomes 2; with no singles and the target among multis, it becomes 0.
			if(singles!=null && singles.size()>0){
				 questions.add(singles);
		        initLargNum(singles);
				
				 listTabTitle.add(getString(R.string.single));
			} 
			if(multis!=null && multis.size()>0){
				questions.add(multis);
				initLargNum(multis);
				listTabTitle.add(getString(R.string.multi));
			}
			if(judges!=null && judges.size()>0){
				questions.add(judges);
				initLargNum(judges);
				listTabTitle.add(getString(R.string.judge));
			}
			if(blanks!=null && blanks.size()>0){
				questions.add(blanks);			
				initLargNum(blanks);
				listTabTitle.add(getString(R.string.blank));
			}
			if(answers!=null && answers.size()>0){
				questions.add(answers);
				initLargNum(answers);
				listTabTitle.add(getString(R.string.answer));
			}
			LogUtils.e("largeNum:"+largNum +"**tempDetail:"+tempEduExamResultDetailId);
		}
		
	}
	
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same class name for analytics page tracking.
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}
	
	/**
	 * Created during construction on the main thread, so handleMessage and refreshView run on the
	 * UI thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3:
				if (mDialog != null&&mDialog.isShowing()) {
					mDialog.dismiss();
				}
				refreshView();
				break;

			default:
				break;
			}
		};
	};
	
	
	public void initLargNum(ArrayList<EduExamResultDetail> temp){
		// Compares references, matching the very list object recorded by initEduExamResultDetail.
		if(tempS == temp){
			largNum = questions.size()-1;
			tempS =null;
		}
	}
	
	private void initEduExamResultDetail(EduExamResultDetail model ,ArrayList<EduExamResultDetail> temp){
		// If several questions share the id, the last one's list wins.
		if(tempEduExamResultDetailId == model.getId()){
			tempS = temp;
		}
	}
	
	public void finish() {
		super.finish();
		// Also closes the detail screen, so the user returns past it.
		if(isFirst&&ExamResultDetailActivity.examResultDetailActivity!=null){
			ExamResultDetailActivity.examResultDetailActivity.finish();
		}
	};
    
}
