/*
 * Shared helpers for the course screen tests, built on AppTestCase: opening the Courses tab,
 * finding and clicking views by their shown text, simulating finger drags and reading the server's
 * data. findText walks the view tree depth first, and waitForText and clickText poll it until the
 * text shows. clickText and drag then run the main looper so posted work finishes before the test
 * goes on. data and find read through withServerData, so each call sees the current state.
 */
package com.common.korenpine.activity.course;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.common.korenpine.AppTestCase;
import com.common.korenpine.R;
import com.common.korenpine.activity.MainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowView;

/**
 * Helpers shared by the course screen tests: finding views by text, gestures, the server's data. A tall
 * screen, so that whole lists are laid out.
 */
@Config(qualifiers = "w360dp-h1600dp")
public abstract class CourseTestCase extends AppTestCase {

    /** Starts the main screen as the login screens do and opens the Courses tab of the bottom bar. */
    protected static MainActivity openCoursesTab() throws Exception {
        // setup() runs the full start-up sequence, so the bottom bar exists before the tab is
        // clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rg_main).findViewById(R.id.tv_course).performClick();
        // Idling runs the tab switch and any loading it posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The first shown view under root whose text is exactly this, or null. */
    protected static TextView findText(View root, String text) {
        // A hidden or gone view ends the search for its whole subtree, so text under a hidden
        // parent is never found. Children are searched in order, so the first match in tree order
        // wins.
        if (root == null || root.getVisibility() != View.VISIBLE) return null;
        // Only exact matches count. toString flattens any styled text before it is compared.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static TextView waitForText(View root, String text) throws Exception {
        waitUntil(() -> findText(root, text) != null);
        // The search is repeated after the wait, so the view returned is the one shown now.
        return findText(root, text);
    }

    /** Clicks the shown view with this text, or the nearest clickable parent of it (a list row, a tab). */
    protected static void clickText(View root, String text) throws Exception {
        View v = waitForText(root, text);
        // Climbing stops at a list's direct child, because list rows take clicks through their
        // AdapterView. It also stops at the top of the tree, in which case that view itself is
        // clicked.
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int pos = list.getPositionForView(v);
            // performItemClick calls the list's item click listener with the row's position and
            // id, as a real tap on a row would.
            list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        } else {
            v.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger drag over the view from y0 to y1 (view coordinates) in a few steps, then lifted. */
    protected static void drag(View v, float y0, float y1) {
        // Real animations are turned on so the spring-back actually runs. The finally block turns
        // them off again for later tests.
        ShadowView.setUseRealViewAnimations(true);
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 16 ms apart, each covering a tenth of the distance: from 50 to 400 they
            // land at 85, 120 and so on up to 400.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
        }
        // The lift comes 200 ms after the touch began, after the last move at 160 ms.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y1, 0));
        // the spring-back animations end (and a refresh is announced) as the screen is drawn frame by frame,
        // each frame at the clock's time
        View root = v.getRootView();
        // Math.max(1, ...) keeps the bitmap valid when the root has not been laid out and has zero
        // width or height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888));
        try {
            // View drawing reads its drawing time from the tree's mAttachInfo. Setting
            // mDrawingTime to the clock on every frame lets the animations advance as the clock
            // does.
            Field info = View.class.getDeclaredField("mAttachInfo");
            info.setAccessible(true);
            Object attachInfo = info.get(root);
            Field time = attachInfo.getClass().getDeclaredField("mDrawingTime");
            time.setAccessible(true);
            // 40 frames of 16 ms each give about 640 ms of animation time.
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                time.setLong(attachInfo, SystemClock.uptimeMillis());
                root.draw(canvas);
            }
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test instead of skipping the frames.
            throw new AssertionError(e);
        } finally {
            ShadowView.setUseRealViewAnimations(false);
        }
    }

    /** A copy of the backend stand-in's live data. */
    protected static JsonArray data(String key) {
        // Reads the array under this key. The polls in the tests call this again on every check.
        return withServerData(data -> data.getAsJsonArray(key));
    }

    /**
     * Returns the first element in the array under key whose field, read as a string, equals
     * value, or null if there is none. Elements without the field are skipped.
     */
    protected static JsonObject find(String key, String field, String value) {
        for (JsonElement e : data(key)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && value.equals(o.get(field).getAsString())) return o;
        }
        return null;
    }
}
