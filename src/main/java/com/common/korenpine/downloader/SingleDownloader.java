/*
 * Downloads one file over HTTP into a local file using three worker threads, and resumes from
 * per-thread offsets kept in a database. run() first calls init(), which opens a GET connection,
 * reads the content length, names the target file, records the path and loads saved offsets. It
 * then calls download(), which presizes the file, starts a PointDownloader for each unfinished
 * block and polls the workers once a second. Workers report back through append() and update(),
 * which add to the shared total and persist each thread's offset. Progress and the final status go
 * into the Model and are pushed to the listener, and shutDown() sets a flag that is checked
 * between phases and after each poll.
 */
package com.common.korenpine.downloader;

import android.content.Context;
import android.text.TextUtils;

import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.downloader.db.DBDownloadModelManager;
import com.common.korenpine.downloader.db.DBDownloadPointManager;
import com.common.korenpine.manager.SharedPreferencesForSetting;
import com.common.korenpine.util.LogUtils;
import com.common.korenpine.util.NetworkUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SingleDownloader implements Runnable {

    private final static String TAG = SingleDownloader.class.getSimpleName();

    private final static int RESPONSE_OK = 200;

    /**
     * Thread ids run from 1 up to this count, and they are the keys of data and of the saved
     * offsets.
     */
    private final int DEFAULT_POINT_NUM = 3;// 默认下载点数,即由三个线程来下载

    private PointDownloader[] threads;// 根据线程数设置下载器数组
    private File saveFile;// 保存路径

    /**
     * Set in init() from fileSize, and every worker is handed this same block size.
     */
    private int block;// 每条线程下载的大小
    /**
     * Worker threads change this through the synchronized append(). The poll loop reads it to
     * report progress and to decide completion.
     */
    private int downloadedSize = 0;// 已经下载的总长度
    private int fileSize = 0;// 文件大小

    /**
     * Maps each thread id (1 to 3) to the bytes that thread has written. It is filled from the
     * database in init() and kept current by update().
     */
    private Map<Integer, Integer> data = new ConcurrentHashMap<Integer, Integer>();

    private Model model = null;
    private File fileSaveDir = null;

    private Context mContext = null;

    /**
     * Set by shutDown(). run() checks it before init() and before download(), and the poll loop
     * checks it after each sleep.
     */
    private boolean forceStop = false;

    private DownloadProgressListener listener = null;

    public SingleDownloader(Context context, Model model, File fileSaveDir) {
        mContext = context;
        this.model = model;
        this.fileSaveDir = fileSaveDir;
    }

    @Override
    public void run() {
        // A failure in either phase ends here. Status becomes -1 and the listener is notified so
        // it sees the failed model.
        try {
            if(!forceStop) {
                // 初始化相关数据
                init();
                if(!forceStop) {
                    // 开始下载
                    download();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG + "-run-->\u4e0b\u8f7d\u5931\u8d25");

            model.setStatus(-1);

            if (listener != null) {
                listener.onProgressUpdate(model);
            }
        }
    }

    // 初始化
    private void init() {
        HttpURLConnection conn = null;

        try {

            LogUtils.d(TAG + "url-->" + model.getUrl());
            LogUtils.d(TAG + "fileSaveDir-->" + fileSaveDir.getPath());

            // Creates the save directory and any missing parents before download() opens the file
            // in it.
            if (!fileSaveDir.exists()) {
                fileSaveDir.mkdirs();
            }
            threads = new PointDownloader[DEFAULT_POINT_NUM];

            URL url = new URL(model.getUrl());
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            // Browser-style request headers are sent, and the Referer is the file's own URL.
            conn.setRequestProperty(
                    "Accept",
                    "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
            conn.setRequestProperty("Accept-Language", "zh-CN");
            conn.setRequestProperty("Referer", model.getUrl());
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty(
                    "User-Agent",
                    "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
            conn.setRequestProperty("Connection", "Keep-Alive");

            conn.connect();

            // Logs each response header for debugging.
            printResponseHeader(conn);

            // Only status 200 is accepted, and any other code ends in an exception.
            if (conn.getResponseCode() == RESPONSE_OK) {

                // 根据响应获取文件大小
                fileSize = conn.getContentLength();
                // 设置模型文件大小
                model.setLength(fileSize);
                // getContentLength gives -1 when the server sends no length, so this check rejects
                // it. The length is already stored on the model at that point.
                if (fileSize <= 0) {
                    throw new RuntimeException("Unkown file size ");
                }

                // 获取文件名
                String filename = this.getFileName(model.getName(), conn);
                LogUtils.d(TAG + "filename-->" + filename);
                // 设置模型文件路径
                model.setPath(((KorenpineApplication) mContext.getApplicationContext()).getDowloadPath() + filename);

                // 更新数据库
                DBDownloadModelManager.getInstance(mContext).updateOpt(model);

                // 根据文件保存目录和文件名构建保存文件
                saveFile = new File(fileSaveDir, filename);

                // 查询上次下载点信息
                Map<Integer, Integer> logdata = DBDownloadPointManager.getInstance(mContext.getApplicationContext()).queryOpt(model.get_id());
                // Saved offsets are copied into data. A null or empty result leaves data empty,
                // which download() treats as a fresh start.
                if (logdata != null && logdata.size() > 0) {
                    for (Map.Entry<Integer, Integer> entry : logdata.entrySet()) {
                        data.put(entry.getKey(), entry.getValue());
                    }
                }// 如果存在下载过信息

                // 把每条线程已经下载的数据长度相加得到总共下载的大小
                if (data.size() == threads.length) {
                    for (int i = 0; i < threads.length; i++) {
                        downloadedSize += data.get(i + 1);
                    }
                    LogUtils.d("\u5df2\u7ecf\u4e0b\u8f7d\u7684\u957f\u5ea6" + downloadedSize + "\u4e2a\u5b57\u8282");
                }

                // 根据实际文件长度和线程数计算每条线程下载的数据长度和下载位置
                block = (fileSize % threads.length) == 0 ? fileSize / threads.length : fileSize / threads.length + 1;
            } else {
                LogUtils.d("\u670d\u52a1\u5668\u54cd\u5e94\u9519\u8bef:" + conn.getResponseCode() + conn.getResponseMessage());
                throw new RuntimeException("server response error ");
            }

        } catch (Exception e) {
            LogUtils.d(e.toString());
            throw new RuntimeException("Can't connection this url");
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    // 得到文件名
    // 有名称时使用名称加.tmp后缀，否则使用随机生成的文件名
    private String getFileName(String name, HttpURLConnection conn) {
        String filename = null;

        if (TextUtils.isEmpty(filename)) {
            if (!TextUtils.isEmpty(name)) {
                filename = name + ".tmp";
            } else {
                filename = UUID.randomUUID() + ".tmp";
            }
        } else {
            if (!TextUtils.isEmpty(name)) {
                int index = filename.lastIndexOf(".");
                if (index != -1) {
                    filename = name + filename.substring(index);
                } else {
                    filename = name + ".tmp";
                }
            }
        }
        return filename;
    }

    // 开始下载，返回已下载的总长度
    public int download() throws Exception {
        try {
            // Opening in rwd mode and setting the length presizes the file, so each worker can
            // write its block at its own offset.
            RandomAccessFile randOut = new RandomAccessFile(saveFile, "rwd");
            if (fileSize > 0) {
                randOut.setLength(fileSize);
            }

            randOut.close();

            // If the saved offsets do not cover all three threads, they are discarded and every
            // thread restarts at 0.
            if (data.size() != threads.length) {
                data.clear();
                for (int i = 0; i < threads.length; i++) {
                    data.put(i + 1, 0);
                }
                downloadedSize = 0;
            }

            for (int i = 0; i < threads.length; i++) {

                int downloadedLength = data.get(i + 1);
                // A worker starts only while its own block is incomplete and the whole file is not
                // done. Finished slots stay null and the poll loop skips them. With a block of 4
                // and saved offsets 4, 2 and 0, only threads 2 and 3 start.
                if (downloadedLength < block && downloadedSize < fileSize) {
                    threads[i] = new PointDownloader(this, model, saveFile, block, data.get(i + 1), i + 1);
                    threads[i].setPriority(Thread.NORM_PRIORITY + 2);
                    threads[i].start();
                } else {
                    threads[i] = null;
                }
            }// 开启线程进行下载

            // 重新保存下载进度
            DBDownloadPointManager.getInstance(mContext.getApplicationContext()).deleteOpt(model.get_id());
            DBDownloadPointManager.getInstance(mContext.getApplicationContext()).saveOpt(model.get_id(), data);

            boolean notFinished = true;// 下载未完成

            // The loop runs only while the model's status is 1. Any other status ends it after the
            // current pass.
            while ((notFinished) && (model.getStatus() == 1)) {// 循环判断所有线程是否完成下载

                // Sleeps one second per poll. A shutDown() during the sleep exits the loop before
                // progress is reported.
                Thread.sleep(1000);
                if (forceStop) {
                    break;
                }
                notFinished = false;// 假定全部线程下载完成
                for (int i = 0; i < threads.length; i++) {
                    if (threads[i] != null && !threads[i].isFinished()) {// 如果发现线程未完成下载
                        notFinished = true;// 设置标志为下载没有完成
                        // A worker whose downloaded length reads -1 is replaced by a new one. The
                        // new worker resumes from the offset last stored in data for that id.
                        if (threads[i].getDownloadedLength() == -1) {// 如果下载失败,再重新下载
                            threads[i] = new PointDownloader(this, model, saveFile, block, data.get(i + 1), i + 1);
                            threads[i].setPriority(7);
                            threads[i].start();
                        }
                    }
                }

                model.setProgress(downloadedSize);

                if (listener != null) {
                    listener.onProgressUpdate(model);
                }

                // 判断是否需要继续下载，不允许则停止下载
                if (!isDownloadEnable()) {
                    model.setStatus(-2);
                    break;
                }
            }
        } catch (Exception e) {
            LogUtils.d(e.toString());
            model.setStatus(-1);
            throw new Exception("File downloads error");
        }

        // Completion is judged by the byte count alone. Equal totals give status 2 and remove the
        // saved offsets, since nothing remains to resume. Otherwise a -2 status is kept, and any
        // other status, as after a forced stop, becomes -1.
        if (downloadedSize == fileSize) {
            model.setStatus(2);

            // 当下载完成以后，删除该条数据库保存点信息
            DBDownloadPointManager.getInstance(mContext.getApplicationContext()).deleteOpt(model.get_id());

        } else {
            if (model.getStatus() != -2) {
                model.setStatus(-1);
            }
        }

        LogUtils.d("downloadedSize:" + downloadedSize + " fileSize:" + fileSize);

        if (listener != null) {
            listener.onProgressUpdate(model);
        }
        return downloadedSize;
    }

    // 当点线程每下载一定长度的数据，就通知downloader，downloader累加在一起
    protected synchronized void append(int size) {
        downloadedSize += size;
    }

    // 每个线程按照长度更新当前线程点数据map
    protected synchronized void update(int threadId, int pos) {
        data.put(threadId, pos);
        // 更新数据库保存信息
        DBDownloadPointManager.getInstance(mContext.getApplicationContext()).updateOpt(model.get_id(), threadId, pos);
    }

    /**
     * Returns true on a mobile network only when the setting allows downloads without Wi-Fi, true
     * on Wi-Fi, and false in every other case.
     */
    public boolean isDownloadEnable() {
        boolean result = false;

        // 检查当前状况是否允许下载
        if (NetworkUtil.isMobile(mContext)) {
            if (SharedPreferencesForSetting.getInstance(mContext).getNetworkDownloadWithoutWifi()) {
                result = true;
            }
        } else if (NetworkUtil.isWifi(mContext)) {
            result = true;
        }

        return result;
    }

    // 获取Http响应头字段
    public static Map<String, String> getHttpResponseHeader(HttpURLConnection http) {
        Map<String, String> header = new LinkedHashMap<String, String>();
        for (int i = 0;; i++) {
            String fieldValue = http.getHeaderField(i);
            if (fieldValue == null)
                break;
            header.put(http.getHeaderFieldKey(i), fieldValue);
        }
        return header;
    }

    // 打印Http头字段
    public static void printResponseHeader(HttpURLConnection http) {
        Map<String, String> header = getHttpResponseHeader(http);
        for (Map.Entry<String, String> entry : header.entrySet()) {
            // A null key, such as the status line that some implementations return at index 0, is
            // printed without a prefix.
            String key = entry.getKey() != null ? entry.getKey() + ":" : "";
            LogUtils.d(key + entry.getValue());
        }
    }

    public Model getModel() {
        return model;
    }

    public boolean isForceStop() {
        return forceStop;
    }

    /**
     * Only raises the flag. A download that is already polling stops at its next check, within
     * about a second.
     */
    public void shutDown() {
        synchronized (SingleDownloader.class) {
            LogUtils.e(TAG + " shutDown : downloader->" + this);

            forceStop = true;
        }
    }

    public DownloadProgressListener getListener() {
        return listener;
    }

    public void setListener(DownloadProgressListener listener) {
        this.listener = listener;
    }

}
