/*
 * Introduces one course, passed in the intent as a serialized Course3: it shows the picture, title
 * and description, loads the stage catalog and lets the user start studying. Two requests go
 * through CourseController3 and come back to onResponseOK by tag, 3 for the catalog and 4 for
 * starting study. Whether the course's uuid equals the application's uuid selects which controller
 * calls are made and how the catalog response is laid out. A successful start opens
 * NoSlideCourseActivity with the same course, carrying the counts copied from the catalog
 * response, and closes this screen. Starting requires login; a successful login continues the
 * start.
 */
package com.common.korenpine.activity.course;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.business.CourseController3;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.model.Course3;
import com.common.korenpine.model.CourseStage3;
import com.common.korenpine.util.LogUtils;
import com.common.korenpine.util.statistics.StatisticsUtil;
import com.common.korenpine.util.waterfall.ImageLoader;
import com.common.korenpine.view.LoadingView;
import com.common.korenpine.view.NavBar;
import com.common.korenpine.view.dialog.LoginSuccessListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：课程目录
 * 文件名：CourseIntroductionActivity
 */
public class CourseIntroductionActivity extends BaseActivity implements HSRequest.OnResponseListener {

    private final String TAG = CourseIntroductionActivity.class.getSimpleName();

    /**
     * Intent extra key for the course; gotoCourseActivity uses the same literal "course".
     */
    public static final String INTENT_FLAG_COURSE = "course";

    private NavBar navBar;

    private ImageView ivPic;//课程图像
    private TextView tvIntroduction;//课程介绍
    private LinearLayout llayoutCatalog;//教程目录
    private RelativeLayout rlayoutStatus;//状态
    private Button btnStart;//开始学习

    private LoadingView mLoadingView;

    private CourseController3 courseController;

