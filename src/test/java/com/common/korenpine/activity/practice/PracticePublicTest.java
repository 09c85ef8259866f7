/*
 * Drives the public practice from answering to the saved and scored result, then finds it again
 * through the date search. The first test answers only the first of four questions right, submits,
 * and checks the record the device database keeps: its status, right count and four question rows.
 * It then checks the result dialog and the all and wrong-only analysis pages, and reopens the
 * result from the day's search list. The second test strips public questions from the server data
 * and checks that the answer card button opens nothing.
 */
package com.common.korenpine.activity.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.db.practice.PracticePublicDBUtil;
import com.common.korenpine.model.Practice3;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Public practice: answered and submitted, kept on the device, shown scored, found again by its date. */
public class PracticePublicTest extends PracticeTestCase {

    @Test
    public void practisesPublicQuestionsKeepsThemLocallyAndFindsThemByDate() throws Exception {
        loginAs("13800000001", "123456");
        PracticePublicActivity practice = start(PracticePublicActivity.class, new Intent());
        ViewPager pager = (ViewPager) practice.findViewById(R.id.viewpager);
        // Four public questions come from the server data before anything is tapped.
        waitUntil(() -> pager.getAdapter().getCount() == 4);
        // Child 1 of the question view holds the question text. The server's answer for that text
        // is chosen, so exactly one question is right.
        choose(currentQuestion(pager), answerOf(((TextView) currentQuestion(pager).getChildAt(1)).getText()));
        click(practice, R.id.submitb);
        tapInDialog(R.id.btn_custom_dialog_confirm);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        Intent toResult = waitForStarted(practice);
        // 0 is only the fallback when the extra is missing; the same id is then used to read the
        // device database.
        int id = toResult.getIntExtra(PracticePublicResultActivity.PRACTICE_ID, 0);
        Practice3 kept = PracticePublicDBUtil.newInstance(app()).selectPractice(id);
        assertEquals(1, kept.getStatus());
        assertEquals(1, kept.getRightCount());
        // All four questions are stored with the practice, not only the answered one.
        assertEquals(4, PracticePublicDBUtil.newInstance(app()).SelectPracticeQuestionList(id).size());

        PracticePublicResultActivity result = follow(toResult, PracticePublicResultActivity.class);
        assertEquals("答对1题，答错3题", ((TextView) latestDialog().findViewById(R.id.tv_fractice_result_dialog_content)).getText().toString());
        tapInDialog(R.id.btn_fractice_result_dialog_analy);
        assertEquals(4, ((ViewPager) result.findViewById(R.id.vp_practice_result_detail)).getAdapter().getCount());
        click(result, R.id.btn_practice_result_detail_error);
        // The wrong-only view leaves the three questions not answered right.
        assertEquals(3, ((ViewPager) result.findViewById(R.id.vp_practice_result_detail)).getAdapter().getCount());

        // the day's public practices, read from the device
        Practice5SearchPublicActivity search = start(Practice5SearchPublicActivity.class, new Intent());
        // Today is picked because the practice was just saved. The search list is read from the
        // device, not from the server.
        PracticeHistoryTest.pickDay((ViewGroup) search.findViewById(R.id.cl_practice5_search_public), Calendar.getInstance());
        ListView list = (ListView) search.findViewById(R.id.xlistview_practice5_search_public);
        assertEquals(1, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        assertEquals("答对1/4题", ((TextView) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list)
                .findViewById(R.id.tv_practice5_search_public_list_item_range)).getText().toString());
        // Position 1 is the first row, because the list's header view takes position 0.
        clickItem(list, 1);
        Intent again = waitForStarted(search);
        assertEquals(PracticePublicResultActivity.class.getName(), again.getComponent().getClassName());
        // The search hands on the same database id the submit produced.
        assertEquals(id, again.getIntExtra(PracticePublicResultActivity.PRACTICE_ID, 0));
    }

    @Test
    public void answerCardWithNoPublicQuestionsOpensNothing() throws Exception {
        // Removes the "public" field from every bank in the server data, so the public practice
        // finds no questions to load.
        withServerData(data -> { data.getAsJsonArray("questionBanks").forEach(b -> b.getAsJsonObject().remove("public")); return null; });
        loginAs("13800000001", "123456");
        PracticePublicActivity practice = start(PracticePublicActivity.class, new Intent());
        waitForToast(app().getString(R.string.msg_no_useful_data));
        click(practice, R.id.examcardbutton);
        // No activity was started, so the card button did nothing with an empty practice.
        assertNull(shadowOf(practice).getNextStartedActivity());
    }
}
