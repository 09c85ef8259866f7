/*
 * Checks the Me tab of MainActivity against the test server. Every test starts the main screen,
 * switches to the setting fragment and waits until it is visible. Rows are clicked and the Intent
 * each one sends is checked; the target is then built from that Intent with Robolectric, so the
 * new screen sees the same extras. Changes on the server are read back through withServerData.
 * Tests that change process-wide state, the theme index or LoginSelectDialog.LOGIN_MODE, put it
 * back in finally.
 */
package com.common.korenpine.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.common.korenpine.AppTestCase;
import com.common.korenpine.R;
import com.common.korenpine.activity.AboutActivity;
import com.common.korenpine.activity.ChangePasswordActivity;
import com.common.korenpine.activity.LoginEnterpriseActivity;
import com.common.korenpine.activity.MainActivity;
import com.common.korenpine.activity.MainActivityTest;
import com.common.korenpine.activity.SplashActivity;
import com.common.korenpine.activity.account.RegistProtocolActivity;
import com.common.korenpine.activity.mine.CacheManagerActivity;
import com.common.korenpine.activity.mine.CourseListActivity;
import com.common.korenpine.activity.mine.EditNameActivity;
import com.common.korenpine.activity.mine.FeedbackActivity;
import com.common.korenpine.activity.mine.InvestigationActivity;
import com.common.korenpine.activity.mine.NetworkActivity;
import com.common.korenpine.activity.mine.ThemeSelectActivity;
import com.common.korenpine.activity.mine.ViewPhotoActivity;
import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.manager.SharedPreferencesForNotice;
import com.common.korenpine.manager.SharedPreferencesForSetting;
import com.common.korenpine.view.NavBar;
import com.common.korenpine.view.SlideSwitch;
import com.common.korenpine.view.dialog.LoginSelectDialog;

import server.BackendServer;

/** The Me tab: the user's name and avatar, the screens it opens, and logging out. */
public class SettingFragmentTest extends AppTestCase {

    /**
     * Built fresh in setUp for each test.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = MainActivityTest.startMain();
        click(main, R.id.fl_tab_setting);
        // The fragment is looked up by its tab id; while it is null or still hidden, the wait goes
        // on.
        waitUntil(() -> main.getFragment(R.id.tv_setting) != null && main.getFragment(R.id.tv_setting).isVisible());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The server's stored record for the user with this id, found in its users array.
     */
    private static JsonObject serverUser(String id) {
        return withServerData(data -> BackendServer.find(data.getAsJsonArray("users"), "id", id));
    }

