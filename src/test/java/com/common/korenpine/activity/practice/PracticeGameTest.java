package com.common.korenpine.activity.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.activity.MainActivity;
import com.common.korenpine.game.GameBoardActivity;
import com.common.korenpine.game.PracticeGameScoreActivity;

import org.junit.Test;

import java.time.Duration;

/** The game: opened from the home page, each question answered against the clock, scored, reviewed. */
public class PracticeGameTest extends PracticeTestCase {

    @Test
    public void playsGameFromHomePageAndShowsScore() throws Exception {
        loginAs("13800000001", "123456");
        MainActivity main = start(MainActivity.class, new Intent());
        View home = main.getFragment(R.id.tv_home).getView();
        home.findViewById(R.id.rlayout_home2_public_practice_notice).performClick();
        GameBoardActivity game = follow(waitForStarted(main), GameBoardActivity.class);
        View board = game.findViewById(R.id.op_game_board);
        TextView content = (TextView) board.findViewById(R.id.content);
        waitUntil(() -> content.getText().length() > 0);
        assertEquals("答对 0", ((TextView) game.findViewById(R.id.tv_game_board_right)).getText().toString());
        int played = 0;
        Intent toScore;
        while ((toScore = shadowOf(game).getNextStartedActivity()) == null) {
            choose((android.view.ViewGroup) board, answerOf(content.getText()));
            played++;
            assertEquals("答对 " + played, ((TextView) game.findViewById(R.id.tv_game_board_right)).getText().toString());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        }
        assertEquals(7, played);

        PracticeGameScoreActivity score = follow(toScore, PracticeGameScoreActivity.class);
        assertEquals("答对7题", ((TextView) score.findViewById(R.id.tv_practice_game_score_right)).getText().toString());
        click(score, R.id.btn_practice_game_score_review);
        PracticePublicResultActivity review = follow(shadowOf(score).getNextStartedActivity(), PracticePublicResultActivity.class);
        assertEquals(7, ((ViewPager) review.findViewById(R.id.vp_practice_result_detail)).getAdapter().getCount());
        navRight(review, R.id.navBar_practice_result_detail).performClick();
        assertEquals(GameBoardActivity.class.getName(), shadowOf(review).getNextStartedActivity().getComponent().getClassName());
        assertTrue(review.isFinishing());
    }
}
