/*
 * Registers a new phone from the personal login, then logs in with it, and checks the register
 * screen's refusals. Codes are read from the server's smsCodes once the send button's countdown
 * shows. A successful register returns the phone in its result, and the login screen takes that
 * result through receiveResult to log in by itself. The refusals test starts the register screen
 * directly, so it sets the personal uuid first.
 */
package com.common.korenpine.activity.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.activity.HSLoginActivity;
import com.common.korenpine.activity.MainActivity;
import com.common.korenpine.view.dialog.LoginSelectDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class RegisterTest extends AccountTestCase {

    private static final String PHONE = "13700000009";

    /**
     * Null when the server has no smsCodes, or none for this phone.
     */
    private static String smsCode(String phone) {
        JsonObject codes = withServerData(data -> data.getAsJsonObject("smsCodes"));
        return codes != null && codes.has(phone) ? codes.get(phone).getAsString() : null;
    }

    /**
     * Types code, password and confirmation, then presses register; the caller checks the toast.
     */
    private static void fill(RegisterActivity r, String code, String psd, String confirm) {
        type(r, R.id.et_register_code, code);
        type(r, R.id.et_register_psd, psd);
        type(r, R.id.et_register_confirm_psd, confirm);
        click(r, R.id.btn_register);
    }

    /** Register from the personal login: phone checked, SMS code, protocol, account made, then logged in with it. */
    @Test
    public void registerThenLogin() throws Exception {
        LoginSelectDialog dialog = start(new Intent(app, LoginSelectDialog.class));
        clickText(dialog, dialog.getString(R.string.login_select_personal));
        HSLoginActivity login = start(shadowOf(dialog).getNextStartedActivity());
        // The register link on the personal login is found by its text.
        clickText(login, "注册");
        Intent toRegister = shadowOf(login).getNextStartedActivity();
        RegisterActivity r = start(toRegister);

        click(r, R.id.tv_register_protocol);
        // The protocol link opens a screen that shows the protocol string.
        Activity protocol = start(shadowOf(r).getNextStartedActivity());
        assertEquals(protocol.getString(R.string.regist_protocol_text),
                ((TextView) protocol.findViewById(R.id.tv_regist_protocol)).getText().toString());

        type(r, R.id.et_register_phone, PHONE);
        click(r, R.id.btn_register_send_code);
        // the countdown starts once the server has sent the code
        waitUntil(() -> ((TextView) r.findViewById(R.id.btn_register_send_code)).getText().toString().endsWith("S"));
        // The send button stays disabled during the countdown.
        assertFalse(r.findViewById(R.id.btn_register_send_code).isEnabled());
        String code = smsCode(PHONE);

        fill(r, code, "abc123", "abc123");
        waitForToast(r.getString(R.string.register_success));
        assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
        Intent result = shadowOf(r).getResultIntent();
        assertEquals(PHONE, result.getStringExtra("phoneNum"));
        JsonObject u = user(PHONE);
        // The server places the new account in company 100001.
        assertEquals("100001", u.get("companyId").getAsString());

        // the login screen takes the answer and logs in with it
        shadowOf(login).receiveResult(toRegister, Activity.RESULT_OK, result);
        assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
        // The logged-in user is the one just created.
        assertEquals(u.get("id").getAsString(), app.getUser_2().getId());
    }

    /** Refused: a phone already registered, a wrong SMS code, passwords that differ, the protocol not agreed. */
    @Test
    public void registerRefusals() throws Exception {
        // The screen is started directly, not from the personal login, so the uuid it needs is set
        // here.
        app.setUUID(app.getString(R.string.hs_uuid));
        RegisterActivity r = start(new Intent(app, RegisterActivity.class));
        type(r, R.id.et_register_phone, "13900000003");
        click(r, R.id.btn_register_send_code);
        waitForToast(r.getString(R.string.register_phone_exist));
        // An already registered phone gets no code: the toast shows and the button stays enabled.
        assertTrue(r.findViewById(R.id.btn_register_send_code).isEnabled());

        type(r, R.id.et_register_phone, PHONE);
        click(r, R.id.btn_register_send_code);
        waitUntil(() -> ((TextView) r.findViewById(R.id.btn_register_send_code)).getText().toString().endsWith("S"));
        // Worked out before the local checks, as whichever fixed code differs from the real one.
        String wrong = smsCode(PHONE).equals("000000") ? "111111" : "000000";
        // Mismatched passwords are refused on the spot, whatever the code.
        fill(r, "123456", "abc123", "abc124");
        assertEquals(r.getString(R.string.change_password_new_password_match_error), ShadowToast.getTextOfLatestToast());
        ((CheckBox) r.findViewById(R.id.cb_register_agree)).setChecked(false);
        // Unchecking the agreement box blocks register even when the passwords match.
        fill(r, "123456", "abc123", "abc123");
        assertEquals(r.getString(R.string.register_not_agree), ShadowToast.getTextOfLatestToast());
        ((CheckBox) r.findViewById(R.id.cb_register_agree)).setChecked(true);
        fill(r, wrong, "abc123", "abc123");
        waitForToast(r.getString(R.string.register_failed));
        // The server refuses the wrong code, so no user is made and the screen stays open.
        assertNull(user(PHONE));
        assertFalse(r.isFinishing());
    }
}
