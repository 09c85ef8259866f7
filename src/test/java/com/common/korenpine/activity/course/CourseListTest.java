/*
 * Exercises the main screen's Courses tab lists against the server's data, which is changed
 * through withServerData before a refresh to create new, extra or missing courses and collections.
 * Company courses are checked with a pull-down refresh and a pull-up second page, public courses
 * with their second page, and the company list with an empty refresh. Collected courses are
 * checked with batch deletion and with a refused delete when nothing is chosen. Adapter counts
 * include a header entry, and the public list holds two courses per row.
 */
package com.common.korenpine.activity.course;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;

import com.common.korenpine.R;
import com.common.korenpine.activity.MainActivity;
import com.common.korenpine.view.swipe.SwipeLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The Courses tab: company, public and collected courses; pull to refresh, paging, batch removal. */
public class CourseListTest extends CourseTestCase {

    @Test
    public void tabsShowCoursesRefreshAndPage() throws Exception {
        loginAs("13800000001", "123456");
        MainActivity main = openCoursesTab();
        ListView company = (ListView) main.findViewById(R.id.listView_course_self2);
        // newest company course on top, the rest below; the public and collected tabs beside it
        waitForText(company, "天馈系统与室内分布");
        assertNotNull(findText(company, "LTE 网络优化入门"));
        waitForText(main.findViewById(R.id.lv_course_public), "韩语日常会话");
        waitForText(main.findViewById(R.id.xlistview_course_colleted), "韩语发音入门");

        // 21 newer courses arrive at the server (the data goes back after the test): a pull down shows the first page of 20
        for (int i = 1; i <= 21; i++) {
            JsonObject c = new JsonObject();
            // Ids 901 to 921 and timeLong values above the current time make these the newest
            // courses, with 新课程21 the newest of all.
            c.addProperty("id", String.valueOf(900 + i));
            c.addProperty("uuid", COMPANY_UUID);
            c.addProperty("courseName", "新课程" + i);
            c.addProperty("timeLong", System.currentTimeMillis() + i);
            // Each course is added in its own withServerData call. The lambda returns null because
            // it yields nothing.
            withServerData(data -> { data.getAsJsonArray("courses").add(c); return null; });
        }
        View swipe = main.findViewById(R.id.srl_course_self2);
        // A drag from y 50 down to 400 near the top of the refresh layout is the pull down that
        // reloads page one.
        drag(swipe, 50, 400);
        // 新课程21, the newest course, is shown as the header.
        waitForText(company, "新课程21");
        assertEquals(20, company.getAdapter().getCount()); // header and 19 rows
        // scrolled to the end, a pull up loads the second page
        company.setSelection(19);
        waitUntil(() -> company.getLastVisiblePosition() == 19);
        // A drag from 1200 up to 800 while the last row is visible is the pull up that asks for
        // page 2.
        drag(swipe, 1200, 800);
        // Page 2 adds four entries, taking the count from 20 to 24.
        waitUntil(() -> company.getAdapter().getCount() == 24);
        company.setSelection(23);
        waitForText(company, "路由与交换基础");
        assertNull(findText(company, "新课程21")); // still the header, scrolled away
    }

    @Test
    public void publicCoursesLoadTheirSecondPage() throws Exception {
        loginAs("13800000001", "123456");
        // 24 older public courses join the two seeded ones: 26 in all, so the last 6 are on page 2
        JsonObject seeded = find("courses", "id", "5");
        for (int i = 1; i <= 24; i++) {
            JsonObject c = seeded.deepCopy();
            c.addProperty("id", String.valueOf(950 + i));
            c.addProperty("courseName", "公开课" + i);
            c.addProperty("timeLong", 1000L + i);
            withServerData(data -> { data.getAsJsonArray("courses").add(c); return null; });
        }
        MainActivity main = openCoursesTab();
        clickText(main.findViewById(R.id.navBar), "精品课程");
        ListView pub = (ListView) main.findViewById(R.id.lv_course_public);
        waitForText(pub, "韩语日常会话");
        // Page 1 holds 20 courses: one as the header and 19 in rows of two, which makes 10 rows.
        // With the header, that is 11 entries.
        assertEquals(11, pub.getAdapter().getCount()); // header and 19 courses in rows of two
        // scrolled to the end, a pull up brings page 2
        pub.setSelection(10);
        waitUntil(() -> pub.getLastVisiblePosition() == 10);
        drag(main.findViewById(R.id.sl_course_public), 1200, 800);
        // The 6 courses on page 2 fill 3 rows, so the count goes from 11 to 14.
        waitUntil(() -> pub.getAdapter().getCount() == 14);
        pub.setSelection(13);
        // 公开课1 has the smallest timeLong, so it is the oldest and appears last on page 2.
        waitForText(pub, "公开课1");
    }

