/*
 * Drives the course screen of a course the user has begun, entering through the main screen's
 * Courses tab, and checks both the screen and the server's lesson progress records.
 * openStudiedCourse goes from the company list into NoSlideCourseActivity and waits for the
 * catalog, and the homework tests reuse it. progress rereads the server data on every call, so the
 * tests poll it until a report lands. The tests cover video progress and auto-advance, downloading
 * and opening a file, full screen and back, and refused moves past either end of the catalog.
 */
package com.common.korenpine.activity.course;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.common.korenpine.R;
import com.common.korenpine.activity.MainActivity;
import com.common.korenpine.view.BaiduPlayer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** Studying a course's lessons: the video reports how far it was watched, the file is downloaded, opened and reported read. */
public class CourseLessonTest extends CourseTestCase {

    /** From the Courses tab, opens "LTE 网络优化入门", which the user has begun: the course screen opens on its first lesson. */
    static NoSlideCourseActivity openStudiedCourse(MainActivity main) throws Exception {
        // The row click only records a start request. The returned intent is then built into a
        // real activity by hand, because Robolectric does not launch started activities itself.
        clickText(main.findViewById(R.id.listView_course_self2), "LTE 网络优化入门");
        Intent intent = waitForStarted(main);
        assertEquals(NoSlideCourseActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // before the catalog is waited on.
        NoSlideCourseActivity course = Robolectric.buildActivity(NoSlideCourseActivity.class, intent).setup().get();
        // The catalog fills in after the screen is up. The first lesson's name appearing there
        // shows that the course data has arrived.
        waitForText(course.findViewById(R.id.elv_course_stage), "覆盖问题分析");
        return course;
    }

    /**
     * Returns the server's progress record for user 1001 and this class id, or null if there is
     * none yet. Ids are compared as strings, so numeric JSON ids match as well.
     */
    private static JsonObject progress(String classId) {
        for (JsonElement e : data("lessonProgress")) {
            JsonObject p = e.getAsJsonObject();
            if ("1001".equals(p.get("userId").getAsString()) && classId.equals(p.get("classId").getAsString())) return p;
        }
        // This stays null until the app has reported anything for the class, which is why the file
        // test checks for null before reading masterVal.
        return null;
    }

    @Test
    public void watchingAVideoReportsProgressAndOpensTheNextItem() throws Exception {
        loginAs("13800000001", "123456");
        MainActivity main = openCoursesTab();
        waitForText(main.findViewById(R.id.listView_course_self2), "LTE 网络优化入门");
        NoSlideCourseActivity course = openStudiedCourse(main);
        waitForText(course.findViewById(R.id.title_course), "覆盖问题分析");
        BaiduPlayer player = (BaiduPlayer) course.findViewById(R.id.bplayer_course_content_lesson);
        VideoView video = (VideoView) player.getChildAt(0);
        ShadowVideoView media = shadowOf(video);
        // The player sets its path only after the lesson loads, so the path is polled instead of
        // being read at once.
        waitUntil(() -> media.getVideoPath() != null);
        assertTrue(media.getVideoPath().endsWith("/korenpine/files/video/11.mp4"));
        assertNotNull(findText(course.findViewById(R.id.flayout_course_content), "讲师：陈老师"));

        // on mobile data the player asks first; a tap plays anyway
        clickText(player, "当前为移动网络，继续播放将消耗流量\n点击继续播放");
        assertTrue(video.isPlaying());
        // The shadow holds no real media, so the length is set by hand: 600_000 ms, the base for
        // the percentages below.
        media.setDuration(600_000);
        media.getOnPreparedListener().onPrepared(null); // the platform player has opened the stream
        // Idling runs whatever the prepared callback posted to the main looper before the test
        // seeks.
        shadowOf(Looper.getMainLooper()).idle();

        // watched to 8:00 (the platform player's position moves on), then paused: the server keeps 80%
        video.seekTo(480_000);
        ((ViewGroup) player.getChildAt(2)).getChildAt(0).performClick(); // play/pause
        // The play/pause toggle is the first child of the player's third child, so this relies on
        // the player's child order.
        assertFalse(video.isPlaying());
        // 480_000 of 600_000 ms is 80%, so masterVal becomes 80. The report arrives
        // asynchronously, hence the polling.
        waitUntil(() -> progress("11").get("masterVal").getAsInt() == 80);
        // The position is kept in whole seconds: 480_000 ms is stored as 480.
        assertEquals(480, progress("11").get("position").getAsInt());

        // played on to the end: 100%, and after a few seconds the next item (the course's file) opens
        ((ViewGroup) player.getChildAt(2)).getChildAt(0).performClick();
        // This seek lands one second before the 600_000 ms end. The one-second idle that follows
        // carries playback to the end, after which the auto-open toast and the 100% report follow.
        video.seekTo(599_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitForToast(course.getString(R.string.course_auto_open_next));
        waitUntil(() -> progress("11").get("masterVal").getAsInt() == 100);
        // The next catalog item is the course's file, so the title changes and the download button
        // appears.
        waitForText(course.findViewById(R.id.title_course), "覆盖优化手册");
        assertEquals(View.VISIBLE, course.findViewById(R.id.tv_course_content_file_download).getVisibility());
    }

    @Test
    public void aFileIsDownloadedOpenedAndReportedRead() throws Exception {
        // a phone on wifi with its storage mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A connected wifi network replaces the default mobile one that the video test meets, and
        // the mounted storage gives the download a place to be written.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        loginAs("13800000001", "123456");
        MainActivity main = openCoursesTab();
        waitForText(main.findViewById(R.id.listView_course_self2), "LTE 网络优化入门");
        NoSlideCourseActivity course = openStudiedCourse(main);
        // One step forward from the first lesson reaches the file item.
        click(course, R.id.btn_course_next);
        waitForText(course.findViewById(R.id.title_course), "覆盖优化手册");
        TextView download = (TextView) course.findViewById(R.id.tv_course_content_file_download);
        // Before downloading, the button shows the file's size. Afterwards its text becomes
        // course_file_downloaded, and a second tap opens the file instead of downloading it.
        assertEquals("下载（256kb）", download.getText().toString());
        download.performClick();
        waitForToast(course.getString(R.string.course_file_add_to_download));
        waitUntil(() -> course.getString(R.string.course_file_downloaded).equals(download.getText().toString()));

        download.performClick();
        // The file is opened through an ACTION_VIEW intent typed application/pdf. After that, the
        // record for class 12 reaches 100.
        Intent open = waitForStarted(course);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        // progress returns null until the first report, so the null check must come before
        // masterVal is read.
        waitUntil(() -> progress("12") != null && progress("12").get("masterVal").getAsInt() == 100);
    }

    /** 全屏 turns the player sideways on the same screen and back returns it; a course opened sideways starts full screen. */
    @Test
    public void fullScreenAndBackKeepTheCourseScreen() throws Exception {
        loginAs("13800000001", "123456");
        MainActivity main = openCoursesTab();
        clickText(main.findViewById(R.id.listView_course_self2), "LTE 网络优化入门");
        Intent intent = waitForStarted(main);
        // The controller is kept here, unlike in openStudiedCourse, so configuration changes can
        // be delivered to this same activity.
        ActivityController<NoSlideCourseActivity> screen = Robolectric.buildActivity(NoSlideCourseActivity.class, intent).setup();
        NoSlideCourseActivity course = screen.get();
        BaiduPlayer player = (BaiduPlayer) course.findViewById(R.id.bplayer_course_content_lesson);
        waitForText(course.findViewById(R.id.title_course), "覆盖问题分析");
        clickText(player, "全屏");
        // Tapping the button only requests landscape. Robolectric does not rotate on its own, so
        // the qualifiers are switched and the change is delivered by hand.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, course.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        screen.configurationChange();
        // assertSame shows the activity handled the change itself. A recreated activity would be a
        // new instance.
        assertSame(course, screen.get());
        assertNotNull(findText(player, "退出全屏"));
        // isShown also checks every parent, so this confirms the next button is really hidden in
        // full screen.
        assertFalse(course.findViewById(R.id.btn_course_next).isShown());

        // Back leaves full screen and restores portrait instead of finishing the activity.
        course.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, course.getRequestedOrientation());
        assertFalse(course.isFinishing());
        RuntimeEnvironment.setQualifiers("+port");
        screen.configurationChange();
        assertNotNull(findText(player, "全屏"));
        assertTrue(course.findViewById(R.id.btn_course_next).isShown());

        RuntimeEnvironment.setQualifiers("+land");
        // A new activity built while the qualifiers say landscape is expected to start in full
        // screen, with its fourth control reading 退出全屏.
        NoSlideCourseActivity sideways = Robolectric.buildActivity(NoSlideCourseActivity.class, intent).setup().get();
        ViewGroup controls = (ViewGroup) ((ViewGroup) sideways.findViewById(R.id.bplayer_course_content_lesson)).getChildAt(2);
        assertEquals("退出全屏", ((TextView) controls.getChildAt(3)).getText().toString());
    }

    @Test
    public void movingPastTheFirstOrLastItemIsRefused() throws Exception {
        loginAs("13800000001", "123456");
        MainActivity main = openCoursesTab();
        waitForText(main.findViewById(R.id.listView_course_self2), "LTE 网络优化入门");
        NoSlideCourseActivity course = openStudiedCourse(main);
        click(course, R.id.btn_course_previous);
        // The toast is read at once, with no wait, so the refusal is expected to happen within the
        // click itself.
        assertEquals(course.getString(R.string.msg_already_first_one), ShadowToast.getTextOfLatestToast());
        // Three steps forward from the first lesson reach 干扰排查, and the next step is refused, so
        // the catalog holds four items.
        for (int i = 0; i < 3; i++) click(course, R.id.btn_course_next);
        waitForText(course.findViewById(R.id.title_course), "干扰排查");
        click(course, R.id.btn_course_next);
        assertEquals(course.getString(R.string.msg_already_last_one), ShadowToast.getTextOfLatestToast());
        // The refused move leaves the title unchanged.
        assertNotNull(findText(course.findViewById(R.id.title_course), "干扰排查"));
    }
}
