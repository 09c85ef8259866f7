/*
 * Checks course search from the Courses tab: a name search that finds and opens a course, and an
 * empty search that is refused. openSearch logs in and waits for the company list so the tab has
 * loaded. It then taps the nav bar's second child and builds NewCourseSearchActivity from the
 * recorded intent.
 */
package com.common.korenpine.activity.course;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.common.korenpine.R;
import com.common.korenpine.activity.MainActivity;
import com.common.korenpine.model.Course3;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Searching courses by name from the Courses tab's search button. */
public class CourseSearchTest extends CourseTestCase {

    private static NewCourseSearchActivity openSearch() throws Exception {
        loginAs("13800000001", "123456");
        MainActivity main = openCoursesTab();
        waitForText(main.findViewById(R.id.listView_course_self2), "天馈系统与室内分布");
        ((ViewGroup) main.findViewById(R.id.navBar)).getChildAt(1).performClick(); // the search button
        // The search screen is only requested here; it is built from this intent by hand.
        Intent intent = waitForStarted(main);
        assertEquals(NewCourseSearchActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NewCourseSearchActivity.class, intent).setup().get();
    }

    @Test
    public void findsCoursesByName() throws Exception {
        NewCourseSearchActivity search = openSearch();
        ((EditText) search.findViewById(R.id.et_course_search_title_center)).setText("LTE");
        click(search, R.id.ibtn_course_search_title_right);
        waitForToast("共搜索到1个课程");
        ListView list = (ListView) search.findViewById(R.id.xlistview_course);
        waitForText(list, "LTE 网络优化入门");
        // The toast's count of 1 matches the single adapter entry.
        assertEquals(1, list.getAdapter().getCount());
        // a course already being studied opens the course screen
        clickText(list, "LTE 网络优化入门");
        Intent open = waitForStarted(search);
        assertEquals(NoSlideCourseActivity.class.getName(), open.getComponent().getClassName());
        // The course is passed as a serialized Course3 under the "course" extra, and id 1 is the
        // course that was tapped.
        assertEquals("1", ((Course3) open.getSerializableExtra("course")).getId());
    }

    @Test
    public void emptySearchIsRefused() throws Exception {
        NewCourseSearchActivity search = openSearch();
        // Resetting drops the toasts from logging in and opening the tab, so the latest toast can
        // only come from the empty search.
        ShadowToast.reset();
        click(search, R.id.ibtn_course_search_title_right);
        assertEquals("搜索条件不能为空", ShadowToast.getTextOfLatestToast());
        // The refused search leaves the list empty.
        assertEquals(0, ((ListView) search.findViewById(R.id.xlistview_course)).getAdapter().getCount());
    }
}
