/*
 * Checks push messages end to end. A Umeng message started as CustomUmengPushIntentService, or a
 * Baidu broadcast to PushMessageReceiver, must post a notification, and tapping it must lead
 * through NotificationHandleActivity, LogoActivity or TDialogActivity to the right screen. Helpers
 * play the outside parts: deliverUmeng and deliverBaidu build what each push SDK sends, tap fires
 * the notification's PendingIntent, and landInTask fakes the running task. Login state comes from
 * AppTestCase.loginAs, and setUser(null) imitates a restart where only the saved token is left.
 */
package com.common.korenpine.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.common.korenpine.AppTestCase;
import com.common.korenpine.R;
import com.common.korenpine.activity.LogoActivity;
import com.common.korenpine.activity.MainActivity;
import com.common.korenpine.activity.NotificationHandleActivity;
import com.common.korenpine.activity.TDialogActivity;
import com.common.korenpine.activity.exam.ExamEntranceActivity;
import com.common.korenpine.activity.exam.ExamListActivity;
import com.common.korenpine.business.UserController;
import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.service.NoticeService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.umeng.message.UmengRegistrar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

public class PushTest extends AppTestCase {

    private static KorenpineApplication app() {
        return (KorenpineApplication) RuntimeEnvironment.getApplication();
    }

    private static Notification waitForNotification() throws Exception {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls because the notification is posted asynchronously, then returns the first one in
        // the shadow's list.
        waitUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        return shadowOf(nm).getAllNotifications().get(0);
    }

    /** Taps the notification: fires its PendingIntent and returns the activity Intent it started. */
    private static Intent tap(Notification n) throws Exception {
        n.contentIntent.send();
        // Idling the main looper lets the activity start from the PendingIntent be recorded before
        // getNextStartedActivity reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent it = shadowOf(app()).getNextStartedActivity();
        assertNotNull(it);
        return it;
    }

    /** Starts the Umeng message service as the push SDK does: the message JSON in the "body" extra. */
    private static CustomUmengPushIntentService deliverUmeng(String custom) throws Exception {
        // The custom field carries the app's own JSON as a string inside the SDK body. That body
        // is itself stringified into the outer body extra, next to msg_id.
        JSONObject body = new JSONObject().put("title", "t").put("text", "x").put("custom", custom);
        Intent it = new Intent(app(), CustomUmengPushIntentService.class)
                .putExtra("body", new JSONObject().put("msg_id", "m1").put("body", body).toString());
        // startCommand(0, 1) runs onStartCommand with flags 0 and start id 1, as the system would
        // when delivering the intent.
        return Robolectric.buildService(CustomUmengPushIntentService.class, it).create().startCommand(0, 1).get();
    }

