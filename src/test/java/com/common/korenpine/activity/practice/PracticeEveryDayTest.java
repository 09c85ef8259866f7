package com.common.korenpine.activity.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.common.korenpine.task.practice.PracticeEveryDayTask;

import org.junit.Test;

import java.lang.reflect.Field;

/** The day's practice: at a reminder time the task asks the server whether the user practised today and reminds if not. */
public class PracticeEveryDayTest extends PracticeTestCase {

    @Test
    public void remindsOnlyWhenNotPractisedToday() throws Exception {
        loginAs("13800000001", "123456"); // last practised three days ago
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        startTaskNow();
        waitUntil(() -> shadowOf(nm).getNotification(0) != null);
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals(PracticeSettingActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(31, shadowOf(app()).getBroadcastIntents().get(0).getIntExtra("type", 0));

        nm.cancelAll();
        Field task = PracticeEveryDayTask.class.getDeclaredField("mPracticeEveryDayTask"); // the app starts again
        task.setAccessible(true);
        task.set(null, null);
        loginAs("13800000002", "123456");
        practiceNow("1");
        startTaskNow();
        long until = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > until);
        assertNull(shadowOf(nm).getNotification(0));
    }

    /** Runs the task with a reminder slot that matches any time (the app's slots are 09:00 and 20:00). */
    static void startTaskNow() throws Exception {
        PracticeEveryDayTask task = PracticeEveryDayTask.Instance();
        Field times = PracticeEveryDayTask.class.getDeclaredField("sourceTimes");
        times.setAccessible(true);
        times.set(task, new String[] {"****-**-**-**-**-**"});
        task.startTask(app());
    }
}