    @Test
    public void emptyRefreshLeavesNoCompanyRows() throws Exception {
        loginAs("13800000001", "123456");
        MainActivity main = openCoursesTab();
        ListView company = (ListView) main.findViewById(R.id.listView_course_self2);
        waitForText(company, "LTE 网络优化入门");
        // the company's courses are taken off the server: a pull down gets an empty list
        withServerData(data -> {
            // Removing through the iterator avoids modifying the array while walking it.
            java.util.Iterator<JsonElement> it = data.getAsJsonArray("courses").iterator();
            while (it.hasNext()) if (COMPANY_UUID.equals(it.next().getAsJsonObject().get("uuid").getAsString())) it.remove();
            return null;
        });
        SwipeLayout swipe = (SwipeLayout) main.findViewById(R.id.srl_course_self2);
        drag(swipe, 50, 400);
        // No text appears to wait for, so the end of the refresh indicator is what shows the empty
        // answer was handled.
        waitUntil(() -> !swipe.isRefreshing());
        assertEquals(1, company.getAdapter().getCount()); // only the header, hidden
        assertNull(findText(company, "LTE 网络优化入门"));
    }

    @Test
    public void collectedCoursesRemovedInBatch() throws Exception {
        loginAs("13800000002", "123456");
        for (String courseId : new String[] {"2", "3"}) {
            JsonObject col = new JsonObject();
            // Courses 2 and 3 are collected for user 1002 as collections 102 and 103, alongside
            // collection 1.
            col.addProperty("id", 100 + Integer.parseInt(courseId));
            col.addProperty("userId", "1002");
            col.addProperty("courseId", courseId);
            col.addProperty("source", 1);
            col.addProperty("time", System.currentTimeMillis());
            withServerData(data -> { data.getAsJsonArray("courseCollects").add(col); return null; });
        }
        MainActivity main = openCoursesTab();
        clickText(main.findViewById(R.id.navBar), "收藏");
        ListView collected = (ListView) main.findViewById(R.id.xlistview_course_colleted);
        waitForText(collected, "路由与交换基础");
        waitForText(collected, "LTE 网络优化入门");

        // a long press turns on editing: the delete bar comes up
        findText(collected, "天馈系统与室内分布").performLongClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.delete).getVisibility());
        // With editing on, tapping a row marks it for deletion instead of opening the course.
        clickText(collected, "天馈系统与室内分布");
        clickText(collected, "路由与交换基础");
        click(main, R.id.delete);
        waitForToast("删除成功");
        waitUntil(() -> findText(collected, "路由与交换基础") == null && findText(collected, "天馈系统与室内分布") == null);
        assertNotNull(findText(collected, "LTE 网络优化入门"));
        int left = 0;
        // User 1002 had three collections and two were deleted, so one remains. Collection 1 is
        // still on the server.
        for (JsonElement e : data("courseCollects")) if ("1002".equals(e.getAsJsonObject().get("userId").getAsString())) left++;
        assertEquals(1, left);
        assertNotNull(find("courseCollects", "id", "1"));
    }

    @Test
    public void deleteWithNothingChosenIsRefused() throws Exception {
        loginAs("13800000002", "123456");
        MainActivity main = openCoursesTab();
        clickText(main.findViewById(R.id.navBar), "收藏");
        ListView collected = (ListView) main.findViewById(R.id.xlistview_course_colleted);
        // waitForText returns the row's text, which is long-pressed to turn on editing with
        // nothing marked.
        waitForText(collected, "LTE 网络优化入门").performLongClick();
        click(main, R.id.delete);
        assertEquals("请选择需要删除的项", ShadowToast.getTextOfLatestToast());
        // The refused delete leaves the server's collection in place.
        assertNotNull(find("courseCollects", "id", "1"));
    }
}
