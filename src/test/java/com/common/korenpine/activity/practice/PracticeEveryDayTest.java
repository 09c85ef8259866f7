/*
 * Signs two users in turn, sends minute ticks set to fire at the current minute, and watches the
 * notification with id 0 for the reminder. The first user gets a reminder and a broadcast, then
 * nothing from a second tick the same day. After the task's singleton is cleared and a second user
 * who practises today signs in, a tick brings nothing.
 */
package com.common.korenpine.activity.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.common.korenpine.activity.MainActivity;
import com.common.korenpine.receiver.TimeTickReceiver;
import com.common.korenpine.task.practice.PracticeEveryDayTask;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;

/** The day's practice: at a reminder time the main screen's minute tick asks the server whether the user practised today and reminds if not, once. */
public class PracticeEveryDayTest extends PracticeTestCase {

    @Test
    public void minuteTickAtASlotRemindsOnceOnlyWhenNotPractisedToday() throws Exception {
        loginAs("13800000001", "123456"); // last practised three days ago
        start(MainActivity.class, new Intent());
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        tickAtSlot();
        // The reminder waits on the server's answer, so it appears some time after the tick.
        waitUntil(() -> shadowOf(nm).getNotification(0) != null);
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("每日一练", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(PracticeSettingActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // Along with the notification, a broadcast with a type extra of 31 goes out.
        assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> i.getIntExtra("type", 0) == 31));
        // Clearing makes a second reminder show up again under id 0.
        nm.cancelAll();
        tickAtSlot(); // the same day again
        assertNoReminder(nm);

        Field task = PracticeEveryDayTask.class.getDeclaredField("mPracticeEveryDayTask"); // the app starts again
        task.setAccessible(true);
        // The singleton is a static field, so it is set on null; clearing it keeps the last check
        // from resting on state left by the first user's tick.
        task.set(null, null);
        loginAs("13800000002", "123456");
        // This user has practised today, so the tick must bring no reminder.
        practiceNow("1");
        tickAtSlot();
        assertNoReminder(nm);
    }

    private static void assertNoReminder(NotificationManager nm) throws Exception {
        // A reminder would come only after a server reply, so 1.5 s of real time passes before
        // asserting none came; waitUntil serves as a sleep here.
        long until = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > until);
        assertNull(shadowOf(nm).getNotification(0));
    }

    /**
     * The system's minute tick, with the current hour and minute as the only slot of the receiver and the
     * task (the app's slots are 09:00 and 20:00), each in the form it reads from time_tick_task.
     */
    static void tickAtSlot() throws Exception {
        while (Calendar.getInstance().get(Calendar.SECOND) >= 55) Thread.sleep(100); // the tick comes in the same minute
        Calendar now = Calendar.getInstance();
        Field receiverSlots = TimeTickReceiver.class.getDeclaredField("sourceTimes");
        receiverSlots.setAccessible(true);
        // The receiver's slot is hour and minute joined without padding, so 9:05 gives "95", while
        // the task's form below gives "09-05".
        receiverSlots.set(TimeTickReceiver.Instance(), Arrays.asList(now.get(Calendar.HOUR_OF_DAY) + "" + now.get(Calendar.MINUTE)));
        Field taskSlots = PracticeEveryDayTask.class.getDeclaredField("sourceTimes");
        taskSlots.setAccessible(true);
        taskSlots.set(PracticeEveryDayTask.Instance(), new String[] {String.format("%02d-%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE))});
        app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // Idling runs the receiver and whatever it posts on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
