/*
 * Shows the user's course study history as a pull-to-refresh, paged list and, unless the
 * upper-cased application UUID equals the hs_uuid string resource, merges locally stored courses
 * into each server page. refreshData and loadMoreData both request study history; onResponseOK
 * parses the JSON into Course3 items, merges them with database rows, then replaces (tag 3) or
 * appends to (tag 4) datas and advances pageNum. Each page then triggers a mastery request (tag
 * 5), and setToCourse copies those values onto the matching courses. pageNum and
 * isFirstLoadMoreLessThanPageSize are shared paging state that refreshData resets. Tapping a row
 * opens NoSlideCourseActivity with that course.
 */
package com.common.korenpine.fragment.course;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.common.korenpine.R;
import com.common.korenpine.activity.MainActivity;
import com.common.korenpine.activity.course.NoSlideCourseActivity;
import com.common.korenpine.adapter.CourseListAdapter;
import com.common.korenpine.business.CourseController3;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.db.course.Course3DBUtil;
import com.common.korenpine.fragment.BaseFragment;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.model.Course3;
import com.common.korenpine.model.Course3Master;
import com.common.korenpine.view.LoadingView;
import com.common.korenpine.view.swipe.SwipeLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseStudyedFragment extends BaseFragment
        implements AdapterView.OnItemClickListener, HSRequest.OnResponseListener {

    private CourseController3 courseController3;
    private ListView listView;
    private CourseListAdapter adapter;
    /**
     * Backing list handed to the adapter, so it must be changed in place and never reassigned; tag
     * 3 clears and refills it, tag 4 appends, and onItemClick indexes it by position.
     */
    private List<Course3> datas;
    private LoadingView loading;
    private SwipeLayout mSwipeLayout;
    private static final int COURSE_LIST_INTENT = 10001;
    /**
     * Next page to request, starting at 1; only a successful tag 3 or tag 4 response advances it,
     * so a load more sent before any success asks for the same page again.
     */
    private int pageNum = 1;
    private int pageSize = 20;
    private Course3DBUtil course3DB = null;
    // 标记第一次加载更多时，加载的数量小于pageSize
    private boolean isFirstLoadMoreLessThanPageSize = true;

    /**
     * initView must run before initData, because refreshData's response writes into datas and the
     * adapter that initView creates.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_studyed,
                container, false);

        initView(view);
        initData();
        initListener();
        return view;
    }

    private void initView(View view) {
        datas = new ArrayList<Course3>();
        adapter = new CourseListAdapter(getActivity(), datas);
        mSwipeLayout = (SwipeLayout) view.findViewById(R.id.sl_course_studyed);
        listView = (ListView) view.findViewById(R.id.xlistview_course_studyed);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setFooterDividersEnabled(false);
        loading = (LoadingView) view.findViewById(R.id.loadingView_course_studyed);
    }

    private void initData() {
        // The database helper must exist before refreshData, since the tag 3 response queries it.
        course3DB = Course3DBUtil.newInstance(application);
        courseController3 = new CourseController3(application, this);
        refreshData();
    }

    /**
     * Starts again from page 1 and re-arms the short-page flag; tag 3 makes the response replace
     * the whole list instead of appending to it.
     */
    private void refreshData() {
        pageNum = 1;
        isFirstLoadMoreLessThanPageSize = true;
        courseController3.selectUserStudyCourseHis(Integer.valueOf(pageNum),
                Integer.valueOf(pageSize), 3);
    }

    /**
     * Reuses the current pageNum, which the previous successful response already advanced; tag 4
     * makes the response append.
     */
    private void loadMoreData() {
        courseController3.selectUserStudyCourseHis(Integer.valueOf(pageNum),
                Integer.valueOf(pageSize), 4);
    }

    @Override
    public void rightClick(View v, BaseActivity context) {

    }

    @Override
    public void leftClick(View v, BaseActivity context) {
    }

    @Override
    public int getRightRes() {
        return 0;
    }

    @Override
    public int getLeftRes() {
        return 0;
    }

    @Override
    public boolean hideLeft() {
        return false;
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
        return 0;
    }

    @Override
    public boolean isNeedRemove() {
        return false;
    }

    /**
     * Joins the ids of courses whose uuid equals the application UUID into a comma-separated
     * string with a trailing comma, e.g. ids 7 and 9 give "7,9,"; with no match it still sends an
     * empty string. The reply comes back as tag 5.
     */
    private void getMasterDigree(List<Course3> list) {
        String courseIds = "";
        for (Course3 course3 : list) {
            if (course3.getUuid() != null && course3.getUuid().equals(application.getUUID())) {
                courseIds += course3.getId() + ",";
            }
        }
        courseController3.getCourseMaster(courseIds, 5);
    }

    /**
     * Nested scan over every shown course and every master entry, copying masterVal wherever the
     * ids are equal; each master's course id must be non-null because equals is called on it.
     */
    private void setToCourse(List<Course3Master> masterList) {
        for (Course3 course3 : datas) {
            for (Course3Master course3Master : masterList) {
                if (course3Master.getCourseId().equals(course3.getId())) {
                    course3.setMasterVal(course3Master.getMasterVal());
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void initListener() {
        mSwipeLayout.setOnPullListener(new SwipeLayout.OnPullListener() {

            @Override
            public void onRefresh() {
                refreshData();
            }

            @Override
            public void onLoadMore() {
                loadMoreData();
            }
        });
    }

    /**
     * Position is used directly as an index into datas, which matches because no header view is
     * added to this list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent it = new Intent(getActivity(), NoSlideCourseActivity.class);
        it.putExtra("course", datas.get(position));
        startActivity(it);
    }


    /**
     * 合併两个课程列表，并进行降序排列
     * @param courses1 从网络中请求 到的课程列表
     * @param courses2 本地课程列表
     * @return 合併两个课程列表
     */
    private List<Course3> mergeAndSortList(List<Course3> courses1, List<Course3> courses2) {
        // Returns null only when both inputs are null; otherwise a new list holding both inputs,
        // sorted newest first by modify time, e.g. times 5, 9 and 7 come out as 9, 7, 5. Courses
        // present in both lists are kept twice.
        List<Course3> list = new ArrayList<>();
        if (courses1 == null && courses2 == null) {
            list = null;
        } else if (courses1 == null) {
            list.addAll(courses2);
        } else if (courses2 == null) {
            list.addAll(courses1);
        } else {
            list.addAll(courses1);
            list.addAll(courses2);
        }
        if (list != null) {
            Collections.sort(list, new Comparator<Course3>() {
                @Override
                public int compare(Course3 o1, Course3 o2) {
                    // Comparing o2 with o1 reverses the natural order, which gives the descending
                    // sort.
                    return Long.valueOf(o2.getModifyTimeLong()).compareTo(Long.valueOf(o1.getModifyTimeLong()));
                }
            });
        }
        return list;
    }


    @Override
    public void onResponseOK(HSResponse response, int Tag) {
        // Tag 3 is a refresh, 4 is load more, and 5 is the mastery reply requested by
        // getMasterDigree.
        switch (Tag) {
            case 3:
                JSONObject json = (JSONObject) response.getData();
                try {
                    // res 1 marks success; any other value, or a missing res, shows the
                    // load-failed message and leaves the list as it was.
                    if (json.optInt("res", 0) == 1) {
                        // A missing "data" key throws JSONException, which the catch turns into a
                        // parse-error message.
                        String items = json.getString("data");
                        List<Course3> list = null;
                        if (items != null) {
                            Type type = new TypeToken<List<Course3>>() {
                            }.getType();
                            list = new Gson().fromJson(items, type);
                        }
                        // Gson returns null when the data text is null, so an empty list is used
                        // and later size checks do not fail.
                        if (list == null) {
                            list = new ArrayList<Course3>();
                        }
                        if (!getResources().getString(R.string.hs_uuid).equals
                                (application.getUUID().toUpperCase())) {
                            // A page shorter than pageSize merges all matching local rows; a full
                            // page passes its last item's modify time as the first query argument.
                            if (list.size() < pageSize) {
                                list = mergeAndSortList(list, course3DB.findAllByUuidAndStudyTime(0,
                                        0));
                            } else {
                                list = mergeAndSortList(list, course3DB.findAllByUuidAndStudyTime(list.get
                                        (list.size() - 1).getModifyTimeLong(), 0));
                            }
                        } else {
                            // When the UUID equals hs_uuid, no merge happens and local rows with
                            // comeFrom 1 are deleted instead.
                            course3DB.deleteByComeFrom(1);
                        }
                        datas.clear();
                        datas.addAll(list);
                        adapter.notifyDataSetChanged();
                        // Mastery is requested only for the newly received items, not the whole
                        // shown list.
                        getMasterDigree(list);
                        pageNum++;
                    } else {
                        shortMessage(R.string.msg_load_failed);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    shortMessage(R.string.msg_error_parse_data);
                }
                // Runs after success, failure and parse errors alike, so the refresh spinner
                // always stops.
                mSwipeLayout.setRefreshing(false);
                break;
            case 4:
                JSONObject json2 = (JSONObject) response.getData();
                try {
                    if (json2.optInt("res", 0) == 1) {
                        String items = json2.getString("data");
                        List<Course3> list = null;
                        if (items != null) {
                            Type type = new TypeToken<List<Course3>>() {
                            }.getType();
                            list = new Gson().fromJson(items, type);
                        }
                        if (list == null) {
                            list = new ArrayList<Course3>();
                        }
                        if (!getResources().getString(R.string.hs_uuid).equals
                                (application.getUUID().toUpperCase())) {
                            if (list.size() < pageSize) {
                                // The first short page merges all remaining local courses older
                                // than what is shown; the flag stops later short pages from
                                // merging the same rows again. refreshData sets it back to true.
                                if (isFirstLoadMoreLessThanPageSize) {
                                    // With nothing shown yet, every matching local row is merged;
                                    // otherwise the last shown item's modify time is passed as the
                                    // second query argument.
                                    if (datas.size() == 0) {
                                        list = mergeAndSortList(list, course3DB.findAllByUuidAndStudyTime(0,
                                                0));
                                    } else {
                                        list = mergeAndSortList(list, course3DB.findAllByUuidAndStudyTime
                                                (0, datas.get(datas.size() - 1).getModifyTimeLong
                                                        ()));
                                    }
                                    isFirstLoadMoreLessThanPageSize = false;
                                }
                            } else {
                                // Full pages pass the page's last modify time as the first
                                // argument and, once rows are shown, the last shown modify time as
                                // the second.
                                if (datas.size() == 0) {
                                    list = mergeAndSortList(list, course3DB.findAllByUuidAndStudyTime(list.get
                                            (list.size() - 1).getModifyTimeLong(), 0));
                                } else {
                                    list = mergeAndSortList(list, course3DB.findAllByUuidAndStudyTime(list.get
                                            (list.size() - 1).getModifyTimeLong(), datas.get
                                            (datas.size() - 1).getModifyTimeLong()));
                                }
                            }
                        } else {
                            course3DB.deleteByComeFrom(1);
                        }
                        datas.addAll(list);
                        adapter.notifyDataSetChanged();
                        getMasterDigree(list);
                        pageNum++;
                    } else {
                        shortMessage(R.string.msg_load_failed);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    shortMessage(R.string.msg_error_parse_data);
                }
                // Stops the load-more indicator on every outcome, matching setRefreshing in the
                // refresh case.
                mSwipeLayout.setLoading(false);
                break;
            case 5:
                // Unlike tags 3 and 4, this reply is not checked for res before its data is
                // parsed.
                List<Course3Master> list = null;
                JSONObject data = (JSONObject) response.getData();
                try {
                    String items = data.getString("data");
                    if (items != null) {
                        Type type = new TypeToken<List<Course3Master>>() {
                        }.getType();
                        list = new Gson().fromJson(items, type);
                    }
                    // list stays null when "data" is JSON null; setToCourse is skipped then.
                    if (list != null) {
                        setToCourse(list);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onResponseError(HSResponse response, int Tag) {
    }

    /**
     * Returning to the fragment sends the shown list to MainActivity, redraws it, and asks again
     * for the mastery of every shown course.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (datas != null && datas.size() > 0) {
            if (adapter != null) {
                MainActivity.MainContext.replaceCourse(datas);
                adapter.notifyDataSetChanged();
                getMasterDigree(datas);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // isHidden() is read instead of the parameter; a reload from page 1 runs each time the
        // fragment becomes visible.
        if (!isHidden()) {
            refreshData();
        }
    }
}
