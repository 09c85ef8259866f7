/*
 * Runs a process-wide download queue backed by the download database: listAllModels holds every
 * known task, listWaitingModels the queued ones and listLoadingModels the running ones, with at
 * most three SingleDownloader tasks on a fixed thread pool. start appends a task to the waiting
 * list, and checkToLoading moves the head into a running SingleDownloader only when the network
 * allows it and the bridge URL is a network URL refreshed within 36 hours. Otherwise it asks
 * CourseController3 for a fresh URL, and onResponseOK stores that URL and checks again. Progress
 * from each SingleDownloader goes through singleProgressListener, which saves it, frees a slot
 * when a task fails, finishes or pauses, and forwards it to the outside listener.
 */
package com.common.korenpine.downloader;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.common.korenpine.R;
import com.common.korenpine.business.CourseController3;
import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.downloader.db.DBDownloadModelManager;
import com.common.korenpine.downloader.db.DBDownloadOpenHelper;
import com.common.korenpine.downloader.db.DBDownloadPointManager;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.manager.SharedPreferencesForSetting;
import com.common.korenpine.model.DownloaderBridgeModel;
import com.common.korenpine.util.DownloaderBridgeUtil;
import com.common.korenpine.util.LogUtils;
import com.common.korenpine.util.NetworkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件下载管理
 * <p/>
 * 支持更新数据库下载进度
 */
public class MultipleDownLoader implements HSRequest.OnResponseListener {

    private final String TAG = MultipleDownLoader.class.getSimpleName();

    /**
     * 默认同时下载的最大任务数
     */
    private final int DEFAULT_MAX_LOADING_NUM = 3;

    /**
     * 等待下载的任务列表
     */
    private final List<Model> listWaitingModels = Collections.synchronizedList(new LinkedList<Model>());

    /**
     * 正在下载的任务列表
     */
    private final List<Model> listLoadingModels = Collections.synchronizedList(new LinkedList<Model>());

    /**
     * 所有任务列表
     */
    private final List<Model> listAllModels = Collections.synchronizedList(new LinkedList<Model>());

    /**
     * Fixed pool of DEFAULT_MAX_LOADING_NUM threads, so at most three SingleDownloader runs
     * execute at once.
     */
    private ExecutorService pool = null;
    /**
     * Running SingleDownloader objects. checkToLoading adds to it and stopDownloadThread removes
     * from it, both under the class lock.
     */
    private List<SingleDownloader> listTasks = null;
    private Context mContext = null;
    private KorenpineApplication application = null;
    /**
     * Set as a side effect of isSDcardExist whenever external storage is mounted, and handed to
     * every new SingleDownloader.
     */
    private File saveDir;
    private Handler mHandler = null;
    private DownloadProgressListener onDownloadProgressListener = null;
    private CourseController3 courseController = null;

    /**
     * 下载进度监听器，同SingleDownLoader中的监听事件
     */
    private DownloadProgressListener singleProgressListener = null;

    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built
     * instance.
     */
    private static volatile MultipleDownLoader instance;

    /**
     * The first caller's context is kept for the whole life of the instance; later calls ignore
     * their argument.
     */
    public static MultipleDownLoader getInstance(Context con) {
        if (instance == null) {
            synchronized (MultipleDownLoader.class) {
                if (instance == null) {
                    instance = new MultipleDownLoader(con);
                }
            }
        }
        return instance;
    }

