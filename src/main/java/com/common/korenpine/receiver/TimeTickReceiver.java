/*
 * Listens for the system TIME_TICK broadcast, which arrives once a minute. It compares the current
 * time, built as a digit string, with task times read from the time_tick_task string array, and
 * calls every listener once for each configured time that matches. Instance() hands out one shared
 * receiver, and register and unregister always use that shared object.
 */
package com.common.korenpine.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.common.korenpine.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeTickReceiver extends BroadcastReceiver {

    private static TimeTickReceiver mTimeTickReceiver;

    /**
     * This stays null until the first listener is added, which is why onReceive checks for null.
     */
    private List<OnTimeTickListener> listeners;

    /**
     * TIME_TICK广播监听回调接口
     */
    public interface OnTimeTickListener {
        public void onTimeTick();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // 加载配置的执行时间
        initSourceTime(context);
        // 检查执行时间是否配置
        if (sourceTimes.size() < 1) {
            // With no configured times, nothing is ever fired.
            return;
        }
        // 获取当前时间
        String time = getCurrentTime();
        // 遍历定时执行的任务
        for (String sourceTime : sourceTimes) {
            // This is a substring test on unpadded digits, so a configured "9-7" becomes "97" and
            // matches any time string that contains "97" anywhere.
            if (!time.contains(sourceTime)) {
                continue;
            }
            // 触发任务执行回调
            if (listeners != null && listeners.size() > 0) {
                // Each matching configured time calls every listener again, so two matches in one
                // tick give two callbacks per listener.
                for (OnTimeTickListener listener : listeners) {
                    listener.onTimeTick();
                }
            }
        }
    }

    /**
     * The instance is created on the first call and returned on every later call.
     */
    public static TimeTickReceiver Instance() {
        if (mTimeTickReceiver == null) {
            mTimeTickReceiver = new TimeTickReceiver();
        }
        return mTimeTickReceiver;
    }

    /**
     * 添加计时器监听接口
     *
     * @param listener
     */
    public void addOnTimeTickListener(OnTimeTickListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<OnTimeTickListener>();
        }
        listeners.add(listener);
    }

    /**
     * 删除计时器监听接口
     *
     * @param listener
     */
    public void removeOnTimeTickListener(OnTimeTickListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * 注册TIME_TICK广播接收器
     *
     * @param context
     */
    public void registerTimeTickReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        // The static instance is registered, not this, so listeners must be added to the object
        // that Instance() returns.
        context.registerReceiver(mTimeTickReceiver, filter);
    }

    /**
     * 解除注册TIME_TICK广播接收器
     *
     * @param context
     */
    public void unRegisterTimeTickReceiver(Context context) {
        context.unregisterReceiver(mTimeTickReceiver);
    }

    /**
     * 获取当前时间
     *
     * @return String yyyymdhms
     */
    private String getCurrentTime() {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());

        // Fields are joined without zero padding: month 3, day 5, hour 9, minute 7, second 0 give
        // the year followed by "35970".
        return c.get(Calendar.YEAR) + ""
                + (c.get(Calendar.MONTH) + 1)
                + c.get(Calendar.DAY_OF_MONTH)
                + c.get(Calendar.HOUR_OF_DAY)
                + c.get(Calendar.MINUTE)
                + c.get(Calendar.SECOND);
    }

    private List<String> sourceTimes;

    public void initSourceTime(Context context) {
        // Times load only on the first call; later broadcasts reuse the list.
        if (sourceTimes == null) {
            sourceTimes = new ArrayList<String>();
            String[] sTaskTime = context.getResources().getStringArray(R.array.time_tick_task);
            if (sTaskTime != null && sTaskTime.length > 0) {
                StringBuffer sb = new StringBuffer();

                for (String time : sTaskTime) {
                    // An entry such as "09-07" splits into "09" and "07", which become "9" and "7"
                    // and then "97", matching the unpadded form that getCurrentTime produces.
                    String[] as = time.split("-");
                    // 读取时间有误
                    if (as == null || as.length <= 0) {
                        // For example, an entry made only of dashes splits to an empty array and
                        // is skipped.
                        continue;
                    }
                    // One buffer is reused for all entries, so it is cleared before each entry.
                    sb.delete(0, sb.length());
                    for (String sTime : as) {
                        // A piece that is not a number makes Integer.valueOf throw
                        // NumberFormatException, and the half-filled list is kept because it was
                        // assigned before the loop.
                        sb.append(Integer.valueOf(sTime).toString());
                    }
                    sourceTimes.add(sb.toString());
                }
            }
        }
    }
}
