/*
 * Shows an answer card of practice questions, grouped by type into pager tabs, and returns the
 * position of a tapped question to the caller. initData builds three parallel structures in the
 * same single, multiple, judge order: questions holds each non-empty group as one page,
 * listTabTitle holds the matching tab titles, and allquesArrayList holds every question in one
 * flat list. A tap is turned into an index in that flat list and returned with result code 302;
 * the back button returns RESULT_OK with no data.
 */
package com.common.korenpine.activity.practice;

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
import com.common.korenpine.model.PracticeQuestion2;
import com.common.korenpine.util.LogUtils;
import com.common.korenpine.view.NavBar;
import com.common.korenpine.view.ViewPagerSlidingTab;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 练习题卡
 * <p/>
 * 传入参数:
 * single:   ArrayList< PracticeQuestion2 > 单选题集合
 * multiple: ArrayList< PracticeQuestion2 > 多选题集合
 * judge:    ArrayList< PracticeQuestion2 > 判断题集合
 * PracticeQuestionId: 当前题目id
 * <p/>
 * 点击题目后以 302 返回该题在全部题目中的位置 (position)
 */
public class PracticeCardActivity2 extends BaseActivity {

	/**
	 * Intent extra key for the current question id; initData reads the same key as a literal
	 * string.
	 */
	public static final String PRACTICE_QUESTION_ID = "PracticeQuestionId";

	private ViewPager mViewPager;//切换viewPager
	private ViewPagerSlidingTab vpsTab;//切换标志条,都是题型 : 单选题,多选题,判断题
	private CardAdapter mVPAdapter;//ViewPager适配器
	private NavBar mNavBar;

	private TextView tvDisc;

	private List<String> listTabTitle = null;//存储TabTitle加载数据
	//各题型题目集合
	private ArrayList<PracticeQuestion2> singles = null, multis = null, judges = null;
	/**
	 * Holds one entry per non-empty question group, in the order added; a pager page index is an
	 * index into this list.
	 */
	private ArrayList<ArrayList<PracticeQuestion2>> questions = new ArrayList<ArrayList<PracticeQuestion2>>();

	/**
	 * The page the pager opens on; it stays 0 when no group contains the passed question id.
	 */
	private int currentIndex = 0;

	/**
	 * 存储所有的全部的题库
	 */
	private ArrayList<PracticeQuestion2> allquesArrayList = new ArrayList<PracticeQuestion2>();
	private int tempPraQuestionId;//传过来的题库id，用于显示在第几题

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_practice_card2);
		super.onCreate(savedInstanceState);

		initData();
		initView();
		initListener();
		refreshView();
	}

	private void initData() {

		try {
			//获取练习Activity传递的多种类型题库
			singles = (ArrayList<PracticeQuestion2>) getIntent().getSerializableExtra("single");
			multis = (ArrayList<PracticeQuestion2>) getIntent().getSerializableExtra("multiple");
			judges = (ArrayList<PracticeQuestion2>) getIntent().getSerializableExtra("judge");
			// Defaults to 0 when the caller passes no id.
			tempPraQuestionId = getIntent().getIntExtra("PracticeQuestionId", 0);

			if (listTabTitle == null) listTabTitle = new ArrayList<String>();

			listTabTitle.clear();

			// An empty or absent group gets neither a page nor a tab, so later groups move
			// forward; with no singles, the multiple choice group becomes page 0.
			if (singles != null && singles.size() > 0) {
				questions.add(singles);
				initPageIndex(singles);
				allquesArrayList.addAll(singles);
				listTabTitle.add(getString(R.string.single));
			}
			if (multis != null && multis.size() > 0) {
				questions.add(multis);
				initPageIndex(multis);
				allquesArrayList.addAll(multis);
				listTabTitle.add(getString(R.string.multi));
			}
			if (judges != null && judges.size() > 0) {
				questions.add(judges);
				initPageIndex(judges);
				allquesArrayList.addAll(judges);
				listTabTitle.add(getString(R.string.judge));
			}
		} catch (Exception e) {
			// Any failure while reading the extras, such as a list of another type, shows an error
			// message and closes the screen.
			e.printStackTrace();
			shortMessage(R.string.msg_error_init_data);
			finish();
		}
	}

	private void initPageIndex(ArrayList<PracticeQuestion2> list) {
		for (PracticeQuestion2 practiceQuestion : list) {
			if (practiceQuestion.getId() == tempPraQuestionId) {
				// Called right after the group is added, so size minus one is that group's page.
				// Each call can overwrite currentIndex, so if the id appears in several groups,
				// the last one wins.
				currentIndex = questions.size() - 1;
				LogUtils.e("index:" + currentIndex);
				return;
			}
		}
	}

	private void initView() {

		mNavBar = (NavBar) findViewById(R.id.navBar_practice_card);
		mNavBar.setLeftImage(android.R.drawable.ic_menu_revert);
		mNavBar.setTitle("答题卡");

		//Bind_mViewPager
		vpsTab = (ViewPagerSlidingTab) findViewById(R.id.vpstab_practice_card);
		mViewPager = (ViewPager) findViewById(R.id.vp_practice_card);
		setSwipeBackEnable(true);
	}

	private void initListener() {
		mNavBar.OnLeftClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});

	}

	private void refreshView() {
		//初始化mVPAdapter
		//tempPraQuestionId -- 选中的题目id
		mVPAdapter = new CardAdapter<PracticeQuestion2>(questions, listTabTitle, this, tempPraQuestionId, false);
		mVPAdapter.setOnCardItemClickListener(new BaseCardAdapter.OnCardItemClickListener<PracticeQuestion2>() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id,
									List<PracticeQuestion2> gridQuestions) {
				PracticeQuestion2 eduQuestion = gridQuestions.get(position);

				// indexOf returns the first element equal to the tapped question in the flat list,
				// which joins the groups in page order. For example, with 5 singles and 3 multiple
				// choice questions, the second multiple choice item maps to 6.
				int i = allquesArrayList.indexOf(eduQuestion);

				Intent postionIntent = new Intent();
				postionIntent.putExtra("position", i);
				// Result code 302 with the position extra tells the caller which question to jump
				// to.
				setResult(302, postionIntent);
				finish();

			}
		});
		mViewPager.setAdapter(mVPAdapter);
		mViewPager.setCurrentItem(currentIndex);
		vpsTab.setOnTabChangeListener(mVPAdapter);
		vpsTab.setViewPager(mViewPager);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start here and page end in onPause are reported as a pair under the class's simple
		// name.
		MobclickAgent.onPageStart(this.getClass().getSimpleName()); // 统计页面
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

}
