/*
 * Starts MainActivity the way MainActivityTest does and checks that the home tab fills its picture
 * switcher, course tiles, exam notices and practice texts from the server. Each part is waited for
 * in turn, because they load asynchronously. Each part is then clicked and the Intent it started
 * is read, without starting that screen. Last, the more button moves to the Courses tab.
 */
package com.common.korenpine.fragment;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import com.common.korenpine.AppTestCase;
import com.common.korenpine.R;
import com.common.korenpine.activity.MainActivity;
import com.common.korenpine.activity.MainActivityTest;
import com.common.korenpine.activity.course.CourseIntroductionActivity;
import com.common.korenpine.activity.course.NoSlideCourseActivity;
import com.common.korenpine.activity.exam.ExamEntranceActivity;
import com.common.korenpine.activity.practice.PracticeSelfActivity;
import com.common.korenpine.fragment.course.CourseMainFragment;
import com.common.korenpine.game.GameBoardActivity;
import com.common.korenpine.model.Course3;
import com.common.korenpine.model.ExamInfo;
import com.common.korenpine.view.SwitchImageView;
import com.common.korenpine.view.home.CourseItemView;

/** The home tab: the server's pictures, latest courses, exam notices and the day's practice, each opening its screen. */
public class Home2FragmentTest extends AppTestCase {

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * The class name of the next screen the main activity started.
     */
    private static String started(MainActivity main) throws Exception {
        return waitForStarted(main).getComponent().getClassName();
    }

    @Test
    public void homeShowsServerContentAndEachPartOpensItsScreen() throws Exception {
        MainActivity main = MainActivityTest.startMain();

        // two pictures from home/picList: the switcher shows them (doubled so it can loop), one dot each
        SwitchImageView pictures = (SwitchImageView) main.findViewById(R.id.viewpager_home_page);
        waitUntil(() -> pictures.getVisibility() == View.VISIBLE);
        // The topImage view is gone once the switcher is shown.
        assertEquals(View.GONE, main.findViewById(R.id.topImage).getVisibility());
        // Two pictures, doubled, give four pages.
        assertEquals(4, ((ViewPager) pictures.getChildAt(0)).getAdapter().getCount());
        // The switcher's second child holds the dots, one per picture.
        assertEquals(2, ((ViewGroup) pictures.getChildAt(1)).getChildCount());

        // the company's three latest courses fill two rows; the fourth tile stays invisible
        CourseItemView first = (CourseItemView) main.findViewById(R.id.courseItem1);
        // Also waits until the first tile's name, its second child, is filled in.
        waitUntil(() -> first.getVisibility() == View.VISIBLE && text(first.getChildAt(1)).length() > 0);
        // With three courses, tiles 1 to 3 are visible and tile 4 is INVISIBLE, which keeps its
        // space in the second row, while the third row's container is GONE.
        assertEquals(View.VISIBLE, main.findViewById(R.id.courseItem3).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.courseItem4).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.courseContainer3).getVisibility());

        // exam notices come from the sync service: the open exam first
        ViewGroup notices = (ViewGroup) ((ViewGroup) main.findViewById(R.id.noticeItemListView1)).getChildAt(0);
        waitUntil(() -> notices.getChildCount() == 2);
        View openExam = notices.getChildAt(0).findViewById(R.id.container);
        assertEquals("LTE 网络优化月度考试", text(openExam.findViewById(R.id.name)));

        // the day's practice: last own practice three days ago, and this month's ranking
        TextView practice = (TextView) main.findViewById(R.id.tv_home2_self_practice_notice_name);
        // Waits until the practice notice shows the home_graw_up_with_practice text.
        waitUntil(() -> practice.getText().toString().equals(main.getString(R.string.home_graw_up_with_practice)));
        waitUntil(() -> text(main.findViewById(R.id.practiceText)).startsWith("正确率：第"));

        // each part opens its screen
        first.performClick();
        // The tile's Intent carries the Course3 under "course".
        Intent course = waitForStarted(main);
        Course3 c = (Course3) course.getSerializableExtra("course");
        assertEquals(text(first.getChildAt(1)), c.getCourseName());
        // The target screen depends on study progress. A masterVal of "0.5" parses above 0 and
        // expects NoSlideCourseActivity, while null or "0" expects CourseIntroductionActivity.
        boolean mastered = c.getMasterVal() != null && Float.valueOf(c.getMasterVal()) > 0;
        assertEquals((mastered ? NoSlideCourseActivity.class : CourseIntroductionActivity.class).getName(),
                course.getComponent().getClassName());

        openExam.performClick();
        Intent exam = waitForStarted(main);
        assertEquals(ExamEntranceActivity.class.getName(), exam.getComponent().getClassName());
        // The exam travels in the Intent under the "EXAM" key.
        assertEquals("LTE 网络优化月度考试", ((ExamInfo) exam.getSerializableExtra("EXAM")).getExamName());

        // The self practice row and the public practice row open different screens.
        click(main, R.id.rlayout_home2_self_practice_notice);
        assertEquals(PracticeSelfActivity.class.getName(), started(main));
        click(main, R.id.rlayout_home2_public_practice_notice);
        assertEquals(GameBoardActivity.class.getName(), started(main));

        // the first picture links to a web page
        ViewPager pager = (ViewPager) pictures.getChildAt(0);
        // The page whose tag is the Integer 0 shows the first picture.
        pager.findViewWithTag(0).performClick();
        Intent web = waitForStarted(main);
        // The picture's link is sent as a VIEW Intent with an http URL.
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http", web.getData().getScheme());

        click(main, R.id.btnMore);
        // The more button switched the main screen to the course fragment, which MainActivity also
        // records as lastFragment.
        assertTrue(main.getFragment(R.id.tv_course) instanceof CourseMainFragment);
        assertSame(main.getFragment(R.id.tv_course), MainActivity.lastFragment);
    }
}
