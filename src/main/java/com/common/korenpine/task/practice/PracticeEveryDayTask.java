/*
 * Sends a once-a-day "daily practice" reminder notification when the current "HH-mm" time matches
 * one of the patterns in the time_tick_task string array. startTask loads the patterns, stamps the
 * current time and skips everything if today's yyyyMMdd date equals the last send date. Otherwise
 * it asks PracticeController for today's practice status with tag 3, once per matching pattern.
 * onResponseOK receives that answer, and if the first record's status is 0 it posts the
 * notification, broadcasts a notice to the home screen and records today as sent. All state lives
 * in the single shared instance, so the last send date is kept only in memory.
 */
package com.common.korenpine.task.practice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.common.korenpine.R;
import com.common.korenpine.activity.practice.PracticeSettingActivity;
import com.common.korenpine.business.PracticeController;
import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.fragment.Home2Fragment;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.util.AppHelper;
import com.common.korenpine.util.DateUtil;
import com.common.korenpine.util.LogUtils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the PracticeController's response listener; initData passes this instance to the
 * controller, so replies come back into onResponseOK.
 */
public class PracticeEveryDayTask implements HSRequest.OnResponseListener{
    private PracticeController mPracticeController;
    private Context mContext;
    private String[] sourceTimes;
    /**
     * Set by getCurrentTime and formatted by checkIsCurrentDaySended, so getCurrentTime must run
     * first in each startTask.
     */
    private Date mCurrentTime;
    /**
     * Today's date as yyyyMMdd, copied into lastSendTimeStr once a notification is actually
     * posted.
     */
    private String mCurrentTimeStr;
    /**
     * Guard read in startTask before requesting and again in onResponseOK before posting, so
     * several matching patterns still yield at most one notification.
     */
    private boolean isSended;
    /**
     * A fixed notification id, so each new reminder replaces the previous one posted with the same
     * id.
     */
    private final int NOTIFY=0;
    /**
     * Null until the first send in this process, which makes the first daily check count as not
     * sent.
     */
    private String lastSendTimeStr;
    private static PracticeEveryDayTask mPracticeEveryDayTask;///< 实例

    /**
     * Lazily creates the shared instance on the first call and returns that same object
     * afterwards, so isSended and lastSendTimeStr persist between startTask calls.
     */
    public static PracticeEveryDayTask Instance()
    {
        if (mPracticeEveryDayTask == null)
        {
            mPracticeEveryDayTask = new PracticeEveryDayTask();
        }

        return mPracticeEveryDayTask;
    }

    /**
     * The context is kept for building the notification later, so it must be non-null.
     */
    public void startTask(Context context){
        mContext=context;
        // Must precede the length check: initData fills sourceTimes and creates the controller
        // that the loop uses.
        initData();
        if (sourceTimes.length>=1){
             // Also sets mCurrentTime, which the date check on the next line formats; calling them
             // in the other order would compare against the previous call's time.
             String time=getCurrentTime();
            isSended=checkIsCurrentDaySended();
            if (!isSended) {
                // Every matching pattern sends its own request; duplicates are filtered by
                // isSended in onResponseOK.
                for (String sourceTime : sourceTimes) {
                    boolean isVail = checkIsVailTime(sourceTime, time);
                    if (isVail) {
                        // Tag 3 is the value onResponseOK switches on to recognise this reply.
                        mPracticeController.getTodayPracticedStatus(3);
                    }
                }
            }
        }
    }

    /**
     *@description: 当天是否已经推送
     */
    private boolean checkIsCurrentDaySended() {
        // An empty or null last send date gives false, an equal date gives true, and any other
        // date gives false, so the reminder becomes due again when the date changes.
        mCurrentTimeStr = DateUtil.date2Str(mCurrentTime, "yyyyMMdd");
        boolean isSended = false;
        if (TextUtils.isEmpty(lastSendTimeStr)){
            isSended = false;
        }else if(lastSendTimeStr.equals(mCurrentTimeStr)){
            isSended = true;
        }else{
            isSended = false;
        }
        return isSended;
    }



