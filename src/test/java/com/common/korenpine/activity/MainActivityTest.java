/*
 * Drives MainActivity under Robolectric after a login. Each test calls startMain, or loginAs then
 * launchMain when it must change the server's data between the two, and then taps tabs, sends keys
 * or recreates and destroys the activity through the shared mainController. The checks read back
 * what the activity leaves on the shadow application: registered receivers, bound service
 * connections, started intents, toasts and dialogs. They also read the update flags kept in
 * SharedPreferencesForNotice and on KorenpineApplication.
 */
package com.common.korenpine.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.common.korenpine.AppTestCase;
import com.common.korenpine.R;
import com.common.korenpine.activity.mine.NetworkActivity;
import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.fragment.ExamListFragment;
import com.common.korenpine.fragment.Home2Fragment;
import com.common.korenpine.fragment.SettingFragment;
import com.common.korenpine.fragment.course.CourseMainFragment;
import com.common.korenpine.fragment.practice.Practice5Fragment;
import com.common.korenpine.manager.SharedPreferencesForNotice;
import com.common.korenpine.service.SyncService;
import com.common.korenpine.view.TabView;

/** The main screen: its bottom tabs, the back key, the receivers and the update checks it starts. */
public class MainActivityTest extends AppTestCase {

    /** Logs in and opens the main screen as the login screens do; its SyncService binding is served by the real service. */
    public static MainActivity startMain() throws Exception {
        loginAs("13800000001", "123456");
        return launchMain();
    }

    /** Controller of the main screen last opened by startMain. */
    public static ActivityController<MainActivity> mainController;

