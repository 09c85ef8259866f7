/*
 * Covers the own practice from choosing a bank to the scored result, and the cases where starting
 * or submitting is refused. The first test picks the bank by name and starts a five-question
 * practice. It answers the first question right, jumps to the second through the answer card,
 * submits with questions left open, and checks the server record, the result dialog and the result
 * card. The second test covers three cases: no saved bank, a saved bank the server no longer
 * lists, and a practice with nothing answered that is not submitted.
 */
package com.common.korenpine.activity.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.activity.MainActivity;
import com.common.korenpine.manager.SharedPreferencesForPractice;
import com.common.korenpine.model.QuestionBank;
import com.common.korenpine.view.card.PractiseAnswerCard;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Own practice: choose a bank and a count, answer, jump by the card, submit, read the scored result. */
public class PracticeSelfTest extends PracticeTestCase {

    @Test
    public void choosesBankPractisesSubmitsAndShowsScoredResult() throws Exception {
        MainActivity main = openPracticeTab("13800000002");
        practiceTab(main).getView().findViewById(R.id.iv_practice_pk3_list_header_setting).performClick();
        PracticeSelfConfigActivity config = follow(waitForStarted(main), PracticeSelfConfigActivity.class);

        ListView banks = (ListView) config.findViewById(R.id.lv_practice_self_config_search);
        waitUntil(() -> banks.getAdapter().getCount() == 2);
        // The two banks may come in either order, so the index is chosen by the bank's name.
        int lte = ((QuestionBank) banks.getAdapter().getItem(0)).getqName().equals("LTE 基础题库") ? 0 : 1;
        clickItem(banks, lte);
        click(config, R.id.tv_practice_self_config_start);
        // Starting saves the question count, 5, into the practice preferences.
        assertEquals(5, SharedPreferencesForPractice.getInstance(app()).getPracticeSelfConfigCount());

        PracticeSelfActivity practice = follow(waitForStarted(config), PracticeSelfActivity.class);
        ViewPager pager = (ViewPager) practice.findViewById(R.id.viewpager);
        waitUntil(() -> pager.getAdapter().getCount() == 5);
        // the first question answered right, then on to the second by the answer card screen
        TextView content = (TextView) currentQuestion(pager).getChildAt(1);
        // Child 1 of the question view is its text. The server's answer for that text makes this
        // the only right answer.
        choose(currentQuestion(pager), answerOf(content.getText()));
        PractiseAnswerCard card = (PractiseAnswerCard) practice.findViewById(R.id.practiseAnswerCard);
        // Four of five questions remain unanswered after the one answer.
        assertEquals(4, card.getUndoCount());
        click(practice, R.id.examcardbutton);
        Intent toCard = waitForStarted(practice);
        PracticeCardActivity2 cards = follow(toCard, PracticeCardActivity2.class);
        ViewPager cardPager = (ViewPager) cards.findViewById(R.id.vp_practice_card);
        GridView grid = (GridView) currentPage(cardPager).findViewById(R.id.gv_practice_card_page_item);
        // The grid is clicked with a null view at position 1, the second question. The card screen
        // answers with result code 302.
        grid.performItemClick(null, 1, 1);
        assertEquals(302, shadowOf(cards).getResultCode());
        // Robolectric does not pass results between activities built on their own, so the card's
        // result is delivered by hand. The practice then shows page 1.
        shadowOf(practice).receiveResult(toCard, 302, shadowOf(cards).getResultIntent());
        assertEquals(1, pager.getCurrentItem());

        navRight(practice, R.id.navBar).performClick();
        // With four questions unanswered, submitting first asks for confirmation in this dialog.
        assertEquals(practice.getString(R.string.message_practice_have_not_play_question_submit_sure),
                ((TextView) latestDialog().findViewById(R.id.tv_custom_dialog_content)).getText().toString());
        tapInDialog(R.id.btn_custom_dialog_confirm);
        Intent toResult = waitForStarted(practice);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The result screen gets the practice id as a string extra; the server record with that id
        // now has status 1 and one right answer.
        JsonObject saved = byId("practices", toResult.getStringExtra(PracticeSelfResultActivity.PRACTICE_ID));
        assertEquals(1, saved.get("status").getAsInt());
        assertEquals(1, saved.get("rightCount").getAsInt());

        PracticeSelfResultActivity result = follow(toResult, PracticeSelfResultActivity.class);
        waitUntil(() -> latestDialog() != null && latestDialog().findViewById(R.id.tv_fractice_result_dialog_content) != null);
        // One right and four wrong out of the five questions.
        assertEquals("答对1题，答错4题", ((TextView) latestDialog().findViewById(R.id.tv_fractice_result_dialog_content)).getText().toString());
        tapInDialog(R.id.btn_fractice_result_dialog_analy);
        click(result, R.id.btn_exam_result_detail_card);
        PracticeResultCardActivity2 resultCard = follow(waitForStarted(result), PracticeResultCardActivity2.class);
        TextView score = (TextView) resultCard.findViewById(R.id.tv_practice_result_card_score);
        // The score is filled in after a load, so the test waits for non-empty text.
        waitUntil(() -> score.getText().length() > 0);
        assertEquals("成绩：2分", score.getText().toString());
        // One right of five gives the 20 percent rate.
        assertTrue(((TextView) resultCard.findViewById(R.id.tv_practice_result_card_summary)).getText().toString().contains("正确率20%"));
    }

