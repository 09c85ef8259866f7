/*
 * Shows a company course list in which the first course fills a header card and the remaining
 * courses fill the list rows, with pull-to-refresh and paged load-more. Requests go through
 * CourseController3 with tag 3 for the first page, 4 for the next page and 5 for per-course
 * mastery values, and onResponseOK dispatches on that tag. listTempCourses keeps every loaded
 * course, while listCourses, which backs the adapter, is the same list without its first element,
 * and mHeaderData is normally that first course. After each page loads, refreshMaster requests
 * mastery values for all loaded courses and redraws both the header and the rows.
 */
package com.common.korenpine.fragment.course;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.activity.MainActivity;
import com.common.korenpine.activity.course.CourseIntroductionActivity;
import com.common.korenpine.activity.course.NewCourseSearchActivity;
import com.common.korenpine.activity.course.NoSlideCourseActivity;
import com.common.korenpine.adapter.CourseSelf2HorizontalListAdapter;
import com.common.korenpine.business.CourseController3;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.fragment.BaseFragment;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.model.Course3;
import com.common.korenpine.util.LogUtils;
import com.common.korenpine.util.StringUtil;
import com.common.korenpine.util.statistics.StatisticsUtil;
import com.common.korenpine.util.waterfall.ImageLoader;
import com.common.korenpine.view.LoadingView;
import com.common.korenpine.view.swipe.SwipeLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内部资料课程列表
 */
public class CourseSelf2Fragment extends BaseFragment implements HSRequest.OnResponseListener {


    private final static String TAG = CourseSelf2Fragment.class.getSimpleName();

    private CourseController3 mCourseController;

    private SwipeLayout mSwipeLayout;

    private ListView mListView;

    private RelativeLayout mDefaultNoDataView;
    private View mGoToKoreanView;

    private LinearLayout llayoutNoDataText;

    /**
     * Adapter data: listTempCourses minus its first element, holding the same Course3 objects, so
     * mastery values set on listTempCourses items show in the rows.
     */
    private List<Course3> listCourses;

    private CourseSelf2HorizontalListAdapter mAdapter;

    private View headerView;

    private ImageView mPartImageView;
    private TextView mGraspStatusTextView;

    private TextView mMessageTextView;

    private TextView tvCollect;
    private TextView tvPraise;
    private TextView tvView;

    private View newView;
    private View hotView;

    /**
     * Course drawn in the header card; null hides the header.
     */
    private Course3 mHeaderData;

    /**
     * Next page to request; reset to 1 by refreshData and advanced by one after each successful
     * page response.
     */
    private Integer pageNum = 1;
    private Integer pageSize = 20;

    private LoadingView mLoadingView;

    /**
     * Every course loaded so far, the header course first; list positions index into it directly
     * because the header view takes ListView position 0.
     */
    private List<Course3> listTempCourses;