    private MultipleDownLoader(Context con) {
        mContext = con;
        application = (KorenpineApplication) mContext.getApplicationContext();
        pool = Executors.newFixedThreadPool(DEFAULT_MAX_LOADING_NUM);
        listTasks = new ArrayList<SingleDownloader>();
        // Called here so that saveDir is set before recovery can start any task.
        isSDcardExist(mContext);
        // 初始化监听器监听事件
        singleProgressListener = new DownloadProgressListener() {

            // Each update is saved to the database first, so the stored progress follows every
            // callback.
            @Override
            public void onProgressUpdate(final Model model) {
                LogUtils.d(TAG + "下载任务downloadID-" + model.get_id() + "-进度-" + model.getProgress() + " / "
                        + model.getLength());
                // 更新下载进度
                DBDownloadModelManager.getInstance(mContext.getApplicationContext()).updateOpt(model);
                // 如果下载失败、完成或暂停，则停止线程，并且把下载任务从loadinglist中删除
                if (model.getStatus() == -1) {
                    LogUtils.e(TAG + "onProgressUpdate-->下载失败");
                    MultipleDownLoader.this.remove(listLoadingModels, model);
                    MultipleDownLoader.this.stopDownloadThread(model.get_id());
                    // Fills the freed slot from the head of the waiting list.
                    checkToLoading();
                } else if (model.getStatus() == 2) {
                    LogUtils.e(TAG + "onProgressUpdate-->下载完成");
                    MultipleDownLoader.this.remove(listLoadingModels, model);
                    MultipleDownLoader.this.stopDownloadThread(model.get_id());
                    checkToLoading();
                } else if (model.getStatus() == -2) {
                    LogUtils.e(TAG + "onProgressUpdate-->暂停下载");
                    MultipleDownLoader.this.remove(listLoadingModels, model);
                    MultipleDownLoader.this.stopDownloadThread(model.get_id());
                    checkToLoading();
                }
                // Forwarded for every status, including the three ending ones, after the internal
                // lists are updated.
                if (onDownloadProgressListener != null) {
                    onDownloadProgressListener.onProgressUpdate(model);
                }
            }
        };
        // 检测数据库，恢复正在下载的
        recovery();
    }

    /**
     * 由数据库恢复正在下载的任务
     */
    public void recovery() {
        // Loads every saved task into memory. Tasks with other statuses, such as paused or
        // finished, are kept in listAllModels but not restarted.
        List<Model> listModels = DBDownloadModelManager.getInstance(application).queryAllOpt();
        if (listModels != null && listModels.size() > 0) {
            listAllModels.addAll(listModels);
            Iterator<Model> iterator = listAllModels.iterator();
            Model model = null;
            // 先恢复正在下载的任务
            while (iterator.hasNext()) {
                model = iterator.next();
                if (model.getStatus() == 1) {
                    start(model.get_id());
                }
            }
            // 然后恢复等待中的任务
            iterator = listAllModels.iterator();
            while (iterator.hasNext()) {
                model = iterator.next();
                if (model.getStatus() == 0) {
                    start(model.get_id());
                }
            }
        }
    }

    /**
     * 添加任务
     * <p/>
     * 不会开始下载
     */
    public synchronized boolean add(Model model) {
        // Also takes the class lock, the same lock every other list operation here uses, since the
        // instance lock alone would not guard those calls.
        synchronized (MultipleDownLoader.class) {
            boolean result = false;
            // Fails when external storage is not mounted; the check shows a toast and leaves
            // saveDir unchanged.
            if (isSDcardExist(mContext)) {
                // 当前列表中没有该对象则添加
                if (model != null) {
                    // Duplicates are found by id, so a second model with an existing id is
                    // rejected and add returns false.
                    if (indexOf(listAllModels, model) == -1) {
                        // 保存到数据库
                        if (DBDownloadModelManager.getInstance(application).saveOpt(model)) {
                            // 添加到下载列表
                            listAllModels.add(model);
                            result = true;
                        }
                    }
                } else {
                    LogUtils.e(TAG + "addAndStart(Model)-->model为null");
                }
            }
            return result;
        }
    }

