/*
 * Shows the course section as a ViewPager of child fragments whose tab titles go into the nav bar.
 * resetViewPager builds the pages: all courses first, a produced-courses page only when the
 * account type is 2, and collected courses last. It runs again from onResume or onHiddenChanged
 * whenever the static MUST_UPDATE flag has been set. Page changes, tab clicks and the search
 * button all index the parallel listFragments and listTitles lists by the pager's position, so
 * both lists must keep the same order and length. A pending target page is read from
 * MainActivity.MainContext.GO_TO_WHITCH_COURSE and set back to -1 once it has been used.
 */
package com.common.korenpine.fragment.course;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.common.korenpine.R;
import com.common.korenpine.activity.MainActivity;
import com.common.korenpine.activity.course.NewCourseSearchActivity;
import com.common.korenpine.adapter.CourseMainAdapter;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.fragment.BaseFragment;
import com.common.korenpine.util.statistics.StatisticsUtil;
import com.common.korenpine.view.NavBar;

import java.util.ArrayList;
import java.util.List;

public class CourseMainFragment extends BaseFragment
{
	private List<String> listTitles = null;
	private List<Fragment> listFragments = null;
	private ViewPager mViewPager;
	private LinearLayout delete;
	private CourseMainAdapter mAdapter;
	/**
	 * Set from outside to ask for a rebuild. The next onResume or unhide flips it back to false
	 * and then calls resetViewPager, so one request causes one rebuild.
	 */
	public static boolean MUST_UPDATE=false;
	/**
	 * Index of the page shown before the latest page change, used to log the from-to swipe event.
	 * Each rebuild resets it to 0.
	 */
	private int lastPageIndex=0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_course_main, container,
				false);
		initView(v);
		initListener();
		selectFragment(MainActivity.MainContext.GO_TO_WHITCH_COURSE);
		// Reset to -1 so the same jump is not repeated; selectFragment ignores negative indexes.
		MainActivity.MainContext.GO_TO_WHITCH_COURSE=-1;
		return v;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		if(MUST_UPDATE){
			MUST_UPDATE=!MUST_UPDATE;
			resetViewPager();
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		if (!isHidden())
		{
			if(MUST_UPDATE){
				MUST_UPDATE=!MUST_UPDATE;
				resetViewPager();
			}
			selectFragment(MainActivity.MainContext.GO_TO_WHITCH_COURSE);
			MainActivity.MainContext.GO_TO_WHITCH_COURSE=-1;
			// Each time this fragment becomes visible again, the collected page refreshes its view
			// status and the all-courses page gets refreshMaster(false), the same calls that
			// onPageSelected makes for the current page.
			for (Fragment f : listFragments)
			{
				if (f instanceof CourseCollectedFragment)
				{
					((CourseCollectedFragment) f).refreshViewStatus();
				} else if (f instanceof CourseSelf2Fragment)
				{
					((CourseSelf2Fragment) f).refreshMaster(false);
				}
			}
		}
	}
	
	private void initView(View v)
	{
		mViewPager = (ViewPager) v.findViewById(R.id.vp_course_main);
		delete=(LinearLayout) v.findViewById(R.id.delete);
		resetViewPager();
	}
	
	/**
	 * Clears and refills the existing lists instead of replacing them, and only notifies an
	 * adapter that already exists instead of building a new one. Example: account type 2 gives
	 * three pages (all, produced, collected) with an offscreen limit of 2; any other type gives
	 * two pages with a limit of 1. With either layout, no page falls outside the offscreen limit
	 * from any position. The method ends on page 0.
	 */
	public void resetViewPager(){
		if(listFragments==null){
			listFragments = new ArrayList<Fragment>();
		}else{
			listFragments.clear();
		}
		if (listTitles == null)
		{
			listTitles = new ArrayList<String>();
		}else{
			listTitles.clear();
		}
		listFragments.add(new CourseSelf2Fragment());
		listTitles.add(getString(R.string.course_main_tab_all));
		if (application.getAccountType() == 2)
		{
			listFragments.add(new CoursePublicFragment());
			listTitles.add(getString(R.string.course_main_tab_korean_produce));
		}
		listFragments.add(new CourseCollectedFragment());
		listTitles.add(getString(R.string.course_main_tab_collect));
		if(mAdapter==null){
			mAdapter = new CourseMainAdapter(getChildFragmentManager(),
					listFragments,listTitles);
			mViewPager.setAdapter(mAdapter);
		}else{
			mAdapter.notifyDataSetChanged();
		}
		if (application.getAccountType() == 2)
			mViewPager.setOffscreenPageLimit(2);
		else
			mViewPager.setOffscreenPageLimit(1);
		// Tabs are pushed to the nav bar only while this fragment is visible; a hidden instance
		// leaves the bar as it is.
		if(!isHidden()){
			navBar.setAndShowTabList(listTitles);
		}
		// Reset before selecting page 0 so that the swipe log does not look up an index that a
		// shorter rebuilt list no longer has.
		lastPageIndex=0;
		setTab(0);
		selectFragment(0);
	}
	
	/**
	 * 页面切换时同步tab并刷新当前页状态
	 */
	private void initListener()
	{
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			
			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}
			
			@Override
			public void onPageSelected(int arg0)
			{
				// Skips the swipe log when lastPageIndex is past the end of the current list, for
				// example index 2 when only two pages remain.
				if(lastPageIndex<=listFragments.size()-1){
					StatisticsUtil.addUserEventCount(getActivity(), "从"+getString(((BaseFragment) listFragments.get(lastPageIndex)).getFragmentTitleResourceId())+"滑动到"+getString(((BaseFragment) listFragments.get(arg0)).getFragmentTitleResourceId()));
				}
				lastPageIndex=arg0;
				// Moving to any page other than the collected one takes that page out of edit
				// mode, but only if it is in edit mode and not hidden.
				if(!(listFragments.get(arg0) instanceof CourseCollectedFragment))
				{
					if (CourseCollectedFragment.isInEditMode&&CourseCollectedFragment.courseCollectedFragment!=null&&!CourseCollectedFragment.courseCollectedFragment.isHidden())
					{
						CourseCollectedFragment.courseCollectedFragment.setToNomal();
					}
				}
				setTab(arg0);
				if (listFragments != null)
				{
					if (listFragments.get(mViewPager.getCurrentItem()) instanceof CourseCollectedFragment)
					{
						((CourseCollectedFragment) listFragments
								.get(mViewPager.getCurrentItem()))
								.refreshViewStatus();// 跳到我的收藏，刷新一下编辑状态
						// On the collected page the search button is shown only to a logged-in
						// user; on every other page it is shown.
						if (application.isLoged())
						{
							navBar.hideRight(false);
						} else
						{
							navBar.hideRight(true);
						}
					} else if (listFragments.get(mViewPager.getCurrentItem()) instanceof CourseSelf2Fragment)
					{
						((CourseSelf2Fragment) listFragments
								.get(mViewPager.getCurrentItem())).refreshMaster(false);
						navBar.hideRight(false);
					} else
					{
						navBar.hideRight(false);
					}
				} else
				{
					navBar.hideRight(true);
				}
			}
		});
	}
	
	@Override
	public boolean isTabNavBar()
	{
		return true;
	}
	
	/**
	 * Uses the application's resources rather than the fragment's, with the same order and
	 * account-type-2 rule as resetViewPager, so that tab positions line up with page positions.
	 */
	@Override
	public List<String> getTabStrList()
	{
		if (listTitles == null)
			listTitles = new ArrayList<String>();
		else
			listTitles.clear();
		listTitles.add(KorenpineApplication.mKorenpineApplication.getResources().getString(R.string.course_main_tab_all));
		if (KorenpineApplication.mKorenpineApplication.getAccountType() == 2)
			listTitles.add(KorenpineApplication.mKorenpineApplication
					.getResources().getString(
							R.string.course_main_tab_korean_produce));
		listTitles.add(KorenpineApplication.mKorenpineApplication
				.getResources().getString(R.string.course_main_tab_collect));
		return listTitles;
	}
	
	@Override
	public void onTabClick(int tabIndex)
	{
		super.onTabClick(tabIndex);
		// Logs the click with the title of the page at tabIndex, so tabIndex must fall within
		// listFragments.
		StatisticsUtil.addUserEventCount(getActivity(), getString(((BaseFragment) listFragments.get(tabIndex)).getFragmentTitleResourceId())+"Tab点击");
		mViewPager.setCurrentItem(tabIndex, true);
	}
	
	public void showDelete()
	{
		Animation a= AnimationUtils.loadAnimation(getActivity(), R.anim.show_from_bottom);
		delete.setVisibility(View.VISIBLE);
		delete.startAnimation(a);
	}
	
	public void hideDelete()
	{
		Animation a= AnimationUtils.loadAnimation(getActivity(), R.anim.hide_from_bottom);
		delete.setVisibility(View.GONE);
		delete.startAnimation(a);
	}
	
	public void setOnDeleteListener(View.OnClickListener listener){
		delete.setOnClickListener(listener);
	}
	/**
	 * Negative indexes are ignored, such as the -1 left in GO_TO_WHITCH_COURSE when no jump is
	 * pending; any other index is passed on to the pager.
	 */
	public void selectFragment(int index){
    	if(index<0||index>listFragments.size())
    		return;
    	mViewPager.setCurrentItem(index,true);
    }
	
	@Override
	public void leftClick(View v, BaseActivity context)
	{
	}
	
	@Override
	public void rightClick(View v, BaseActivity context)
	{
		Intent intent = new Intent();
		intent.setClass(getActivity(), NewCourseSearchActivity.class);
		// The search screen gets the current page's simple class name as its type.
		intent.putExtra("type", listFragments.get(mViewPager.getCurrentItem())
				.getClass().getSimpleName());
		startActivity(intent);
		StatisticsUtil.addUserEventCount(getActivity(), 
				"课程-"
				+ getString(((BaseFragment) listFragments.get(mViewPager.getCurrentItem()))
						.getFragmentTitleResourceId()) + "搜索按钮点击");
	}
	
	@Override
	public int getRightRes()
	{
		return android.R.drawable.ic_menu_search;
	}

	@Override
	public int getLeftRes() {
		return 0;
	}
	
	@Override
	public boolean hideLeft()
	{
		return true;
	}
	
	/**
	 * Matches onPageSelected: the search button is hidden only on the collected page when no user
	 * is logged in. The page is identified by comparing simple class names.
	 */
	@Override
	public boolean hideRight()
	{
		if (listFragments != null)
		{
			return listFragments.get(mViewPager.getCurrentItem()).getClass()
					.getSimpleName()
					.equals(CourseCollectedFragment.class.getSimpleName()) ? !application
					.isLoged() : false;
		}
		return false;
	}
	
	@Override
	public boolean isHide()
	{
		return false;
	}
	
	@Override
	public int getFragmentTitleResourceId()
	{
		return R.string.new_menu_course;
	}
	
	public NavBar getNavbar(){
		return navBar;
	}
	
	@Override
	public boolean isNeedRemove()
	{
		return false;
	}
	
}