    /**
     * Set by refreshMaster so a failed tag 5 response shows a toast only when the caller asked for
     * messages.
     */
    private boolean isShowMaster;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: the controller must exist before refreshData, views must be found before
        // the header is added, and the header is added before initViewData sets the adapter, as
        // older ListView versions require.
        View v = inflater.inflate(R.layout.fragment_course_self2,container,false);
        initData();
        initView(v);
        initHeaderView();
        initViewData();
        initListener();
        refreshData();
        return v;
    }

    @Override
    public void onResume() {
        // Runs only when the main activity holds a current course and a header is shown; the
        // course held there may have changed while another screen was open.
        if(MainActivity.MainContext.getCourse() != null && mHeaderData != null ){
            MainActivity.MainContext.replaceCourse(listTempCourses);

            // Same course as the header (matching id and case-insensitive uuid): take the main
            // activity's copy so the header shows its latest values.
            if (mHeaderData.getId().equals(MainActivity.MainContext.getCourse().getId()) &&
                    mHeaderData.getUuid().equalsIgnoreCase(MainActivity.MainContext.getCourse().getUuid())) {
                mHeaderData = MainActivity.MainContext.getCourse();
                reflushHeaderData(mHeaderData,false);
            } else {
                // Otherwise rebuild the rows from listTempCourses, again dropping the first course
                // that belongs to the header.
                if (listTempCourses.size() > 0) {
                    listCourses.clear();
                    listCourses.addAll(listTempCourses);
                    listCourses.remove(0);
                    mAdapter.refreshData(listCourses);
                }
            }
        }
        // Re-fetches mastery values on every resume without showing failure toasts.
        refreshMaster(false);
        super.onResume();
    }

    private void initData(){
        mCourseController = new CourseController3((KorenpineApplication)getActivity().getApplication(), this);
    }

    private void initView(View v){
        mSwipeLayout = (SwipeLayout)v.findViewById(R.id.srl_course_self2);
        mListView = (ListView)v.findViewById(R.id.listView_course_self2);
        mDefaultNoDataView = (RelativeLayout)v.findViewById(R.id.rlayout_course_self2_no_data);
        llayoutNoDataText = (LinearLayout)v.findViewById(R.id.llayout_course_self2_no_data);

        mGoToKoreanView = v.findViewById(R.id.tv_course_self2_no_data_public);
        mLoadingView = (LoadingView)v.findViewById(R.id.loadingview_course_self2);
        mLoadingView.setVisibility(View.VISIBLE);
    }

    public void initHeaderView() {
        // Inflates the header only once per ListView, so a second call does not add a duplicate
        // header.
        if (headerView == null || mListView.getHeaderViewsCount() == 0) {
            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_flow_course_header, null, true);
            // Hidden until a page response supplies a course for it.
            headerView.setVisibility(View.GONE);
            mPartImageView = (ImageView) headerView.findViewById(R.id.piv_iamge);
            mPartImageView.setImageResource(R.drawable.course_default);
            mGraspStatusTextView =(TextView)headerView.findViewById(R.id.tv_grasp_status);
            mMessageTextView =(TextView)headerView.findViewById(R.id.tv_message);

            tvCollect =(TextView)headerView.findViewById(R.id.tv_collect);// 收藏
            tvPraise =(TextView)headerView.findViewById(R.id.tv_praise);// 赞
            tvView =(TextView)headerView.findViewById(R.id.tv_view);// 看过

            newView =headerView.findViewById(R.id.iv_new);
            hotView =headerView.findViewById(R.id.iv_hot);

            mListView.addHeaderView(headerView);

            mListView.setHeaderDividersEnabled(false);
        }
    }

    private void reflushHeaderData(Course3 data,boolean isReflushGrasp) {
        if (data == null) {
            headerView.setVisibility(View.GONE);
        } else {
            headerView.setVisibility(View.VISIBLE);
            // A null mastery value hides the progress label entirely.
            if(data.getMasterVal() == null){
                mGraspStatusTextView.setVisibility(View.GONE);
            }else {
                // The value is parsed as a float and truncated, e.g. "45.7" gives 45 and shows the
                // studying text plus "45%"; 100 or more shows the finished text, and 0 or less
                // hides the label.
                int studyProgress = Float.valueOf(data.getMasterVal()).intValue();
                if (studyProgress > 0) {
                    mGraspStatusTextView.setVisibility(View.VISIBLE);
                    if (studyProgress < 100) {
                        mGraspStatusTextView.setText(getResources().getString(R.string.course_studying) + studyProgress + "%");
                    }else{
                        mGraspStatusTextView.setText(getResources().getString(R.string.course_studyed));
                    }
                } else {
                    mGraspStatusTextView.setVisibility(View.GONE);
                }
            }
            // Hot badge shows only for the integer 1, the new badge only for the string "1".
            hotView.setVisibility(data.getIsHot() == 1?View.VISIBLE:View.GONE);
            newView.setVisibility("1".equals(data.getIsNew())?View.VISIBLE:View.GONE);

            mMessageTextView.setText(data.getCourseName());
            tvCollect.setText(StringUtil.formatNumberCount(getActivity(),data.getCollectCount()));
            tvPraise.setText(StringUtil.formatNumberCount(getActivity(),data.getSupportCount()));
            tvView.setText(StringUtil.formatNumberCount(getActivity(), data.getViewed()));
            // Image URL is the imageurl string resource followed by the course image path; it is
            // loaded only while the fragment is attached to its activity.
            if(isAdded()){
                ImageLoader.getInstance(getActivity()).displayImage(getResources().getString(R.string.imageurl) + data.getCourseImg(), mPartImageView, R.drawable.course_default, 160);
            }
        }

    }

    private void initViewData(){
        listCourses = new ArrayList<>();
        listTempCourses = new ArrayList<>();
        mAdapter = new CourseSelf2HorizontalListAdapter(getActivity(),listCourses);
        mListView.setAdapter(mAdapter);
    }

    private void initListener(){
        mSwipeLayout.setOnPullListener(new SwipeLayout.OnPullListener() {
            @Override
            public void onRefresh() {
                StatisticsUtil.addUserEventCount(getActivity(),"内部资料2-上拉刷新");
                refreshData();
            }

            @Override
            public void onLoadMore() {
                StatisticsUtil.addUserEventCount(getActivity(),"内部资料2-下拉加载更多");
                loadMoreData();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StatisticsUtil.addUserEventCount(getActivity(),"内部资料2-列表内容点击");
                // Position 0 is the header and maps to listTempCourses[0]; row n maps to
                // listCourses[n-1], which is listTempCourses[n].
                Course3 course3 = listTempCourses.get(position);
                if(course3 != null){
                    // Courses with mastery above 0 open NoSlideCourseActivity; unstarted or
                    // unknown ones open the introduction screen.
                    if(course3.getMasterVal() != null && Float.valueOf(course3.getMasterVal())> 0) {
                        Intent intent = new Intent(getActivity(), NoSlideCourseActivity.class);
                        intent.putExtra("course", (Serializable) listTempCourses.get(position));
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(getActivity(), CourseIntroductionActivity.class);
                        intent.putExtra("course", (Serializable) listTempCourses.get(position));
                        startActivity(intent);
                    }
                }
            }
        });

        mGoToKoreanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches the parent's tab to index 1; the parent fragment must be a
                // CourseMainFragment or the cast fails.
                StatisticsUtil.addUserEventCount(getActivity(), "内部资料2-没有数据，点击“去红松出品”选项卡");
                ((CourseMainFragment)getParentFragment()).selectFragment(1);
            }
        });
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // Restarts paging at page 1; the tag 3 response replaces the whole list.
        pageNum = 1;
        mCourseController.getCompanyCourseList(pageNum,pageSize,3);
    }

    /**
     * 加载更多数据
     */
    private void loadMoreData() {
        // Requests the current pageNum; the tag 4 response appends to the list.
        mCourseController.getCompanyCourseList(pageNum,pageSize,4);
    }

    public void refreshMaster(boolean isShowMsg){
        // Logged out: every loaded course is marked as 0 mastery locally and no request is made.
        if (!application.isLoged()) {
            if (listTempCourses != null) {
                for (Course3 item : listTempCourses) {
                    item.setMasterVal("0");
                }
            }
            // Rows share Course3 objects with listTempCourses, so redrawing listCourses shows the
            // reset values.
            mAdapter.refreshData(listCourses);
            reflushHeaderData(mHeaderData,true);
        } else {
            if (listTempCourses != null) {
                isShowMaster = isShowMsg;
                // Builds a comma-separated id list, e.g. ids 7 and 9 give "7,9" after the trailing
                // comma is removed; with no courses nothing is requested.
                StringBuilder stringBuilder = new StringBuilder();
                for (Course3 item : listTempCourses) {
                    stringBuilder.append(item.getId() + ",");
                }
                if (stringBuilder.length() > 0) {
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                    mCourseController.getCourseMaster(stringBuilder.toString(), 5);
                }
            }
        }
    }

    @Override
    public void rightClick(View content, BaseActivity context) {
        Intent intent =  new Intent();
        intent.setClass(getActivity(),NewCourseSearchActivity.class);
        startActivity(intent);
    }

    @Override
    public void leftClick(View content, BaseActivity context) {

    }

    @Override
    public int getRightRes() {
        return android.R.drawable.ic_menu_search;
    }

    @Override
    public int getLeftRes() {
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
    public int getFragmentTitleResourceId() {
        return R.string.course_main_tab_all;
    }


    @Override
    public boolean isNeedRemove() {
        return false;
    }

    @Override
    public void onResponseOK(HSResponse data, int Tag) {
        // Tag 3 is the first page, 4 a further page, 5 the mastery values for loaded courses.
        switch (Tag){
            case 3:{
                    JSONObject json = (JSONObject) data.getData();
                    LogUtils.d(TAG + json);
                    try{
                        int res = json.optInt("res", 0);
                        if(res == 1){
                            JSONObject dataJson = (JSONObject) json.get("data");
                            String items = dataJson.getString("courseList");
                            Type type = new TypeToken<List<Course3>>() {}.getType();
                            Gson gson = new Gson();
                            // courseList is read as a JSON string and parsed by Gson; a null
                            // result is replaced by an empty list below.
                            listTempCourses = (List<Course3>)gson.fromJson(items, type);

                            if (listTempCourses == null) {
                                listTempCourses = new ArrayList<>();
                            }
                            // The first course goes to the header and is removed from the rows, so
                            // one course alone leaves listCourses empty and shows the no-data
                            // layout.
                            if (listTempCourses.size() > 0) {
                                listCourses.clear();
                                listCourses.addAll(listTempCourses);
                                mHeaderData = listTempCourses.get(0);// 显示头部

                                reflushHeaderData(mHeaderData,false);
                                listCourses.remove(0);
                            } else {
                                listCourses.clear();
                                mHeaderData = null;
                                reflushHeaderData(null,false);
                            }
                            mAdapter.refreshData(listCourses);

                            // After page 1 loads, the next load-more asks for page 2.
                            pageNum = pageNum + 1;
                            refreshNoDataLayout();
                            // Passing true lets a failed mastery request show a toast.
                            refreshMaster(true);
                        } else {
                            shortMessage(R.string.msg_load_failed);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        shortMessage(R.string.msg_load_failed);
                    }

                    // Hidden after both success and failure, so the spinners never stay on after a
                    // tag 3 response.
                    mLoadingView.setVisibility(View.GONE);
                    mSwipeLayout.setRefreshing(false);

            }
            break;
            case 4:{
                    JSONObject json = (JSONObject) data.getData();
                    LogUtils.d(TAG + json);
                    try{
                        int res = json.optInt("res", 0);
                        if(res == 1){
                            JSONObject dataJson = (JSONObject) json.get("data");
                            String items = dataJson.getString("courseList");
                            Type type = new TypeToken<List<Course3>>() {}.getType();
                            Gson gson = new Gson();
                            List<Course3> practices = (List<Course3>)gson.fromJson(items, type);

                            if (null == listTempCourses) {
                                listTempCourses = new ArrayList<>();
                            }

                            // New courses are appended to the full list and the rows rebuilt from
                            // it; the header course stays unchanged.
                            if (practices != null && practices.size() > 0) {
                                listTempCourses.addAll(practices);
                                listCourses.clear();
                                listCourses.addAll(listTempCourses);
                                // Drops the header course again, since the rows are rebuilt from
                                // the full list.
                                listCourses.remove(0);
                            } else {
                                shortMessage("没有更多数据了");
                            }
                            mAdapter.refreshData(listCourses);
                            // pageNum also advances when the page came back empty.
                            pageNum = pageNum + 1;
                            refreshNoDataLayout();
                            refreshMaster(true);
                        } else {
                            shortMessage(R.string.msg_load_failed);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        shortMessage(R.string.msg_load_failed);
                    }

                    mSwipeLayout.setLoading(false);
                }
                break;
            case 5:{
                    JSONObject json = (JSONObject) data.getData();
                    LogUtils.d(TAG + json);
                    try{
                        int res = json.optInt("res", 0);

                        if(res == 1){

                            // data is an array of objects, each with courseId and masterVal
                            // strings.
                            JSONArray araay = (JSONArray)json.get("data");

                            if(araay != null && araay.length() > 0){
                                JSONObject obj = null;
                                for (int index = 0; index < araay.length(); index++) {
                                    obj = (JSONObject)araay.get(index);
                                    String courseId = obj.getString("courseId");
                                    String masterVal = obj.getString("masterVal");

                                    // The header course is updated separately because after
                                    // onResume it may be a different object from
                                    // listTempCourses[0].
                                    if (mHeaderData != null && mHeaderData.getId().equals(courseId)) {
                                        mHeaderData.setMasterVal(masterVal);
                                    }

                                    if (listTempCourses != null) {
                                        // Only the first course with a matching id is updated.
                                        for (Course3 item : listTempCourses) {
                                            if (item.getId().equals(courseId)) {
                                                item.setMasterVal(masterVal);
                                                break;
                                            }
                                        }
                                    }
                                }
                                // 重新加载适配器
                                mAdapter.refreshData(listCourses);
                                // The header is redrawn after the loop so it shows its final
                                // value.
                                reflushHeaderData(mHeaderData,true);
                            }
                        } else {
                            // A non-success result shows a toast only when the request was made
                            // with messages on.
                            if (isShowMaster) {
                                shortMessage(R.string.courses_refulsh_grasp_faile);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (isShowMaster) {
                            shortMessage(R.string.courses_refulsh_grasp_faile);
                        }
                    }
                }
                 break;

        }
    }
    

    @Override
    public void onResponseError(HSResponse data, int Tag) {

    }
    
    private void refreshNoDataLayout(){
        // Judged by the rows alone, so a lone header course still counts as no data.
        if(listCourses.size() == 0){
            showNoDataLayout();
        }else{
            hideNoDataLayout();
        }
    }

    private void showNoDataLayout(){
        mDefaultNoDataView.setVisibility(View.VISIBLE);
        // The text block is shown only when the application's uppercased UUID differs from the
        // hs_uuid string resource.
        if(!getResources().getString(R.string.hs_uuid).equals(application.getUUID().toUpperCase())){
            llayoutNoDataText.setVisibility(View.VISIBLE);
        }else{
            llayoutNoDataText.setVisibility(View.GONE);
        }
    }

    private void hideNoDataLayout(){
        mDefaultNoDataView.setVisibility(View.GONE);
    }
}
