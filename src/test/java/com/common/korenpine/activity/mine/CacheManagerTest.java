/*
 * Puts two finished downloads of course 1's lessons in place with queue and fakes the phone's
 * storage figures. It then walks the download manager: its storage line and bar, the course row,
 * the course's lesson list, opening a lesson and deleting one. The second test rewrites the
 * server's lesson list before downloading, so one lesson gets a two-digit place in its stage and
 * the row order must sort numerically.
 */
package com.common.korenpine.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.common.korenpine.R;
import com.common.korenpine.downloader.DownloadTestCase;
import com.common.korenpine.downloader.Model;
import com.common.korenpine.downloader.db.DBDownloadModelManager;
import com.common.korenpine.manager.SharedPreferencesForSetting;
import com.common.korenpine.util.DownloaderBridgeUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/** The download manager: storage use, the downloaded courses, their lessons, opening one, deleting chosen ones. */
public class CacheManagerTest extends DownloadTestCase {
    @Test
    public void listsOpensAndDeletesDownloadedLessons() throws Exception {
        // Both storage roots report 1000 blocks, with 250 free and 250 available. With
        // Robolectric's 4096-byte blocks that is 4,096,000 bytes, shown as 4.10 MB, and 1,024,000
        // available, shown as 1.02 MB. 750 of 1000 blocks used gives the bar its 75.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 250, 250);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 250, 250);
        // With this switch on, the queued downloads run on the emulated mobile connection; status
        // 2 below means finished.
        SharedPreferencesForSetting.getInstance(app).setNetworkDownloadWithoutWifi(true);
        queue("11", 0, "files/video/11.mp4", "覆盖问题分析");
        queue("12", 2, "files/doc/12.pdf", "覆盖优化手册");
        waitUntil(() -> model("11").getStatus() == 2 && model("12").getStatus() == 2);
        // The models are kept because deleting later removes model 11, and its path is still
        // needed to check its file.
        Model video = model("11"), pdf = model("12");

        CacheManagerActivity list = start(CacheManagerActivity.class, new Intent(app, CacheManagerActivity.class));
        assertEquals("当前手机容量4.10 MB    可用1.02 MB", ((TextView) list.findViewById(R.id.dataInfo)).getText().toString());
        assertEquals(75f, ((RoundCornerProgressBar) list.findViewById(R.id.progressBar)).getProgress(), 0.01);
        assertEquals("LTE 网络优化入门", rowText(list, 0, R.id.title));
        // One row stands for the whole course and counts its two cached lessons.
        assertEquals("已缓存2课", rowText(list, 0, R.id.cache_manager_info));

        ((ListView) list.findViewById(R.id.cache_manager_list)).performItemClick(row(list, 0), 0, 0);
        CacheManagerDetailActivity detail = follow(list, CacheManagerDetailActivity.class);
        // the lessons' places in the course come from its stage list
        waitUntil(() -> "1.2 覆盖优化手册".equals(rowText(detail, 1, R.id.title)));
        assertEquals("1.1 覆盖问题分析", rowText(detail, 0, R.id.title));
        assertEquals("已缓存完成", rowText(detail, 1, R.id.cache_manager_info));

        // a finished file opens in a viewer; reading a pdf counts as having learnt it
        ListView lessons = detail.findViewById(R.id.cache_manager_list);
        // Tapping the finished pdf sends an ACTION_VIEW intent for its file with the pdf type. The
        // server then records that lesson at masterVal 100.
        lessons.performItemClick(row(detail, 1), 1, 1);
        Intent view = waitForStarted(detail);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(pdf.getPath())), view.getData());
        assertEquals("application/pdf", view.getType());
        waitUntil(() -> learnt("12"));

        // edit, choose the video, delete it: gone from disk, the download database and the list
        ((ViewGroup) detail.findViewById(R.id.title_cache)).getChildAt(1).performClick(); // the bar's 编辑
        // In edit mode a tap chooses the row instead of opening it, and the delete button shows
        // how many rows are chosen.
        lessons.performItemClick(row(detail, 0), 0, 0);
        assertEquals("删除(1)", ((TextView) detail.findViewById(R.id.cache_manager_detail_delete)).getText().toString());
        detail.findViewById(R.id.cache_manager_detail_delete).performClick();
        // Deleting removes the video's file, its row in the download database, its model and its
        // bridge. The pdf's file and bridge stay, so one bridge is left.
        waitUntil(() -> lessons.getAdapter().getCount() == 1);
        assertEquals("1.2 覆盖优化手册", rowText(detail, 0, R.id.title));
        assertFalse(new File(video.getPath()).exists());
        assertTrue(new File(pdf.getPath()).exists());
        assertNull(DBDownloadModelManager.getInstance(app).queryOpt(video.get_id()));
        assertNull(model("11"));
        assertEquals(1, DownloaderBridgeUtil.newInstance(app).getAllBridges().size());
    }

    @Test
    public void tenthLessonOfAStageShowsAndSortsAfterTheSecond() throws Exception {
        // Index 0, the video 11, is replaced by extra 90, extras 91 to 96 are appended, and the
        // video is added last, so its place in the stage becomes 10.
        withServerData(data -> { // stage 1 becomes: extra, 12, 21, six extras, 11
            JsonArray lessons = data.getAsJsonArray("lessons");
            JsonElement video = lessons.get(0);
            for (int i = 0; i < 7; i++) {
                JsonObject extra = new JsonObject();
                extra.addProperty("id", "9" + i);
                extra.addProperty("stageId", "1");
                extra.addProperty("resType", 0);
                extra.addProperty("name", "补充课 " + i);
                if (i == 0) lessons.set(0, extra); else lessons.add(extra);
            }
            lessons.add(video);
            return null;
        });
        SharedPreferencesForSetting.getInstance(app).setNetworkDownloadWithoutWifi(true);
        queue("11", 0, "files/video/11.mp4", "覆盖问题分析");
        queue("12", 2, "files/doc/12.pdf", "覆盖优化手册");
        waitUntil(() -> model("11").getStatus() == 2 && model("12").getStatus() == 2);
        CacheManagerDetailActivity detail = openCourseDownloads();
        // Rows must sort by number: as strings, 1.10 would come before 1.2, but the pdf stays
        // first and the video second.
        waitUntil(() -> "1.10 覆盖问题分析".equals(rowText(detail, 1, R.id.title)));
        assertEquals("1.2 覆盖优化手册", rowText(detail, 0, R.id.title));
    }

    /**
     * Scans the server's lesson progress for an entry with this lesson's classId and masterVal
     * 100. withServerData passes back the function's boolean.
     */
    private static boolean learnt(String lessonId) {
        return withServerData(data -> {
            for (JsonElement e : data.getAsJsonArray("lessonProgress")) {
                JsonObject p = e.getAsJsonObject();
                if (lessonId.equals(p.get("classId").getAsString()) && p.get("masterVal").getAsInt() == 100) return true;
            }
            return false;
        });
    }
}
