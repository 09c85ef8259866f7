/*
 * Shared helpers for the practice tests, built on Robolectric and the app's test base. They start
 * screens, follow the intents the app sends, and tap views and dialog buttons. Each tap is
 * followed by running the main looper, so work the tap posted has happened before the next
 * assertion. They also find the page and question a ViewPager shows, and pick choices by their
 * index. The server-data helpers read the backend's JSON through withServerData. practiceNow
 * creates a submitted practice through the app's own controller.
 */
package com.common.korenpine.activity.practice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.common.korenpine.AppTestCase;
import com.common.korenpine.R;
import com.common.korenpine.activity.MainActivity;
import com.common.korenpine.business.PracticeController;
import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.fragment.practice.Practice5Fragment;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.view.exam.XOption;
import com.common.korenpine.view.exam.XQuestionView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Helpers of the practice tests. */
public abstract class PracticeTestCase extends AppTestCase {

    protected static KorenpineApplication app() {
        return (KorenpineApplication) RuntimeEnvironment.getApplication();
    }

    protected static <A extends Activity> A start(Class<A> cls, Intent intent) {
        // setup takes the activity through create, start and resume until it is visible, so its
        // views can be found at once.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the activity an Intent sent by the app names, and checks it is the expected screen. */
    @SuppressWarnings("unchecked")
    protected static <A extends Activity> A follow(Intent sent, Class<A> cls) {
        // Checking the component before building turns a wrong screen into a clear assertion
        // message. An intent with no component would throw here instead.
        if (!cls.getName().equals(sent.getComponent().getClassName())) {
            throw new AssertionError("opened " + sent.getComponent().getClassName() + ", expected " + cls.getName());
        }
        return start(cls, sent);
    }

    /** A copy of the Intent as another process would receive it (extras written out and read back). */
    protected static Intent parcelled(Intent intent) {
        // The parcel must be rewound to position 0 before reading, and it is recycled once the
        // copy is made.
        android.os.Parcel p = android.os.Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copy;
    }

    /** Signs in, opens the app's main screen and taps the practice tab. */
    protected static MainActivity openPracticeTab(String phone) throws Exception {
        loginAs(phone, "123456");
        MainActivity main = start(MainActivity.class, new Intent());
        // The fragment is attached after the click's posted work runs, so the test waits for both
        // the fragment and its view.
        main.findViewById(R.id.rg_main).findViewById(R.id.tv_practice).performClick();
        waitUntil(() -> main.getFragment(R.id.tv_practice) != null && main.getFragment(R.id.tv_practice).getView() != null);
        return main;
    }

    protected static Practice5Fragment practiceTab(MainActivity main) {
        return (Practice5Fragment) main.getFragment(R.id.tv_practice);
    }

    protected static void idle() {
        // Runs every task queued on the main looper, including those posted by clicks and network
        // callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The NavBar's right button (its second child). */
    protected static View navRight(Activity a, int navBarId) {
        return ((ViewGroup) a.findViewById(navBarId)).getChildAt(1);
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a button of the dialog shown last. */
    protected static void tapInDialog(int id) {
        latestDialog().findViewById(id).performClick();
        idle();
    }

    protected static void clickItem(ListView lv, int position) {
        // The row view is built from the ListView's own adapter, which includes any header, so
        // position counts the header too. The position is also passed as the row id.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        idle();
    }

    /** The page the pager shows now. */
    protected static View currentPage(ViewPager pager) throws Exception {
        // ViewPager keeps nearby pages as children in no set order. Each child's page index lives
        // in the private position field of its layout params, which is read by reflection.
        Field pos = ViewPager.LayoutParams.class.getDeclaredField("position");
        pos.setAccessible(true);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (pos.getInt(page.getLayoutParams()) == pager.getCurrentItem()) {
                return page;
            }
        }
        // Reached when no child holds the current item, for example before the adapter has made
        // any pages.
        throw new AssertionError("no page shown");
    }

    /** The question view of the page the pager shows now. */
    protected static XQuestionView currentQuestion(ViewPager pager) throws Exception {
        return (XQuestionView) currentPage(pager).findViewById(R.id.question);
    }

    /** Taps the choice with this index ("A", "对"...) of a question view. */
    protected static void choose(ViewGroup questionView, String index) {
        // Options are searched depth-first and the first one whose index matches is tapped.
        for (XOption o : options(questionView)) {
            if (o.getIndex().equals(index)) {
                o.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no choice " + index);
    }

    static List<XOption> options(View v) {
        List<XOption> l = new ArrayList<XOption>();
        // An XOption is collected without looking inside it, so options nested in another option
        // are not returned.
        if (v instanceof XOption) {
            l.add((XOption) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                l.addAll(options(((ViewGroup) v).getChildAt(i)));
            }
        }
        return l;
    }

    // ---- the backend stand-in's data ----

    /** A copy of the backend stand-in's live data. */
    protected static JsonObject server() {
        // The identity function hands back the server's data object unchanged.
        return withServerData(data -> data);
    }

    protected static JsonObject byId(String list, String id) {
        for (JsonElement e : server().getAsJsonArray(list)) {
            // Ids are compared as strings, so numeric and string ids in the JSON both match.
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        // Returns null when no entry matches; callers that chain get on the result then throw.
        return null;
    }

    /** The right answer the server keeps for the practice question with this text. */
    protected static String answerOf(CharSequence content) {
        // Matches the question text exactly, as it is shown on screen.
        for (JsonElement e : server().getAsJsonArray("practiceQuestions")) {
            if (e.getAsJsonObject().get("content").getAsString().equals(content.toString())) {
                return e.getAsJsonObject().get("answer").getAsString();
            }
        }
        throw new AssertionError("unknown question " + content);
    }

    /** Starts and submits a practice of the signed-in user through the app's own controller, now. */
    protected static void practiceNow(String bankId) throws Exception {
        // A one-element array lets the anonymous listener pass the response out, and its null
        // state marks "still waiting".
        final JSONObject[] answer = new JSONObject[1];
        HSRequest.OnResponseListener l = new HSRequest.OnResponseListener() {
            public void onResponseOK(HSResponse response, int tag) { answer[0] = (JSONObject) response.getData(); }
            // A failed request leaves an empty object, so reading "data" from it below throws and
            // fails the test.
            public void onResponseError(HSResponse response, int tag) { answer[0] = new JSONObject(); }
        };
        PracticeController c = new PracticeController(app(), l);
        c.getQuestionsByQuestionBank(app().getUser_2().getId(), bankId, 2, 5);
        waitUntil(() -> answer[0] != null);
        String id = answer[0].getJSONObject("data").getString("practiceId");
        // Cleared so that the second wait sees only the submit's response.
        answer[0] = null;
        List<Map<String, String>> none = new ArrayList<Map<String, String>>();
        Map<String, String> m = new HashMap<String, String>();
        // The single answer sent is "B" for question "1".
        m.put("quesId", "1");
        m.put("answer", "B");
        none.add(m);
        c.submitPractieQuestionAnswerList(none, id, 4);
        waitUntil(() -> answer[0] != null);
    }
}