    /**
     * Split from startMain so that a test can edit the server's data after the login and before
     * the main screen starts, as tooOldVersionOpensUpdateScreen does.
     */
    static MainActivity launchMain() throws Exception {
        KorenpineApplication app = (KorenpineApplication) RuntimeEnvironment.getApplication();
        // A real SyncService is created and its binder is registered with the shadow application
        // under the service's component name, so the activity's bindService to SyncService is
        // connected to this binder.
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncService.class),
                service.onBind(new Intent(app, SyncService.class)));
        // setup() takes the activity through create, start, resume and visible. The controller is
        // kept in the static field so that a test can later recreate or destroy this same
        // instance.
        mainController = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        // Idling the main looper runs whatever those lifecycle steps posted to the main thread
        // before the test looks at the screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return mainController.get();
    }

    /**
     * A tab's fragment appears only after its transaction runs, so the check first waits until it
     * exists and is visible. Then it must be of the expected class, be the one the activity
     * recorded in its static lastFragment, and have its tab view selected.
     */
    private static void assertTab(MainActivity main, int tabId, Class<? extends Fragment> type) throws Exception {
        waitUntil(() -> main.getFragment(tabId) != null && main.getFragment(tabId).isVisible());
        assertTrue(type.isInstance(main.getFragment(tabId)));
        assertSame(main.getFragment(tabId), MainActivity.lastFragment);
        assertTrue(main.findViewById(tabId).isSelected());
    }

    @Test
    public void bottomTabsShowEachFragment() throws Exception {
        MainActivity main = startMain();
        assertTab(main, R.id.tv_home, Home2Fragment.class);
        assertEquals("首页", ((TabView) main.findViewById(R.id.tv_home)).getText().toString());

        // Tabs are tapped through their fl_tab_* frames while the checks look at the tv_* views
        // inside them. Leaving home hides its fragment rather than removing it.
        click(main, R.id.fl_tab_course);
        assertTab(main, R.id.tv_course, CourseMainFragment.class);
        assertFalse(main.findViewById(R.id.tv_home).isSelected());
        assertTrue(main.getFragment(R.id.tv_home).isHidden());
        click(main, R.id.fl_tab_practice);
        assertTab(main, R.id.tv_practice, Practice5Fragment.class);
        click(main, R.id.fl_tab_exam);
        assertTab(main, R.id.tv_exam, ExamListFragment.class);
        click(main, R.id.fl_tab_setting);
        assertTab(main, R.id.tv_setting, SettingFragment.class);

        // back to home: the same fragment is shown again
        Fragment home = main.getFragment(R.id.tv_home);
        click(main, R.id.fl_tab_home);
        assertTab(main, R.id.tv_home, Home2Fragment.class);
        // assertSame proves that the home fragment is reused, not built anew, when its tab is
        // chosen again.
        assertSame(home, main.getFragment(R.id.tv_home));
    }

    @Test
    public void backKeyAsksBeforeLeavingAndExitUnregistersReceivers() throws Exception {
        MainActivity main = startMain();
        KorenpineApplication app = (KorenpineApplication) RuntimeEnvironment.getApplication();
        // The connectivity receiver is looked up through the application's shadow, where the
        // activity's registration shows up.
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
        assertFalse(shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).isEmpty());

        // Two back presses make the exit. The first only shows the toast and keeps the activity
        // open. The second finishes it, clears the static MainContext and leaves no connectivity
        // receiver registered.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        assertNull(MainActivity.MainContext);
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).isEmpty());
    }

    @Test
    public void recreatedOrClosedMainScreenReleasesItsReceiversAndBinding() throws Exception {
        startMain();
        KorenpineApplication app = (KorenpineApplication) RuntimeEnvironment.getApplication();
        mainController.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After a recreate, exactly one time-tick receiver and one bound connection remain. If the
        // destroyed instance did not release its own, these counts would be two.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_TIME_TICK)).size());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        mainController.destroy(); // as the update screen's closing of the others does
        // Destroying the last instance leaves neither a receiver nor a binding behind.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_TIME_TICK)).isEmpty());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void onMobileDataTheImageQuestionLeadsToNetworkSettingsAndUpdateCheckClearsFlag() throws Exception {
        KorenpineApplication app = (KorenpineApplication) RuntimeEnvironment.getApplication();
        // The flag is set before launch so that the test can watch the activity's update check
        // clear it.
        SharedPreferencesForNotice.getInstance(app).setExistUpdate(true);
        MainActivity main = startMain();
        // the update stand-in answers that there is no newer version
        waitUntil(() -> !SharedPreferencesForNotice.getInstance(app).isExistUpdate());

        // Robolectric's device is on mobile data: the app asks once about pictures
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must be the question about pictures on mobile data. Confirming it must
        // start NetworkActivity and dismiss the dialog.
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.course_confirm_image_without_wifi),
                ((TextView) dialog.findViewById(R.id.tv_custom_dialog_content)).getText().toString());
        ((Button) dialog.findViewById(R.id.btn_custom_dialog_confirm)).performClick();
        Intent next = waitForStarted(main);
        assertEquals(NetworkActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void tooOldVersionOpensUpdateScreen() throws Exception {
        KorenpineApplication app = (KorenpineApplication) RuntimeEnvironment.getApplication();
        loginAs("13800000001", "123456");
        // Raising minVersionCode to 1000 before launch puts the app's version below the server's
        // minimum.
        withServerData(data -> { data.getAsJsonObject("appVersion").addProperty("minVersionCode", 1000); return null; });
        MainActivity main = launchMain();
        // getNextStartedActivity removes each intent it returns, so this loop drains whatever the
        // main screen started, discards the other intents and stops at the first UpdateActivity
        // intent.
        waitUntil(() -> {
            Intent i;
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                if (i.getComponent().getClassName().equals(UpdateActivity.class.getName())) return true;
            }
            return false;
        });
        assertTrue(app.isVersionTooOld());
        Intent update = new Intent(app, UpdateActivity.class);
        // The minimum is lowered again before UpdateActivity is built, so its own check finds no
        // newer version.
        withServerData(data -> { data.getAsJsonObject("appVersion").addProperty("minVersionCode", 0); return null; });
        UpdateActivity screen = Robolectric.buildActivity(UpdateActivity.class, update).setup().get();
        assertTrue(main.isFinishing()); // the update screen is left alone
        click(screen, R.id.btn_update);
        waitUntil(() -> ShadowToast.showedToast("奇怪，未发现可用更新")); // the main screen's late replies may toast after it
        // After that failed check, the button keeps its normal label.
        assertEquals("戳我升级", ((Button) screen.findViewById(R.id.btn_update)).getText().toString());
        screen.finish();
        // Once the update screen has finished with the minimum back at 0, isVersionTooOld reads
        // false.
        assertFalse(app.isVersionTooOld());
    }
}
