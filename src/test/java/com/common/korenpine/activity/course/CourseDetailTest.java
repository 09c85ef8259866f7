/*
 * Walks a logged-in user, and once a guest, from the Courses tab into a course's introduction and
 * on into its course screen. Each test checks both what the screens show and what the server's
 * data holds afterwards. openIntroduction is the shared entry: it taps a course by name in the
 * company list and builds the introduction from the intent that tap started. Server records are
 * read with find, data and countOf. Checks that depend on a tap reaching the server wait with
 * waitUntil before asserting.
 */
package com.common.korenpine.activity.course;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.common.korenpine.R;
import com.common.korenpine.activity.MainActivity;
import com.common.korenpine.activity.mine.CourseListActivity;
import com.common.korenpine.model.Course3;
import com.common.korenpine.view.dialog.LoginSelectDialog;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A course's introduction and course screen: start studying, collect, support, view count, study history. */
public class CourseDetailTest extends CourseTestCase {

    /** From the Courses tab, taps a course not studied yet: its introduction opens. */
    private static CourseIntroductionActivity openIntroduction(MainActivity main, String name) throws Exception {
        // Only a course not studied yet should lead here. The assertion fails the test if the tap
        // opens any other screen.
        ListView company = (ListView) main.findViewById(R.id.listView_course_self2);
        clickText(company, name);
        Intent intent = waitForStarted(main);
        assertEquals(CourseIntroductionActivity.class.getName(), intent.getComponent().getClassName());
        // The intent the list started is given to Robolectric, so the introduction gets the same
        // extras the app sent.
        return Robolectric.buildActivity(CourseIntroductionActivity.class, intent).setup().get();
    }

    @Test
    public void startStudyingRecordsStudyAndView() throws Exception {
        loginAs("13800000001", "123456");
        MainActivity main = openCoursesTab();
        CourseIntroductionActivity intro = openIntroduction(main, "路由与交换基础");
        View catalog = intro.findViewById(R.id.llayout_course_introduction_catalog);
        // The catalog fills only once the course's stages load, so the test waits for the stage
        // name before it looks for the stage's two lessons.
        waitForText(catalog, "交换基础");
        assertNotNull(findText(catalog, "1.1【视频】VLAN 与交换"));
        assertNotNull(findText(catalog, "1.2【作业】交换基础作业"));

        // Starting moves on to NoSlideCourseActivity and finishes the introduction. The server
        // then holds a study record for course 2 by user 1001, the account logged in above.
        click(intro, R.id.btn_course_introduction_start);
        Intent intent = waitForStarted(intro);
        assertEquals(NoSlideCourseActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intro.isFinishing());
        assertEquals("1001", find("studyRecords", "courseId", "2").get("userId").getAsString());

        // The view count is read before the course screen is built, so the later wait can expect
        // exactly one more view, for example 5 becoming 6.
        int viewed = find("courses", "id", "2").get("viewed").getAsInt();
        NoSlideCourseActivity course = Robolectric.buildActivity(NoSlideCourseActivity.class, intent).setup().get();
        // the catalog opens on the first lesson; the course's info page counts its lessons
        View stages = course.findViewById(R.id.elv_course_stage);
        waitForText(stages, "VLAN 与交换");
        assertNotNull(findText(stages, "交换基础作业"));
        waitForText(course.findViewById(R.id.title_course), "VLAN 与交换");
        // The status bar stays hidden. The info page counts one lesson and one homework, matching
        // the catalog's video and homework, and shows the course detail text the server holds.
        assertEquals(View.GONE, course.findViewById(R.id.rlayout_course_status).getVisibility());
        assertNotNull(findText(course.findViewById(R.id.easy_vp), "课时：1"));
        assertNotNull(findText(course.findViewById(R.id.easy_vp), "作业：1"));
        assertNotNull(findText(course.findViewById(R.id.easy_vp), find("courses", "id", "2").get("courseDetail").getAsString()));
        waitUntil(() -> find("courses", "id", "2").get("viewed").getAsInt() == viewed + 1);

        // the study history (Settings > my courses) now lists it first
        clickText(main.findViewById(R.id.rg_main), getString(R.string.new_menu_no));
        // Settings is reached by tapping the bottom bar's item found by its label; my courses then
        // opens the study history.
        main.findViewById(R.id.rlayout_setting_my_course).performClick();
        Intent mine = waitForStarted(main);
        assertEquals(CourseListActivity.class.getName(), mine.getComponent().getClassName());
        CourseListActivity history = Robolectric.buildActivity(CourseListActivity.class, mine).setup().get();
        ListView list = (ListView) history.findViewById(R.id.xlistview_course_studyed);
        waitForText(list, "路由与交换基础");
        // The adapter's first item, not just some visible row, must be this course, so the newest
        // study sorts first. The course studied before stays in the list.
        assertEquals("路由与交换基础", ((Course3) list.getAdapter().getItem(0)).getCourseName());
        assertNotNull(findText(list, "LTE 网络优化入门"));
    }

