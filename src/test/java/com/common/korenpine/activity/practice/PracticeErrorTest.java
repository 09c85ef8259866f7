/*
 * Opens the wrong-question list from the practice tab's sub-tabs, answers the second listed
 * question again, and removes it. The Intent that opened the question is copied before use, so the
 * same question can be opened a second time after the server has dropped it. That second screen
 * shows that a refused removal leaves the screen open with its question.
 */
package com.common.korenpine.activity.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.activity.MainActivity;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Wrong questions: listed on the practice tab, answered again, removed only once the server agrees. */
public class PracticeErrorTest extends PracticeTestCase {

    @Test
    public void reviewsWrongQuestionAndRemovesItOnlyWhenServerAgrees() throws Exception {
        MainActivity main = openPracticeTab("13800000001");
        // Child 3 of the navBar holds the practice tab's own tabs, and child 2 of those shows the
        // wrong list.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.navBar)).getChildAt(3);
        tabs.getChildAt(2).performClick();
        ListView list = (ListView) practiceTab(main).getView().findViewById(R.id.lv_practice5_error);
        // This user has two wrong questions on the server, and the list fills after they load.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        clickItem(list, 1);
        Intent toError = waitForStarted(main);
        // The copy is kept for opening the same question again after it is removed.
        Intent again = parcelled(toError);

        PracticeErrorActivity error = follow(toError, PracticeErrorActivity.class);
        ViewPager pager = (ViewPager) error.findViewById(R.id.viewpager);
        ViewGroup page = (ViewGroup) currentPage(pager);
        assertEquals("静态路由需要手工配置。", ((TextView) currentQuestion(pager).getChildAt(1)).getText().toString());
        choose(currentQuestion(pager), "对");
        page.findViewById(R.id.submit).performClick();
        // Answering 对 to this statement counts as correct.
        assertEquals("您的答案： 对 , 回答正确", ((TextView) page.findViewById(R.id.tv_practice_result_detail_summary)).getText().toString());

        click(error, R.id.removeBtn);
        tapInDialog(R.id.btn_custom_dialog_confirm);
        waitForToast("移除成功");
        assertTrue(error.isFinishing());
        // The server keeps no wrong record for user 1001 and question 8.
        for (JsonElement w : server().getAsJsonArray("practiceWrongs")) {
            assertFalse(w.getAsJsonObject().get("userId").getAsString().equals("1001")
                    && w.getAsJsonObject().get("quesId").getAsString().equals("8"));
        }

        // the same question again (already gone on the server): the server refuses, the question stays
        PracticeErrorActivity stale = follow(again, PracticeErrorActivity.class);
        click(stale, R.id.removeBtn);
        tapInDialog(R.id.btn_custom_dialog_confirm);
        waitForToast("移除失败");
        assertFalse(stale.isFinishing());
        // The refused removal leaves the stale screen's one question in place.
        assertEquals(1, ((ViewPager) stale.findViewById(R.id.viewpager)).getAdapter().getCount());
    }
}
