/*
 * Shows a course's homework card (question count, right answers, mastery and one action button)
 * inside the course screen. The host calls refreshData with a lesson-and-homework item; for a new
 * item the fragment shows the card, clears the old info and asks CourseController3 for homework
 * info, tagging the request with the negated homework id. onResponseOK accepts only a response
 * carrying that tag, parses its "data" field with Gson into homeworkInfo, reports the mastery
 * value to the host activity and redraws the card. onResume repeats the request for the current
 * item, and the button opens either the result view or the homework screen.
 */
package com.common.korenpine.activity.course;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.business.CourseController3;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.fragment.BaseFragment;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.model.Course3;
import com.common.korenpine.model.HomeworkInfo3;
import com.common.korenpine.model.LessonAndHomework3;
import com.common.korenpine.util.LogUtils;
import com.common.korenpine.util.statistics.StatisticsUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：课程作业
 * 文件名：CourseContentHomeworkFragment
 */
public class CourseContentHomeworkFragment extends BaseFragment implements HSRequest.OnResponseListener {

    /**
     * Prefix for log lines written by the response handler.
     */
    private final String TAG = CourseContentHomeworkFragment.class.getSimpleName();

    private LinearLayout llayoutContent;//内容
    private ImageView ivCover;//作业封面
    private TextView tvCount;//作业数
    private TextView tvRight;//作对题数
    private TextView tvMastery;//掌握程度
    private Button btnCheck;//查看

    private CourseController3 courseController;

    private Course3 course = null;
    private LessonAndHomework3 homework;
    /**
     * Stays null until a successful response for the current homework; while null the counts are
     * blank, mastery reads "0%" and the button is disabled.
     */
    private HomeworkInfo3 homeworkInfo;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host must be a NoSlideCourseActivity; any other host throws ClassCastException here
        // when the fragment attaches.
        course = ((NoSlideCourseActivity) activity).getCourse();
        // The controller reports its results back through this fragment's onResponseOK and
        // onResponseError.
        courseController = new CourseController3((KorenpineApplication) activity.getApplicationContext(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_content_homework, null);
        initView(view);
        initListener();
        return view;
    }

    /**
     * Must be called after onCreateView, because getView() and the widgets are null before that. A
     * null item hides the whole fragment view.
     */
    public void refreshData(LessonAndHomework3 homework) {
        if (homework == null) {
            getView().setVisibility(View.GONE);
        } else {
            getView().setVisibility(View.VISIBLE);
            // An equal item keeps the cached homeworkInfo and only redraws, so no new request is
            // sent.
            if (this.homework != null && this.homework.equals(homework)) {
                refreshViewData();
            } else {
                llayoutContent.setVisibility(View.VISIBLE);
                btnCheck.setVisibility(View.VISIBLE);
                this.homework = homework;

                // Drops the previous homework's info so its counts are not shown while the new
                // request is pending; refreshStatus then shows blank counts and disables the
                // button.
                homeworkInfo = null;
                refreshViewData();
                refreshStatus();

                requestHomeworkInfo();
            }
        }
    }

    private void initView(View view) {
        llayoutContent = (LinearLayout) view.findViewById(R.id.llayout_course_content_homework);
        // The content and the button stay invisible until refreshData first receives a non-null
        // item.
        llayoutContent.setVisibility(View.INVISIBLE);

        ivCover = (ImageView) view.findViewById(R.id.iv_course_content_homework);
        tvCount = (TextView) view.findViewById(R.id.tv_course_content_homework_count);
        tvRight = (TextView) view.findViewById(R.id.tv_course_content_homework_right_num);
        tvMastery = (TextView) view.findViewById(R.id.tv_course_content_homework_mastery);
        btnCheck = (Button) view.findViewById(R.id.btn_course_content_homework_check);
        btnCheck.setVisibility(View.INVISIBLE);
    }

