/*
 * Drives UserController calls and plain HttpManager posts against the in-process BackendServer,
 * then checks what reaches the listener or the Handler. Each test gathers answers in an Answers
 * list, whose send runs a request and blocks in waitUntil until one more answer has arrived.
 * Server-side effects, such as issued tokens, are read back from the data tree through
 * withServerData. Tests that stop or reroute the server start it again in finally, so later tests
 * find the normal routes.
 */
package com.common.korenpine.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Handler;
import android.os.Looper;

import com.common.korenpine.AppTestCase;
import com.common.korenpine.business.UserController;
import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.manager.SharedPreferencesManager;
import com.common.korenpine.util.CryptUtil;
import com.common.korenpine.util.offline.OfflineAjaxParams;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

/** A controller's request through HSRequestQueue, HttpManager and FinalHttp to the backend stand-in and back. */
public class RequestPathTest extends AppTestCase {

    /** What the app's listener is handed, in order. */
    static class Answers implements HSRequest.OnResponseListener {
        /**
         * Both callbacks append to the same list, so success and failure are told apart only by
         * the response code, and list order is arrival order.
         */
        final List<HSResponse> list = new ArrayList<>();
        public void onResponseOK(HSResponse r, int tag) { list.add(r); }
        public void onResponseError(HSResponse r, int tag) { list.add(r); }

        /** Sends, then waits for the network's answer (a cached answer, if any, is handed over at once before it). */
        HSResponse send(Runnable request) throws Exception {
            request.run();
            // The size is read after run(), so an answer added while run() is still executing,
            // such as the cached one, is already counted, and the element returned is the next
            // one, the network answer.
            final int n = list.size();
            waitUntil(() -> list.size() > n);
            return list.get(n);
        }
    }

    private static KorenpineApplication app() {
        return (KorenpineApplication) RuntimeEnvironment.getApplication();
    }

    private static JSONObject json(HSResponse r) {
        return (JSONObject) r.getData();
    }

    /**
     * The server's token map, from token string to user id, as kept in its data tree.
     */
    private static JsonObject tokens() {
        return withServerData(data -> data.getAsJsonObject("tokens"));
    }

    private static HSResponse login(String phone, String password) throws Exception {
        final Answers a = new Answers();
        // The UUID is set before the controller is built, and the server refuses a login whose
        // uuid names another company, which is the third refused case below.
        app().setUUID(COMPANY_UUID);
        return a.send(() -> new UserController(app(), a).Login(phone, CryptUtil.encryptMD5(password), 3));
    }

    @Test
    public void rightLoginComesBackParsedToTheListener() throws Exception {
        HSResponse r = login("13800000001", "123456");
        // The test expects code 1 on success. The request keeps its relative URL and the tag given
        // to Login.
        assertEquals(Integer.valueOf(1), r.getCode());
        assertEquals("login/doLogin", r.getRequest().getUrl());
        assertEquals(Integer.valueOf(3), r.getRequest().getTag());
        assertEquals("张三", json(r).getJSONObject("data").getString("username"));
        assertEquals("示例企业", json(r).getString("companyName"));
        // tokenVal has to be a key in the server's token map pointing at user 1001, which shows
        // the token was both issued and stored.
        assertEquals("1001", tokens().get(json(r).getString("tokenVal")).getAsString());
    }

    @Test
    public void wrongLoginGetsTheRefusalAndNoToken() throws Exception {
        // The count is taken before the loop, so the final check proves that none of the three
        // refusals added a token.
        int before = tokens().size();
        // wrong password, unknown phone, a user of another company
        for (String[] c : new String[][] {{"13800000001", "654321"}, {"13700000000", "123456"}, {"13900000003", "654321"}}) {
            HSResponse r = login(c[0], c[1]);
            // 1200 is AccountRoutes.RES_BAD_LOGIN, given both for a wrong phone or password and
            // for a user outside the company that login() set.
            assertEquals(Integer.valueOf(1200), r.getCode());
            assertFalse(json(r).has("tokenVal"));
        }
        assertEquals(before, tokens().size());
    }