    /**
     * 检查等待列表，然后将其放入执行列表中
     */
    private synchronized void checkToLoading() {
        synchronized (MultipleDownLoader.class) {
            // With no network allowed for downloading, every queued and running task is paused,
            // not just the one being checked.
            if (!isDownloadEnable()) {
                stopAll();
            } else {
                LogUtils.e(TAG + "checkToLoading()-waiting size->" + listWaitingModels.size() + "-loading size->"
                        + listLoadingModels.size());
                // 当前下载任务数量小于设定的数量，则启动等待
                if (listWaitingModels.size() > 0 && listLoadingModels.size() < DEFAULT_MAX_LOADING_NUM) {
                    // 下载地址在36小时内更新过且是网络路径，则进行后续操作，否则重新请求下载路径
                    DownloaderBridgeModel bridge = DownloaderBridgeUtil.newInstance(application).getBridge(listWaitingModels.get(0));
                    // Whole hours since the last URL refresh, rounded down by integer division.
                    // For example, 35.9 hours gives 35, which still passes, while 36 hours gives
                    // 36 and forces a new request. A last-update time of 0 gives a very large
                    // value, so a URL is requested.
                    long deltaTime = (new Date().getTime() - bridge.getLastUpdateUrlTime())/(1000*60*60);
                    if(deltaTime < 36 && URLUtil.isNetworkUrl(listWaitingModels.get(0).getUrl())) {
                        // Marked as running and saved before the thread starts; the head is
                        // removed from the waiting list only after the task has been submitted.
                        listWaitingModels.get(0).setStatus(1);
                        listLoadingModels.add(listWaitingModels.get(0));
                        DBDownloadModelManager.getInstance(mContext.getApplicationContext()).updateOpt(listWaitingModels.get(0));
                        SingleDownloader task = new SingleDownloader(mContext, listWaitingModels.get(0), saveDir);
                        task.setListener(singleProgressListener);
                        listTasks.add(task);
                        LogUtils.e(TAG + "-checkToLoading-->添加任务-" + listTasks.size());
                        pool.execute(task);
                        listWaitingModels.remove(0);
                    } else {
                        // url失效了，重新请求url链接
                        requestUrl(bridge);
                    }
                } else {
                    LogUtils.d(TAG + "-checkToLoading()-->没有新的任务或者已经有3个任务正在下载，请等待！");
                }
            }
        }
    }

    /**
     * 检测SDCard是否存在
     */
    private boolean isSDcardExist(Context context) {
        boolean result = false;
        // 检测状态是否是 已安装
        if (Environment.getExternalStorageState().endsWith(Environment.MEDIA_MOUNTED)) {
            saveDir = new File(((KorenpineApplication) context.getApplicationContext()).getDowloadPath());
            result = true;
        } else {
            Toast.makeText(context, "SDCard不存在", Toast.LENGTH_LONG).show();
        }
        return result;
    }

    /**
     * 当前情况是否适合下载
     *
     * @return true:允许非wifi环境下下载||使用wifi网络环境下载
     */
    private boolean isDownloadEnable() {
        // A mobile connection is allowed only when the setting for downloading without Wi-Fi is
        // on. Any connection that is neither mobile nor Wi-Fi, including none, is refused.
        boolean result = true;
        if (NetworkUtil.isMobile(mContext)) {
            if (!SharedPreferencesForSetting.getInstance(mContext).getNetworkDownloadWithoutWifi()) {
                // 设置中的开关为关闭就返回false，否则保持为true
                result = false;
            }
        } else if (!NetworkUtil.isWifi(mContext)) {
            result = false;
        }
        return result;
    }

    /**
     * 根据downloadId执行
     * <p/>
     * 把任务放入等待列表。如果当前任务数小于3个则执行添加任务到执行列表和线程池中
     */
    public synchronized void start(int downloadId) {
        synchronized (MultipleDownLoader.class) {
            // Only tasks already in listAllModels can start, so callers must add a model before
            // starting it.
            int index = indexOf(listAllModels, downloadId);
            if (index > -1) {
                Model model = listAllModels.get(index);
                // A task already waiting or running is not queued twice.
                if (indexOf(listLoadingModels, model) == -1 && indexOf(listWaitingModels, model) == -1) {
                    // Set to 0 (waiting) and saved before queuing, so a paused or failed task
                    // returns to the waiting state.
                    model.setStatus(0);
                    DBDownloadModelManager.getInstance(mContext.getApplicationContext()).updateOpt(model);
                    listWaitingModels.add(model);
                    checkToLoading();
                } else {
                    LogUtils.e(TAG + "start(downloadId)-->任务已在下载中，放弃开始下载操作-->" + downloadId);
                }
            } else {
                LogUtils.e(TAG + "start(downloadId)-->下载队列listAllModels中不包含该downloadId-->" + downloadId);
            }
        }
    }

