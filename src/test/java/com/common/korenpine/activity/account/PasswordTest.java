/*
 * Covers the two password flows. The forgotten-password test goes from the personal login to the
 * reset screen and through its three stages: phone with picture code, SMS code, then new password.
 * Each code is taken from the server's live data rather than the screen. The change test uses a
 * logged-in user and checks local refusals before the server's. Both end with loginRes, where res
 * 1 means the new password works and 1200 that the old one no longer does.
 */
package com.common.korenpine.activity.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.activity.ChangePasswordActivity;
import com.common.korenpine.activity.HSLoginActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class PasswordTest extends AccountTestCase {

    /**
     * Returns the value of the last entry under key, or null when the key is absent or its object
     * is empty. Gson's JsonObject keeps insertion order, so this is the most recently added value.
     */
    private static String latest(String key) {
        JsonObject o = withServerData(data -> data.getAsJsonObject(key));
        if (o == null) return null;
        String last = null;
        for (Map.Entry<String, com.google.gson.JsonElement> e : o.entrySet()) last = e.getValue().getAsString();
        return last;
    }

    /** Waits until the screen shows a new picture code (not the placeholder, not the one before). */
    private static Object waitForPicture(ForgetPasswordActivity f, Object before) throws Exception {
        android.widget.ImageView iv = (android.widget.ImageView) f.findViewById(R.id.iv_forget_pic_code);
        // Compared by identity, so a reload counts only when the ImageView holds a new drawable
        // object.
        waitUntil(() -> iv.getDrawable() != null && iv.getDrawable() != before
                && shadowOf(iv.getDrawable()).getCreatedFromResId() != R.drawable.gray_drawable);
        return iv.getDrawable();
    }

    /** Forgotten password from the personal login: phone and picture code, SMS code, new password. */
    @Test
    public void forgottenPasswordIsReset() throws Exception {
        String phone = "13900000003", hs = app.getString(R.string.hs_uuid);
        HSLoginActivity login = start(new Intent(app, HSLoginActivity.class));
        // Typed on the login screen to show that it is carried into the reset screen's phone
        // field.
        type(login, R.id.etPhone, "13700000077");
        click(login, R.id.tvForget);
        ForgetPasswordActivity f = start(shadowOf(login).getNextStartedActivity());
        assertEquals("13700000077", ((TextView) f.findViewById(R.id.et_forget_phone)).getText().toString());

        // an unknown phone, then a wrong picture code
        Object pic = waitForPicture(f, null);
        // A right picture code with an unknown phone: the server refuses and the screen loads a
        // new picture, so the next code must be read after waitForPicture.
        type(f, R.id.et_forget_pic_code, latest("picCodes"));
        click(f, R.id.btn_forget_next);
        waitForToast(f.getString(R.string.forget_phone_not_exist));
        pic = waitForPicture(f, pic);
        type(f, R.id.et_forget_phone, phone);
        // This code is refused with no wait, and a new picture follows here too.
        type(f, R.id.et_forget_pic_code, "@@@@");
        click(f, R.id.btn_forget_next);
        assertEquals(f.getString(R.string.forget_pic_code_error), ShadowToast.getTextOfLatestToast());
        waitForPicture(f, pic);
        type(f, R.id.et_forget_pic_code, latest("picCodes"));
        click(f, R.id.btn_forget_next);
        waitUntil(() -> f.findViewById(R.id.ll_forget_phone).getVisibility() == View.GONE);
        // The phone is shown masked, keeping the first three and last four digits of 13900000003.
        assertEquals(f.getString(R.string.title_check_message_msg, "139****0003"),
                ((TextView) f.findViewById(R.id.tv_msg_message)).getText().toString());
        // the countdown starts once the server has sent the code
        waitUntil(() -> ((TextView) f.findViewById(R.id.btn_send)).getText().toString().endsWith("S"));
        String code = withServerData(data -> data.getAsJsonObject("smsCodes").get(phone).getAsString());

        // Picks whichever of the two fixed codes differs from the real one, so this attempt is
        // always wrong.
        type(f, R.id.et_check_code, code.equals("000000") ? "111111" : "000000");
        click(f, R.id.btn_go_to_set_psd);
        waitForToast(f.getString(R.string.title_check_code_faile));
        type(f, R.id.et_check_code, code);
        click(f, R.id.btn_go_to_set_psd);
        waitUntil(() -> f.findViewById(R.id.ll_forget_new_psd).getVisibility() == View.VISIBLE);

        type(f, R.id.et_forget_new_psd, "newpass1");
        type(f, R.id.et_forget_confirm_psd, "newpass2");
        click(f, R.id.btn_forget_save);
        // A mismatch is refused on the spot; the retry retypes only the confirmation.
        assertEquals(f.getString(R.string.change_password_new_password_match_error), ShadowToast.getTextOfLatestToast());
        type(f, R.id.et_forget_confirm_psd, "newpass1");
        click(f, R.id.btn_forget_save);
        waitForToast(f.getString(R.string.forget_modify_success));
        assertTrue(f.isFinishing());
        // Logs in under hs_uuid, the uuid the personal flow uses.
        assertEquals(1, loginRes(hs, phone, "newpass1"));
        assertEquals(1200, loginRes(hs, phone, "654321"));
    }

    /** Change password from the Me tab: the old one is checked by the server, the new ones must match and be valid. */
    @Test
    public void changePassword() throws Exception {
        loginAs("13800000001", "123456");
        ChangePasswordActivity c = start(new Intent(app, ChangePasswordActivity.class));
        // Rows of old, new and confirm passwords with the expected toast. Only the first row's old
        // password is wrong; the rest keep 123456 and break one rule each: a 3-character new
        // password, an empty confirmation, a mismatch. All are read at once, with no wait.
        String[][] cases = {
                {"123", "abcdef", "abcdef", c.getString(R.string.change_password_old_password_error)},
                {"123456", "abc", "abc", c.getString(R.string.change_password_new_password_invalidate)},
                {"123456", "abcdef", "", c.getString(R.string.change_password_new_password_invalidate)},
                {"123456", "abcdef", "abcdeg", c.getString(R.string.change_password_new_password_match_error)}};
        for (String[] k : cases) {
            fill(c, k[0], k[1], k[2]);
            assertEquals(k[3], ShadowToast.getTextOfLatestToast());
        }
        // A well-formed but wrong old password reaches the server. Its failure toast is waited
        // for, and the screen stays open.
        fill(c, "999999", "abcdef", "abcdef");
        waitForToast(c.getString(R.string.change_password_change_password_failed));
        assertFalse(c.isFinishing());

        fill(c, "123456", "abcdef", "abcdef");
        waitForToast(c.getString(R.string.change_password_change_password_success));
        assertTrue(c.isFinishing());
        assertEquals(1, loginRes(COMPANY_UUID, "13800000001", "abcdef"));
        assertEquals(1200, loginRes(COMPANY_UUID, "13800000001", "123456"));
    }

    /**
     * Fills the three fields and presses confirm; the caller checks the toast.
     */
    private static void fill(ChangePasswordActivity c, String old, String pw, String confirm) {
        type(c, R.id.et_change_password_old_password, old);
        type(c, R.id.et_change_password_new_password, pw);
        type(c, R.id.et_change_password_confirm_new_password, confirm);
        click(c, R.id.btn_change_password_confirm);
    }
}
