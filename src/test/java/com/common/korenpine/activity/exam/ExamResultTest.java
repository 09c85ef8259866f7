/*
 * Drives the exam list, result detail and answer card screens of finished exams against the test
 * server's data. Both tests go list, then detail, then card, because the detail screen opens the
 * card by itself as soon as it starts. The first test sends the card's pick back to the detail
 * screen by hand with receiveResult, since Robolectric doesn't deliver activity results on its
 * own. The second test first takes and submits an exam through ExamTakingTest's steps, then moves
 * its end time into the past so that it shows up among the past exams.
 */
package com.common.korenpine.activity.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.db.examlist.ExamResultDetailDB;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

public class ExamResultTest extends ExamTestCase {

    /** A past exam from the list: its answer card with right and wrong answers, then each answer against the right one. */
    @Test
    public void pastExamShowsRightAndWrongAnswers() throws Exception {
        ExamListActivity list = start(ExamListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ExamListActivity.class));
        tapRow(waitForRows(list, 4), "新员工入职考试");
        ExamResultDetailActivity detail = follow(list, ExamResultDetailActivity.class);
        // The card is started for a result, so its Intent is peeked without removing it: follow
        // still gets it, and it is kept to pair the card's result with the request later.
        Intent toCard = shadowOf(detail).peekNextStartedActivityForResult().intent;
        ExamResultCardActivity card = follow(detail, ExamResultCardActivity.class);
        waitUntil(() -> text(card, R.id.tv_exam_result_card_score).length() > 0);
        // 70.0 of a full 100.0 gives the 70% rate in the summary line.
        assertEquals("客观题得分：70.0", text(card, R.id.tv_exam_result_card_score));
        assertEquals("（排名第2，满分100.0分，得分率70%）", text(card, R.id.tv_exam_result_card_summary));

        ViewPager cardPager = (ViewPager) card.findViewById(R.id.vp_exam_result_card);
        View multiple = pageWithText(cardPager, R.id.tv_exam_result_card_page_item_disc, "多选题");
        assertEquals("多选题：每题30.0分，共1题，满分30.0分；答对0题，答错1题，得0.0分",
                ((TextView) multiple.findViewById(R.id.tv_exam_result_card_page_item_disc)).getText().toString());
        GridView grid = (GridView) multiple.findViewById(R.id.gv_exam_result_card_page_item);
        // Tapping the only cell of the multiple-choice grid closes the card with that question as
        // its result.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertTrue(card.isFinishing());
        // Hands the card's result code and Intent to the detail screen as the answer to toCard;
        // idling the main looper then runs what the detail screen posts in response.
        shadowOf(detail).receiveResult(toCard, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // "1/1" shows the pager has jumped to the only multiple-choice question.
        assertEquals("多选题  1/1", text(detail, R.id.tv_exam_result_detail_top));
        ViewPager pager = (ViewPager) detail.findViewById(R.id.vp_exam_result_detail);
        // The user's AB against the right ABD leaves out D, so the answer counts as wrong.
        View answer = pageWithText(pager, R.id.tv_exam_result_detail_summary, "您的答案： AB");
        assertEquals("您的答案： AB , 回答错误", ((TextView) answer.findViewById(R.id.tv_exam_result_detail_summary)).getText().toString());
        assertEquals("ABD", ((TextView) answer.findViewById(R.id.tv_exam_result_detail_answer)).getText().toString());
        // The detail screen holds the exam's three answers in the local database under exam id 3.
        assertEquals(3, ExamResultDetailDB.newInstance((KorenpineApplication) RuntimeEnvironment.getApplication()).findListByExamId(3).size());

        click(detail, R.id.btn_exam_result_detail_error); // only the wrong answer shows: the multiple choice one
        // With only the wrong answer left, the card started from the button carries 303 as
        // question_index_id.
        click(detail, R.id.btn_exam_result_detail_card);
        assertEquals(303, waitForStarted(detail).getIntExtra("question_index_id", -1));
        detail.finish(); // leaving the screen frees the list for the next tap
    }

    /** An exam with an essay, submitted, once its time is over: the objective score, the essay still being marked. */
    @Test
    public void essayStillBeingMarkedShowsObjectiveScore() throws Exception {
        ExamingExamActivity exam = ExamTakingTest.enterOpenExam();
        ExamTakingTest.choose(ExamTakingTest.page(exam, "LTE 下行"), "A");
        click(exam, R.id.submitb);
        ExamTakingTest.confirmDialog();
        // Submitting has finished once the server's attempt record for exam 1 and user 1001 has an
        // end time.
        waitUntil(() -> attempt("1", "1001").has("endLong"));
        assertEquals(ExamScoreActivity.class.getName(), waitForStarted(exam).getComponent().getClassName()); // taken here, not as the list's next screen
        // Moving exam 1's end one minute before now makes the list treat the exam as over.
        withServerData(data -> { BackendServer.find(data.getAsJsonArray("exams"), "id", "1").addProperty("endLong", System.currentTimeMillis() - 60000); return null; });

        ExamListActivity list = start(ExamListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ExamListActivity.class));
        ListView rows = waitForRows(list, 4);
        // A one-element array, because the lambda below can't assign a local variable.
        int[] past = {-1}; // the exam's row among the past ones
        waitUntil(() -> {
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                // Both the title and the 20.0 grade must match, so the wait goes on until the list
                // shows the result; when several rows match, the last index wins.
                if ("LTE 网络优化月度考试".equals(rowText(rows, i, R.id.title)) && "20.0分".equals(rowText(rows, i, R.id.status))) past[0] = i;
            }
            return past[0] >= 0;
        });
        // The row's countTime field notes that the grade leaves out the subjective part.
        assertEquals("不含主观题", rowText(rows, past[0], R.id.countTime));
        rows.performItemClick(rows.getAdapter().getView(past[0], null, rows), past[0], past[0]);
        ExamResultDetailActivity detail = follow(list, ExamResultDetailActivity.class);
        ExamResultCardActivity card = follow(detail, ExamResultCardActivity.class);
        waitUntil(() -> text(card, R.id.tv_exam_result_card_summary).length() > 0);
        // With the essay unmarked, the summary gives the 20.0 objective score and says marking is
        // under way, instead of the rank line of a fully marked exam.
        assertEquals("（客观题：20.0分，主观题阅卷中）", text(card, R.id.tv_exam_result_card_summary));
        detail.finish();
    }
}
