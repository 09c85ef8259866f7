/*
 * Background data-sync service built on BaseService. It registers with a TimerUtil ticker under
 * the key "Sync" and runs Sync on the first tick, on every 30th tick after that, and whenever a
 * bound client sends it a message. Sync pulls feedback replies on every second call from the third
 * call on, and requests the current exam list while the user is logged in. When the exam-list
 * response arrives, the server time is passed to the timer, the list is broadcast to the home
 * screen, and the list is saved as exam reminders. The static instance exists only between
 * onCreate and onDestroy.
 */
package com.common.korenpine.service;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.common.korenpine.business.ExamController;
import com.common.korenpine.db.examlist.ExamNoticeDBUtil;
import com.common.korenpine.fragment.ExamListFragment;
import com.common.korenpine.fragment.Home2Fragment;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.model.Course3;
import com.common.korenpine.model.ExamInfo;
import com.common.korenpine.model.ExamNotice;
import com.common.korenpine.util.AppHelper;
import com.common.korenpine.util.LogUtils;
import com.common.korenpine.util.TimerUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Reply;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据同步服务
 */
public class SyncService extends BaseService implements
        TimerUtil.OnTimeTickListener, HSRequest.OnResponseListener {

    public static int MSG_SYNC = 20001;// 同步

    private FeedbackAgent agent;// 反馈

    private static SyncService service;

    public final static int FLAG_EXAM = 100;
    public final static int FLAG_FEEDBACK = 101;

    private final int EXAM_LIST = 10001, OLD_EXAM_LIST = 10002,
            EXAM_LIST_CURRENT = 10003;
    private ExamController examController;
    private int tickCount = 0;// 计时器
    ArrayList<Course3> course3;

    @Override
    public void onCreate() {
        super.onCreate();
        timer = TimerUtil.newInstance();
        timer.start(1, 0);
        // The same key is used in onDestroy to remove this listener.
        timer.addOnTickListener(TAG, this);// TAG : Sync
        agent = new FeedbackAgent(this);
        examController = new ExamController(application, this);
        course3 = new ArrayList<Course3>();
        LogUtils.e("背景数据同步服务启动");
        // The static reference is set after setup, so getCurrentInstance returns null until the
        // first onCreate, and again after onDestroy.
        service = this;
    }

    private void Sync() {
        // sendFeedBackDelay starts at 0 and rises by one per call: calls 1 and 2 skip feedback,
        // call 3 finds 2, resets the counter and syncs, then the increment makes it 1, so calls 5,
        // 7 and so on sync as well.
        if (sendFeedBackDelay == 2) {
            sendFeedBackDelay = 0;
            syncFeedBack();
        }

        // The exam list is requested only for a logged-in user; the feedback counter still
        // advances either way.
        if (application.isLoged()) {
            syncDataList();
        }
        sendFeedBackDelay++;
    }

    public static SyncService getCurrentInstance() {
        return service;
    }

    private void syncFeedBack() {
        agent.getDefaultConversation().sync(new SyncListener() {

            @Override
            public void onSendUserReply(List<Reply> replies) {
            }

            @Override
            public void onReceiveDevReply(List<Reply> replies) {// 有新意见回复
                // A null or empty reply list sends no broadcast.
                if (replies == null || replies.size() == 0) {
                    return;
                }
                sendToHome(FLAG_FEEDBACK, true, null);

            }

        });
    }

    /**
     * tickCount starts at 0, so the first tick syncs at once. Ticks 2 to 30 see counts 1 to 29 and
     * do nothing, and tick 31 sees 30, resets to 0 and syncs again. The reset keeps the counter
     * from growing without limit.
     */
    @Override
    public void onTick(boolean isLast) {
        // 每30次计时执行一次同步任务
        if (tickCount % 30 == 0) {
            tickCount = 0;

            Sync();
        }
        tickCount++;
    }

    @Override
    public void getActivityMessage(Message msg) {
        // Every message from a bound client forces a sync right away, whatever its content, and
        // also moves the feedback counter forward.
        Sync();
    }

    TimerUtil timer;

    private final String TAG = "Sync";

    private void updateUI() {
        if (ExamListFragment.examListFragment != null && !ExamListFragment.examListFragment.isHidden()) {
            // ExamListFragment 在栈顶才有界面
            ExamListFragment.examListFragment.updateUIFromService();
        }
    }

    /**
     * The "type" extra carries the flag. "data" holds the exam list for FLAG_EXAM or the boolean
     * for FLAG_FEEDBACK, and any other flag sends no data.
     */
    public void sendToHome(int flag, boolean existFeedBack,
                           ArrayList<ExamInfo> examList) {
        Intent intent = new Intent();
        intent.setAction(AppHelper.getBroadCastAction(application,
                Home2Fragment.NOTICE_ACTION_SUFFIX));
        intent.putExtra("type", flag);

        if (flag == FLAG_EXAM) {
            intent.putExtra("data", examList);
        } else if (flag == FLAG_FEEDBACK) {
            intent.putExtra("data", existFeedBack);
        }

        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // Only this listener is removed, under the same key used in onCreate.
        timer.removeOnTickListener(TAG);
        service = null;
        super.onDestroy();
    }

    /***
     * 获取服务器最新考试列表
     */
    private void syncDataList() {
        // The tag EXAM_LIST_CURRENT is the case that onResponseOK switches on.
        examController.selectCurrentExamList(null, EXAM_LIST_CURRENT);
    }

    private int sendFeedBackDelay = 0;

    @Override
    public void onResponseOK(HSResponse response, int Tag) {
        // Only EXAM_LIST_CURRENT is handled; other tags skip straight to the counter below.
        switch (Tag) {
            case EXAM_LIST_CURRENT:
                JSONObject json = (JSONObject) response.getData();
                try {
                    // A missing "res" reads as -1, so only an explicit 1 is processed.
                    int res = json.optInt("res", -1);
                    if (res == 1) {
                        String items = json.getJSONObject("data").getString("list");
                        // The server time is converted from milliseconds to seconds: 90,500 ms
                        // becomes 90 by integer division.
                        timer.setServerTime(json.getJSONObject("data").getLong("currentTimeLong") / 1000);
                        // An empty list string sends no broadcast and saves nothing, though the
                        // server time has already been updated.
                        if (!TextUtils.isEmpty(items)) {
                            Type type = new TypeToken<List<ExamInfo>>() {
                            }.getType();
                            ArrayList<ExamInfo> examList = new Gson().fromJson(
                                    items, type);
                            application.setNeedToUpdateExam(true);
                            sendToHome(FLAG_EXAM, false, examList);

                            // 保存考试提醒记录
                            Type typeNotice = new TypeToken<List<ExamNotice>>() {
                            }.getType();
                            // The same JSON text is parsed a second time, as reminder records, so
                            // the broadcast list and the saved reminders come from one response.
                            List<ExamNotice> ListExamNotices = new Gson().fromJson(
                                    items, typeNotice);

                            ExamNoticeDBUtil.newInstance(application).saveAllUnNoticed(
                                    ListExamNotices);
                        }
                    }
                } catch (JSONException e) {
                    // A missing "data", "list" or "currentTimeLong" key throws JSONException and
                    // ends the handling here, so whatever came after the failing call is skipped.
                    e.printStackTrace();
                }
        }
        // This counts every OK response, whatever its tag or its res value.
        examListLoadCount++;
    }


    private int examListLoadCount = 0;

    /**
     * Errors are ignored, and the next timed or client-triggered sync sends a new request.
     */
    @Override
    public void onResponseError(HSResponse response, int Tag) {
    }
}