    private Course3 course = null;
    /**
     * Filled from the catalog response; null or empty shows the status layout instead of the
     * catalog.
     */
    private List<CourseStage3> listStages = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_introduction);
        // initData must run first because the later steps use the course and the controller.
        // Without a course, initViewData and loadCatalog do nothing and the screen finishes right
        // after setup.
        initData();
        initView();
        initListener();
        initViewData();
        loadCatalog();

        if (course == null) {
            finish();
        }
    }

    /**
     * 注意: 获取传递参数
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent.hasExtra(INTENT_FLAG_COURSE)) {
            course = (Course3) intent.getSerializableExtra(INTENT_FLAG_COURSE);
        }

        // Created once; its results are delivered to this activity's onResponseOK.
        if (courseController == null) {
            courseController = new CourseController3(application, this);
        }
    }

    private void initView() {

        navBar = (NavBar) findViewById(R.id.navbar_course_introduction);
        navBar.setLeftImage(android.R.drawable.ic_menu_revert);
        navBar.setTitle(R.string.title_activity_course_introduction);
        navBar.hideRight(true);

        ivPic = (ImageView) findViewById(R.id.iv_course_introduction);
        tvIntroduction = (TextView) findViewById(R.id.tv_course_introduction);
        llayoutCatalog = (LinearLayout) findViewById(R.id.llayout_course_introduction_catalog);
        rlayoutStatus = (RelativeLayout) findViewById(R.id.rlayout_course_introduction_status);
        btnStart = (Button) findViewById(R.id.btn_course_introduction_start);
        mLoadingView = (LoadingView) findViewById(R.id.loadingview_course_introduction);

        // Stays visible until the catalog response is handled.
        mLoadingView.setVisibility(View.VISIBLE);
    }

    private void initListener() {
        navBar.OnLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticsUtil.addUserEventCount(application, "课程介绍-点击开始学习按钮");
                // When the user is not logged in, checkToLogin returns false and startStudy runs
                // later from the login listener instead.
                if (checkToLogin()) {
                    startStudy();
                }
            }
        });

    }

    private void initViewData() {

        if (course != null) {
            navBar.setTitle(course.getCourseName());

            ImageLoader.getInstance(this).displayImage(getResources().getString(R.string.imageurl) + course.getCourseImg(), ivPic, R.drawable.course_default, 160);
            tvIntroduction.setText(course.getCourseDetail());
        }
    }

    private boolean checkToLogin() {

        if (!application.isLoged()) {//登陆判断

            // Passes a listener that starts study after a successful login, together with the
            // value 2.
            requestLogin(new LoginSuccessListener() {
                @Override
                public void onSuccess() {
                    startStudy();
                }
            }, 2);
            return false;
        }

        return true;
    }

    private void loadCatalog() {

        if (course == null) {
            return;
        }

        // The course counts as the user's own when its uuid is non-null and equals the
        // application's uuid; otherwise the catalog is requested through the only-video call. Both
        // use tag 3.
        if (course.getUuid() != null && course.getUuid().equals(application.getUUID())) {
            courseController.selectCourseStage(course.getUuid(), course.getId(), 3);
        } else {
            courseController.selectCourseStageOnlyVideo(course.getUuid(), course.getId(), 3);
        }
    }

    /**
     * 开始学习
     */
    private void startStudy() {

        if (course != null) {

            // Shown until the tag 4 response is handled.
            mLoadingView.setVisibility(View.VISIBLE);

            // The same ownership test as in loadCatalog picks the self-course or the public-course
            // start call.
            if (course.getUuid() != null && course.getUuid().equals(application.getUUID())) {
                courseController.startStudySelfCourse(course.getId(), 4);
            } else {
                courseController.startStudyPublicCourse(course.getId(), 4);
            }
        }
    }

    private void gotoCourseActivity() {
        Intent intent = new Intent(this, NoSlideCourseActivity.class);
        intent.putExtra("course", course);
        startActivity(intent);
    }

    /**
     * Adds one group row per non-null stage and, under it, one child row per non-null resource.
     * Rows are appended to llayoutCatalog without removing existing ones.
     */
    private void refreshCatalogLayout() {
        if (listStages != null && listStages.size() != 0) {

            LinearLayout llGroup, llChild;
            TextView tvGroup, tvChild;
            StringBuilder sb = new StringBuilder();
            // Any exception stops building the remaining rows; rows already added stay on screen.
            try {
                for (int i = 0; i < listStages.size(); i++) {

                    if (listStages.get(i) != null) {

                        llGroup = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_course_introduction_item_group, null);
                        tvGroup = (TextView) llGroup.findViewById(R.id.tv_course_introduction_item_group);
                        tvGroup.setText(listStages.get(i).getStageName());
                        llayoutCatalog.addView(llGroup);

                        if (listStages.get(i).getResList() != null && listStages.get(i).getResList().size() > 0) {

                            for (int j = 0; j < listStages.get(i).getResList().size(); j++) {

                                if (listStages.get(i).getResList().get(j) != null) {
                                    llChild = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_course_introduction_item_child, null);
                                    tvChild = (TextView) llChild.findViewById(R.id.tv_course_introduction_item_child);

                                    // The builder is reused and cleared for each child label.
                                    sb.delete(0, sb.length());
                                    // Labels are numbered from 1. For example, the third resource
                                    // of the second stage with type 1 reads "2.3", then the
                                    // homework type text, then the resource name. A type other
                                    // than 0, 1 or 2 adds no type text.
                                    sb.append(i + 1).append(".").append(j + 1);

                                    if (listStages.get(i).getResList().get(j).getResType() == 0) {
                                        sb.append(getString(R.string.course_introduction_type_lesson));
                                    } else if (listStages.get(i).getResList().get(j).getResType() == 1) {
                                        sb.append(getString(R.string.course_introduction_type_homework));
                                    } else if (listStages.get(i).getResList().get(j).getResType() == 2) {
                                        sb.append(getString(R.string.course_introduction_type_pdf));
                                    }
                                    sb.append(listStages.get(i).getResList().get(j).getName());

                                    tvChild.setText(sb.toString());
                                    llayoutCatalog.addView(llChild);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // With no stages, any catalog rows are removed and the status layout is shown.
            llayoutCatalog.removeAllViews();
            rlayoutStatus.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onResponseOK(HSResponse response, int Tag) {

        switch (Tag) {
            case 3://课程目录的请求
                JSONObject json = (JSONObject) response.getData();
                LogUtils.d(TAG + json);

                try {
                    if (json.optInt("res", 0) == 1) {
                        String items = "";
                        int classCount = 0, homeworkCount = 0, isCollect = 0, collectId = 0, isSupport = 0, supportId = 0;
                        // For the user's own course, the counts sit at the top level and "data"
                        // holds the stage array. For other courses, "data" is an object holding
                        // "stageList" and the counts. A missing field read with getInt throws and
                        // ends in the load-failed message, while collectId and supportId default
                        // to 0 through optInt.
                        if (course.getUuid() != null && course.getUuid().equals(application.getUUID())) {
                            items = json.getString("data");
                            classCount = json.getInt("classhourCount");
                            homeworkCount = json.getInt("homeworkCount");
                            isCollect = json.getInt("isCollect");
                            collectId = json.optInt("collectId");
                            isSupport = json.getInt("isSupport");
                            supportId = json.optInt("supportId");
                        } else {
                            JSONObject obj = json.getJSONObject("data");

                            if (obj != null) {
                                items = obj.getString("stageList");
                                classCount = obj.getInt("classhourCount");
                                homeworkCount = obj.getInt("homeworkCount");
                                isCollect = obj.getInt("isCollect");
                                collectId = obj.optInt("collectId");
                                isSupport = obj.getInt("isSupport");
                                supportId = obj.optInt("supportId");
                            }
                        }

                        // Copies the counts into the course object, so the intent in
                        // gotoCourseActivity passes them on.
                        if (course != null) {
                            course.setClasscount(classCount);
                            course.setHomeworkCount(homeworkCount);
                            course.setIsCollect(isCollect);
                            course.setCollectId(collectId);
                            course.setIsSupport(isSupport);
                            course.setSupportId(supportId);
                        }

                        Type type = new TypeToken<List<CourseStage3>>() {
                        }.getType();
                        // Gson turns the stage JSON text into the list that refreshCatalogLayout
                        // draws.
                        listStages = new Gson().fromJson(items, type);

                        refreshCatalogLayout();
                    } else {
                        shortMessage(R.string.msg_load_failed);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    shortMessage(R.string.msg_load_failed);
                }
                // Hides the loading view whether the catalog loaded or failed.
                mLoadingView.setVisibility(View.GONE);
                break;
            case 4://开始学习的结果
                JSONObject json2 = (JSONObject) response.getData();
                LogUtils.d(TAG + json2);
                try {
                    // Only "res" equal to 1 opens the course screen and finishes this one; any
                    // other result or exception shows the start-failed message.
                    if (json2.optInt("res", 0) == 1) {
                        gotoCourseActivity();
                        finish();
                    } else {
                        shortMessage(R.string.course_introduction_start_study_failed);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    shortMessage(R.string.course_introduction_start_study_failed);
                }
                mLoadingView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Request errors are not handled here, so the loading view is not hidden on this path.
     */
    @Override
    public void onResponseError(HSResponse response, int Tag) {

    }
}
