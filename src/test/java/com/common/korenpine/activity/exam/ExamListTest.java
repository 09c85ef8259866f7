/*
 * Checks the exam list and exam search against the server's exams, building each screen through
 * ExamTestCase's start. The Exams tab lists four rows, current exams before past ones, and reads
 * each row's title, status and countdown through rowText. Search finds an exam by name, and an
 * empty search is refused with a toast and no rows.
 */
package com.common.korenpine.activity.exam;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.common.korenpine.R;
import com.common.korenpine.activity.MainActivity;
import com.common.korenpine.view.edittext.DeleteEditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ExamListTest extends ExamTestCase {

    /** The Exams tab of the main screen lists the current exams first, then the past ones. */
    @Test
    public void listShowsCurrentThenPastExams() throws Exception {
        MainActivity a = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        click(a, R.id.tv_exam);
        // Waits until four rows are listed before any row is read.
        ListView list = waitForRows(a, 4);
        assertEquals("LTE 网络优化月度考试", rowText(list, 0, R.id.title));
        assertEquals("已开场", rowText(list, 0, R.id.status));
        assertEquals("路由交换能力认证", rowText(list, 1, R.id.title));
        assertEquals("待开场", rowText(list, 1, R.id.status));
        assertEquals("1天后", rowText(list, 1, R.id.countTime)); // opens in two days, less the seconds gone by
        assertEquals("新员工入职考试", rowText(list, 2, R.id.title));
        // A past exam that was taken shows its score; one that was not taken shows 未参加.
        assertEquals("70.0分", rowText(list, 2, R.id.status));
        assertEquals("未参加", rowText(list, 3, R.id.status));
    }

    @Test
    public void searchFindsExamsByName() throws Exception {
        // The search screen needs no extras, so an empty intent starts it.
        ExamSearchActivity a = start(ExamSearchActivity.class, new Intent());
        ((DeleteEditText) a.findViewById(R.id.et_exam_search_title_center)).setText("入职");
        click(a, R.id.ibtn_exam_search_title_right);
        waitForToast("共搜索到1条结果");
        ListView list = (ListView) a.findViewById(R.id.xlistview_exam);
        // The toast's count of one matches the single row.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("新员工入职考试", rowText(list, 0, R.id.title));
    }

    @Test
    public void emptySearchIsRefused() throws Exception {
        ExamSearchActivity a = start(ExamSearchActivity.class, new Intent());
        click(a, R.id.ibtn_exam_search_title_right);
        assertEquals("请输入关键字查询", ShadowToast.getTextOfLatestToast());
        // The refused search leaves the list empty.
        assertEquals(0, ((ListView) a.findViewById(R.id.xlistview_exam)).getAdapter().getCount());
    }
}
