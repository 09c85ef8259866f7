/*
 * Base for Robolectric tests that drive the real app against the in-JVM BackendServer. Before each
 * test it clears app statics and takes a snapshot of the server data. After each test it waits out
 * HTTP work on FinalHttp's executor, signs the user out, stops push-binding threads and restores
 * the snapshot. Helpers pump the main looper while polling, because responses arrive on worker
 * threads and are delivered through it; loginAs must run before screens that need a signed-in
 * user.
 */
package com.common.korenpine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import com.common.korenpine.business.UserController;
import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.manager.SharedPreferencesManager;
import com.common.korenpine.model.User;
import com.common.korenpine.model.UserAccount;
import com.common.korenpine.util.CryptUtil;
import com.google.gson.Gson;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

/** Base of the job tests: the backend stand-in runs in this JVM; the app runs under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @BeforeClass
    public static void startServer() {
        // withServerData calls this again to get the instance it locks on.
        BackendServer.start();
    }

    /**
     * Deep copy of the server data, taken at the start of each test and written back after it.
     */
    private com.google.gson.JsonObject serverData;

    /**
     * Robolectric gives each test a new application but keeps static fields: every test starts as a new
     * process would, with no singleton of the app holding an earlier test's application, and with the
     * server's seeded data, which is put back after the test.
     */
    @Before
    public void resetAppStatics() throws Exception {
        // A relative path, so the scan reads compiled classes from the build output under the
        // working directory.
        java.nio.file.Path root = java.nio.file.Paths.get("target/classes");
        // the app's classes and the stand-ins' (stubs/src/main/java)
        for (String dir : new String[] {"com/common/korenpine", "com/umeng/message", "com/umeng/fb", "com/umeng/update", "net/tsz", "com/baidu"})
        if (java.nio.file.Files.isDirectory(root.resolve(dir))) try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(root.resolve(dir))) {
            for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) files::iterator) {
                String name = root.relativize(f).toString();
                // R classes hold only resource ids and are skipped.
                if (!name.endsWith(".class") || name.contains("/R$") || name.endsWith("/R.class")) continue;
                // Loaded without initialization, so the scan never runs a static initializer.
                Class<?> c = Class.forName(name.replace('/', '.').replace(".class", ""), false, getClass().getClassLoader());
                for (java.lang.reflect.Field field : c.getDeclaredFields()) {
                    int m = field.getModifiers();
                    // Only non-final statics are touched. Fields typed as their own class
                    // (singleton holders), Contexts and support Fragments are set to null, unless
                    // they already hold this test's application.
                    if (java.lang.reflect.Modifier.isStatic(m) && !java.lang.reflect.Modifier.isFinal(m)
                            && (field.getType() == c || android.content.Context.class.isAssignableFrom(field.getType())
                            || android.support.v4.app.Fragment.class.isAssignableFrom(field.getType()))) {
                        field.setAccessible(true);
                        if (field.get(null) != RuntimeEnvironment.getApplication()) field.set(null, null);
                    } else if (java.lang.reflect.Modifier.isStatic(m) && !java.lang.reflect.Modifier.isFinal(m) && field.getType() == boolean.class) {
                        field.setAccessible(true);
                        field.setBoolean(null, false); // every such flag of the app starts false
                    }
                }
            }
        }
        // An identity job: withServerData returns a deep copy, so the snapshot stays apart from
        // later changes.
        serverData = withServerData(live -> live);
    }

    /**
     * Reads or changes the stand-in's live data holding the lock that its handler takes, so that no request
     * changes it mid-walk. A JSON value that the job returns comes back as a copy, never as live data.
     */
    @SuppressWarnings("unchecked")
    protected static <T> T withServerData(java.util.function.Function<com.google.gson.JsonObject, T> job) {
        BackendServer server = BackendServer.start();
        synchronized (server) {
            T out = job.apply(server.data());
            // Only JsonElement results are copied; other return values, such as the null from
            // restoreSeededData, pass straight through.
            return out instanceof com.google.gson.JsonElement ? (T) ((com.google.gson.JsonElement) out).deepCopy() : out;
        }
    }

    /**
     * Lets requests still on their way finish inside this test, so no answer lands in the next one; then ends
     * the push-binding threads that the main screen started: with no signed-in user they stop without binding.
     */
    @After
    public void drainRequests() throws Exception {
        java.lang.reflect.Field f = net.tsz.afinal.FinalHttp.class.getDeclaredField("EXECUTOR");
        f.setAccessible(true);
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) f.get(null);
        // Waits at most 5 seconds; work still running after that is left as it is.
        long end = System.currentTimeMillis() + 5000;
        while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
            // Idling runs responses posted to the main thread, which may queue follow-up requests
            // that the next pass then counts.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle delivers responses from requests that finished during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
        ((KorenpineApplication) RuntimeEnvironment.getApplication()).setUser(null);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof com.common.korenpine.push.BindUmengPushThread) {
                thread.interrupt();
                // Each push thread gets up to 2 seconds to stop after being interrupted.
                thread.join(2000);
            }
        }
    }

    @After
    public void restoreSeededData() {
        withServerData(live -> {
            // Copies the keys first, since removing entries while iterating the live key set would
            // throw ConcurrentModificationException.
            for (String key : new java.util.ArrayList<>(live.keySet())) live.remove(key);
            // The snapshot's elements go into the live data as they are; the next test takes a
            // fresh copy.
            for (java.util.Map.Entry<String, com.google.gson.JsonElement> e : serverData.entrySet()) live.add(e.getKey(), e.getValue());
            return null;
        });
    }

    /** Runs the main looper until the condition holds (answers arrive from worker threads). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Gives up after 15 seconds with an AssertionError.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idles before each check, so the condition sees whatever the main thread has just
            // delivered.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Waits for a toast with this text. */
    protected static void waitForToast(final String text) throws Exception {
        // Compares only the latest toast; a matching toast replaced by another before the check is
        // missed.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the activity to start another one and returns that Intent. */
    protected static Intent waitForStarted(final Activity activity) throws Exception {
        final Intent[] started = new Intent[1];
        // Each poll consumes the next started intent from the activity's shadow; the one-element
        // array carries it out of the lambda.
        waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Enterprise users of the stand-in's data (company uuid 8E2B...): password 123456. */
    protected static final String COMPANY_UUID = "8E2B4D6F1A3C5E7092B4D6F8A1C3E5F7";

    /**
     * Logs in through the app's own UserController against the backend stand-in and keeps the user
     * as the login screens do, for tests of screens that need a signed-in user.
     */
    protected static User loginAs(String phone, String password) throws Exception {
        final KorenpineApplication app = (KorenpineApplication) RuntimeEnvironment.getApplication();
        // The company UUID must be set before the login request goes out.
        app.setUUID(COMPANY_UUID);
        final JSONObject[] answer = new JSONObject[1];
        new UserController(app, new HSRequest.OnResponseListener() {
            public void onResponseOK(HSResponse response, int tag) { answer[0] = (JSONObject) response.getData(); }
            // An error leaves an empty object, which ends the wait; getString("data") below then
            // throws JSONException, so a failed login fails the test at once instead of timing
            // out.
            public void onResponseError(HSResponse response, int tag) { answer[0] = new JSONObject(); }
        }).Login(phone, CryptUtil.encryptMD5(password), 3);
        waitUntil(() -> answer[0] != null);
        User user = new Gson().fromJson(answer[0].getString("data"), User.class);
        UserAccount ua = new UserAccount();
        ua.setToken(answer[0].getString("tokenVal"));
        ua.setAccount(phone);
        ua.setName(user.getUsername());
        // Stores the token and account the way the login screens do, then makes the user current
        // on the application.
        SharedPreferencesManager.getInstance(app).saveUserAccount(ua);
        app.setUser(user);
        return user;
    }

    protected static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        v.performClick();
        // Idles after the click so posted work runs before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
