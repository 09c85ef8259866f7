/*
 * Tests background work against the app's services, database and server data. Most tests sign in
 * first, then start SyncService or NoticeService with Robolectric and poll with waitUntil until a
 * broadcast, notification, database row or server record appears. Sync results are seen through
 * the broadcast whose action AppHelper builds from Home2Fragment.NOTICE_ACTION_SUFFIX, and through
 * the exam notices ExamNoticeDBUtil stores; NoticeService reads those notices once a sync has
 * filled them. The network test only sends connectivity broadcasts, and the last test restarts the
 * app from LogoActivity to check the uploaded usage counts. After every test the TimerUtil timer
 * is stopped.
 */
package com.common.korenpine.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.common.korenpine.AppTestCase;
import com.common.korenpine.activity.LogoActivity;
import com.common.korenpine.activity.NotificationHandleActivity;
import com.common.korenpine.activity.exam.ExamEntranceActivity;
import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.db.examlist.ExamNoticeDBUtil;
import com.common.korenpine.fragment.Home2Fragment;
import com.common.korenpine.model.ExamInfo;
import com.common.korenpine.model.ExamNotice;
import com.common.korenpine.receiver.NetworkChangeReceiver;
import com.common.korenpine.util.AppHelper;
import com.common.korenpine.util.TimerUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.umeng.fb.FeedbackAgent;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Background work: the sync service, the exam notices it feeds, the network receiver, the login log. */
public class SyncServiceTest extends AppTestCase {

    /**
     * Static so that static helpers and lambdas can use it; it is the Robolectric application cast
     * to the app's type.
     */
    private static KorenpineApplication app() {
        return (KorenpineApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopTimer() {
        // Stops the timer so that ticks started in one test do not run into the next.
        TimerUtil.newInstance().stop(); // as MainActivity.exit does
    }

    /** Creates the sync service as binding it from MainActivity does, and returns its Messenger. */
    private static Messenger bindSync() {
        // create() runs onCreate only; onBind is then called directly, and the Messenger wraps the
        // returned binder so messages reach the service's handler.
        ServiceController<SyncService> sc = Robolectric.buildService(SyncService.class).create();
        return new Messenger(sc.get().onBind(new Intent(app(), SyncService.class)));
    }

    private static List<ExamNotice> notices() {
        return ExamNoticeDBUtil.newInstance(app()).findAll();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void syncBringsTheExamListAndSendsTheFeedback() throws Exception {
        loginAs("13800000001", "123456");
        // The reply is queued before the service starts, so the third sync finds it waiting to be
        // sent.
        new FeedbackAgent(app()).getDefaultConversation().addUserReply("视频打不开");
        Messenger service = bindSync(); // its timer syncs at once
        String action = AppHelper.getBroadCastAction(app(), Home2Fragment.NOTICE_ACTION_SUFFIX);
        waitUntil(() -> shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction())));
        // The first matching broadcast is taken; waitUntil above has made sure one exists.
        Intent home = shadowOf(app()).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).findFirst().get();
        // Reads 0 if the extra is missing, which fails against FLAG_EXAM.
        assertEquals(SyncService.FLAG_EXAM, home.getIntExtra("type", 0));
        List<String> names = new ArrayList<>();
        // The serializable extra is cast unchecked to a list, which is why the method suppresses
        // the warning.
        for (ExamInfo e : (ArrayList<ExamInfo>) home.getSerializableExtra("data")) names.add(e.getExamName());
        assertTrue(names.containsAll(List.of("LTE 网络优化月度考试", "路由交换能力认证")));
        assertTrue(app().isNeedToUpdateExam());
        // Each exam in the broadcast has been stored as a notice, so the two counts match.
        assertEquals(names.size(), notices().size());
        // the home screen asks twice more (sendMsgToService); every third sync sends the feedback
        service.send(Message.obtain());
        service.send(Message.obtain());
        // Reply 0 is the one added above, so the conversation must start empty for this index to
        // hold.
        waitUntil(() -> "sent".equals(new FeedbackAgent(app()).getDefaultConversation().getReplyList().get(0).status));
    }

