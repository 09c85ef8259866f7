/*
 * Runs HSRequest objects through one shared queue that allows at most twelve requests in flight at
 * once. add drops an identical waiting request, ignores a request already in flight, puts the new
 * one at the front of the wait list and starts as many waiting requests as there are free slots.
 * Each finished request comes back on the handler. The handler frees its slot and starts the next
 * requests, then either opens the update screen, caches and delivers the result, or retries it.
 */
package com.common.korenpine.http;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.common.korenpine.activity.UpdateActivity;
import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.util.LogUtils;
import com.common.korenpine.util.MD5Util;
import com.common.korenpine.util.offline.OffLineDataUtil;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Desc 网络请求队列类, 实现网络请求的管理, 优先级, 缓存等实现
 */
public class HSRequestQueue{


    /**
     * Created by the first getInstance call; later calls return the same instance and ignore their
     * application argument.
     */
    private static HSRequestQueue queue;
    private KorenpineApplication application;

    private CopyOnWriteArrayList<HSRequest> waitList;// 等待执行的Reqest
    private CopyOnWriteArrayList<HSRequest> requestList;// 正在执行的Request

    private final Integer MAX_NETWORK_THREAD_NUM = 12;// 设置最大的网络线程数
    /**
     * Starts at the maximum; doRequest takes a slot and the handler gives one back, capped at the
     * maximum.
     */
    private Integer freeNetworkThreadNum = 0;// 空闲的网络线程数

    private static final Integer INTERFACE_NEED_UPDATE = 6006;

    private HSRequestQueue(KorenpineApplication application) {
        waitList = new CopyOnWriteArrayList<HSRequest>();
        requestList = new CopyOnWriteArrayList<HSRequest>();
        this.application = application;
        freeNetworkThreadNum = MAX_NETWORK_THREAD_NUM;
    }

    public static HSRequestQueue getInstance(KorenpineApplication application) {
        if (queue == null) {
            queue = new HSRequestQueue(application);
        }
        return queue;
    }

    public void add(HSRequest request) {

        LogUtils.e("空闲的进程---------------------------------------------->"+ freeNetworkThreadNum);


        // A cached result, if there is one, is delivered at once, and the request still goes on to
        // the network; a successful reply then overwrites the cache entry.
        readCacheIfNeed(request);


        Iterator<HSRequest> it = waitList.iterator();
        while (it.hasNext()) {
            HSRequest h = it.next();
            // Only the first waiting match is removed; the new request then takes its place at the
            // front of the list.
            if (h.toString().equals(request.toString())) {
                waitList.remove(h);
                LogUtils.d("多次等待请求");
                break;
            }
        }

        it = requestList.iterator();
        while (it.hasNext()) {
            HSRequest h = it.next();
            if (h.toString().equals(request.toString())) {
                LogUtils.e("已经有请求正在访问网络，忽略本次请求"+h.toString());
                waitList.remove(h);
                return;
            }
        }

        request.toString();
        waitList.add(0, request);
        LogUtils.e("添加到队列的首位");

        updateQueue();

    }

    public void removeByPid(int pid) {


    }


    public void remove(int pid) {

    }

    public void clear() {
        waitList.clear();
    }

    private void updateQueue() {
        sortQueue();
        if (freeNetworkThreadNum == 0) {
            return;
        } else {
            // Starts at most freeNetworkThreadNum requests; each doRequest lowers that count, and
            // the loop also stops when nothing is waiting.
            for (int i = freeNetworkThreadNum; i != 0 && waitList.size() > 0; i--) {
                HSRequest request = waitList.remove(0);
                doRequest(request);
            }
        }
    }

    /**
     * Created without a looper argument, so it is bound to the thread that builds the queue.
     * Results from HttpManager arrive here, with the request in the bundle under "request" and the
     * response in obj.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (freeNetworkThreadNum < MAX_NETWORK_THREAD_NUM)
                freeNetworkThreadNum++;

            HSRequest request = (HSRequest) msg.getData().get("request");
            HSResponse response = (HSResponse) msg.obj;
            response.setRequest(request);
            // The slot is released and the queue is advanced before the result is handled, so a
            // retry added below joins the waiting requests.
            requestList.remove(request);

            updateQueue();//开始下一次请求

            if (response.getCode() != -1) {
                // Code 6006 opens the update screen only for foreground requests and only while
                // the application's versionTooOld flag is unset, and it then sets that flag. Such
                // responses are neither cached nor delivered.
                if (response.getCode().equals(INTERFACE_NEED_UPDATE) && !request.isBackground()&&!application.isVersionTooOld()) {
                    Toast.makeText(application, "功能已经过期，请下载使用最新的客户端！", Toast.LENGTH_SHORT).show();
                    application.setVersionTooOld(true);
                    Intent intent = new Intent(application.getApplicationContext(), UpdateActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    application.startActivity(intent);
                } else {
                    saveCacheIfNeed(request, response);
                    request.onResponseOK(response, request.getTag());
                }
            } else {
                // A -1 response with retries left re-adds the request with one fewer retry. With
                // repeat 2, a request is sent at most three times before its -1 response reaches
                // onResponseOK.
                if (request.getRepeat() > 0) {
                    /** 当repeat大于0时可以重复提交 */
                    request.setRepeat(request.getRepeat() - 1);
                    add(request);
                } else {
                    request.onResponseOK(response, request.getTag());
                }
            }
        }
    };

    private void doRequest(HSRequest request) {
        freeNetworkThreadNum--;
        requestList.add(request);
        HttpManager.getInstance(application).httpPost(request, handler);
    }

    private synchronized void sortQueue() {
    }

    private void readCacheIfNeed(HSRequest request){
        if(request.isNeedCache()){
            // The cache key is the MD5 of toString, so requests with the same URL and parameters
            // share one entry.
            JSONObject jsonObject = OffLineDataUtil.shardOffLineDataUtil(application).get(MD5Util.Md5(request.toString()));
            if(jsonObject != null){
                HSResponse response = new HSResponse();
                try {
                    response.setCode(jsonObject.getInt("res"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                response.setData(jsonObject);
                response.setRequest(request);
                request.onResponseOK(response, request.getTag());
            }
        }
    }


    private void saveCacheIfNeed(HSRequest request,HSResponse response){
        if(request.isNeedCache()){
            OffLineDataUtil.shardOffLineDataUtil(application).put((JSONObject)response.getData(), MD5Util.Md5(request.toString()));
        }
    }


    private void printList(){
        LogUtils.e("------------------等待的请求列表-------------------");
        Iterator<HSRequest> it1 = waitList.iterator();
        while (it1.hasNext()) {
            HSRequest h1 = it1.next();
            LogUtils.e(h1.toString());
        }

        LogUtils.d("------------------执行的请求列表-------------------");
        Iterator<HSRequest> it2 = requestList.iterator();
        while (it2.hasNext()) {
            HSRequest h2 = it2.next();
            LogUtils.d(h2.toString());
        }
    }

}