    /**
     * 停止下载，同时将任务从正在执行的任务列表移除<br>
     * 从等待任务列表移除
     */
    public synchronized void stop(int downloadId) {
        synchronized (MultipleDownLoader.class) {
            // Removes the task from both lists, because it may be in either one. Both lists are
            // checked on every call, so one of the two error logs is usual.
            int index = indexOf(listLoadingModels, downloadId);
            if (index > -1) {
                // Status -2 (paused) is saved, so recovery will not restart this task.
                listLoadingModels.get(index).setStatus(-2);
                DBDownloadModelManager.getInstance(mContext.getApplicationContext()).updateOpt(listLoadingModels.get(index));
                listLoadingModels.remove(index);
            } else {
                LogUtils.e(TAG + "stop(downloadId)-->下载队列listLoadingModels中不包含该downloadId-->" + downloadId);
            }
            index = indexOf(listWaitingModels, downloadId);
            if (index > -1) {
                listWaitingModels.get(index).setStatus(-2);
                DBDownloadModelManager.getInstance(mContext.getApplicationContext()).updateOpt(listWaitingModels.get(index));
                listWaitingModels.remove(index);
            } else {
                LogUtils.e(TAG + "stop(downloadId)-->等待队列listWaitingModels中不包含该downloadId-->" + downloadId);
            }
            // Shuts down the worker thread, if one exists, after the lists are updated, then lets
            // another waiting task use the freed slot.
            stopDownloadThread(downloadId);
            checkToLoading();
        }
    }

    /**
     * 停止对应下载任务<br>
     * 从正在下载列表和等待列表移除
     */
    public synchronized void stop(Model model) {
        synchronized (MultipleDownLoader.class) {
            if (model != null) {
                stop(model.get_id());
            } else {
                LogUtils.e(TAG + "stop(Model)-->停止下载失败-->model为null");
            }
        }
    }

    /**
     * 删除任务及其已下载的文件
     * 
     * @return true:删除成功，false:删除失败
     */
    public synchronized boolean delete(int downloadId) {
        synchronized (MultipleDownLoader.class) {
            Model model = null;
            // Linear search by id; model is reset to null on each miss so it is non-null only when
            // a match was found.
            Iterator<Model> it = listAllModels.iterator();
            while (it.hasNext()) {
                model = it.next();
                if (model.get_id() == downloadId) {
                    break;
                } else {
                    model = null;
                }
            }
            if (model != null) {
                return delete(model);
            }
            return false;
        }
    }

    /**
     * 删除任务及其已下载的文件
     * 
     * @return true:删除成功，false:删除失败
     */
    private synchronized boolean delete(Model model) {
        synchronized (MultipleDownLoader.class) {
            if (model == null) {
                LogUtils.d(TAG + "delete(Model)-->删除任务失败，model为null-->");
                return false;
            } else {
                int index = indexOf(listAllModels, model);
                if (index == -1) {
                    return false;
                }
                // Marked -2 before the database delete, so a task that a progress callback touches
                // during deletion counts as paused. If the database delete fails, the task stays
                // in every list with status -2 and false is returned.
                listAllModels.get(index).setStatus(-2);
                if (DBDownloadModelManager.getInstance(mContext.getApplicationContext()).deleteOpt(model)) {
                    // 清空任务下载记录
                    DBDownloadPointManager.getInstance(mContext.getApplicationContext()).deleteOpt(model.get_id());
                    // 删除文件
                    if (!TextUtils.isEmpty(model.getPath())) {
                        File file = new File(model.getPath());
                        if (file.exists()) {
                            if (file.delete()) {
                                LogUtils.e(TAG + "删除文件成功->" + file.getPath());
                            } else {
                                LogUtils.e(TAG + "删除文件失败->" + file.getPath());
                            }
                        }
                    }
                    // 从列表中删除
                    if (remove(listAllModels, model)) {
                        LogUtils.d(TAG + "delete(Model)-->从所有列表中删除任务-->" + model.toString());
                    }
                    if (remove(listWaitingModels, model)) {
                        LogUtils.d(TAG + "delete(Model)-->从等待列表中删除任务-->" + model.toString());
                    }
                    if (remove(listLoadingModels, model)) {
                        LogUtils.d(TAG + "delete(Model)-->从正在下载列表中删除任务-->" + model.toString());
                    }
                    // Called on both paths, so a waiting task can take a slot freed by the
                    // removal.
                    checkToLoading();
                    return true;
                }
                checkToLoading();
            }
            return false;
        }
    }