    @Test
    public void umengMessageTapOpensTheExamThroughLogoWhenNobodyIsLoggedIn() throws Exception {
        loginAs("13800000001", "123456");
        app().setUser(null); // the app was restarted: only the saved token is left
        deliverUmeng("{\"id\":1,\"title\":\"考试通知\",\"content\":\"LTE 考试已开启\",\"type\":1}");
        Notification n = waitForNotification();
        assertEquals("考试通知", n.extras.getString(Notification.EXTRA_TITLE));
        // Besides notifying, a Umeng message also starts NoticeService.
        assertEquals(NoticeService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        Intent handle = tap(n);
        assertEquals(NotificationHandleActivity.class.getName(), handle.getComponent().getClassName());
        // create() alone is enough, because NotificationHandleActivity forwards at once, here to
        // LogoActivity since no user is held in memory.
        NotificationHandleActivity nha = Robolectric.buildActivity(NotificationHandleActivity.class, handle).create().get();
        Intent logo = shadowOf(nha).getNextStartedActivity();
        assertEquals(LogoActivity.class.getName(), logo.getComponent().getClassName());

        ActivityController<LogoActivity> lc = Robolectric.buildActivity(LogoActivity.class, logo).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the logo's fade-in, then the token check
        // LogoActivity starts both MainActivity and the exam entrance, in an order the test does
        // not rely on, so the two are sorted by class name.
        Intent first = waitForStarted(lc.get()), second = waitForStarted(lc.get());
        Intent exam = ExamEntranceActivity.class.getName().equals(first.getComponent().getClassName()) ? first : second;
        assertEquals(MainActivity.class.getName(), (exam == first ? second : first).getComponent().getClassName());
        // examId 1 is the id given in the message's custom JSON.
        assertEquals(1, exam.getIntExtra("examId", -1));
        ExamEntranceActivity ea = Robolectric.buildActivity(ExamEntranceActivity.class, exam).setup().get();
        // The exam title is fetched from the backend, so the test polls until the view shows it.
        waitUntil(() -> "LTE 网络优化月度考试".equals(((TextView) ea.findViewById(R.id.examTitle)).getText().toString()));
    }

    @Test
    public void bindThreadBindsTheUmengTokenToTheUser() throws Exception {
        String uid = loginAs("13800000001", "123456").getId();
        // The listener does nothing, and success is judged from the server's pushBindings instead.
        new BindUmengPushThread(app(), new UserController(app(), new HSRequest.OnResponseListener() {
            public void onResponseOK(HSResponse response, int tag) { }
            public void onResponseError(HSResponse response, int tag) { }
        }), 5).start();
        // threads of earlier tests' main screens may bind their own tokens too: look for this one
        waitUntil(() -> bound(uid, UmengRegistrar.getRegistrationId(app())) != null);
        app().setUser(null); // lets the thread end without binding again
    }

    private static JsonObject bound(String uid, String token) {
        return withServerData(data -> {
            for (JsonElement e : data.getAsJsonArray("pushBindings")) {
                JsonObject o = e.getAsJsonObject();
                // Matches on user id and the token the Umeng registrar reports. Baidu bindings
                // store deviceUserid and channelId rather than deviceToken, so the has() check
                // skips them.
                if (uid.equals(o.get("userId").getAsString()) && o.has("deviceToken") && o.get("deviceToken").getAsString().equals(token)) return o;
            }
            return null;
        });
    }

    /** Sends what the Baidu push service sends for a pass-through message. */
    private static void deliverBaidu(String message) {
        // The explicit class name means only PushMessageReceiver receives the intent. The method
        // and message extras mirror a pass-through message.
        app().sendBroadcast(new Intent().setClassName(app(), PushMessageReceiver.class.getName())
                .putExtra("method", "message").putExtra("message", message));
        // Broadcasts are delivered on the main looper, so idling makes onReceive finish before
        // this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The task the system reports to TDialogActivity: the app's screens under the one the user is on. */
    private static void landInTask(int screens) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app(), LogoActivity.class);
        // Both ends of the task point at LogoActivity, so the task reads as this app's own, with
        // the given number of screens.
        task.topActivity = task.baseActivity;
        task.numActivities = screens;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    @Test
    public void baiduExamMessageTapAsksThenOpensTheExamList() throws Exception {
        loginAs("13800000001", "123456");
        deliverBaidu("{\"title\":\"考试提醒\",\"content\":\"【通知】安全考试明天开始\"}");
        Notification n = waitForNotification();
        // The 【通知】 prefix is stripped from the content before it becomes the notification text.
        assertEquals("安全考试明天开始", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        Intent dlg = tap(n);
        assertEquals(TDialogActivity.class.getName(), dlg.getComponent().getClassName());
        // The title 考试提醒 is expected to map to PushType.EXAM in the push_type extra.
        assertEquals(PushType.EXAM, dlg.getIntExtra("push_type", 0));

        landInTask(3);
        // setup() runs the full lifecycle, so the confirmation box is showing when the test looks
        // for it.
        TDialogActivity a = Robolectric.buildActivity(TDialogActivity.class, dlg).setup().get();
        android.app.Dialog box = ShadowDialog.getLatestDialog();
        assertEquals("离开本页,前往考试列表?", ((TextView) box.findViewById(R.id.tv_hs_box_content)).getText().toString());
        // The right button confirms. It starts ExamListActivity and finishes the dialog activity.
        box.findViewById(R.id.btn_hs_box_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ExamListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void refusedMessages() throws Exception {
        // a Umeng message without a model and a Baidu message without content show nothing
        CustomUmengPushIntentService s = deliverUmeng("null");
        deliverBaidu("{\"title\":\"考试提醒\"}");
        // The service stopping itself marks that it is done with the message, so the empty
        // notification list is checked only after that.
        waitUntil(() -> shadowOf(s).isStoppedBySelf());
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> none = shadowOf(nm).getAllNotifications();
        assertTrue(none.isEmpty());
        // a Baidu notification tapped while nobody is logged in only asks to log in
        deliverBaidu("{\"title\":\"课程更新\",\"content\":\"【通知】新课程上线\"}");
        landInTask(3);
        // This test never logs in, so TDialogActivity reaches its login check during create(),
        // shows the toast and finishes.
        TDialogActivity a = Robolectric.buildActivity(TDialogActivity.class, tap(waitForNotification())).create().get();
        assertEquals("请登录！", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