    /** Clicks the row and starts the screen it asks for. */
    private <T extends Activity> T open(int row, Class<T> type) throws Exception {
        // Fails unless the next started screen is of the given type; that screen is then built and
        // run through setup.
        click(main, row);
        Intent next = waitForStarted(main);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static void clickRight(NavBar bar) {
        bar.getChildAt(1).performClick(); // the bar's right button
        // Runs what the click posted to the main looper, so its toast or request has started
        // before the test checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void showsNameAndUploadsNewAvatarToServer() throws Exception {
        // The signed-in user's name and account number are shown, and the not-logged-in label is
        // hidden.
        assertEquals("张三", text(main, R.id.tv_setting_name));
        assertEquals("13800000001", text(main, R.id.tv_setting_account));
        assertEquals(View.GONE, main.findViewById(R.id.tv_setting_not_login).getVisibility());

        click(main, R.id.iv_setting_profile);
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker dialog's select option leads to the gallery pick.
        picker.findViewById(R.id.tv_dialog_select_pic_select).performClick();
        Intent pick = waitForStarted(main);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick is answered with a content Uri, as a gallery would answer it, and the screen
        // then asks for a crop.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = waitForStarted(main);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result is a 30 by 30 bitmap in the "data" extra, which the screen uploads.
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));
        waitForToast(main.getString(R.string.setting_msg_pic_upload_success));
        // The server now stores the avatar under files/upload/.
        assertTrue(serverUser("1001").get("path").getAsString().startsWith("files/upload/"));
    }

    @Test
    public void editNameSavesOnServerAndRefusesEmptyName() throws Exception {
        EditNameActivity edit = open(R.id.tv_setting_name, EditNameActivity.class);
        // The main screen is paused while the edit screen is in front. Only after it is resumed at
        // the end must the new name show on the tab.
        MainActivityTest.mainController.pause();
        EditText name = (EditText) edit.findViewById(R.id.et_edit_name);
        assertEquals("张三", name.getText().toString());
        NavBar bar = (NavBar) edit.findViewById(R.id.nb_edit_name);

        // A name of only spaces counts as empty: the screen shows edit_name_empty and stays open.
        name.setText("  ");
        clickRight(bar);
        assertEquals(edit.getString(R.string.edit_name_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        name.setText("张三丰");
        clickRight(bar);
        // A valid name is saved, and the screen finishes itself.
        waitUntil(edit::isFinishing);
        assertEquals("张三丰", serverUser("1001").get("username").getAsString());
        MainActivityTest.mainController.resume();
        assertEquals("张三丰", text(main, R.id.tv_setting_name));
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        // Each row's screen must start and show its main view.
        assertNotNull(open(R.id.rlayout_setting_my_course, CourseListActivity.class).findViewById(R.id.fl_course_list));
        assertNotNull(open(R.id.rlayout_setting_change_password, ChangePasswordActivity.class)
                .findViewById(R.id.et_change_password_old_password));
        assertNotNull(open(R.id.rlayout_setting_download, CacheManagerActivity.class).findViewById(R.id.cache_manager_list));
        // The flag is set before opening, because opening the investigation screen must clear it.
        SharedPreferencesForNotice.getInstance(main).setExistInvestigation(true);
        open(R.id.rlayout_setting_investigation, InvestigationActivity.class);
        assertFalse(SharedPreferencesForNotice.getInstance(main).isExistInvestigation());
    }

    @Test
    public void networkSwitchesStoreWhatMayUseMobileData() throws Exception {
        SharedPreferencesForSetting setting = SharedPreferencesForSetting.getInstance(main);
        // Known starting values: video on mobile data off, image setting 1.
        setting.setNetworkVideoWithoutWifi(false);
        setting.setNetworkImageWithoutWifi(1);
        NetworkActivity network = open(R.id.rlayout_setting_network, NetworkActivity.class);
        network.findViewById(R.id.ss_network_video).performClick();
        assertTrue(setting.getNetworkVideoWithoutWifi());
        network.findViewById(R.id.ss_network_image).performClick();
        // Each click on the image row toggles between 1 and 2.
        assertEquals(2, setting.getNetworkImageWithoutWifi());
        network.findViewById(R.id.ss_network_image).performClick();
        assertEquals(1, setting.getNetworkImageWithoutWifi());
    }

    @Test
    public void choosingAThemeRestartsTheApp() throws Exception {
        ThemeSelectActivity theme = open(R.id.rlayout_setting_theme, ThemeSelectActivity.class);
        GridView grid = (GridView) theme.findViewById(R.id.themeColorGridView);
        // Two theme colours are offered.
        assertEquals(2, grid.getAdapter().getCount());
        try {
            // Tapping the second theme stores index 1, finishes the main screen and starts
            // SplashActivity again.
            grid.performItemClick(grid.getChildAt(1), 1, 1);
            assertEquals(1, SharedPreferencesForSetting.getInstance(theme).getThemeIndex());
            assertTrue(main.isFinishing());
            assertEquals(SplashActivity.class.getName(), waitForStarted(theme).getComponent().getClassName());
        } finally {
            // The theme index stays in the settings, so it is put back to 0 even when an assertion
            // fails.
            SharedPreferencesForSetting.getInstance(theme).setThemeIndex(0);
        }
    }

    @Test
    public void aboutShowsVersionChecksUpdateAndOpensProtocol() throws Exception {
        // The Me tab's update row checks for a newer version, and the server reports none.
        click(main, R.id.rlayout_setting_update);
        waitForToast("已经是最新版本");

        AboutActivity about = open(R.id.rlayout_setting_about, AboutActivity.class);
        // The about screen shows the version and the result of its check.
        assertEquals("v1.0", text(about, R.id.tv_about_version));
        assertEquals("已经是最新版本", text(about, R.id.tv_setting_update_info));
        // Clears the recorded toasts, so the wait below can only be met by the about screen's own
        // check.
        ShadowToast.reset();
        click(about, R.id.rlayout_setting_update);
        waitForToast("已经是最新版本");

        click(about, R.id.rlayout_protocol);
        Intent protocol = waitForStarted(about);
        assertEquals(RegistProtocolActivity.class.getName(), protocol.getComponent().getClassName());
        RegistProtocolActivity screen = Robolectric.buildActivity(RegistProtocolActivity.class, protocol).setup().get();
        // The protocol screen shows the regist_protocol_text string.
        assertEquals(screen.getString(R.string.regist_protocol_text), text(screen, R.id.tv_regist_protocol));
    }

    @Test
    public void feedbackShowsConversationAndRefusesEmptyText() throws Exception {
        FeedbackActivity feedback = open(R.id.rlayout_setting_feedback, FeedbackActivity.class);
        ListView list = (ListView) feedback.findViewById(R.id.lv_feedback);
        // The number of conversation rows as loaded from the server.
        int before = list.getAdapter().getCount();

        // Sending with no text shows feedback_empty and adds no row.
        click(feedback, R.id.btn_feedback_send);
        assertEquals(feedback.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(before, list.getAdapter().getCount());

        ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("视频卡顿");
        click(feedback, R.id.btn_feedback_send);
        // A sent text appears as one more row.
        waitUntil(() -> list.getAdapter().getCount() == before + 1);
        // Builds the new row's view straight from the adapter instead of from the list's children.
        View row = list.getAdapter().getView(before, null, list);
        assertEquals("视频卡顿", ((TextView) row.findViewById(R.id.fb_reply_content_text)).getText().toString());
        // The failed-state mark is hidden, so the send succeeded.
        assertEquals(View.GONE, row.findViewById(R.id.fb_reply_state_failed).getVisibility());

        // Tapping the row's image opens ViewPhotoActivity, with a reply id, and that screen shows
        // its photo view.
        row.findViewById(R.id.fb_reply_content_image).performClick();
        Intent photo = waitForStarted(feedback);
        assertEquals(ViewPhotoActivity.class.getName(), photo.getComponent().getClassName());
        assertNotNull(photo.getStringExtra("reply_id"));
        assertNotNull(Robolectric.buildActivity(ViewPhotoActivity.class, photo).setup().get().findViewById(R.id.pv_view_photo));
    }

    @Test
    public void logoutEndsTheSessionOnTheServer() throws Exception {
        KorenpineApplication app = (KorenpineApplication) RuntimeEnvironment.getApplication();
        // The session token stored on the phone at login.
        String token = com.common.korenpine.manager.SharedPreferencesManager.getInstance(app).getUserAccount().getToken();
        // The server holds this token before the logout.
        assertTrue(withServerData(data -> data.getAsJsonObject("tokens").has(token)));

        try {
            click(main, R.id.rlayout_setting_logout);
            Dialog confirm = ShadowDialog.getLatestDialog();
            // Confirms the logout dialog.
            confirm.findViewById(R.id.btn_custom_dialog_confirm).performClick();
            waitUntil(() -> !app.isLoged());
            // The logout removed the token on the server.
            assertFalse(withServerData(data -> data.getAsJsonObject("tokens").has(token)));
            // The tab switches to its logged-out look: the label is shown and the logout row is
            // hidden.
            assertEquals(View.VISIBLE, main.findViewById(R.id.tv_setting_not_login).getVisibility());
            assertEquals(View.GONE, main.findViewById(R.id.rlayout_setting_logout).getVisibility());
            // an enterprise user is asked to log in to the enterprise again
            Intent login = waitForStarted(main);
            assertEquals(LoginEnterpriseActivity.class.getName(), login.getComponent().getClassName());
        } finally {
            LoginSelectDialog.LOGIN_MODE = 0; // logout chose the enterprise login for this process
        }
    }
}
