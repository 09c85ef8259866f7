/*
 * Builds a two-page tabbed panel for a course detail screen: a stage page and a course info page,
 * swiped in a ViewPager whose tab strip is driven by EasySlidingTabs. The page list is created in
 * onAttach, before onCreateView hands it to the adapter, so the adapter and the public accessors
 * share one list. The adapter writes restored page instances back into that list, so refreshData
 * and getStageFragment reach the fragments actually on screen. Index 0 is the stage page and index
 * 1 the info page, and both accessors depend on that order through their casts.
 */
package com.common.korenpine.activity.course;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.camnter.easyslidingtabs.widget.EasySlidingTabs;
import com.common.korenpine.R;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.fragment.BaseFragment;
import com.common.korenpine.model.LessonAndHomework3;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程详情-课程目录碎片类
 */
public class CourseCatalogFragment extends BaseFragment{
    private EasySlidingTabs easySlidingTabs;
    private ViewPager viewPager;
    private TabsFragmentAdapter adapter;
    private List<Fragment> fragments;
    /**
     * Tab labels by position (catalog, then course introduction); the adapter falls back to an
     * empty title past the end of this array.
     */
    private String[] titles = {"目录", "课程介绍"};

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);

        // The list is rebuilt on every attach, so the pages start as fresh instances until the
        // adapter swaps in any the child manager restored.
        fragments = new ArrayList<>();
        CourseStageFragment stageFragment = new CourseStageFragment();
        fragments.add(stageFragment);

        CourseInfoFragment infoFragment = new CourseInfoFragment();
        fragments.add(infoFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_course_catalog, null);
        initView(view);
        // initData must run after initView because it uses the pager and tab views found there.
        initData();
        initListener();
        return view;
    }

    private void initView(View view){
        easySlidingTabs = (EasySlidingTabs) view.findViewById(R.id.easy_sliding_tabs);
        viewPager = (ViewPager) view.findViewById(R.id.easy_vp);
    }

    private void initData(){
        // The adapter uses the child fragment manager, so both pages belong to this fragment.
        adapter = new TabsFragmentAdapter(getChildFragmentManager(), titles, fragments);
        viewPager.setAdapter(adapter);
        // The tab strip is bound after the adapter is set so it can read the page count and titles
        // from it.
        easySlidingTabs.setViewPager(viewPager);

    }

    private void initListener(){}

    /**
     * Each BaseFragment hook below answers with zero, false or an empty body.
     */
    @Override
    public int getRightRes(){
        return 0;
    }

    @Override
    public int getLeftRes(){
        return 0;
    }

    @Override
    public void rightClick(View view, BaseActivity context){}

    @Override
    public void leftClick(View view, BaseActivity context){}

    @Override
    public boolean hideLeft(){
        return false;
    }

    @Override
    public boolean hideRight(){
        return false;
    }

    @Override
    public boolean isHide(){
        return false;
    }

    @Override
    public int getFragmentTitleResourceId(){
        return 0;
    }

    @Override
    public boolean isNeedRemove() {
        return false;
    }

    /**
     * 适配器
     */
    public class TabsFragmentAdapter extends FragmentPagerAdapter implements EasySlidingTabs.TabsTitleInterface{

        private List<Fragment> fragments;
        private String[] titles;

        public TabsFragmentAdapter(FragmentManager fm, String[] titles, List<Fragment> fragments){
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position){
            // A position outside 0 to size-1 throws IndexOutOfBoundsException from the list; a
            // null entry is passed back as null.
            Fragment fragment = fragments.get(position);

            if(null != fragment){
                return fragments.get(position);
            }

            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position){
            // A page restored by the manager replaces the list entry, so the list holds what is shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount(){
            return fragments.size();
        }

        /**
         * A null or empty title becomes an empty SpannableString, so the tab strip never receives
         * null.
         */
        @Override
        public SpannableString getTabTitle(int position){

            CharSequence returnValue = getPageTitle(position);

            if(TextUtils.isEmpty(returnValue)){
                return new SpannableString("");
            }

            return new SpannableString(returnValue);

        }

        @Override
        public CharSequence getPageTitle(int position){
            // Covers more pages than titles: with two titles, position 2 gets "".
            return position < titles.length ? titles[position] : "";
        }

        /**
         * Zero for every side means no tab shows an icon.
         */
        @Override
        public int getTabDrawableLeft(int index){
            return 0;
        }

        @Override
        public int getTabDrawableTop(int index){
            return 0;
        }

        @Override
        public int getTabDrawableRight(int index){
            return 0;
        }

        @Override
        public int getTabDrawableBottom(int index){
            return 0;
        }

    }

    /**
     * 刷新数据
     */
    public void refreshData(LessonAndHomework3 homework){
        // Only the info page at index 1 receives the lesson; with fewer than two entries the call
        // is ignored, and it throws NullPointerException if made before onAttach has built the
        // list.
        if(fragments.size() > 1){
            CourseInfoFragment info = (CourseInfoFragment) fragments.get(1);
            info.setCourseware(homework);
        }
    }

    /**
     * 获取阶段碎片
     */
    public CourseStageFragment getStageFragment(){
        // An empty list gives null; otherwise the entry at index 0 is cast, which throws
        // ClassCastException if another type sits there.
        return fragments.size() > 0 ? (CourseStageFragment) fragments.get(0) : null;
    }

}