    private void initListener() {
        btnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap before any info has arrived only shows a message; both branches pass the
                // info id to the next screen under the extra "id".
                if (homeworkInfo != null) {
                    if(homeworkInfo.isDoHomework()) {
                        StatisticsUtil.addUserEventCount(application, "课程详情-查看课后作业按钮点击");
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), HomeworkResultDetailActivity.class);
                        intent.putExtra("id", homeworkInfo.getId());
                        startActivity(intent);
                    }else {
                        StatisticsUtil.addUserEventCount(application, "课程详情-课后作业按钮点击");
                        Intent intent = new Intent();
                        intent.setClass(getActivity(),HomeworkActivity.class);
                        intent.putExtra("id", homeworkInfo.getId());
                        startActivity(intent);
                    }
                } else {
                    shortMessage(R.string.msg_no_useful_data);
                }
            }
        });
    }

    private void refreshViewData() {
        if (homeworkInfo != null) {

        }
    }

    /**
     * Chooses one of three states. With info having total 10, right 7 and mastery 70, the button
     * is enabled and mastery reads "70%". With total 0 the counts still show but the button is
     * disabled. With no info the texts are cleared.
     */
    private void refreshStatus() {
        if (homeworkInfo != null) {
            if (homeworkInfo.getTotal() > 0) {
                btnCheck.setEnabled(true);

                tvCount.setText(String.format(getString(R.string.course_question_num), homeworkInfo.getTotal()));
                tvRight.setText(String.format(getString(R.string.course_done_num4), homeworkInfo.getRightNum()));
                tvMastery.setText(homeworkInfo.getMasterDegree() + "%");

                // The button label tells the user whether tapping shows results (homework done) or
                // opens the homework.
                if(homeworkInfo.isDoHomework()) {
                    btnCheck.setText(R.string.course_homework_check);
                }else {
                    btnCheck.setText(R.string.course_homework);
                }
            } else {
                btnCheck.setEnabled(false);

                tvCount.setText(String.format(getString(R.string.course_question_num), homeworkInfo.getTotal()));
                tvRight.setText(String.format(getString(R.string.course_done_num4), homeworkInfo.getRightNum()));
                tvMastery.setText(homeworkInfo.getMasterDegree() + "%");
            }
        } else {
            btnCheck.setEnabled(false);

            tvCount.setText("");
            tvRight.setText("");
            tvMastery.setText("0%");
        }
    }

    private void requestHomeworkInfo() {
        if (homework != null) {
            // The tag is the negated numeric id, so id "12" gives tag -12, which onResponseOK
            // recomputes to match. An id that is not an integer makes parseInt throw
            // NumberFormatException.
            courseController.getHomeworkInfo(homework.getId(), -Integer.parseInt(homework.getId()));
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads the info each time the fragment resumes, for example after returning from the
        // homework screens.
        requestHomeworkInfo();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        if (!hidden) {
            Configuration config = getResources().getConfiguration();
            // Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE. When the fragment is
            // shown again in landscape, it requests orientation 7 and removes the fullscreen and
            // no-limits window flags.
            if (config.orientation == 2) {//横屏的切换
                getActivity().setRequestedOrientation(7);
                WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                // Clears only the FLAG_FULLSCREEN bit; the attributes must be set back on the
                // window for the change to apply.
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().getWindow().setAttributes(attrs);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }

        }
        super.onHiddenChanged(hidden);
    }

    /**
     * The BaseFragment navigation hooks below do nothing and return 0 or false.
     */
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

    @Override
    public void onResponseOK(HSResponse response, int Tag) {

        // A response can arrive after the fragment has detached; it is then dropped before any
        // view or host access.
        if (getActivity() == null) {
            LogUtils.e(TAG + "-- onResponseOK-->fragment已关闭，不再执行");
            return;
        }

        // A late response for an earlier homework carries a different negated id and is ignored
        // here.
        if (homework != null && Tag == -Integer.parseInt(homework.getId())) {//课程作业的数据返回

            JSONObject json = (JSONObject) response.getData();
            LogUtils.d(TAG + json);

            try {
                // A missing "res" counts as 0, which is treated as a failure.
                if (json.optInt("res", 0) == 1) {

                    // getString throws JSONException when "data" is absent; the catch below then
                    // shows the load-failed message.
                    String items = json.getString("data");
                    Type type = new TypeToken<HomeworkInfo3>() {
                    }.getType();
                    homeworkInfo = new Gson().fromJson(items, type);
                    // Sends the mastery, truncated to int, to the host activity, keyed by homework
                    // id.
                    if (homeworkInfo != null && homework != null && getActivity() != null) {
                        ((NoSlideCourseActivity) getActivity()).updateMasterVal(homework.getId(), (int) homeworkInfo.getMasterDegree());
                    }
                } else {
                    shortMessage(R.string.msg_load_failed);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                shortMessage(R.string.msg_load_failed);
            }

            // Redraws on success and on failure; after a failure homeworkInfo keeps whatever value
            // it had before.
            refreshViewData();
            refreshStatus();
        }
    }

    /**
     * Request errors are not handled, so the card stays in its last drawn state.
     */
    @Override
    public void onResponseError(HSResponse response, int Tag) {

    }
}
