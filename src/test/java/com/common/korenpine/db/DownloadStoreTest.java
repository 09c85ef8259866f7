/*
 * Checks that the downloader's databases keep a task across a restart. One test runs a download to
 * status 2, drops and rebuilds the downloader, and checks what it gives back: the model, the
 * stored file, the bridge's relative URL and the cleared points. The other seeds the databases as
 * a killed download would leave them: the bridge, a task in status 1 and three threads' saved
 * offsets. It deletes the partial file and waits for the rebuilt downloader to finish. The bytes
 * written then show which ranges were fetched again. The bridge helper builds the bridge model
 * that both tests start from.
 */
package com.common.korenpine.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.common.korenpine.AppTestCase;
import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.downloader.Model;
import com.common.korenpine.downloader.db.DBDownloadModelManager;
import com.common.korenpine.downloader.db.DBDownloadPointManager;
import com.common.korenpine.http.HttpManager;
import com.common.korenpine.manager.SharedPreferencesForSetting;
import com.common.korenpine.model.DownloaderBridgeModel;
import com.common.korenpine.util.DownloaderBridgeUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The downloader's database and DBmanager's store keep what a download writes and give it back after a restart. */
public class DownloadStoreTest extends AppTestCase {
    /**
     * Set before every test and shared by the helpers below.
     */
    private KorenpineApplication app;

    @Before
    public void device() {
        app = (KorenpineApplication) RuntimeEnvironment.getApplication();
        // Each test gets mounted external storage and the setting that allows downloads off wifi.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SharedPreferencesForSetting.getInstance(app).setNetworkDownloadWithoutWifi(true);
    }

    /** A course file's bridge as the course screens build it (file ids no other test downloads). */
    private DownloaderBridgeModel bridge(String lessonId, String path) {
        DownloaderBridgeModel b = new DownloaderBridgeModel();
        b.setParent2Id(COMPANY_UUID);
        b.setParent1Id("1");
        b.setBusinessId(lessonId);
        b.setType(2);
        b.setName("file" + lessonId);
        b.setRelativeUrl(path);
        // HttpManager is obtained first so that its static HttpUrl is set before it is read.
        HttpManager.getInstance(app);
        b.setRealUrl(HttpManager.HttpUrl + path);
        b.setLastUpdateUrlTime(System.currentTimeMillis());
        return b;
    }

    private static byte[] served(String url) throws Exception {
        // Fetches the file straight from the server, to compare with what the downloader wrote.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void finishedDownloadIsGivenBackAfterTheAppRestarts() throws Exception {
        DownloaderBridgeModel b = bridge("9012", "files/doc/9012.pdf");
        final boolean[] done = new boolean[1];
        // The flag is ORed in, so once status 2 is seen it stays true through later callbacks.
        DownloaderBridgeUtil.newInstance(app).setListener((bridge, model) -> done[0] |= model.getStatus() == 2);
        assertTrue(DownloaderBridgeUtil.newInstance(app).add(b));
        waitUntil(() -> done[0]);
        // the main screen's exit drops the downloader; the next use rebuilds it from the databases
        DownloaderBridgeUtil.newInstance(app).shutDown();
        DownloaderBridgeUtil.newInstance(app).resetInstance();

        Model m = DownloaderBridgeUtil.newInstance(app).getModel(COMPANY_UUID, "1", "9012");
        byte[] bytes = served(b.getRealUrl());
        assertEquals(2, m.getStatus());
        assertEquals(bytes.length, (int) m.getLength());
        assertEquals(b.getRealUrl(), m.getUrl());
        assertArrayEquals(bytes, Files.readAllBytes(new File(m.getPath()).toPath()));
        assertEquals("files/doc/9012.pdf", DownloaderBridgeUtil.newInstance(app).getBridge(m).getRelativeUrl());
        // A finished task leaves no saved thread points.
        assertTrue(DBDownloadPointManager.getInstance(app).queryOpt(m.get_id()).isEmpty());
    }

    @Test
    public void interruptedDownloadResumesFromItsSavedPoints() throws Exception {
        // what the downloader had stored when the app was killed mid-download: the task and each thread's offset
        DownloaderBridgeModel b = bridge("9011", "files/video/9011.mp4");
        // The bridge and the model share id 9011, which ties the bridge to the downloader's task.
        b.setDownloadId(9011);
        DowloaderBridgeModelDBUtil.newInstance(app).save(b);
        Model m = new Model();
        m.set_id(9011);
        m.setName(b.getName());
        m.setUrl(b.getRealUrl());
        m.setType(b.getType());
        m.setStatus(1);
        DBDownloadModelManager.getInstance(app).saveOpt(m);
        // Maps thread number to the bytes that thread had already written from the start of its
        // range.
        Map<Integer, Integer> points = new HashMap<>();
        points.put(1, 40000);
        points.put(2, 0);
        points.put(3, 10000);
        DBDownloadPointManager.getInstance(app).saveOpt(9011, points);
        // With the partial file gone, the resumed download writes a new file. Ranges the points
        // call done stay zero bytes there, which is what the assertions look for.
        new File(app.getDowloadPath(), m.getName() + ".tmp").delete();

        // No add call is made. Reaching status 2 shows the rebuilt downloader picked up the stored
        // task by itself.
        waitUntil(() -> DownloaderBridgeUtil.newInstance(app).getModel(COMPANY_UUID, "1", "9011").getStatus() == 2);

        byte[] bytes = served(b.getRealUrl());
        byte[] file = Files.readAllBytes(new File(app.getDowloadPath(), m.getName() + ".tmp").toPath());
        // The file is split into three ranges of the rounded-up third of its length. Example:
        // 150000 bytes gives a block of 50000. Thread 1 fetches 40000 to 50000, thread 2 fetches
        // 50000 to 100000, and thread 3 fetches 110000 to 150000.
        int block = (bytes.length + 2) / 3;
        // the parts the points named as done are not fetched again; the rest is the server's
        assertArrayEquals(new byte[40000], Arrays.copyOfRange(file, 0, 40000));
        assertArrayEquals(Arrays.copyOfRange(bytes, 40000, 2 * block), Arrays.copyOfRange(file, 40000, 2 * block));
        // Thread 3 resumes 10000 bytes into its range, so the start of that range stays zero.
        assertArrayEquals(new byte[10000], Arrays.copyOfRange(file, 2 * block, 2 * block + 10000));
        assertArrayEquals(Arrays.copyOfRange(bytes, 2 * block + 10000, bytes.length), Arrays.copyOfRange(file, 2 * block + 10000, file.length));
    }
}
