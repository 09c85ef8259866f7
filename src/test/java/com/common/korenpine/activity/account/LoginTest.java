/*
 * Drives the two login screens. The enterprise screen is opened through the login choice dialog,
 * gets a company either picked from the server's searchable list or kept in preferences, and sends
 * phone and password. The tests check the local input checks, the server's refusals, the forced
 * password change on a first login and what a success keeps. The personal screen is checked the
 * same way and must log in under the app's hs_uuid. Outcomes are read from toasts, the next
 * started Intent, the application object and SharedPreferencesManager.
 */
package com.common.korenpine.activity.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.activity.FirstLoginChangePasswordActivity;
import com.common.korenpine.activity.HSLoginActivity;
import com.common.korenpine.activity.LoginEnterpriseActivity;
import com.common.korenpine.activity.MainActivity;
import com.common.korenpine.manager.SharedPreferencesManager;
import com.common.korenpine.view.dialog.LoginSelectDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AccountTestCase {

    /**
     * Goes through the dialog as a user would, so the enterprise screen gets the Intent the dialog
     * builds.
     */
    private LoginEnterpriseActivity openEnterpriseLogin() throws Exception {
        LoginSelectDialog dialog = start(new Intent(app, LoginSelectDialog.class));
        clickText(dialog, dialog.getString(R.string.login_select_enterprise));
        return start(shadowOf(dialog).getNextStartedActivity());
    }

    /**
     * Fills phone and password by view id, then clicks the button; the two login screens differ
     * only in these ids.
     */
    private static void login(Activity a, int phoneId, String phone, int pwdId, String pwd, int buttonId) {
        type(a, phoneId, phone);
        type(a, pwdId, pwd);
        click(a, buttonId);
    }

    private static void enterpriseLogin(Activity a, String phone, String pwd) {
        login(a, R.id.et_login_enterprise_account, phone, R.id.et_login_enterprise_password, pwd, R.id.btn_login_enterprise_enter);
    }

    /** Company chosen from the server's list, then phone and password: the user is kept and the main screen opens. */
    @Test
    public void enterpriseLoginWithCompanyFromList() throws Exception {
        LoginEnterpriseActivity a = openEnterpriseLogin();
        // Opening the company row shows the search panel, and tapping its input shows the text
        // field. The wait ends once both show and the progress bar at the title's right is gone.
        click(a, R.id.rlayout_login_enterprise_company_selected);
        View search = a.findViewById(R.id.llayout_login_enterprise_search);
        click(a, R.id.rlayout_login_enterprise_search_input);
        waitUntil(() -> search.getVisibility() == View.VISIBLE
                && a.findViewById(R.id.et_login_enterprise_search_input).getVisibility() == View.VISIBLE
                && a.findViewById(R.id.pb_login_enterprise_search_title_right).getVisibility() == View.GONE);
        type(a, R.id.et_login_enterprise_search_input, "示例");
        ListView list = (ListView) a.findViewById(R.id.lv_login_enterprise_search);
        // Typing filters the list down to exactly one company.
        assertEquals(1, list.getAdapter().getCount());
        // Picks row 0 without a view. The panel then closes and the company name appears in the
        // company row.
        list.performItemClick(null, 0, 0);
        waitUntil(() -> search.getVisibility() == View.GONE);
        assertEquals("示例企业", ((TextView) a.findViewById(R.id.tv_login_enterprise_company_selected_name)).getText().toString());

        enterpriseLogin(a, "13800000001", "123456");
        Intent main = waitForStarted(a);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertEquals("1001", app.getUser_2().getId());
        // The picked company's uuid becomes the app's UUID, and the login is kept as not personal.
        assertEquals(COMPANY_UUID, app.getUUID());
        SharedPreferencesManager sp = SharedPreferencesManager.getInstance(app);
        assertEquals("13800000001", sp.getUserAccount().getAccount());
        assertNotNull(sp.getUserAccount().getToken());
        assertFalse(sp.isPersonalLogin());
    }

    /** The enterprise screen refuses bad input locally and a wrong password by the server's answer. */
    @Test
    public void enterpriseLoginRefusals() throws Exception {
        LoginEnterpriseActivity a = openEnterpriseLogin();
        // Rows of phone, password and expected toast. Each row breaks one rule and leaves earlier
        // ones valid: empty phone, a 5-digit phone, empty password, 3 characters, 17 characters,
        // and finally valid input with no company chosen.
        String[][] cases = {
                {"", "123456", a.getString(R.string.login_error_enter_phone)},
                {"12345", "123456", a.getString(R.string.login_error_phone_wrong)},
                {"13800000001", "", a.getString(R.string.login_error_enter_pwd)},
                {"13800000001", "123", a.getString(R.string.login_error_pwd_too_short)},
                {"13800000001", "12345678901234567", a.getString(R.string.login_error_pwd_too_long)},
                {"13800000001", "123456", "请选择企业"}};
        for (String[] c : cases) {
            enterpriseLogin(a, c[0], c[1]);
            // These toasts are read right after the click with no wait, so they come before any
            // server answer.
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // company kept from an earlier login
        SharedPreferencesManager.getInstance(app).setUuid(COMPANY_UUID);
        SharedPreferencesManager.getInstance(app).setCompanyName("示例企业");
        a = openEnterpriseLogin();
        enterpriseLogin(a, "13800000001", "654321");
        // A wrong password is refused by the server, so the toast is waited for. Afterwards the
        // button is enabled again and no screen starts.
        waitForToast(a.getString(R.string.login_error_account_or_pwd));
        assertTrue(a.findViewById(R.id.btn_login_enterprise_enter).isEnabled());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** First login of an account that must change its password: the forced change, then the new password logs in. */
    @Test
    public void firstLoginForcesPasswordChange() throws Exception {
        SharedPreferencesManager.getInstance(app).setUuid(COMPANY_UUID);
        LoginEnterpriseActivity a = openEnterpriseLogin();
        // This seeded account has to change its password at first login.
        enterpriseLogin(a, "13800000002", "123456");
        Intent change = waitForStarted(a);
        assertEquals(FirstLoginChangePasswordActivity.class.getName(), change.getComponent().getClassName());
        // No token is kept yet; the login is not complete until the password is changed.
        assertNull(SharedPreferencesManager.getInstance(app).getUserAccount().getToken());

        FirstLoginChangePasswordActivity f = start(change);
        // Rows of new password, confirmation and toast: 3 characters, an empty confirmation, and
        // two passwords that differ in the last letter. All are refused on the spot.
        String[][] cases = {
                {"123", "123", f.getString(R.string.change_password_new_password_invalidate)},
                {"abcdef", "", f.getString(R.string.change_password_new_password_invalidate)},
                {"abcdef", "abcdeg", f.getString(R.string.change_password_new_password_match_error)}};
        for (String[] c : cases) {
            type(f, R.id.et_change_password_new_password, c[0]);
            type(f, R.id.et_change_password_confirm_new_password, c[1]);
            click(f, R.id.btn_change_password_confirm);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // The new-password field still holds abcdef from the last row, so only the confirmation is
        // retyped.
        type(f, R.id.et_change_password_confirm_new_password, "abcdef");
        click(f, R.id.btn_change_password_confirm);
        waitForToast(f.getString(R.string.change_password_change_password_success));
        assertTrue(f.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
        // The server's record is read after the change. loginRes then confirms that the new
        // password gives res 1 and the old one 1200.
        assertEquals("1", user("13800000002").get("pwdNeedChange").getAsString());
        assertEquals(1, loginRes(COMPANY_UUID, "13800000002", "abcdef"));
        assertEquals(1200, loginRes(COMPANY_UUID, "13800000002", "123456"));
    }

    /** Personal login from the login choice: public company, user kept as personal, main screen opened. */
    @Test
    public void personalLogin() throws Exception {
        LoginSelectDialog dialog = start(new Intent(app, LoginSelectDialog.class));
        clickText(dialog, dialog.getString(R.string.login_select_personal));
        HSLoginActivity a = start(shadowOf(dialog).getNextStartedActivity());
        // The server refuses this password, so the toast is waited for.
        login(a, R.id.etPhone, "13900000003", R.id.etPassword, "123456", R.id.btnLogin);
        waitForToast(a.getString(R.string.login_error_account_or_pwd));
        // Ten digits are refused locally, before any request, so the toast is read at once.
        login(a, R.id.etPhone, "1390000000", R.id.etPassword, "654321", R.id.btnLogin);
        assertEquals(a.getString(R.string.login_error_phone_wrong), ShadowToast.getTextOfLatestToast());

        login(a, R.id.etPhone, "13900000003", R.id.etPassword, "654321", R.id.btnLogin);
        Intent main = waitForStarted(a);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(a.isFinishing());
        // Success finishes both the login screen and the dialog that opened it.
        assertTrue(dialog.isFinishing());
        assertEquals("1003", app.getUser_2().getId());
        assertTrue(SharedPreferencesManager.getInstance(app).isPersonalLogin());
        // A personal login runs under the app's hs_uuid string, not a company's uuid.
        assertEquals(a.getString(R.string.hs_uuid), app.getUUID());
    }
}
