package com.common.korenpine.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.VideoView;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.activity.MainActivity;
import com.common.korenpine.activity.course.NoSlideCourseActivity;
import com.common.korenpine.activity.mine.CacheManagerActivity;
import com.common.korenpine.activity.mine.CacheManagerDetailActivity;
import com.common.korenpine.activity.mine.NetworkActivity;
import com.common.korenpine.downloader.db.DBDownloadModelManager;
import com.common.korenpine.downloader.db.DBDownloadOpenHelper;
import com.common.korenpine.downloader.db.DBDownloadPointManager;
import com.common.korenpine.manager.SharedPreferencesForSetting;
import com.common.korenpine.model.Course3;
import com.common.korenpine.model.DownloaderBridgeModel;
import com.common.korenpine.util.DownloaderBridgeUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

/** Downloads: from a lesson screen, paused and resumed, and held on mobile data until the network switch allows them. */
public class DownloadTest extends DownloadTestCase {

    /** Opens course 1 from the Courses tab as a user does; it has study progress, so its lessons screen opens. */
    private static NoSlideCourseActivity openCourse() throws Exception {
        MainActivity main = start(MainActivity.class, null); // as after login; it also registers the download receiver
        main.findViewById(R.id.rg_main).findViewById(R.id.tv_course).performClick();
        final int[] at = {-1};
        waitUntil(() -> {
            ListView courses = main.findViewById(R.id.listView_course_self2);
            for (int i = 0; courses != null && i < courses.getCount(); i++)
                if (courses.getItemAtPosition(i) instanceof Course3 && "LTE 网络优化入门".equals(((Course3) courses.getItemAtPosition(i)).getCourseName())) at[0] = i;
            return at[0] >= 0;
        });
        ((ListView) main.findViewById(R.id.listView_course_self2)).performItemClick(null, at[0], at[0]);
        return follow(main, NoSlideCourseActivity.class);
    }

    @Test
    public void lessonScreenDownloadsItsVideo() throws Exception {
        SharedPreferencesForSetting.getInstance(app).setNetworkDownloadWithoutWifi(true);
        NoSlideCourseActivity course = openCourse();
        TextView download = course.findViewById(R.id.tv_course_content_lesson_download);
        VideoView player = (VideoView) ((ViewGroup) course.findViewById(R.id.bplayer_course_content_lesson)).getChildAt(0);
        // the first lesson, a video, opens with its stream from the server
        waitUntil(() -> shadowOf(player).getVideoPath() != null);
        assertEquals("下载（256kb）", download.getText().toString());

        download.performClick();
        waitForToast("已加入下载列表");
        assertEquals("下载中", download.getText().toString());
        // when the file is complete the screen is told and plays it from the phone
        waitUntil(() -> "已下载".equals(download.getText().toString()));
        Model m = model("11");
        assertEquals(2, m.getStatus());
        assertEquals(m.getPath(), shadowOf(player).getVideoPath());
        assertArrayEquals(served(m.getUrl()), Files.readAllBytes(new File(m.getPath()).toPath()));
        assertEquals(1.001f, DownloaderBridgeUtil.newInstance(app).getBridge(m).getSerialNum(), 0.0001);

        // tapped again, the button leads through the download manager to the course's downloads
        download.performClick();
        CacheManagerActivity list = follow(course, CacheManagerActivity.class);
        CacheManagerDetailActivity detail = follow(list, CacheManagerDetailActivity.class);
        assertEquals("1.1 覆盖问题分析", rowText(detail, 0, R.id.title));
    }