    @Test
    public void refusesPracticeWithoutBankAndSubmitWithoutQuestions() throws Exception {
        loginAs("13800000002", "123456");
        // no bank chosen yet: practice sends the user to the settings, which refuse to start
        PracticeSelfActivity practice = start(PracticeSelfActivity.class, new Intent());
        // With no bank saved, the practice finishes at once and starts the settings screen
        // instead.
        assertTrue(practice.isFinishing());
        PracticeSelfConfigActivity config = follow(shadowOf(practice).getNextStartedActivity(), PracticeSelfConfigActivity.class);
        ListView banks = (ListView) config.findViewById(R.id.lv_practice_self_config_search);
        waitUntil(() -> banks.getAdapter().getCount() == 2);
        // The banks have loaded but none is chosen, so start only shows the toast and starts
        // nothing.
        click(config, R.id.tv_practice_self_config_start);
        assertEquals("请选择题库", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(config).getNextStartedActivity());

        // a saved bank the server no longer knows is dropped
        QuestionBank gone = new com.google.gson.Gson().fromJson("{\"id\":99,\"qName\":\"x\"}", QuestionBank.class);
        SharedPreferencesForPractice.getInstance(app()).setPracticeSelfConfigBank(gone);
        SharedPreferencesForPractice.getInstance(app()).setPracticeSelfConfigCount(5);
        PracticeSelfConfigActivity again = start(PracticeSelfConfigActivity.class, new Intent());
        // The toast appears on load. After it, start behaves as if no bank had ever been chosen.
        waitForToast("/(ㄒoㄒ)/~~没有找到之前选择的题库，请联系管理员~");
        click(again, R.id.tv_practice_self_config_start);
        assertEquals("请选择题库", ShadowToast.getTextOfLatestToast());

        // nothing answered: submitting warns, and going back to answering sends nothing
        SharedPreferencesForPractice.getInstance(app()).setPracticeSelfConfigBank(
                new com.google.gson.Gson().fromJson("{\"id\":2,\"qName\":\"路由交换题库\"}", QuestionBank.class));
        PracticeSelfActivity blank = start(PracticeSelfActivity.class, new Intent());
        ViewPager pager = (ViewPager) blank.findViewById(R.id.viewpager);
        waitUntil(() -> pager.getAdapter().getCount() == 4);
        navRight(blank, R.id.navBar).performClick();
        assertEquals("还有题目未作答，确定提交吗？", ((TextView) latestDialog().findViewById(R.id.tv_custom_dialog_content)).getText().toString());
        // Cancelling returns to answering. No result screen opens, and the newest practice on the
        // server keeps status 0.
        tapInDialog(R.id.btn_custom_dialog_cancel);
        assertEquals(null, shadowOf(blank).getNextStartedActivity());
        com.google.gson.JsonArray practices = server().getAsJsonArray("practices");
        assertEquals(0, practices.get(practices.size() - 1).getAsJsonObject().get("status").getAsInt());
    }
}