    /**
     * 暂停所有下载等待列表和下载列表的任务<br>
     * 调用setStatus修改状态暂停下载，并清空两个列表
     */
    public synchronized void stopAll() {
        synchronized (MultipleDownLoader.class) {
            // Every queued and running task is saved as -2 (paused) and both lists are emptied.
            // listAllModels keeps the tasks, so they can be started again.
            for (int i = 0; i < listWaitingModels.size(); i++) {
                listWaitingModels.get(i).setStatus(-2);
                DBDownloadModelManager.getInstance(mContext.getApplicationContext()).updateOpt(listWaitingModels.get(i));
            }
            listWaitingModels.clear();

            for (int i = 0; i < listLoadingModels.size(); i++) {
                listLoadingModels.get(i).setStatus(-2);
                DBDownloadModelManager.getInstance(mContext.getApplicationContext()).updateOpt(listLoadingModels.get(i));
            }
            listLoadingModels.clear();
        }
    }

    /**
     * 获取所有的任务列表
     */
    public List<Model> getAllModels() {
        synchronized (MultipleDownLoader.class) {
            // Returns the shared synchronized list itself, not a copy, so callers see later
            // changes and must hold the list's lock while iterating it.
            return listAllModels;
        }
    }

    /**
     * 获取所有正在下载,和等待下载的列表集合 <br>
     * 先获取等待下载集合,再获取正在下载集合 <br>
     * 
     * 此方法可以返回一个null如果没有集合
     * 
     * @return 下载与等待集合，如果2个集合都为空,则返回一个null
     */
    public List<Model> getAllLoadingAndWaitingModels() {
        // Stays null when both lists are empty, so callers get null instead of an empty list.
        // Otherwise the waiting tasks come first, then the running ones.
        List<Model> models = null;
        synchronized (MultipleDownLoader.class) {
            if (listWaitingModels != null && listWaitingModels.size() > 0) {
                if (models == null) {
                    models = new ArrayList<>();
                }
                models.addAll(listWaitingModels);
            }
            if (listLoadingModels != null && listLoadingModels.size() > 0) {
                if (models == null) {
                    models = new ArrayList<>();
                }
                models.addAll(listLoadingModels);
            }
        }
        return models;
    }

    /**
     * 获取下载任务对象，列表中没有时从数据库查询
     */
    public Model getModel(int downloadId) {
        synchronized (MultipleDownLoader.class) {
            Model model = null;
            // The database is queried only when the in-memory list is non-empty and has no match;
            // with an empty list the result is null without a database query.
            if (listAllModels != null && listAllModels.size() != 0) {
                Iterator<Model> iterator = listAllModels.iterator();
                while (iterator.hasNext()) {
                    model = iterator.next();
                    if (model.get_id() == downloadId) {
                        return model;
                    }
                }
                return DBDownloadModelManager.getInstance(application).queryOpt(downloadId);
            }
            return null;
        }
    }

    /**
     * 获取该对象在列表中的位置
     */
    private int indexOf(List<Model> listModels, Model model) {
        int index = -1;
        synchronized (MultipleDownLoader.class) {
            if (listModels != null && model != null) {
                index = indexOf(listModels, model.get_id());
            }
        }
        return index;
    }

    /**
     * Returns the position of the first task with this id, or -1 if there is none.
     */
    private int indexOf(List<Model> listModels, int downloadId) {
        int index = -1;
        synchronized (MultipleDownLoader.class) {
            if (listModels != null) {
                Iterator<Model> it = listModels.iterator();
                int position = 0;
                Model model = null;
                while (it.hasNext()) {
                    model = it.next();
                    if (model.get_id() == downloadId) {
                        return position;
                    }
                    position++;
                }
            }
        }
        return index;
    }

    /**
     * 删除某一个任务对象
     */
    private boolean remove(List<Model> listModels, Model model) {
        boolean result = false;
        synchronized (MultipleDownLoader.class) {
            if (listModels != null && model != null) {
                result = remove(listModels, model.get_id());
            }
        }
        return result;
    }

