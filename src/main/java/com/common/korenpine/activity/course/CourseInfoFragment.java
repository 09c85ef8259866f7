/*
 * Shows a course summary: cover image, description, last-update date, lesson, homework and viewer
 * counts, plus the name of the current courseware. The course object is taken from the host
 * NoSlideCourseActivity when the fragment attaches and is drawn once the view is created.
 * setCourseware sets the name and redraws the rest.
 */
package com.common.korenpine.activity.course;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.fragment.BaseFragment;
import com.common.korenpine.model.Course3;
import com.common.korenpine.model.LessonAndHomework3;
import com.common.korenpine.util.DateUtil;
import com.common.korenpine.util.StringUtil;
import com.common.korenpine.util.waterfall.ImageLoader;

/**
 * 功能：课程信息
 * 文件名：CourseInfoFragment
 */
public class CourseInfoFragment extends BaseFragment {

    private ImageView ivPicture;//课程图片

    /**
     * tvName is written only by setCourseware.
     */
    private TextView tvName,tvContent;
    private TextView tvTime;//最后更新时间
    private TextView tvLessonCount;//课时数
    private TextView tvHomeworkCount;//作业数

    private TextView tvViewedCount;//观看人数

    private Course3 course;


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
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // initData runs after super.onAttach so that getActivity() already returns the host.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_info, null);
        initView(view);
        initListener();
        refreshViewData();

        return view;
    }

    private void initView(View view) {
        ivPicture = (ImageView) view.findViewById(R.id.iv_course_content_courseware_pic);
        tvContent = (TextView) view.findViewById(R.id.tv_course_content_courseware_content);
        tvName = (TextView) view.findViewById(R.id.tv_course_content_courseware_name);
        tvTime = (TextView) view.findViewById(R.id.tv_course_content_courseware_time);
        tvLessonCount = (TextView) view.findViewById(R.id.tv_course_content_courseware_lesson_count);
        tvHomeworkCount = (TextView) view.findViewById(R.id.tv_course_content_courseware_homework_count);
        tvViewedCount = (TextView) view.findViewById(R.id.tv_course_content_courseware_viewed_count);
    }

    private void initData() {
        // The host must be a NoSlideCourseActivity, or this cast throws ClassCastException.
        course = ((NoSlideCourseActivity) getActivity()).getCourse();
    }

    private void initListener() {
    }

    private void refreshViewData() {
        if (course != null) {

            // The image address is the imageurl string resource followed by the course's image
            // path, with course_default passed as the default image.
            ImageLoader.getInstance(getActivity()).displayImage(getResources().getString(R.string.imageurl) + course.getCourseImg(), ivPicture, R.drawable.course_default);
            tvContent.setText(course.getCourseDetail());
            // The update time goes through DateUtil.getDay2 before being placed into the format
            // string.
            tvTime.setText(String.format(getString(R.string.course_update_time), DateUtil.getDay2(course.getUpdateTime())));
            tvLessonCount.setText(String.format(getString(R.string.course_lesson_count), course.getClasscount()));
            tvHomeworkCount.setText(String.format(getString(R.string.course_homework_count), course.getHomeworkCount()));
            // The viewed count goes through StringUtil.formatViewedCount before being placed into
            // the format string.
            tvViewedCount.setText(String.format(getString(R.string.course_viewed_count), StringUtil.formatViewedCount(getActivity(), course.getViewed())));
        } else {
            // A null course clears the texts but leaves the picture and the name as they were.
            tvContent.setText("");
            tvTime.setText("");
            tvLessonCount.setText("");
            tvHomeworkCount.setText("");
            tvViewedCount.setText("");
        }
    }

    /**
     * Needs the view to exist, since tvName is set directly. A null lesson keeps the previous name
     * and still refreshes the course data.
     */
    public void setCourseware(LessonAndHomework3 lesson) {

        if (lesson != null) {
            tvName.setText(lesson.getName());
        }
        refreshViewData();
    }
}