    @Test
    public void collectAndSupportThenTakeBack() throws Exception {
        loginAs("13800000001", "123456");
        MainActivity main = openCoursesTab();
        CourseIntroductionActivity intro = openIntroduction(main, "路由与交换基础");
        waitForText(intro.findViewById(R.id.llayout_course_introduction_catalog), "交换基础");
        click(intro, R.id.btn_course_introduction_start);
        NoSlideCourseActivity course = Robolectric.buildActivity(NoSlideCourseActivity.class, waitForStarted(intro)).setup().get();
        waitForText(course.findViewById(R.id.elv_course_stage), "VLAN 与交换");
        Button collect = (Button) course.findViewById(R.id.btn_course_collect);
        Button support = (Button) course.findViewById(R.id.btn_course_support);
        // Before any tap, the course shows 0 collects and 1 support.
        assertEquals("0", collect.getText().toString());
        assertEquals("1", support.getText().toString());

        click(course, R.id.btn_course_collect);
        // The button's count changes right after the tap, before the server has its record. The
        // wait that follows checks that the collect did reach the server for user 1001.
        assertEquals("1", collect.getText().toString());
        waitUntil(() -> find("courseCollects", "courseId", "2") != null);
        assertEquals("1001", find("courseCollects", "courseId", "2").get("userId").getAsString());
        click(course, R.id.btn_course_support);
        assertEquals("2", support.getText().toString());
        // The support count on the button matches the number of support records for course 2 on
        // the server: one before the tap, two after.
        waitUntil(() -> countOf("courseSupports", "2") == 2);

        // taken back with the ids the server gave
        waitUntil(() -> course.getCourse().getCollectId() > 0 && course.getCourse().getSupportId() > 0);
        // The second taps undo both actions. The buttons show the old counts at once, while on the
        // server the collect record disappears and the supports drop back to one.
        click(course, R.id.btn_course_collect);
        assertEquals("0", collect.getText().toString());
        waitUntil(() -> find("courseCollects", "courseId", "2") == null);
        click(course, R.id.btn_course_support);
        assertEquals("1", support.getText().toString());
        waitUntil(() -> countOf("courseSupports", "2") == 1);
    }

    @Test
    public void guestMustLogInToStart() throws Exception {
        // No loginAs here, so the user is a guest.
        MainActivity main = openCoursesTab();
        CourseIntroductionActivity intro = openIntroduction(main, "韩语发音入门");
        waitForText(intro.findViewById(R.id.llayout_course_introduction_catalog), "发音基础");
        int records = data("studyRecords").size();
        // A guest's start opens LoginSelectDialog instead of the course and keeps the introduction
        // open. The number of study records taken before the tap stays the same.
        click(intro, R.id.btn_course_introduction_start);
        Intent login = waitForStarted(intro);
        assertEquals(LoginSelectDialog.class.getName(), login.getComponent().getClassName());
        assertFalse(intro.isFinishing());
        assertEquals(records, data("studyRecords").size());
    }

    /**
     * Counts the records under key whose courseId equals the given one, duplicates included. It
     * reads courseId from every record, so each record under key must have one.
     */
    private static int countOf(String key, String courseId) {
        int n = 0;
        for (JsonElement e : data(key)) if (courseId.equals(e.getAsJsonObject().get("courseId").getAsString())) n++;
        return n;
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