    /**
     * Builds the notification with a custom layout whose time field uses "H:m" without zero
     * padding, so 09:05 shows as "9:5".
     */
    public void sendNotification(){
        NotificationManager nm= (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.layout_every_practice_notifyition);
        remoteViews.setTextViewText(R.id.tv_time, DateUtil.date2Str(new Date(),"H:m"));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
         builder.setContentTitle("每日一练")
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker("每日提醒")
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setContentIntent(getEveryDayPracticePendingIntent(mContext))
                .setContent(remoteViews)
                .setAutoCancel(true);
        nm.notify(NOTIFY, builder.build());
        // After posting, it also tells the home screen so it can show its red-dot marker.
        sendNoticeToHome();
    }

    /**
     * @description: 发送通知 到 HomeFragment，显示小红点
     */
    private void sendNoticeToHome(){
        KorenpineApplication application = (KorenpineApplication) mContext.getApplicationContext();

        Intent intent=new Intent();
        // The receiver must compose the same action, the package name plus uuid plus
        // NOTICE_ACTION_SUFFIX, or it will not receive this broadcast.
        intent.setAction(AppHelper.getBroadCastAction(application,Home2Fragment.NOTICE_ACTION_SUFFIX));
        //类型:每日一练
        int type = 31;
        intent.putExtra("type",type);
        application.sendBroadcast(intent);
    }

    /**
     * FLAG_CANCEL_CURRENT drops any existing PendingIntent with request code 0 for this intent
     * before creating a new one; tapping the notification opens PracticeSettingActivity.
     */
    private PendingIntent getEveryDayPracticePendingIntent(Context mContext){
        Intent intent=new Intent(mContext,PracticeSettingActivity.class);
        PendingIntent pi= PendingIntent.getActivity(mContext,0,intent,PendingIntent.FLAG_CANCEL_CURRENT);
        return pi;
    }

    /**
     * Compares a slot of time_tick_task against the current "HH-mm" time one character at a time;
     * '-' and '*' match anything, every other character must match exactly. Example: "09-00"
     * matches 09:00, "**-00" every full hour. A pattern longer than the time string throws
     * ArrayIndexOutOfBoundsException.
     */
    private boolean checkIsVailTime(String sourceTime,String time){
        // Both strings are indexed by the same position. For example, the pattern "09-30" against
        // the time "09-15" fails at index 3, where '3' differs from '1'.
        char[] sourceArray = time.toCharArray();
        boolean isVail = true;
        char[] toCharArray = sourceTime.toCharArray();
        for (int i = 0; i < toCharArray.length; i++) {
            if (!(('-' == toCharArray[i]) || ('*' == toCharArray[i]))) {
                String sourceTemp = String.valueOf(toCharArray[i]);
                String temp = String.valueOf(sourceArray[i]);
                if (!sourceTemp.equals(temp)) {
                    isVail = false;
                    break;
                }
            }
        }
        return isVail;
    }

    /**
     * Besides returning "HH-mm", it overwrites mCurrentTime, which the daily-sent check depends
     * on.
     */
    private String getCurrentTime(){
        mCurrentTime=new Date();
        return DateUtil.date2Str(mCurrentTime,"HH-mm");
    }

    /**
     * The controller and the pattern array are created only once; later calls with another context
     * keep the first ones.
     */
    public void initData(){
        if (mPracticeController==null) {
            mPracticeController = new PracticeController((KorenpineApplication) mContext.getApplicationContext(), this);
        }
        if (sourceTimes==null){
            sourceTimes=mContext.getResources().getStringArray(R.array.time_tick_task);
        }
    }

    @Override
    public void onResponseOK(HSResponse response,int tag) {
        // Only tag 3 is handled; other tags are ignored.
        switch (tag){
            case 3:
                Integer code = response.getCode();
                // Only a response with code 1 is inspected; any other code leaves isSended
                // unchanged, so a later matching startTask retries.
                if (code==1){
                    JSONObject object= (JSONObject) response.getData();
                    try {
                        //若为空返回空数据,今日已经练习
                        JSONArray data = (JSONArray) object.get("data");
                        if (data!=null&&data.length()>0){
                            // Only the first record's status is read, and status 0 is the only
                            // value that triggers a notification.
                            int status = ((JSONObject)data.get(0)).getInt("status");
                            // isSended is checked again because several matching patterns may have
                            // sent requests whose replies arrive one after another.
                            if (status==0&&!isSended){
                                   sendNotification();
                                 isSended = true;
                                LogUtils.e("发送：" + isSended);
                                 //保存当前日期
                                lastSendTimeStr = mCurrentTimeStr;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onResponseError(HSResponse response,int tag) {

    }
}
