/*
 * Gives the download tests a shared setup: before each test it takes the Robolectric application,
 * marks external storage as mounted and signs in, and after each test it shuts the downloader
 * down. Subclasses queue lessons of course "1" under COMPANY_UUID through DownloaderBridgeUtil and
 * read them back with model, which uses the same ids. They drive the cache screens by starting
 * activities with Robolectric and clicking rows of the cache list.
 */
package com.common.korenpine.downloader;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.common.korenpine.AppTestCase;
import com.common.korenpine.R;
import com.common.korenpine.activity.mine.CacheManagerActivity;
import com.common.korenpine.activity.mine.CacheManagerDetailActivity;
import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.http.HttpManager;
import com.common.korenpine.model.DownloaderBridgeModel;
import com.common.korenpine.util.DownloaderBridgeUtil;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.InputStream;
import java.net.URL;

/** Shared steps of the download tests: a signed-in user with storage mounted; the downloader stopped afterwards. */
public abstract class DownloadTestCase extends AppTestCase {
    /**
     * Set by signIn before every test; the helpers below read it, so they work only after that
     * setup has run.
     */
    protected KorenpineApplication app;

    @Before
    public void signIn() throws Exception {
        app = (KorenpineApplication) RuntimeEnvironment.getApplication();
        // From here on the shadow reports external storage as mounted, ahead of the sign-in and
        // any queueing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        loginAs("13800000001", "123456");
    }

    @After
    public void exit() {
        DownloaderBridgeUtil.newInstance(app).shutDown(); // as MainActivity.exit does
    }

    /** Queues a lesson of course 1 as the lesson and file screens do (their broadcast reaches DownloaderBridgeUtil.add). */
    protected DownloaderBridgeModel queue(String lessonId, int type, String url, String name) {
        DownloaderBridgeModel b = new DownloaderBridgeModel();
        b.setParent2Id(COMPANY_UUID);
        b.setParent1Id("1");
        b.setParent1Name("LTE 网络优化入门");
        b.setImageUrl("files/course/1.png");
        b.setBusinessId(lessonId);
        b.setType(type);
        b.setName(name);
        b.setRelativeUrl(url);
        // The returned instance is unused; the call only makes sure HttpManager has run before its
        // static HttpUrl is read below.
        HttpManager.getInstance(app);
        // The relative url is appended unchanged to the base, so for example "files/a.mp4" ends
        // the real URL as written.
        b.setRealUrl(HttpManager.HttpUrl + url);
        b.setLastUpdateUrlTime(System.currentTimeMillis());
        // A rejected add fails the test here, at the cause, not later when the model is missing.
        org.junit.Assert.assertTrue(DownloaderBridgeUtil.newInstance(app).add(b));
        return b;
    }

    protected Model model(String lessonId) {
        // "1" and COMPANY_UUID must match the parent ids set in queue, or no model is found.
        return DownloaderBridgeUtil.newInstance(app).getModel(COMPANY_UUID, "1", lessonId);
    }

    protected static byte[] served(String url) throws Exception {
        // The stream is closed by try-with-resources, and the whole body is read into memory.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist when it
        // is returned.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the screen the activity sent with its Intent. */
    protected static <T extends Activity> T follow(Activity from, Class<T> cls) throws Exception {
        Intent intent = waitForStarted(from);
        // Checks the target class first, so a wrong screen fails here instead of being started
        // with the wrong Intent.
        org.junit.Assert.assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    /** Opens the download manager as the settings screen does and the course's lessons from it. */
    protected CacheManagerDetailActivity openCourseDownloads() throws Exception {
        CacheManagerActivity list = start(CacheManagerActivity.class, new Intent(app, CacheManagerActivity.class));
        ListView lv = list.findViewById(R.id.cache_manager_list);
        // Clicks the first row, with position 0 and id 0.
        lv.performItemClick(row(list, 0), 0, 0);
        return follow(list, CacheManagerDetailActivity.class);
    }

    /** The cache list's row at the position. */
    protected static View row(Activity a, int position) {
        ListView lv = a.findViewById(R.id.cache_manager_list);
        // A ListView adds no child views until it is measured and laid out; the fixed 1080×1920
        // area limits how many rows get created.
        lv.measure(0, 0);
        lv.layout(0, 0, 1080, 1920);
        // Children are indexed from the first visible row, so a position off screen returns null.
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    protected static String rowText(Activity a, int position, int id) {
        View r = row(a, position);
        // Null when the row was not laid out; id must name a TextView inside the row.
        return r == null ? null : ((TextView) r.findViewById(id)).getText().toString();
    }
}
