/*
 * Starts the main screen through MainActivityTest and plays the game from the home page's entry.
 * The main screen's ActivityController is paused before leaving Home and resumed later, so the
 * entry's text and enabled state are read again when Home comes back. That happens both right
 * after the game and after the last play time is moved two days back. The game loop answers every
 * question right until the board starts the score screen.
 */
package com.common.korenpine.activity.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.activity.MainActivity;
import com.common.korenpine.activity.MainActivityTest;
import com.common.korenpine.game.GameBoardActivity;
import com.common.korenpine.game.PracticeGameScoreActivity;
import com.common.korenpine.manager.SharedPreferencesForNotice;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The game: opened from the home page, each question answered against the clock, scored, reviewed. */
public class PracticeGameTest extends PracticeTestCase {

    @Test
    public void playsGameFromHomePageAndShowsScore() throws Exception {
        MainActivity main = MainActivityTest.startMain();
        ActivityController<MainActivity> screen = MainActivityTest.mainController;
        View home = main.getFragment(R.id.tv_home).getView();
        View entry = home.findViewById(R.id.rlayout_home2_public_practice_notice);
        TextView entryText = (TextView) home.findViewById(R.id.tv_home2_public_practice_notice_name);
        // Before any game today, the entry shows home_afraid_of_hs.
        assertEquals(main.getString(R.string.home_afraid_of_hs), entryText.getText().toString());
        screen.pause();
        entry.performClick();
        GameBoardActivity game = follow(waitForStarted(main), GameBoardActivity.class);
        View board = game.findViewById(R.id.op_game_board);
        TextView content = (TextView) board.findViewById(R.id.content);
        // The board is ready once its first question has text.
        waitUntil(() -> content.getText().length() > 0);
        assertEquals("答对 0", ((TextView) game.findViewById(R.id.tv_game_board_right)).getText().toString());
        int played = 0;
        Intent toScore;
        // Each pass answers the shown question with answerOf, the right answer for its text; the
        // loop ends on the first started activity, the score screen.
        while ((toScore = shadowOf(game).getNextStartedActivity()) == null) {
            choose((android.view.ViewGroup) board, answerOf(content.getText()));
            played++;
            assertEquals("答对 " + played, ((TextView) game.findViewById(R.id.tv_game_board_right)).getText().toString());
            // 1.6 s of looper time lets the board move on to its next question.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        }
        // A game holds seven questions, and every one was answered right.
        assertEquals(7, played);

        PracticeGameScoreActivity score = follow(toScore, PracticeGameScoreActivity.class);
        assertEquals("答对7题", ((TextView) score.findViewById(R.id.tv_practice_game_score_right)).getText().toString());
        // back on Home: today's challenge is done; one played two days ago is open again
        screen.resume();
        // After today's game, resuming Home shows no challenge left and disables the entry.
        assertEquals(main.getString(R.string.home_no_chance_for_challenge), entryText.getText().toString());
        assertFalse(entry.isEnabled());
        screen.pause();
        // 2 × 24 × 3600 × 1000 = 172,800,000 ms, so the last game counts as two days old.
        SharedPreferencesForNotice.getInstance(main).setLastTimeForPublicPractice(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        screen.resume();
        // Resuming again reads the older time and opens the entry.
        assertEquals(main.getString(R.string.home_have_interesting_with_hs), entryText.getText().toString());
        assertTrue(entry.isEnabled());
        click(score, R.id.btn_practice_game_score_review);
        PracticePublicResultActivity review = follow(shadowOf(score).getNextStartedActivity(), PracticePublicResultActivity.class);
        assertEquals(7, ((ViewPager) review.findViewById(R.id.vp_practice_result_detail)).getAdapter().getCount());
        // The right button of the review's bar starts a new game and closes the review.
        navRight(review, R.id.navBar_practice_result_detail).performClick();
        assertEquals(GameBoardActivity.class.getName(), shadowOf(review).getNextStartedActivity().getComponent().getClassName());
        assertTrue(review.isFinishing());
    }
}