    @Test
    public void savedTokenTravelsAsCookieAndNamesTheUser() throws Exception {
        loginAs("13800000001", "123456");
        final Answers a = new Answers();
        // checkToken is given only a tag, so a success naming user 1001 shows that the token saved
        // by loginAs went to the server as its TOKEN cookie.
        HSResponse r = a.send(() -> new UserController(app(), a).checkToken(3));
        assertEquals(Integer.valueOf(1), r.getCode());
        assertEquals("1001", json(r).getJSONObject("data").getString("id"));
    }

    @Test
    public void staleOrMissingTokenGetsTheServersError() throws Exception {
        loginAs("13800000001", "123456");
        final Answers a = new Answers();
        final UserController c = new UserController(app(), a);
        // the server forgets the token at logout; the app still holds it
        assertEquals(Integer.valueOf(1), a.send(() -> c.logout("device-1", 5)).getCode());
        HSResponse stale = a.send(() -> c.checkToken(3));
        // A token the server has dropped gets the same code 0 and "token invalid" message as a
        // token that is absent.
        assertEquals(Integer.valueOf(0), stale.getCode());
        assertEquals("token invalid", json(stale).getString("msg"));

        // Clearing the saved account leaves the app with no token to send, which covers the
        // missing-token case.
        SharedPreferencesManager.getInstance(app()).saveUserAccount(null);
        HSResponse missing = a.send(() -> c.checkToken(3));
        assertEquals(Integer.valueOf(0), missing.getCode());
        assertEquals("token invalid", json(missing).getString("msg"));
    }

    @Test
    public void emptyAnswerReachesTheListenerAsAFailure() throws Exception {
        final Answers a = new Answers();
        final UserController c = new UserController(app(), a);
        // route() on the running server replaces login/checkToken with an empty body. The restart
        // in finally undoes this.
        BackendServer.start().route("login/checkToken", r -> "");
        try {
            HSResponse empty = a.send(() -> c.checkToken(3));
            // An empty body reaches the listener as an answer with code MsgType.RESFAIL rather
            // than escaping as an exception.
            assertEquals(Integer.valueOf(MsgType.RESFAIL), empty.getCode());
        } finally {
            BackendServer.stop(); // a new start registers the real routes again
            BackendServer.start();
        }
    }

    @Test
    public void cachedRequestsAnswerFromTheOfflineStoreWhileTheServerIsDown() throws Exception {
        final Answers a = new Answers();
        final UserController c = new UserController(app(), a);
        // This online call fills the offline store that the later cached answer must match.
        HSResponse online = a.send(() -> c.getConpanyList(4));
        assertEquals(Integer.valueOf(1), online.getCode());
        final List<Object> plain = new ArrayList<>();
        // The Handler on the main looper collects the message objects HttpManager posts on the
        // plain path, which bypasses HSRequest.
        final Handler handler = new Handler(Looper.getMainLooper(), m -> plain.add(m.obj));
        HttpManager.getInstance(app()).httpPost("com/company/getCompanyInfos", new OfflineAjaxParams(), handler, 1);
        waitUntil(() -> plain.size() == 1);
        assertEquals(1, ((JSONObject) plain.get(0)).getInt("res"));

        // With the server down, getConpanyList yields two answers: first the stored one, then the
        // network failure.
        BackendServer.stop();
        try {
            int n = a.list.size();
            HSResponse failed = a.send(() -> c.getConpanyList(4));
            HSResponse cached = a.list.get(n);
            assertEquals(Integer.valueOf(1), cached.getCode());
            assertEquals(json(online).toString(), json(cached).toString());
            // -1 is the code with which the failed network call reaches the listener.
            assertEquals(Integer.valueOf(-1), failed.getCode());

            HttpManager.getInstance(app()).httpPost("com/company/getCompanyInfos", new OfflineAjaxParams(), handler, 1);
            waitUntil(() -> plain.size() == 2);
            // The plain HttpManager path also answers from the store, with the same JSON it got
            // online.
            assertEquals(plain.get(0).toString(), plain.get(1).toString());
        } finally {
            BackendServer.start();
        }
    }
}
