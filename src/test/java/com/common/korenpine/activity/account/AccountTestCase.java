/*
 * Base for the account tests. It resets shared login state before each test, starts activities
 * from the Intents the app itself fired, clicks and types into their views, and reads the server's
 * seeded data. Each test takes an Intent from a screen under test and passes it to start, so a
 * flow goes screen by screen as on a device. loginRes checks the server side of a password change
 * by logging in through UserController directly, outside any screen.
 */
package com.common.korenpine.activity.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.common.korenpine.AppTestCase;
import com.common.korenpine.business.UserController;
import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.util.CryptUtil;
import com.common.korenpine.view.dialog.LoginSelectDialog;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the account tests: screens started from the Intents the app sends. */
public abstract class AccountTestCase extends AppTestCase {

    /**
     * Set fresh in freshAppState before each test; loginRes changes its UUID.
     */
    protected KorenpineApplication app;

    @Before
    public void freshAppState() {
        // A static field outlives the activities, so without this reset a mode picked in one test
        // would steer the login screens of the next.
        LoginSelectDialog.LOGIN_MODE = 0; // the login an earlier test chose
        app = (KorenpineApplication) RuntimeEnvironment.getApplication();
    }

    /** Starts the screen an Intent sent by the app names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) throws Exception {
        // The class comes from the Intent's component name, so an Intent without an explicit
        // component fails here.
        Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume. Idling the main looper
        // afterwards runs whatever those steps posted, so the returned screen is settled.
        T a = Robolectric.buildActivity(c, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Clicks the first view showing this text. */
    protected static void clickText(Activity a, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        // Throws when no view shows the text; only the first match is clicked.
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The seeded user with this phone in the server's live data. */
    protected static JsonObject user(String phone) {
        return withServerData(data -> {
            for (com.google.gson.JsonElement e : data.getAsJsonArray("users")) {
                if (phone.equals(e.getAsJsonObject().get("phonenumber").getAsString())) return e.getAsJsonObject();
            }
            return null;
        });
    }

    /** The res code the server gives a login with this password, through the app's own controller. */
    protected int loginRes(String uuid, String phone, String password) throws Exception {
        app.setUUID(uuid);
        // A one-slot array lets the anonymous listener hand its answer back; null means no answer
        // yet.
        final JSONObject[] answer = new JSONObject[1];
        new UserController(app, new HSRequest.OnResponseListener() {
            public void onResponseOK(HSResponse response, int tag) { answer[0] = (JSONObject) response.getData(); }
            // An error answer becomes an empty object, which the optInt fallback below turns into
            // -1.
            public void onResponseError(HSResponse response, int tag) { answer[0] = new JSONObject(); }
        }).Login(phone, CryptUtil.encryptMD5(password), 9);
        waitUntil(() -> answer[0] != null);
        return answer[0].optInt("res", -1);
    }
}
