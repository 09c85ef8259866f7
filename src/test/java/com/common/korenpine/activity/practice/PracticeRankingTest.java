/*
 * Checks the ranking board on the practice tab and the separate weekly ranking screen. A practice
 * is first submitted for the signed-in user so that the user has a place. The header's own rank
 * text is compared with the user's 1-based place in the list, first on the default right-rate
 * board and again after switching to the year and the count column. rank reads one header column,
 * and placeOf finds a name in a list of PKUser rows.
 */
package com.common.korenpine.activity.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.activity.MainActivity;
import com.common.korenpine.model.PKUser;

import org.junit.Test;

/** Ranking: the practice tab ranks the company's users by month or year, by right rate or count, with the user's own place. */
public class PracticeRankingTest extends PracticeTestCase {

    @Test
    public void showsRankingsAndOwnPlace() throws Exception {
        loginAs("13800000002", "123456");
        // Gives this user a submitted practice, so they appear on the boards.
        practiceNow("1");
        MainActivity main = openPracticeTab("13800000002");
        View tab = practiceTab(main).getView();
        ListView list = (ListView) tab.findViewById(R.id.lv_practice_pk3);
        ViewGroup header = (ViewGroup) tab.findViewById(R.id.ptv_practice_pk3_list_header);
        // The list and the header rank load separately, so the test waits for both before
        // comparing them.
        waitUntil(() -> list.getAdapter().getCount() > 0 && rank(header, 0).length() > 0);
        assertEquals("已有" + list.getAdapter().getCount() + "人参与练习",
                ((TextView) tab.findViewById(R.id.tv_practice_pk3_list_header_label_num)).getText().toString());
        // The header's rank text must equal the user's 1-based place found by scanning the list
        // rows.
        assertEquals("第" + placeOf(list, "李四") + "名", rank(header, 0));
        assertEquals("正确率", ((TextView) header.getChildAt(0).findViewById(R.id.name)).getText().toString());

        ((RadioGroup) tab.findViewById(R.id.rg_practice_pk3_list_header_label)).check(R.id.rbtn_practice_pk3_list_header_label_year);
        // Child 1 of the header is the count column. With the year option checked, tapping it
        // reloads the list.
        header.getChildAt(1).performClick();
        // Values ending with the question-count suffix are the sign that the list now shows counts
        // rather than rates.
        waitUntil(() -> list.getAdapter().getCount() > 0 && ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.value1)).getText().toString().endsWith("题"));
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            // Each row's total must be at least the next one's, so the board is ordered by count,
            // highest first.
            assertTrue(((PKUser) list.getAdapter().getItem(i - 1)).getTotalNum() >= ((PKUser) list.getAdapter().getItem(i)).getTotalNum());
        }
        assertEquals("第" + placeOf(list, "李四") + "名", rank(header, 1));

        // the week's board, sorted by right rate
        PracticeRankingActivity week = start(PracticeRankingActivity.class, new Intent());
        ListView weekList = (ListView) week.findViewById(R.id.lv_practice_ranking);
        waitUntil(() -> weekList.getAdapter().getCount() > 0);
        // A place above 0 means the user was found on the weekly board.
        assertTrue(placeOf(weekList, "李四") > 0);
    }

    /**
     * Column i of the header holds its own rank text view.
     */
    static String rank(ViewGroup header, int i) {
        return ((TextView) header.getChildAt(i).findViewById(R.id.rank)).getText().toString();
    }

    /**
     * Returns a 1-based place, or 0 when the name is missing. It casts each adapter item to
     * PKUser, so the list must have no header rows ahead of the users.
     */
    static int placeOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((PKUser) list.getAdapter().getItem(i)).getUserName().equals(name)) {
                return i + 1;
            }
        }
        return 0;
    }
}
