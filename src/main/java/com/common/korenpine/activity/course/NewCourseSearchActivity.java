/*
 * Searches courses in one of three categories, chosen by the "type" intent extra, and lists the
 * results with a mastery value for each course. Text from the search button or the keyboard's
 * search action goes to search(). search() calls a CourseController3 method with a numeric tag,
 * and onResponseOK switches on that tag to rebuild datas and refresh the adapter. For the internal
 * and collected categories, and only for a logged-in user, getMasterDigree then sends a second
 * request under tag 5, whose reply setToCourse merges into the same course objects. A tapped
 * course opens one of two screens, depending on whether its mastery value is above zero.
 */
package com.common.korenpine.activity.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.korenpine.R;
import com.common.korenpine.activity.MainActivity;
import com.common.korenpine.adapter.CourseListAdapter;
import com.common.korenpine.business.CourseController3;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.fragment.course.CourseCollectedFragment;
import com.common.korenpine.fragment.course.CoursePublicFragment;
import com.common.korenpine.fragment.course.CourseSelf2Fragment;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.model.CollectInfo;
import com.common.korenpine.model.Course;
import com.common.korenpine.model.Course3;
import com.common.korenpine.model.Course3Master;
import com.common.korenpine.util.SystemUtil;
import com.common.korenpine.util.statistics.StatisticsUtil;
import com.common.korenpine.view.edittext.DeleteEditText;
import com.common.korenpine.view.swipe.SwipeLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewCourseSearchActivity extends BaseActivity implements HSRequest.OnResponseListener,AdapterView.OnItemClickListener {
    private CourseController3 courseController3;
    private ListView listView;
    private SwipeLayout mSwipeLayout;
    CourseListAdapter adapter;
    /**
     * Page counter for the paged requests: the search replies under tags 3 and 6 reset it to 1,
     * and the load-more reply under tag 4 adds one.
     */
    private Integer pageNum = 1;
    /**
     * Each search asks for one page of up to 10000 rows, so a single request normally carries the
     * whole result.
     */
    private Integer pageSize = 10000;
    /**
     * Backing list for the adapter, created in initView. Every change to it below is followed by
     * adapter.notifyDataSetChanged() so the ListView matches it.
     */
    private List<Course3> datas;
    private ImageView ibtnLeft;
    private LinearLayout rlayoutCourseSearch;
    private ImageView mButton;
    private TextView searchInfoText;
    /**
     * Simple class name of the fragment that opened this screen; it selects the label, the
     * controller call and whether mastery is fetched. The caller must supply it, because initData
     * dereferences it directly.
     */
    private String type;
    private DeleteEditText mInputView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_course_search);
        // Order matters: initView creates datas and the views, initData builds the adapter over
        // them, and initListener attaches handlers to those same views.
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Hands the current list to MainActivity's static MainContext, then redraws the list. On
        // the first resume datas is still empty.
        MainActivity.MainContext.replaceCourse(datas);
        adapter.notifyDataSetChanged();
    }

    private void initData() {
        courseController3 = new CourseController3(application, this);
        type = getIntent().getStringExtra("type");
        adapter = new CourseListAdapter(this, datas, type);
        listView.setAdapter(adapter);

        // The label text also becomes part of the statistics event name sent by the search button;
        // an unrecognised type keeps the layout's default label.
        if (type.equals(CourseSelf2Fragment.class.getSimpleName())) {
            searchInfoText.setText("内部资料");
        } else if (type.equals(CoursePublicFragment.class
                .getSimpleName())) {
            searchInfoText.setText("星河出品");
        } else if (type.equals(CourseCollectedFragment.class.getSimpleName())) {
            searchInfoText.setText("我的收藏");
        }

    }

    private void initListener() {

        // Pull-to-refresh and load-more only end their indicators at once; neither gesture sends a
        // request from this screen.
        mSwipeLayout.setOnPullListener(new SwipeLayout.OnPullListener() {

            @Override
            public void onRefresh() {
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onLoadMore() {
                mSwipeLayout.setLoading(false);
            }

        });
        ibtnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                search(mInputView.getText().toString());


                // Appending the label gives each category its own event name, e.g. the internal
                // category logs "课程搜索-搜索内部资料".
                StatisticsUtil.addUserEventCount(NewCourseSearchActivity.this,"课程搜索-搜索"+searchInfoText.getText().toString());
            }

        });

        // A ListView keeps one item-click listener, so this one replaces the activity itself,
        // registered in initView. The activity's own onItemClick therefore never takes effect.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {


                StatisticsUtil.addUserEventCount(NewCourseSearchActivity.this,"课程搜索-列表内容点击");

                Course3 course = datas.get(position);

                if (course != null) {

                    // masterVal is a string parsed as a float and must be numeric when present.
                    // For example, "0.5" opens NoSlideCourseActivity, while "0" or null opens
                    // CourseIntroductionActivity.
                    if (course.getMasterVal() != null && Float.valueOf(course.getMasterVal()) > 0) {
                        Intent intent = new Intent(NewCourseSearchActivity.this, NoSlideCourseActivity.class);
                        intent.putExtra("course", course);
                        startActivity(intent);

                    } else {
                        Intent intent = new Intent(NewCourseSearchActivity.this, CourseIntroductionActivity.class);
                        intent.putExtra("course", course);
                        startActivity(intent);
                    }
                }
            }
        });


        mInputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        // getCurrentFocus() must return a view here, since its window token is
                        // needed to hide the keyboard.
                        InputMethodManager isManage2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        //强制隐藏键盘
                        isManage2.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);

                        search(mInputView.getText().toString());
                        // Returning true consumes the search action; for any other action the
                        // method returns false, and the default editor handling proceeds.
                        handled = true;

                        break;
                }
                return handled;
            }

        });
    }


    private void initView() {

        mButton = (ImageView) findViewById(R.id.ibtn_course_search_title_right);
        mInputView = (DeleteEditText) findViewById(R.id.et_course_search_title_center);
        mSwipeLayout = (SwipeLayout) findViewById(R.id.sl);
        datas = new ArrayList<Course3>();
        listView = (ListView) findViewById(R.id.xlistview_course);
        // Replaced later by the listener set in initListener.
        listView.setOnItemClickListener(this);
        listView.setFooterDividersEnabled(false);
        ibtnLeft = (ImageView) findViewById(R.id.ibtn_course_search_title_left);
        searchInfoText = (TextView) findViewById(R.id.searchInfoText);
        rlayoutCourseSearch = (LinearLayout) findViewById(R.id.rlayout_exam_search);

        SystemUtil.setStatusBar(this,rlayoutCourseSearch);

        //显示软键盘
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks the input method to show the keyboard for the search field as soon as the screen is
        // built.
        im.showSoftInput(mInputView, 0);
    }


    /**
     * Empty input only shows a toast. Otherwise each category sends its request with its own tag,
     * which onResponseOK switches on: 3 for internal, 6 for public and 7 for collected courses.
     * Note that the controller methods take their arguments in different orders. An unrecognised
     * type sends nothing.
     */
    private void search(String text) {
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(this, "搜索条件不能为空", Toast.LENGTH_SHORT)
                    .show();
        } else {
            if (type.equals(CourseSelf2Fragment.class.getSimpleName())) {
                courseController3.getCompanyCourseList(text, pageNum, pageSize, 3);
            } else if (type.equals(CoursePublicFragment.class
                    .getSimpleName())) {
                courseController3.selectKoreanCourse(text, 6, pageNum, pageSize);
            } else if (type.equals(CourseCollectedFragment.class.getSimpleName())) {
                courseController3.selectCourseCollect(text, pageNum, pageSize, 7);
            }
        }
    }


    private void getMasterDigree(List<Course3> list) {
        if (application.isLoged()) {
            // Public courses (tag 6) never get mastery values; only internal and collected results
            // do.
            if (type.equals(CourseSelf2Fragment.class.getSimpleName()) || type.equals(CourseCollectedFragment.class.getSimpleName())) {
                String testIds = "";
                for (Course3 course3 : list) {
                    // Builds a comma-separated id list with a trailing comma. For example, ids
                    // "12" and "15" give "12,15,", and an empty list gives "", which is still sent
                    // under tag 5.
                    testIds += course3.getId() + ",";
                }

                courseController3.getCourseMaster(testIds, 5);
            }
        }
    }

    /**
     * For each course, copies masterVal from every entry whose courseId equals the course id. With
     * n courses and m entries this makes n×m comparisons, and courses with no match keep their old
     * value. The list must not be null.
     */
    private void setToCourse(List<Course3Master> list) {
        for (Course3 course3 : datas) {
            for (Course3Master course3Master : list) {
                if (course3Master.getCourseId().equals(course3.getId())) {
                    course3.setMasterVal(course3Master.getMasterVal());
                }
            }
        }
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onResponseOK(HSResponse response, int tag) {
        // Tags match the ones passed to the controller: 3, 6 and 7 carry search results, 4 a
        // further page, and 5 mastery values.
        switch (tag) {

            //搜索收藏课程
            case 7:
                JSONObject json = (JSONObject) response.getData();

                // The collected-course reply reports success through the "res" field of the JSON
                // body, whereas tags 3 and 6 check response.getCode().
                int count = json.optInt("res", 0);

                if (count == 1) {
                    try {
                        String listCourse = json.getJSONObject("data").getString(
                                "list");

                        if (listCourse != null) {

                            // Collected results come as CollectInfo<Course> wrappers with dates in
                            // yyyy-MM-dd form. Each one is copied field by field into a Course3 so
                            // that all three categories share one list type.
                            Type type = new TypeToken<List<CollectInfo<Course>>>() {
                            }.getType();
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                            List<CollectInfo<Course>> allCollects = gson.fromJson(
                                    listCourse, type);


                            // Cleared before filling, so a new search replaces the previous
                            // results instead of appending to them.
                            datas.clear();
                            if (allCollects != null && allCollects.size() > 0) {


                                shortMessage("共搜索到" + allCollects.size() + "个课程");
                                for (int j = 0; j < allCollects.size(); j++) {
                                    CollectInfo<Course> course = allCollects.get(j);
                                    Course3 course3 = new Course3();
                                    course3.setIsHot(course.getCollect().getIsHot());
                                    course3.setIsNew(String.valueOf(course.getCollect().getIsNew()));
                                    course3.setViewed(course.getCollect().getViewed());
                                    course3.setCollectCount(course.getCollect().getCollectCount());
                                    course3.setIsHot(course.getCollect().getIsHot());
                                    course3.setUuid(course.getCollect().getUuid());
                                    course3.setId(String.valueOf(course.getCollect().getId()));
                                    // Each entry here comes from the user's collection, so it is
                                    // marked as collected without reading the wrapped course.
                                    course3.setIsCollect(1);
                                    course3.setCourseDetail(course.getCollect().getCoursedetail());
                                    course3.setCourseImg(course.getCollect().getCourseimg());
                                    course3.setCourseName(course.getCollect().getCoursename());
                                    // The update time is stored as epoch milliseconds from
                                    // Date.getTime(); if modifyTime is null, updateTime is left
                                    // unset.
                                    if (course.getCollect().getModifyTime() != null) {
                                        course3.setUpdateTime(course.getCollect().getModifyTime().getTime());
                                    }

                                    datas.add(course3);
                                }

                            } else {
                                shortMessage("没有找到该条件的课程");
                            }

                            adapter.notifyDataSetChanged();
                            // Mastery is requested only after the list is drawn, so rows show
                            // first and get their values when tag 5 arrives.
                            getMasterDigree(datas);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

            /*
             * 搜索员工自己的内部课程
             */
            case 3:
                // A fresh search restarts paging even when the reply code signals failure.
                pageNum = 1;

                if (response.getCode() == 1) {
                    List<Course3> course = null;
                    JSONObject data = (JSONObject) response.getData();

                    try {
                        String listCourse = data.getJSONObject("data").getString(
                                "courseList");

                        if (listCourse != null) {

                            Type type = new TypeToken<List<Course3>>() {
                            }.getType();

                            Gson gson = new Gson();
                            course = gson.fromJson(listCourse, type);
                        }

                        // Null from Gson (e.g. a JSON "null" payload) is turned into an empty
                        // list, so the clear, the count message and getMasterDigree all work on a
                        // real list.
                        if (course == null) course = new ArrayList<Course3>();
                        datas.clear();
                        datas.addAll(course);

                        // True only when at least one course came back, which chooses between the
                        // count message and the not-found message.
                        boolean flag = (course != null) & (course.size() > 0);
                        if (flag) {

                            shortMessage("共搜索到" + course.size() + "个课程");

                        } else {
                            shortMessage("没有找到该条件的课程");
                        }

                        adapter.notifyDataSetChanged();
                        getMasterDigree(course);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    shortMessage("获取课程失败，请重试");
                }

                break;
            //加载更多内部课程
            case 4:
                // A further page is appended to the existing results rather than replacing them,
                // and the page counter moves forward.
                pageNum += 1;
                List<Course3> course3 = null;
                JSONObject data2 = (JSONObject) response.getData();

                try {
                    String listCourse = data2.getJSONObject("data").getString("courseList");

                    if (listCourse != null) {

                        Type type = new TypeToken<List<Course3>>() {
                        }.getType();

                        Gson gson = new Gson();
                        course3 = gson.fromJson(listCourse, type);

                    }

                    datas.addAll(course3);
                    adapter.notifyDataSetChanged();
                    getMasterDigree(course3);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            //根据课程id列表获取掌握程度
            case 5:

                List<Course3Master> course3Masters = null;
                JSONObject data3 = (JSONObject) response.getData();
                try {
                    // Mastery values arrive as an array directly under "data", not nested inside a
                    // "data" object as in the search replies.
                    String listCourse = data3.getString("data");

                    if (listCourse != null) {

                        Type type = new TypeToken<List<Course3Master>>() {
                        }.getType();

                        Gson gson = new Gson();
                        course3Masters = gson.fromJson(listCourse, type);

                    }


                    // Merges the values into the courses already shown, matched by id, and redraws
                    // the list.
                    setToCourse(course3Masters);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // 搜索公开课程
            case 6:
                // Same handling as tag 3, but for public courses. The getMasterDigree call below
                // sends nothing for this category.
                pageNum = 1;

                if (response.getCode() == 1) {
                    List<Course3> course = null;
                    JSONObject data = (JSONObject) response.getData();
                    try {
                        String listCourse = data.getJSONObject("data").getString(
                                "courseList");

                        if (listCourse != null) {

                            Type type = new TypeToken<List<Course3>>() {
                            }.getType();

                            Gson gson = new Gson();
                            course = gson.fromJson(listCourse, type);
                        }

                        if (course == null) course = new ArrayList<Course3>();
                        datas.clear();
                        datas.addAll(course);

                        boolean flag = (course != null) & (course.size() > 0);
                        if (flag) {

                            shortMessage("共搜索到" + course.size() + "个课程");

                        } else {
                            shortMessage("没有找到该条件的课程");
                        }

                        adapter.notifyDataSetChanged();
                        // Runs for the public category too, but the type check inside
                        // getMasterDigree skips the request.
                        getMasterDigree(course);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    shortMessage("获取课程失败，请重试");
                }

                break;
            default:
                break;
        }
    }

    /**
     * Failed requests are ignored: no message is shown and the list keeps its previous contents.
     */
    @Override
    public void onResponseError(HSResponse response, int tag) {
    }


    /**
     * Registered in initView but replaced in initListener, so it never receives clicks.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }
}
