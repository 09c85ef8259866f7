/*
 * Keeps a background thread that, every 30 seconds, loads all exam reminders from the local
 * database and posts a notification for each one whose start time has passed and that is not yet
 * marked as noticed. After posting, it marks the reminder noticed and saves it. Noticed reminders
 * whose start is more than 28 days old are deleted. onCreate and onStartCommand start the thread
 * only when none is running, and onDestroy interrupts it, which ends the loop.
 */
package com.common.korenpine.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.common.korenpine.R;
import com.common.korenpine.activity.NotificationHandleActivity;
import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.db.examlist.ExamNoticeDBUtil;
import com.common.korenpine.model.ExamNotice;
import com.common.korenpine.model.PushMsgModel;
import com.common.korenpine.util.DateUtil;
import com.common.korenpine.util.LogUtils;
import com.common.korenpine.util.NotificationUtil;

import java.util.Date;
import java.util.List;

public class NoticeService extends Service {
    public static final String TAG = NoticeService.class.getSimpleName();

    private KorenpineApplication application;

    /**
     * This is replaced with a fresh database result on every polling round.
     */
    private List<ExamNotice> ListExamNotices = null;

    public static final String INTENT_ACTION = "com.common.korenpine.NoticeService.intent.action.START";

    @Override
    public void onCreate() {
        LogUtils.e(TAG + "------------------------------------------onCreate");
        // The same null check in onCreate and onStartCommand keeps a single polling thread per
        // service instance.
        if (loopThread == null) {
            loopThread = new Thread(runnable);
            loopThread.start();
        }
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.e(TAG + "------------------------------------------onStartCommand");
        if (loopThread == null) {
            loopThread = new Thread(runnable);
            loopThread.start();
        }
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.e(TAG + "------------------------------------------onBind");

        // With null returned, clients that bind get no interface; the service is driven only by
        // starting it.
        return null;
    }

    @Override
    public void onRebind(Intent intent) {
        LogUtils.e(TAG + "------------------------------------------onRebind");
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.e(TAG + "------------------------------------------onUnbind");

        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        LogUtils.e(TAG + "------------------------------------------onDestroy");
        if (loopThread != null) {
            // The interrupt wakes the sleep and ends run. If it arrives during database or
            // notification work, the interrupt flag stays set, so the next sleep throws at once
            // and the thread still stops.
            loopThread.interrupt();
            // The field is cleared so that a later onCreate or onStartCommand starts a new thread.
            loopThread = null;
        }
        super.onDestroy();
    }

    /**
     * Milliseconds, used both for the normal interval and for the wait after an error.
     */
    private int waitTime = 30000;// 轮询间隔：30s

    @Override
    public void onTrimMemory(int level) {
        LogUtils.e(TAG + "------------------------------------------onTrimMemory-->" + level);
        super.onTrimMemory(level);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            while (true) {
                try {
                    LogUtils.e(TAG + "-------------------------轮询开始");
                    // 1.查询 提醒列表
                    if (application == null) {
                        // The application is fetched lazily on the polling thread because onCreate
                        // does not set it.
                        application = (KorenpineApplication) getApplication();
                    }

                    if (ListExamNotices != null)
                        ListExamNotices.clear();
                    // Every stored reminder is loaded each round, noticed ones included, so that
                    // old ones can be pruned below.
                    ListExamNotices = ExamNoticeDBUtil.newInstance(
                            application).findAll();

                    if (ListExamNotices != null && ListExamNotices.size() > 0) {

                        StringBuffer sbContent = new StringBuffer();
                        String title = getString(R.string.notice_exam_opened);
                        int largeIcon = R.drawable.ic_launcher;
                        int smallIcon = R.drawable.ic_launcher;

                        String ticker = getString(R.string.notice_check);
                        boolean isPlaySound = true;
                        PushMsgModel msgModel = new PushMsgModel();

                        for (ExamNotice en : ListExamNotices) {
                            if (en == null)
                                continue;
                            // Noticed reminders are never notified again; they are only checked
                            // for age and deleted once old enough.
                            if (en.isNoticed()) { // 已推送且开始超过4周的记录删除
                                long diffTime = (new Date().getTime() - en.getStartTime2Long()) / 1000;
                                // 60*60*24*28 is 2,419,200 seconds, so a reminder that started 29
                                // days ago (2,505,600 seconds) is deleted, and one that started 27
                                // days ago is kept.
                                if (diffTime > 60 * 60 * 24 * 28) { // 28天，单位秒
                                    ExamNoticeDBUtil.newInstance(application)
                                            .deleteByIdAndUserId(
                                                    en.getId(), en.getUserId());
                                }
                                continue;
                            }
                            long timeNow = new Date().getTime();

                            // Reminders whose start is still in the future are left for a later
                            // round, so a notice appears up to one interval after the start time.
                            if (timeNow > en.getStartTime2Long()) {
                                // The buffer is shared by all reminders, so it is cleared before
                                // each message is built.
                                sbContent.delete(0, sbContent.length());
                                sbContent
                                        .append(en.getExamName())
                                        .append(getString(R.string.notice_exam_opened_1))
                                        .append(DateUtil.converTime3(application,
                                                en.getEndTime2Long()))
                                        .append(getString(R.string.notice_exam_opened_2));

                                // The same value is passed as both the notification id and the
                                // last argument below, so posting again with the same hash updates
                                // that notification instead of adding a new one.
                                int contentId = en.hashCode();// 通知ID

                                // A reminder whose id is not numeric cannot open its exam; it is
                                // skipped, so the notices after it are still shown.
                                try {
                                    msgModel.setId(Integer.parseInt(en.getId()));
                                } catch (NumberFormatException e) {
                                    continue;
                                }
                                // msgModel is one object reused for every reminder in this round;
                                // its fields are overwritten each time before it is put into the
                                // intent.
                                msgModel.setTitle(title);
                                msgModel.setContent(sbContent
                                        .toString());
                                msgModel.setType(1);

                                Intent it = new Intent(application,
                                        NotificationHandleActivity.class);// 相应处理检查业务
                                it.putExtra("msgModel",
                                        msgModel);

                                NotificationUtil.showNotificationV4(application,
                                        contentId, it, largeIcon, smallIcon,
                                        title, sbContent.toString(), ticker,
                                        sbContent.toString(), -1L, -1,
                                        isPlaySound, contentId);

                                // 2.更新状态为 已推送
                                en.setNoticed(true);
                                // The reminder is marked and saved only after the notification is
                                // posted. If anything before this throws, the general catch runs,
                                // the reminder stays unnoticed, and it is posted again in a later
                                // round.
                                en.setSt(2);
                                ExamNoticeDBUtil.newInstance(application)
                                        .updateExamNotice(en);
                            }
                        }
                    }
                    LogUtils.e(TAG + "-------------------------轮询结束睡30s");
                    Thread.sleep(waitTime);
                } catch (InterruptedException e) {
                    LogUtils.e(TAG + "-------------------------轮询睡眠被打断");
                    e.printStackTrace();
                    return;
                } catch (Exception e) {
                    LogUtils.e(TAG + "-------------------------轮询服务出错！");
                    e.printStackTrace();
                    try {
                        Thread.sleep(waitTime);
                    } catch (InterruptedException ie) {
                        LogUtils.e(TAG + "-------------------------轮询睡眠被打断");
                        return;
                    }
                }
            }
        }
    };

    private Thread loopThread = null;
}
