/*
 * Drives the practice tab through the knowledge-point settings screen and the date search of past
 * practices, and checks what each screen stores or sends on. The first test is refused when no
 * point is chosen. It then picks one point, checks the intent extra and the saved name, and finds
 * practice "3" on the day the server dated it. It resumes that practice, answers it and leaves,
 * then reads the answers back from the server data. The second test stops the backend so the
 * settings load fails, and checks that backing out leaves the stored choice as it was. pickDay is
 * shared with the public practice test.
 */
package com.common.korenpine.activity.practice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.activity.MainActivity;
import com.common.korenpine.manager.SharedPreferencesManager;
import com.common.korenpine.view.card.PractiseAnswerCard;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import server.BackendServer;

/** Settings and history: choose knowledge points; find a past practice by its date and go on with it, saving the answers. */
public class PracticeHistoryTest extends PracticeTestCase {

    @Test
    public void choosesKnowledgeAndContinuesPracticeFoundByDate() throws Exception {
        MainActivity main = openPracticeTab("13800000001");
        practiceTab(main).getView().findViewById(R.id.tv_practice5_start).performClick();
        PracticeSettingActivity setting = follow(waitForStarted(main), PracticeSettingActivity.class);
        ExpandableListView groups = (ExpandableListView) setting.findViewById(R.id.ealv_list);
        // The group count reaching two is the sign that the server's knowledge list has loaded;
        // the dialog is only tapped after that.
        waitUntil(() -> groups.getExpandableListAdapter().getGroupCount() == 2);
        tapInDialog(R.id.tv_ok);
        click(setting, R.id.btn_start_pracitce);
        // The toast is the proof that starting with no point chosen is refused.
        assertEquals("请至少选择一个知识点", ShadowToast.getTextOfLatestToast());
        // getChildView builds a fresh row for group 0, child 0. In the expanded list's flat
        // positions the group header sits at 0, so flat position 1 is that first child.
        View child = groups.getExpandableListAdapter().getChildView(0, 0, false, null, groups);
        groups.performItemClick(child, 1, 0);
        assertEquals("1", ((TextView) setting.findViewById(R.id.tv_select_count)).getText().toString());
        click(setting, R.id.btn_start_pracitce);
        Intent toPractice = shadowOf(setting).getNextStartedActivity();
        assertEquals(PracticeSelfActivity.class.getName(), toPractice.getComponent().getClassName());
        // The chosen point's id travels as a string extra, and its name is kept under the
        // preference key checked next.
        assertEquals("1", toPractice.getStringExtra("knowledgeId"));
        assertEquals("LTE 原理", SharedPreferencesManager.getInstance(app()).getValue("practice_knowledge_set_key"));

        // history: the search button of the practice tab, then the day of the unfinished practice
        navRight(main, R.id.navBar).performClick();
        Practice5SearchSelfActivity search = follow(waitForStarted(main), Practice5SearchSelfActivity.class);
        Calendar day = Calendar.getInstance();
        // createTime is read as epoch milliseconds, so the calendar lands on the day the server
        // dated the practice, even when that day falls in the previous month.
        day.setTimeInMillis(byId("practices", "3").get("createTime").getAsLong()); // the day the server dated it at its start
        pickDay((ViewGroup) search.findViewById(R.id.cl_practice5_search_self), day);
        ListView list = (ListView) search.findViewById(R.id.xlistview_practice5_search_self);
        android.widget.ListAdapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitUntil(() -> rows.getCount() > 0);
        // Counts as a ListView position, not an adapter index; it stays 0 if no row shows the
        // matching status.
        int unfinished = 0;
        for (int i = 0; i < rows.getCount(); i++) {
            TextView status = (TextView) rows.getView(i, null, list).findViewById(R.id.tv_practice5_search_self_list_item_status);
            if (status.getText().toString().equals("继续")) {
                // The rows were counted in the wrapped adapter, but the ListView puts its header
                // view first, so row i is clicked at position i + 1. If several rows match, the
                // last one wins.
                unfinished = i + 1;
            }
        }
        clickItem(list, unfinished);
        PracticeSelfActivity practice = follow(waitForStarted(search), PracticeSelfActivity.class);
        ViewPager pager = (ViewPager) practice.findViewById(R.id.viewpager);
        // Practice "3" is loaded with its three questions; the card then shows two of them still
        // unanswered.
        waitUntil(() -> pager.getAdapter().getCount() == 3);
        PractiseAnswerCard card = (PractiseAnswerCard) practice.findViewById(R.id.practiseAnswerCard);
        assertEquals(2, card.getUndoCount());
        // Moves to the second page before answering, so the new answer lands on a different
        // question than the one answered before.
        click(practice, R.id.nextbutton);
        choose(currentQuestion(pager), "A");
        practice.onBackPressed();
        // Confirming the back dialog is what saves the answers. The test waits for the screen to
        // finish before reading the server data, so the save has completed.
        tapInDialog(R.id.btn_custom_dialog_confirm);
        waitUntil(practice::isFinishing);
        // Question "5" holds the answer just given, and question "2" still holds the one stored
        // before the practice was resumed.
        assertEquals("A", byId("practices", "3").getAsJsonObject("answers").get("5").getAsString());
        assertEquals("B", byId("practices", "3").getAsJsonObject("answers").get("2").getAsString());
    }

    @Test
    public void backBeforeKnowledgeListLoadsKeepsStoredNames() throws Exception {
        MainActivity main = openPracticeTab("13800000001");
        SharedPreferencesManager sp = SharedPreferencesManager.getInstance(app());
        // Seeds a previously chosen point, as the settings screen would have saved it.
        sp.setValue("practice_knowledge_id_set_key", "1");
        sp.setValue("practice_knowledge_set_key", "LTE 原理");
        // With the backend down, the knowledge list request fails. The finally block restarts the
        // backend even if a step throws, so later tests still have a server.
        BackendServer.stop();
        try {
            practiceTab(main).getView().findViewById(R.id.ibtn_practice5_set).performClick();
            PracticeSettingActivity setting = follow(waitForStarted(main), PracticeSettingActivity.class);
            waitForToast("数据初始化失败");
            setting.onBackPressed();
        } finally {
            BackendServer.start();
        }
        // A back press made before the list ever loaded must not clear or overwrite the stored id
        // and name.
        assertEquals("1", sp.getValue("practice_knowledge_id_set_key"));
        assertEquals("LTE 原理", sp.getValue("practice_knowledge_set_key"));
    }

    /** Taps the day in the calendar panel (header, week names, day grid), going back a month when needed. */
    static void pickDay(ViewGroup calendar, Calendar day) {
        // Only the month is compared, not the year. One tap on the header row's first child moves
        // the panel back one month.
        if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            ((ViewGroup) calendar.getChildAt(0)).getChildAt(0).performClick();
        }
        // Child 2 is the day grid, after the header (child 0) and the week names (child 1).
        View grid = calendar.getChildAt(2);
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Cells run Sunday-first. Example: if the 1st is a Tuesday (DAY_OF_WEEK 3), the 10th gives
        // 3 - 1 + 10 - 1 = 11, so column 11 % 7 = 4 (Thursday) and row 11 / 7 = 1.
        int index = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day.get(Calendar.DAY_OF_MONTH) - 1;
        // Aims at the centre of the cell in a grid of 7 columns and 6 rows.
        float x = (index % 7 + 0.5f) * grid.getWidth() / 7, y = (index / 7 + 0.5f) * grid.getHeight() / 6;
        // A down and an up at the same point make a tap. idle then runs the work the tap posted,
        // such as loading the day's list.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
