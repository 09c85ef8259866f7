/*
 * Takes a lesson's homework from the course screen through to its scored result. openHomework
 * opens the studied course through CourseLessonTest's helper, picks the homework in the catalog
 * and checks that homework 21 is requested before building HomeworkActivity. The scoring test
 * answers all three questions, reads the result stored on the server, then builds the detail
 * screen from the next intent and checks its summary dialog and per-question pages. The other test
 * checks both ends of the question pager.
 */
package com.common.korenpine.activity.course;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.common.korenpine.R;
import com.common.korenpine.activity.MainActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A lesson's homework: answered, scored by the server, then each answer shown against the right one. */
public class HomeworkTest extends CourseTestCase {

    /** Opens "LTE 网络优化入门" from the Courses tab and picks its homework in the catalog. */
    private static HomeworkActivity openHomework() throws Exception {
        loginAs("13800000001", "123456");
        MainActivity main = openCoursesTab();
        waitForText(main.findViewById(R.id.listView_course_self2), "LTE 网络优化入门");
        NoSlideCourseActivity course = CourseLessonTest.openStudiedCourse(main);
        clickText(course.findViewById(R.id.elv_course_stage), "覆盖优化课后作业");
        View content = course.findViewById(R.id.flayout_course_content);
        // 共3题 appearing in the content shows the homework's details have loaded before the check
        // button is pressed.
        waitForText(content, "共3题");
        click(course, R.id.btn_course_content_homework_check);
        Intent intent = waitForStarted(course);
        assertEquals(HomeworkActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("21", intent.getStringExtra("id"));
        HomeworkActivity homework = Robolectric.buildActivity(HomeworkActivity.class, intent).setup().get();
        waitForText(homework.findViewById(R.id.tv_homework_info_number), "1/3 (单选题)");
        return homework;
    }

    @Test
    public void answersAreScoredAndShownAgainstTheKey() throws Exception {
        HomeworkActivity homework = openHomework();
        View pager = homework.findViewById(R.id.vp_homework);
        // Choices live on the pager's current page. Question 2 takes two choices, and question 3
        // is answered with 错误.
        choose(pager, "参考信号接收功率");
        click(homework, R.id.btn_homework_next);
        choose(pager, "站间距过大");
        choose(pager, "建筑物遮挡");
        click(homework, R.id.btn_homework_next);
        choose(pager, "错误");
        // The finish button sits in the homework's nav bar, so it is found by its label text.
        clickText(homework.findViewById(R.id.navBar_homework), homework.getString(R.string.label_finish));
        waitForToast(homework.getString(R.string.msg_submit_success));

        JsonObject result = null;
        for (JsonElement e : data("homeworkResults")) {
            JsonObject r = e.getAsJsonObject();
            // Each later match overwrites the earlier one, so the last stored result for this user
            // and homework is the one checked.
            if ("1001".equals(r.get("userId").getAsString()) && "21".equals(r.get("homeworkId").getAsString())) result = r;
        }
        // rightNum of 2 and the stored answer AC for question 2102 tie the result to the choices
        // made above.
        assertEquals(2, result.get("rightNum").getAsInt());
        assertEquals("AC", result.getAsJsonObject("answers").get("2102").getAsString());

        Intent intent = waitForStarted(homework);
        assertEquals(HomeworkResultDetailActivity.class.getName(), intent.getComponent().getClassName());
        // Submitting finishes the homework screen and requests the detail screen.
        assertTrue(homework.isFinishing());
        HomeworkResultDetailActivity detail = Robolectric.buildActivity(HomeworkResultDetailActivity.class, intent).setup().get();
        // the summary dialog (another screen's dialog may have been the latest one shown before it)
        waitUntil(() -> {
            Dialog summary = ShadowDialog.getLatestDialog();
            // Two of three right shows as 66.6%, so the mastery figure keeps one decimal with the
            // rest dropped rather than rounded.
            return summary != null && summary.isShowing() && findText(summary.getWindow().getDecorView(), "答对2题，答错1题，掌握度66.6%") != null;
        });

        // each answer beside the right one, a page per question
        View answers = detail.findViewById(R.id.vp_homework_result_detail);
        View top = detail.findViewById(R.id.tv_homework_result_detail_top);
        waitForText(top, "1/3 (单选题)");
        waitForText(answers, "您的答案： A , 回答正确");
        click(detail, R.id.btn_homework_result_detail_next);
        waitForText(top, "2/3 (多选题)");
        // On question 2 the key ABC is shown beside the chosen AC, which is marked wrong.
        assertNotNull(findText(answers, "ABC"));
        assertNotNull(findText(answers, "您的答案： AC , 回答错误"));
    }

    @Test
    public void movingPastTheFirstOrLastQuestionIsRefused() throws Exception {
        HomeworkActivity homework = openHomework();
        // On question 1, previous is refused with a toast.
        click(homework, R.id.btn_homework_previous);
        assertEquals(homework.getString(R.string.msg_already_first_question), ShadowToast.getTextOfLatestToast());
        click(homework, R.id.btn_homework_next);
        click(homework, R.id.btn_homework_next);
        // Two nexts reach question 3, and the third next is refused.
        click(homework, R.id.btn_homework_next);
        assertEquals(homework.getString(R.string.msg_already_last_question), ShadowToast.getTextOfLatestToast());
        // The pager stays on its last page, index 2.
        assertEquals(2, ((ViewPager) homework.findViewById(R.id.vp_homework)).getCurrentItem());
    }

    /** Taps the choice with this text (its row, as the text itself passes taps on to the row). */
    private static void choose(View pager, String text) throws Exception {
        ((View) waitForText(pager, text).getParent()).performClick();
    }
}
