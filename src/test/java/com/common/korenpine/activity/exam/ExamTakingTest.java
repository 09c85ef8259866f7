/*
 * Takes the open exam as the signed-in user, from entry to scoring, and checks both what the paper
 * shows and what the test server stores. The static helpers are shared with ExamResultTest.
 * enterOpenExam walks the list, entrance and confirmation dialog to a ready paper. page finds a
 * question by its opening text, choose taps one of its options, and confirmDialog presses the
 * confirm button of the latest custom dialog. The tests read the server's attempt record through
 * attempt to see what was saved, and feed started screens' results back with receiveResult.
 */
package com.common.korenpine.activity.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.activity.NotificationHandleActivity;
import com.common.korenpine.activity.PicActivity;
import com.common.korenpine.model.PushMsgModel;
import com.common.korenpine.view.exam.XOption;
import com.common.korenpine.view.exam.XQuestionView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ExamTakingTest extends ExamTestCase {

    /** From the list: the open exam's entrance, the confirmation, then the paper. */
    static ExamingExamActivity enterOpenExam() throws Exception {
        ExamListActivity list = start(ExamListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ExamListActivity.class));
        tapRow(waitForRows(list, 4), "LTE 网络优化月度考试");
        ExamEntranceActivity entrance = follow(list, ExamEntranceActivity.class);
        // The entrance shows its container only once the exam's details have loaded, so the info
        // line is read after that.
        waitUntil(() -> entrance.findViewById(R.id.container).getVisibility() == View.VISIBLE);
        // The paper has 6 questions worth 120.0 points in all, with 60 minutes to answer.
        assertEquals("本试卷共6题，总分120.0分;作答时间为60分钟。", text(entrance, R.id.info));
        click(entrance, R.id.btn_login_enter);
        // Entering starts the countdown, so a dialog asks first, and its right button accepts.
        assertEquals("进入考场即开始倒计时，确定入场嘛", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_hs_box_content)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_hs_box_right).performClick();
        ExamingExamActivity exam = follow(entrance, ExamingExamActivity.class);
        // numberinfo gets its text only once the questions are bound to the pager.
        waitUntil(() -> text(exam, R.id.numberinfo).length() > 0);
        return exam;
    }

    /** The page of the question whose text starts so. */
    static XQuestionView page(ExamingExamActivity exam, String content) {
        // Only pages the ViewPager has attached as children are searched, so a page far from the
        // current one is not found until the pager moves near it.
        ViewPager pager = (ViewPager) exam.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            XQuestionView q = (XQuestionView) pager.getChildAt(i).findViewById(R.id.question);
            // Child 1 of the question view holds the question's text, and a prefix of it is enough
            // to tell the questions apart.
            if (((TextView) q.getChildAt(1)).getText().toString().startsWith(content)) return q;
        }
        throw new AssertionError("no page " + content);
    }

    /**
     * Child 2 of the question view holds the options. The first XOption whose index equals the
     * given one is clicked, other children are passed over, and an AssertionError follows when
     * none matches.
     */
    static void choose(XQuestionView q, String index) {
        for (int i = 0; i < ((ViewGroup) q.getChildAt(2)).getChildCount(); i++) {
            View v = ((ViewGroup) q.getChildAt(2)).getChildAt(i);
            if (v instanceof XOption && ((XOption) v).getIndex().equals(index)) { v.performClick(); return; }
        }
        throw new AssertionError("no option " + index);
    }

    /**
     * Confirms the latest custom dialog, then idles the main looper so that work posted by the
     * confirm button, such as the submit, runs before the caller goes on.
     */
    static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_dialog_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void answersAreSavedOneByOneAndCardJumpsToQuestion() throws Exception {
        ExamingExamActivity exam = enterOpenExam();
        // The paper opens on the first of its 2 single-choice questions.
        assertEquals("单选题  1/2", text(exam, R.id.numberinfo));
        // The 60-minute countdown may already have ticked below 60:00, so either minute value is
        // accepted.
        assertTrue(text(exam, R.id.time).matches("(59|60):\\d\\d"));
        choose(page(exam, "LTE 下行"), "A");
        click(exam, R.id.nextbutton);
        // The answer to question 101 is expected on the server after moving on to the next
        // question.
        waitUntil(() -> attempt("1", "1001").getAsJsonObject("answers").has("101"));
        assertEquals("A", attempt("1", "1001").getAsJsonObject("answers").getAsJsonObject("101").get("answer").getAsString());

        click(exam, R.id.examcardbutton);
        // Peeked so that the Intent stays for follow and can still be paired with the card's
        // result.
        Intent toCard = shadowOf(exam).peekNextStartedActivityForResult().intent;
        ExamCardActivity card = follow(exam, ExamCardActivity.class);
        ViewPager cardPager = (ViewPager) card.findViewById(R.id.vp_exam_card);
        GridView singles = (GridView) pageWithText(cardPager, R.id.tv_exam_card_page_item_disc, "单选题(共2题)").findViewById(R.id.gv_exam_card_page_item);
        View answered = singles.getAdapter().getView(0, null, singles).findViewById(R.id.tv_exam_card_gridview_item_number);
        View open = singles.getAdapter().getView(1, null, singles).findViewById(R.id.tv_exam_card_gridview_item_number);
        // After next, the pager is on the second question, so its cell is drawn as current and
        // unanswered, while the first cell is drawn as answered.
        assertEquals(R.drawable.card_chooose, shadowOf(answered.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.current_card_unchoose, shadowOf(open.getBackground()).getCreatedFromResId());
        // ViewPager by default keeps only the pages next to the current one attached, so the card
        // moves to page 2 before the judge page can be found.
        cardPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        GridView judges = (GridView) pageWithText(cardPager, R.id.tv_exam_card_page_item_disc, "判断题").findViewById(R.id.gv_exam_card_page_item);
        judges.performItemClick(judges.getAdapter().getView(0, null, judges), 0, 0);
        assertTrue(card.isFinishing());
        shadowOf(exam).receiveResult(toCard, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // Picking the first judge question moves the paper to item 3, the fourth question.
        assertEquals(3, ((ViewPager) exam.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("判断题  1/1", text(exam, R.id.numberinfo));
    }

    @Test
    public void backKeyAndSubmitAskFirstThenPaperIsScored() throws Exception {
        ExamingExamActivity exam = enterOpenExam();
        choose(page(exam, "LTE 下行"), "A");
        exam.onBackPressed();
        // Going back with 5 of the 6 questions unanswered asks before handing in the paper.
        assertEquals("还剩余5题未答,是否交卷？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_custom_dialog_content)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_dialog_cancel).performClick();
        assertFalse(exam.isFinishing());
        // Cancelling keeps the exam open, and the server's attempt has no end time, so nothing was
        // submitted.
        assertFalse(attempt("1", "1001").has("endLong"));

        click(exam, R.id.submitb);
        confirmDialog();
        ExamScoreActivity score = follow(exam, ExamScoreActivity.class);
        // Only the first single-choice question is answered and the grade is 20.0, so that answer
        // alone carries 20.0 in the server data.
        assertEquals(20.0, attempt("1", "1001").get("grade").getAsDouble(), 0.01);
        waitUntil(() -> "20.0分".equals(text(score, R.id.status)));
        assertEquals("不含主观题", text(score, R.id.countTime));
        assertEquals("LTE 网络优化月度考试", text(score, R.id.examTitle));
    }

    @Test
    public void essayAnswerCarriesAPicture() throws Exception {
        ExamingExamActivity exam = enterOpenExam();
        // Five taps on next from the first question reach the sixth, the paper's only essay
        // question.
        for (int i = 0; i < 5; i++) click(exam, R.id.nextbutton);
        assertEquals("问答题  1/1", text(exam, R.id.numberinfo));
        TextView upload = page(exam, "简述").getXEssay().getUploadView();
        assertEquals("上传图片", upload.getText().toString());
        upload.performClick();
        // Choosing the camera in the picture dialog starts an image-capture Intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_select_pic_camera).performClick();
        Intent camera = shadowOf(exam).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No camera runs. The test writes an 8×8 PNG to the file named in EXTRA_OUTPUT, so the app
        // finds a picture there when it gets RESULT_OK, with null data since the picture lives at
        // that Uri.
        try (FileOutputStream os = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        shadowOf(exam).receiveResult(camera, Activity.RESULT_OK, null);
        waitForToast("图片上传成功");
        // After the upload succeeds, the same button offers to change the picture.
        assertEquals("修改图片", upload.getText().toString());
        upload.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_look_pic).performClick();
        PicActivity pic = follow(exam, PicActivity.class);
        assertFalse(pic.isFinishing());
        // Viewing the picture opens PicActivity with the uploaded file's url, which is kept to
        // compare with the handed-in answer.
        String url = pic.getIntent().getStringExtra("url");
        assertTrue(url.contains("files/upload/"));

        click(exam, R.id.submitb);
        confirmDialog();
        waitUntil(() -> attempt("1", "1001").has("endLong"));
        // The essay answer, 106, stores the same url as imgSrc, so the picture goes in with the
        // paper.
        assertEquals(url, attempt("1", "1001").getAsJsonObject("answers").getAsJsonObject("106").get("imgSrc").getAsString());
    }

    @Test
    public void timeRunningOutSubmitsByItself() throws Exception {
        ExamingExamActivity exam = enterOpenExam();
        choose(page(exam, "LTE 下行"), "A");
        // Idling 61 minutes of looper time runs the 60-minute countdown past its end, which
        // submits the paper with no button pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        ExamScoreActivity score = follow(exam, ExamScoreActivity.class);
        // The time-out submit scores the same 20.0 as a submit by button.
        assertEquals(20.0, attempt("1", "1001").get("grade").getAsDouble(), 0.01);
        assertNotNull(score);
    }

    /** A notice about an exam that opens later leads to its entrance, which keeps the user out. */
    @Test
    public void examNotOpenYetIsRefused() throws Exception {
        // A type-1 push message with id 2, opened through NotificationHandleActivity, leads to the
        // entrance of exam 2.
        PushMsgModel notice = new PushMsgModel();
        notice.setType(1);
        notice.setId(2);
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), NotificationHandleActivity.class);
        tap.putExtra(NotificationHandleActivity.INTENT_FLAG_PUSH_MSG_MODEL, notice);
        ExamEntranceActivity entrance = follow(start(NotificationHandleActivity.class, tap), ExamEntranceActivity.class);
        waitUntil(() -> entrance.findViewById(R.id.container).getVisibility() == View.VISIBLE);
        assertEquals("路由交换能力认证", text(entrance, R.id.examTitle));
        assertEquals("待开场", text(entrance, R.id.status));
        assertEquals("考试未开始，请耐心等待", text(entrance, R.id.btn_login_enter));
        // Before the exam opens, the enter button carries the waiting text and is disabled.
        assertFalse(entrance.findViewById(R.id.btn_login_enter).isEnabled());
        // The server has no attempt for exam 2, so nothing was started.
        assertNull(attempt("2", "1001"));
    }
}