    private static boolean fetched(File file, byte[] bytes, int from) throws Exception {
        byte[] head = new byte[16];
        try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
            f.seek(from);
            f.readFully(head);
        }
        return Arrays.equals(head, Arrays.copyOfRange(bytes, from, from + 16));
    }

    /** True while a thread of the downloader still runs. */
    private static boolean downloading() {
        for (StackTraceElement[] st : Thread.getAllStackTraces().values())
            for (StackTraceElement e : st)
                if (e.getClassName().startsWith(SingleDownloader.class.getName()) || e.getClassName().equals(PointDownloader.class.getName())) return true;
        return false;
    }

    @Test
    public void pausedDownloadResumesWhereItStopped() throws Exception {
        SharedPreferencesForSetting.getInstance(app).setNetworkDownloadWithoutWifi(true);
        DownloaderBridgeModel b = queue("11", 0, "files/video/11.mp4", "覆盖问题分析");
        final byte[] bytes = served(b.getRealUrl());
        final File file = new File(app.getDowloadPath(), "覆盖问题分析.tmp");
        final int block = (bytes.length + 2) / 3;
        int id = model("11").get_id();
        CacheManagerDetailActivity detail;
        long end = System.currentTimeMillis() + 15000;
        while (file.length() != bytes.length) assertTrue(System.currentTimeMillis() < end); // sized: its three threads start
        // Each part a thread fetches waits for the download database's lock to be recorded: holding
        // the lock keeps the download mid-way while the user opens the download manager and pauses it.
        synchronized (DBDownloadOpenHelper.class) {
            waitUntil(() -> fetched(file, bytes, 0) && fetched(file, bytes, block) && fetched(file, bytes, 2 * block));
            detail = openCourseDownloads();
            assertEquals(1, model("11").getStatus()); // downloading
            row(detail, 0).findViewById(R.id.cache_status_button).performClick();
        }
        waitUntil(() -> !downloading());
        assertEquals(-2, DBDownloadModelManager.getInstance(app).queryOpt(id).getStatus());
        assertTrue(rowText(detail, 0, R.id.cache_manager_info).startsWith("已缓存"));
        // each thread's point names how far its part is on disk
        Map<Integer, Integer> points = DBDownloadPointManager.getInstance(app).queryOpt(id);
        byte[] partial = Files.readAllBytes(file.toPath());
        int sum = 0;
        for (int t = 0; t < 3; t++) {
            int done = points.get(t + 1);
            assertTrue(done > 0 && done < block);
            assertArrayEquals(Arrays.copyOfRange(bytes, t * block, t * block + done), Arrays.copyOfRange(partial, t * block, t * block + done));
            sum += done;
        }
        assertTrue(sum < bytes.length);
        // mark a byte already fetched: a resume fetches only what the points name as missing
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) { f.write(~bytes[0]); }

        row(detail, 0).findViewById(R.id.cache_status_button).performClick();
        waitUntil(() -> "已缓存完成".equals(rowText(detail, 0, R.id.cache_manager_info)));
        byte[] whole = Files.readAllBytes(file.toPath());
        assertEquals((byte) ~bytes[0], whole[0]);
        whole[0] = bytes[0];
        assertArrayEquals(bytes, whole);
        // the row can show the model's state before the downloader has written it to the database
        waitUntil(() -> DBDownloadModelManager.getInstance(app).queryOpt(id).getStatus() == 2);
        assertTrue(DBDownloadPointManager.getInstance(app).queryOpt(id).isEmpty());
    }

    @Test
    public void mobileDataDownloadWaitsForTheNetworkSwitch() throws Exception {
        // Robolectric's device is on mobile data; the switch "download without wifi" is off
        SharedPreferencesForSetting.getInstance(app).setNetworkDownloadWithoutWifi(false);
        queue("12", 2, "files/doc/12.pdf", "覆盖优化手册");
        assertEquals(-2, model("12").getStatus());
        CacheManagerDetailActivity detail = openCourseDownloads();
        row(detail, 0).findViewById(R.id.cache_status_button).performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("当前不是WiFi网络，已设置仅在WiFi下下载，可前往设置修改", ((TextView) alert.findViewById(R.id.tv_custom_dialog_content)).getText().toString());
        assertEquals(-2, model("12").getStatus());

        alert.findViewById(R.id.btn_custom_dialog_confirm).performClick();
        NetworkActivity network = follow(detail, NetworkActivity.class);
        network.findViewById(R.id.ss_network_download).performClick();
        assertTrue(SharedPreferencesForSetting.getInstance(app).getNetworkDownloadWithoutWifi());
        network.finish();

        row(detail, 0).findViewById(R.id.cache_status_button).performClick();
        waitUntil(() -> "已缓存完成".equals(rowText(detail, 0, R.id.cache_manager_info)));
        assertArrayEquals(served(model("12").getUrl()), Files.readAllBytes(new File(model("12").getPath()).toPath()));
    }
}