    @Test
    public void destroyedServiceSyncsNoMore() throws Exception {
        loginAs("13800000001", "123456");
        // The service is created without being bound, yet the broadcast still comes, so create
        // alone starts the syncing.
        ServiceController<SyncService> sc = Robolectric.buildService(SyncService.class).create();
        String action = AppHelper.getBroadCastAction(app(), Home2Fragment.NOTICE_ACTION_SUFFIX);
        waitUntil(() -> shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction())));
        sc.destroy();
        // Cleared after destroy, so the check below sees only broadcasts sent later.
        shadowOf(app()).clearBroadcastIntents();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31)); // past the tick of the next sync
        drainRequests();
        assertTrue(shadowOf(app()).getBroadcastIntents().stream().noneMatch(i -> action.equals(i.getAction())));
    }

    @Test
    public void noticeServiceRemindsOfTheOpenedExam() throws Exception {
        loginAs("13800000001", "123456");
        bindSync();
        // Waits until both synced exams are stored, since NoticeService works from these rows.
        waitUntil(() -> notices().size() >= 2);
        ServiceController<NoticeService> nc = Robolectric.buildService(NoticeService.class,
                new Intent(NoticeService.INTENT_ACTION).setPackage(app().getPackageName())).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the start of the text is compared, because the deadline follows it.
        String text = "LTE 网络优化月度考试考试已开启，截止时间：";
        waitUntil(() -> shadowOf(nm).getAllNotifications().stream().anyMatch(x -> String.valueOf(x.extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith(text)));
        Notification n = shadowOf(nm).getAllNotifications().stream().filter(x -> String.valueOf(x.extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith(text)).findFirst().get();
        assertEquals("考试通知", n.extras.getString(Notification.EXTRA_TITLE));
        // The second exam gets no notification.
        assertTrue(shadowOf(nm).getAllNotifications().stream().noneMatch(x -> String.valueOf(x.extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith("路由交换能力认证")));
        // The notice for exam "1" is marked as noticed, so it is not reminded of again.
        waitUntil(() -> notices().stream().anyMatch(e -> "1".equals(e.getId()) && e.isNoticed()));
        nc.destroy();

        n.contentIntent.send();
        // Idling the main looper lets the start made by the PendingIntent be recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent handle = shadowOf(app()).getNextStartedActivity();
        // Only created; its onCreate already starts the next screen.
        NotificationHandleActivity a = Robolectric.buildActivity(NotificationHandleActivity.class, handle).create().get();
        Intent exam = shadowOf(a).getNextStartedActivity();
        assertEquals(ExamEntranceActivity.class.getName(), exam.getComponent().getClassName());
        // Reads -1 if the extra is missing; exam notice "1" arrives as the int 1.
        assertEquals(1, exam.getIntExtra("examId", -1));
    }

    @Test
    public void networkReceiverTellsWhenTheNetworkComesAndGoes() throws Exception {
        List<String> heard = new ArrayList<>();
        NetworkChangeReceiver receiver = app().getNetWorkReceiver();
        // The receiver is registered before the listener is added, and each broadcast below
        // reports (mobile, wifi).
        receiver.registerNetworkReceiver(app()); // as MainActivity does
        receiver.addOnNetworkChangeListener((mobile, wifi) -> heard.add(mobile + "/" + wifi));
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling delivers the broadcast, which reads the Wi-Fi network set above.
        shadowOf(Looper.getMainLooper()).idle();
        // With no active network, both flags come out false.
        shadowOf(cm).setActiveNetworkInfo(null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // One entry per broadcast, in the order they were sent.
        assertEquals(List.of("false/true", "false/false"), heard);
    }

    @Test
    public void loginAtStartSendsTheUsageCounts() throws Exception {
        String uid = loginAs("13800000001", "123456").getId();
        // Only the user held in memory is cleared, so the start screen signs in again.
        app().setUser(null); // the app starts again with the saved token
        Robolectric.buildActivity(LogoActivity.class).setup();
        // Advances fake time by two seconds so that delayed steps of the start screen can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitUntil(() -> logged(uid) != null);
        // Exactly one login has been counted for this user.
        assertEquals(1, logged(uid).getAsJsonObject("events").get("account|login").getAsInt());
        // The saved statistics are emptied once they have been uploaded.
        waitUntil(() -> app().getSharedPreferences("KORENPINE_STATISTICS", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    /**
     * Scans the server's statistics array and keeps the last entry for this user, so a later
     * upload wins over an earlier one; returns null when there is none.
     */
    private static JsonObject logged(String uid) {
        return withServerData(data -> {
            JsonObject last = null;
            for (JsonElement e : data.getAsJsonArray("statistics")) {
                JsonObject o = e.getAsJsonObject();
                // Entries without a userId are skipped.
                if (o.has("userId") && uid.equals(o.get("userId").getAsString())) last = o.getAsJsonObject("statistics");
            }
            return last;
        });
    }
}
