/*
 * Shows an exam answer card. Question lists for each type arrive as intent extras and are grouped
 * into one page per non-empty type, each with a matching tab title. A CardAdapter pages through
 * them under a sliding tab strip. Tapping a question returns its index in the flattened list of
 * all questions as the "position" extra, while the back button returns code 0 with no data.
 * onCreate must run initData before refreshView, because the adapter is built from the lists and
 * titles that initData fills.
 */
package com.common.korenpine.activity.exam;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.adapter.BaseCardAdapter;
import com.common.korenpine.adapter.CardAdapter;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.model.EduQuestion;
import com.common.korenpine.model.Exam;
import com.common.korenpine.util.statistics.StatisticsUtil;
import com.common.korenpine.view.NavBar;
import com.common.korenpine.view.ViewPagerSlidingTab;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试答题卡activity
 * 
 */
public class ExamCardActivity extends BaseActivity {
	private List<String> listTabTitle = null;
	private ViewPagerSlidingTab vpsTab;
	private ViewPager mViewPager;
	public static final String CURRENT_QUES_ID = "EduQuestionId";
	public static final String INTENT_FLAG_TYPE = "type";
	private Exam exam;
	private CardAdapter<EduQuestion> mVPAdapter;
	private NavBar mNavBar;
	private ArrayList<EduQuestion> singles = null;
	private ArrayList<EduQuestion> multis = null;
	private ArrayList<EduQuestion> judges = null;
	private ArrayList<EduQuestion> blanks = null;
	private ArrayList<EduQuestion> answers = null;
	/**
	 * Kept parallel to listTabTitle: each non-empty type adds one list and one title in the same
	 * order, so page i always carries title i.
	 */
	private ArrayList<ArrayList<EduQuestion>> questions = new ArrayList<ArrayList<EduQuestion>>();
	/**
	 * Flattened in the same type order as questions, so with 3 single and 2 multiple-choice
	 * questions the first multiple-choice question sits at index 3, which is the position sent
	 * back to the caller.
	 */
	private ArrayList<EduQuestion> allquesArrayList = new ArrayList<EduQuestion>();
	private int mCurrentEduQuestionId;
	private TextView tvDisc;
	private int type=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_exam_card);
		super.onCreate(savedInstanceState);
		initData();
		initView();
		initListener();
		refreshView();
	}
	private void initData() {
		try {
			
			exam = (Exam)getIntent().getSerializableExtra("eduexam");
			// Defaults to 0 when the extra is absent; the adapter receives it to mark the current
			// question.
			mCurrentEduQuestionId = getIntent().getIntExtra(CURRENT_QUES_ID, 0);
			singles = (ArrayList<EduQuestion>) getIntent()
					.getSerializableExtra("single");
			
			multis = (ArrayList<EduQuestion>) getIntent()
					.getSerializableExtra("multiple");
			
			judges = (ArrayList<EduQuestion>) getIntent()
					.getSerializableExtra("judge");
			
			blanks = (ArrayList<EduQuestion>) getIntent()
					.getSerializableExtra("blank");
			
			answers = (ArrayList<EduQuestion>) getIntent()
					.getSerializableExtra("answer");
			// Used as a page index into the pages actually added, so if no single-choice questions
			// came in, a type of 0 opens the multiple-choice page.
			type = getIntent().getIntExtra(INTENT_FLAG_TYPE, 0);
			if (listTabTitle == null) {
				listTabTitle = new ArrayList<String>();
			}
			listTabTitle.clear();
			// A type whose extra is missing or empty gets neither a page nor a tab.
			if (singles != null && singles.size() > 0) {
				questions.add(singles);
				allquesArrayList.addAll(singles);
				listTabTitle.add(getString(R.string.single));
			}
			if (multis != null && multis.size() > 0) {
				questions.add(multis);
				allquesArrayList.addAll(multis);
				listTabTitle.add(getString(R.string.multi));
			}
			if (judges != null && judges.size() > 0) {
				questions.add(judges);
				allquesArrayList.addAll(judges);
				listTabTitle.add(getString(R.string.judge));
			}
			if (blanks != null && blanks.size() > 0) {
				questions.add(blanks);
				allquesArrayList.addAll(blanks);
				listTabTitle.add(getString(R.string.blank));
			}
			if (answers != null && answers.size() > 0) {
				questions.add(answers);
				allquesArrayList.addAll(answers);
				listTabTitle.add(getString(R.string.answer));
			}
		} catch (Exception e) {
			e.printStackTrace();
			shortMessage(R.string.msg_error_init_data);
			finish();
		}
	}
	private void initView() {
		mNavBar = (NavBar) findViewById(R.id.navBar_exam_card);
		mNavBar.setLeftImage(android.R.drawable.ic_menu_revert);
		
		if(exam!=null){
			mNavBar.setTitle(exam.getExamName());
		}
		vpsTab = (ViewPagerSlidingTab) findViewById(R.id.vpstab_exam_card);
		mViewPager = (ViewPager) findViewById(R.id.vp_exam_card);
		setSwipeBackEnable(true);
	}
	
	private void initListener(){
		mNavBar.OnLeftClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ExamCardActivity.this.setResult(0);
				finish();
			}
		});
	}
	private void refreshView() {
		mVPAdapter = new CardAdapter<EduQuestion>(
				questions, listTabTitle, this, mCurrentEduQuestionId, true);
		
		mVPAdapter.setOnCardItemClickListener(new BaseCardAdapter.OnCardItemClickListener<EduQuestion>() {
					@Override
					public void onItemClick(AdapterView<?> parent,View view,
							int position, long id,List<EduQuestion> gridQuestions) {
						EduQuestion eduQuestion=gridQuestions.get(position);
						// The lookup goes through EduQuestion.equals on the flattened list and
						// yields -1 when the tapped question is not found.
						int i= allquesArrayList.indexOf(eduQuestion);
						
						Intent postionIntent =new Intent();
						postionIntent.putExtra("position", i);
						
						// -1 is Activity.RESULT_OK, while the back button at 129 reports
						// RESULT_CANCELED (0).
						ExamCardActivity.this.setResult(-1,postionIntent);
						finish();
						StatisticsUtil.addExamAndPracticeEventCount(ExamCardActivity.this, "考试答题卡-答题卡项点击");
					}
				});
		mViewPager.setAdapter(mVPAdapter);
		vpsTab.setOnTabChangeListener(mVPAdapter);
		vpsTab.setViewPager(mViewPager);
		// Scrolls with animation to the page chosen by the type extra once the adapter is
		// attached.
		mViewPager.setCurrentItem(type, true);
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
	
}
