/*
 * Hosts a three-page swipeable pager (PK practice, exam list, error book) below a practice-range
 * bar, and keeps the top tab bar, the pager position and usage statistics in step. The page order
 * set in initView fixes the indices used by the tabs, the red points and the search button.
 * MainActivity.MainContext.GO_TO_WHITCH_PRACTICE is a shared one-shot request: it is read and
 * reset to -1 in initView, onResume and onHiddenChanged. Whenever the PK page becomes current, its
 * onSelected is called so it can request data. initView must run before initListener, because the
 * listeners attach to views found there.
 */
package com.common.korenpine.fragment.practice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.activity.MainActivity;
import com.common.korenpine.activity.exam.ExamSearchActivity;
import com.common.korenpine.activity.practice.Practice5SearchSelfActivity;
import com.common.korenpine.activity.practice.PracticeSettingActivity;
import com.common.korenpine.adapter.Practice5Adapter;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.fragment.BaseFragment;
import com.common.korenpine.fragment.ExamListFragment;
import com.common.korenpine.manager.SharedPreferencesForNotice;
import com.common.korenpine.manager.SharedPreferencesManager;
import com.common.korenpine.util.statistics.StatisticsUtil;
import com.common.korenpine.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class Practice5Fragment extends BaseFragment{
	
	private final String TAG = Practice5Fragment.class.getSimpleName();
	
	/**
	 * Set in onCreateView to the instance whose view was created last, so other code can reach it
	 * statically.
	 */
	public static Practice5Fragment practice5Fragment = null;
	
	private Practice5Adapter mAdapter;
	
	/**
	 * Index-aligned with listTitles and with getTabStrList: 0 is PK, 1 is exams, 2 is the error
	 * book.
	 */
	private List<Fragment> listFragments = null;
	
	private List<String> listTitles = null;
	
	public CustomViewPager mViewPager;
	
	//==========================练习范围选项=========================
	/** 整个练习范围的容器**/  
	private RelativeLayout rlayoutRange;
	/** 范围文本**/  
	private TextView tvRange;
	/** 开始练习按钮**/ 
	private TextView tvStart; 
	/** 进入范围设置页面按钮**/
	private ImageButton ibtnSet;
	
	/**
	 * Page shown before the latest page change, used as the "from" part of the swipe statistics
	 * event; starts at 0 to match the pager's first page.
	 */
	private int lastPageIndex = 0;
	//======================================================================
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_practice5,null);
		// Assigned before initView so the static reference exists while the pages are being built.
		practice5Fragment = this;
		initView(view);
		initListener();
		MainActivity.MainContext.updateRedPointStatus();
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		// The stored range value is turned into text by concatenation, so a null result would
		// appear as the word "null".
		tvRange.setText(""+SharedPreferencesManager.getInstance(getActivity()).getValue("practice_knowledge_set_key"));
		
		// 查看是否切换到指定Tab标签
		selectFragment(MainActivity.MainContext.GO_TO_WHITCH_PRACTICE);
		// Reset so a requested tab is applied only once; selectFragment ignores -1 because it is
		// out of range.
		MainActivity.MainContext.GO_TO_WHITCH_PRACTICE = -1;
		MainActivity.MainContext.updateRedPointStatus();
		
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!isHidden()) {
			// 查看是否切换到指定Tab标签
			selectFragment(MainActivity.MainContext.GO_TO_WHITCH_PRACTICE);
			MainActivity.MainContext.GO_TO_WHITCH_PRACTICE = -1;
			
			// The PK page is recognised by its simple class name, and the cast is safe only after
			// that check.
			if (listFragments.get(mViewPager.getCurrentItem()).getClass().getSimpleName().equals(PracticePK3Fragment.class.getSimpleName())) {
				//如果需要请求数据，则发送请求
				((PracticePK3Fragment)listFragments.get(mViewPager.getCurrentItem())).onSelected();
			}
			
			MainActivity.MainContext.updateRedPointStatus();
		}
	}
	@Override
	public boolean isTabNavBar() {
		return true;
	}

	@Override
	public List<String> getTabStrList() {
		List<String> stringList = new ArrayList<String>();
		stringList.add(KorenpineApplication.mKorenpineApplication.getResources().getString(R.string.practice5_pk));
		stringList.add(KorenpineApplication.mKorenpineApplication.getResources().getString(R.string.practice5_exam));
		stringList.add(KorenpineApplication.mKorenpineApplication.getResources().getString(R.string.practice5_error));
		return stringList;
	}

	@Override
	public void onTabClick(int index) {
		super.onTabClick(index);
		// After switching, the statistics event below is named from the title of the page that is
		// now current.
		mViewPager.setCurrentItem(index, true);
		if (listFragments.get(mViewPager.getCurrentItem()).getClass().getSimpleName().equals(PracticePK3Fragment.class.getSimpleName())) {
			//如果需要请求数据，则发送请求
			((PracticePK3Fragment)listFragments.get(mViewPager.getCurrentItem())).onSelected();
		}
		
		// 添加考与练Tab顶部效果统计信息
		StatisticsUtil.addExamAndPracticeEventCount(getActivity(), "考与练"+getString(((BaseFragment)listFragments.get(mViewPager.getCurrentItem())).getFragmentTitleResourceId())+"Tab点击");
			
	}
	
	/**
	 * 初始化view
	 */
	private void initView(View view) {
		rlayoutRange = (RelativeLayout) view.findViewById(R.id.rlayout_practice5);
		// The range text, start button and settings button are looked up inside the range
		// container, not the whole view.
		tvRange = (TextView) rlayoutRange.findViewById(R.id.tv_practice5_range);
		tvStart = (TextView) rlayoutRange.findViewById(R.id.tv_practice5_start);
		ibtnSet = (ImageButton) rlayoutRange.findViewById(R.id.ibtn_practice5_set);
		
		mViewPager = (CustomViewPager) view.findViewById(R.id.vp_practice5);
		
		// The order of the add calls below defines each page's index.
		listFragments = new ArrayList<Fragment>();
		listTitles = new ArrayList<String>();
		
		listFragments.add(new PracticePK3Fragment());
		listTitles.add(getString(R.string.practice5_pk));
		
		// 预加载两侧页面，三个页面都保留
		mViewPager.setOffscreenPageLimit(2);
		listFragments.add(new ExamListFragment());
		listTitles.add(getString(R.string.practice5_exam));

		listFragments.add(new Practice5ErrorFragment());
		listTitles.add(getString(R.string.practice5_error));
		
		// The child fragment manager is used because the pages are nested inside this fragment.
		mAdapter = new Practice5Adapter(getChildFragmentManager(), listFragments, listTitles);
		mViewPager.setAdapter(mAdapter);
		
		// 查看是否切换到指定Tab标签
		selectFragment(MainActivity.MainContext.GO_TO_WHITCH_PRACTICE);
		MainActivity.MainContext.GO_TO_WHITCH_PRACTICE = -1;
	}
	/**
	 * 初始化监听
	 */
	private void initListener() {
		//开始练习
		tvStart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(getActivity(), PracticeSettingActivity.class);
				// The same settings activity serves both buttons; is_setting is false here to
				// start practising and true for the gear button.
				it.putExtra("is_setting", false);
				startActivity(it);
			}
		});
		//进入练习设置页面
		ibtnSet.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(getActivity(), PracticeSettingActivity.class);
				it.putExtra("is_setting", true);
				startActivity(it);
			}
		});
		//滑动监听
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				
				
				// For a swipe from page 0 to page 1, the event becomes "考与练-从" + PK title + "滑动到"
				// + exam title. lastPageIndex is updated afterwards so the next event starts from
				// this page.
				StatisticsUtil.addUserEventCount(getActivity(), "考与练-从"+getString(((BaseFragment)listFragments.get(lastPageIndex)).getFragmentTitleResourceId())+"滑动到"+getString(((BaseFragment)listFragments.get(position)).getFragmentTitleResourceId()));
				lastPageIndex = position;
				
				// Keeps the tab bar highlight on the page the pager now shows.
				setTab(position);
				
				if (listFragments.get(position).getClass().getSimpleName().equals(PracticePK3Fragment.class.getSimpleName())) {
					//如果需要请求数据，则发送请求
					((PracticePK3Fragment)listFragments.get(position)).onSelected();
				}
										
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
				
			}
				
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	/**
	 * Tab是否显示红点
	 */
	public void updateRedPointStatus(){
		// Both notice values are read from the application-wide notice preferences.
		int days = SharedPreferencesForNotice.getInstance(application).getDaysForLastSelfPractice();
		boolean existOpenedExam = SharedPreferencesForNotice.getInstance(application).isExistOpenedExam();
		
		// A red point shows on tab 0 (PK) for any day count other than exactly 0, including
		// negative values; the first argument is 2 in every call here.
		if(days == 0){
			super.navBar.setRedPointStatus(2,0,false);
		}else{
			super.navBar.setRedPointStatus(2,0,true);
		}
		
		// The red point on tab 1 (exams) follows whether an opened exam exists.
		if(existOpenedExam){
			super.navBar.setRedPointStatus(2,1,true);
		}else{
			super.navBar.setRedPointStatus(2,1,false);
		}
		
	}
	
	public void selectFragment(int position){
		// Indices outside 0..2, such as the -1 reset value, leave the tab and page unchanged.
		if(position>=0&&position<listFragments.size()){
			// The tab is highlighted before the pager scrolls, so both show the requested page.
			setTab(position);
			mViewPager.setCurrentItem(position, true);
		}
	}
	@Override
	public void rightClick(View v, BaseActivity context) {
		// The search action depends on the current page's class: exam list opens exam search, PK
		// opens self-practice search, and the error book only records the click and shows a toast.
		if (listFragments.get(mViewPager.getCurrentItem()).getClass().getSimpleName().equals(ExamListFragment.class.getSimpleName())) {
			StatisticsUtil.addExamAndPracticeEventCount(getActivity(), "考与练-我的考试搜索按钮点击");
			Intent it = new Intent();
			it.setClass(getActivity(), ExamSearchActivity.class);
			startActivity(it);
		}else if (listFragments.get(mViewPager.getCurrentItem()).getClass().getSimpleName().equals(PracticePK3Fragment.class.getSimpleName())) {
			StatisticsUtil.addExamAndPracticeEventCount(getActivity(), "考与练-练习PK搜索按钮点击");
			Intent it = new Intent();
			it.setClass(getActivity(), Practice5SearchSelfActivity.class);
			startActivity(it);
		}else{
			StatisticsUtil.addExamAndPracticeEventCount(getActivity(), "考与练-错题本搜索按钮点击");
			shortMessage("努力开发中，敬请期待...");
		}
	}
	@Override
	public void leftClick(View v, BaseActivity context) {
		
	}
	
	@Override
	public int getRightRes() {
		// The right button uses the platform search icon, and it stays visible because hideRight
		// returns false.
		return android.R.drawable.ic_menu_search;
	}
	
	@Override
	public int getLeftRes() {
		// 0 means no left icon; the left button is hidden anyway by hideLeft.
		return 0;
	}
	
	@Override
	public boolean hideLeft() {
		return true;
	}
	@Override
	public boolean hideRight() {
		return false;
	}
	@Override
	public boolean isHide() {
		return false;
	}
	
	@Override
	public boolean isNeedRemove() {
		return false;
	}
	
	@Override
	public int getFragmentTitleResourceId() {
		// This title is used for the whole practice section, separate from the titles of the three
		// child pages.
		return R.string.new_menu_practice;
	}
}