    private boolean remove(List<Model> listModels, int downloadId) {
        boolean result = false;
        synchronized (MultipleDownLoader.class) {
            if (listModels != null) {
                Iterator<Model> it = listModels.iterator();
                Model model = null;
                while (it.hasNext()) {
                    model = it.next();
                    if (model.get_id() == downloadId) {
                        it.remove();
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Locked on the class, as checkToLoading is when it adds to listTasks.
     */
    private void stopDownloadThread(int downloadId) {
        // Shuts down and removes only the first SingleDownloader whose model has this id; entries
        // that are null or have no model are skipped.
        synchronized (MultipleDownLoader.class) {
            if (listTasks != null) {
                for (int i = 0; i < listTasks.size(); i++) {
                    // 判断下载任务ID是否相同
                    if (listTasks.get(i) != null && listTasks.get(i).getModel() != null
                            && listTasks.get(i).getModel().get_id() == downloadId) {
                        listTasks.get(i).shutDown();
                        LogUtils.e(TAG + "-onProgressUpdate-->移除任务-" + i);
                        listTasks.remove(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Pauses all tasks, then stops the pool from taking new work. Tasks already submitted are
     * allowed to finish.
     */
    public synchronized void shutDown() {
        synchronized (MultipleDownLoader.class) {
            stopAll();
            pool.shutdown();
        }
    }

    public DownloadProgressListener getOnDownloadProgressListener() {
        return onDownloadProgressListener;
    }

    public void setOnDownloadProgressListener(DownloadProgressListener onDownloadProgressListener) {
        this.onDownloadProgressListener = onDownloadProgressListener;
    }

    /**
     * 注销下载方式
     */
    public void resetInstance() {
        // Clears the singleton and the database managers' instances, so the next getInstance
        // builds a new downloader and reloads tasks from the database.
        synchronized (MultipleDownLoader.class) {
            instance = null;
            DBDownloadModelManager.getInstance(application).resetInstance();
            DBDownloadPointManager.getInstance(application).resetInstance();
            DBDownloadOpenHelper.getInstance(application).resetInstance();
        }
    }

    /**
     * The controller is created once and reports back to this object through onResponseOK. The
     * download id is passed so the reply can be matched to its waiting task.
     */
    private void requestUrl(DownloaderBridgeModel bridge) {
        if(courseController == null) {
            courseController = new CourseController3(application, this);
        }
        courseController.getVedioUrl(bridge.getRelativeUrl(), bridge.getDownloadId());
    }

    @Override
    public void onResponseOK(HSResponse response, int Tag) {
        // Tag is treated as the download id of the waiting task the URL was requested for.
        JSONObject json = (JSONObject) response.getData();
        LogUtils.d(TAG+json);
        try {
            // A res value of 1 with a network URL in data renews both the model's URL and the
            // bridge's real URL and refresh time. This lets the next checkToLoading pass the
            // 36-hour test for that task.
            if(json.optInt("res", 0) == 1) {
                String url = json.getString("data");
                for(int i=0;i<listWaitingModels.size();i++) {
                    if(listWaitingModels.get(i).get_id() == Tag) {
                        if(URLUtil.isNetworkUrl(url)) {
                            // 重置Model的下载路径
                            listWaitingModels.get(i).setUrl(url);
                            // 更新桥接关系的真实url
                            DownloaderBridgeModel bridge = DownloaderBridgeUtil.newInstance(application).getBridge(listWaitingModels.get(i));
                            bridge.setRealUrl(url);
                            bridge.setLastUpdateUrlTime(new Date().getTime());
                            DownloaderBridgeUtil.newInstance(application).updateBridge(bridge);
                        } else {
                            // A non-network URL pauses the task through stop, which also takes it
                            // out of the waiting list, and tells the user it cannot be downloaded.
                            stop(listWaitingModels.get(i));
                            // 提示无法下载
                            Toast.makeText(mContext, R.string.multiple_download_error_url, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                }
            } else {
                // Any response without res equal to 1 pauses the matching waiting task in the same
                // way.
                for(int i=0;i<listWaitingModels.size();i++) {
                    if(listWaitingModels.get(i).get_id() == Tag) {
                        stop(listWaitingModels.get(i));
                        // 提示无法下载
                        Toast.makeText(mContext, R.string.multiple_download_error_url, Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // A reply whose data is missing or not a string also pauses the task, so it is not
            // requested again in a loop.
            for(int i=0;i<listWaitingModels.size();i++) {
                if(listWaitingModels.get(i).get_id() == Tag) {
                    stop(listWaitingModels.get(i));
                    // 提示无法下载
                    Toast.makeText(mContext, R.string.multiple_download_error_url, Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
        // Runs on every path so the queue keeps moving: it starts the renewed task or moves on to
        // the next waiting one.
        checkToLoading();
    }

    @Override
    public void onResponseError(HSResponse response, int Tag) {

    }
}
