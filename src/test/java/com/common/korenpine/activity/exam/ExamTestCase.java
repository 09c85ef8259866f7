/*
 * Holds the steps the exam tests share on top of AppTestCase. They start activities directly under
 * Robolectric, follow the Intent an activity started to the next screen, wait for and tap exam
 * list rows, read the server's attempt records, and find pages and texts. Screens don't launch
 * each other under Robolectric, so each test chains start and follow by hand.
 */
package com.common.korenpine.activity.exam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.common.korenpine.AppTestCase;
import com.common.korenpine.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.robolectric.Robolectric;

/** Shared steps of the exam tests: a signed-in user. */
abstract class ExamTestCase extends AppTestCase {
    /**
     * Runs before every test, so each exam test starts signed in with this phone number and
     * password.
     */
    @Before
    public void signIn() throws Exception {
        loginAs("13800000001", "123456");
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its views exist when it returns.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the screen the activity sent with its Intent. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) throws Exception {
        // Fails unless the started screen is cls, then builds a new activity of that class from
        // the same Intent, so its extras arrive as they would in the app.
        Intent intent = waitForStarted(from);
        org.junit.Assert.assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    /** The exam list once it holds at least min rows. */
    static ListView waitForRows(Activity a, int min) throws Exception {
        // A one-element array, so the lambda can hand the found view out.
        final ListView[] list = new ListView[1];
        // The list view may not exist yet or may still be filling, so the wait covers both cases.
        waitUntil(() -> (list[0] = (ListView) a.findViewById(R.id.xlistview_exam)) != null && list[0].getAdapter().getCount() >= min);
        return list[0];
    }

    static String rowText(ListView list, int position, int id) {
        // A fresh row view is made with nothing to reuse, so the text is what the adapter binds
        // for that position, whether or not the row is on screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A tap on the row whose title is given. */
    static void tapRow(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView t = (TextView) row.findViewById(R.id.title);
            // Rows without a title view are skipped, and contentEquals compares the CharSequence
            // without converting it.
            if (t != null && title.contentEquals(t.getText())) {
                list.performItemClick(row, i, i);
                // Idling runs the click's posted work before returning, so the caller can look for
                // the started screen.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** The user's attempt at the exam as the server holds it, or null. */
    static JsonObject attempt(String examId, String userId) {
        return withServerData(data -> {
            for (JsonElement e : data.getAsJsonArray("examRecords")) {
                JsonObject o = e.getAsJsonObject();
                // Ids are compared as strings; the first matching record is returned, and null
                // when none matches.
                if (examId.equals(o.get("examId").getAsString()) && userId.equals(o.get("userId").getAsString())) return o;
            }
            return null;
        });
    }

    /** The pager's page holding a text view that starts so. */
    static View pageWithText(ViewGroup pager, int id, String start) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Only the pager's attached pages are searched, and the first whose view with this id
            // begins with start is returned.
            TextView t = (TextView) pager.getChildAt(i).findViewById(id);
            if (t != null && t.getText().toString().startsWith(start)) return pager.getChildAt(i);
        }
        throw new AssertionError("no page " + start);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
