/*
 * Runs a timed quiz over public question-bank items fetched from the server. onCreate requests the
 * data, and onResponseOK keeps only choice and judge questions before starting the first one with
 * nextQuestion. A single Handler drives the game: MSG_TICK counts each question's 20 seconds down
 * once per second and calls timeOut at zero, while MSG_NEXT, posted 1.5 s after an answer or a
 * timeout, moves index on. When index passes the last question, gameOver stores a practice record
 * and its questions in the local database and opens the score screen. A back press pauses both
 * messages behind a confirm dialog.
 */
package com.common.korenpine.game;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.business.PracticePublicController;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.db.practice.PracticePublicDBUtil;
import com.common.korenpine.game.widget.Options;
import com.common.korenpine.game.widget.TimeOutDialog;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.manager.SharedPreferencesForNotice;
import com.common.korenpine.model.Practice3;
import com.common.korenpine.model.PracticeQuestion2;
import com.common.korenpine.model.Question;
import com.common.korenpine.util.DateUtil;
import com.common.korenpine.view.CustomDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 挑战（攻击）模式：逐题限时作答公共题库的题目。选中即判对错并显示答案，超时弹出 TimeOutDialog
 * 并计为答错。答完后保存为状态 2（攻击方）的公共练习记录，打开 PracticeGameScoreActivity 显示成绩。
 */
public class GameBoardActivity extends BaseActivity implements HSRequest.OnResponseListener {

    /**
     * 每道题的答题时间(秒)
     */
    private static final int QUESTION_TIME = 20;
    /**
     * 显示答案后进入下一题的间隔(毫秒)
     */
    private static final long NEXT_DELAY = 1500;
    /**
     * MSG_TICK is one second of countdown and MSG_NEXT moves to the next question.
     */
    private static final int MSG_TICK = 1;
    private static final int MSG_NEXT = 2;
    /**
     * 攻击方练习的保存状态
     */
    private static final int STATUS_ATTACK = 2;

    private TextView tvProgress, tvTime, tvRight;
    private Options options;
    private TimeOutDialog timeOutDialog;

    private PracticePublicController mController;
    private PracticePublicDBUtil mDbUtil;
    /**
     * Holds only questions the Options widget can answer; it is filled once in onResponseOK.
     */
    private ArrayList<PracticeQuestion2> questions = new ArrayList<PracticeQuestion2>();
    /**
     * Starts at -1 so the first nextQuestion call lands on question 0.
     */
    private int index = -1;
    private int rightNum = 0;
    /**
     * usedTime grows only with ticks, so answering after 7 ticks adds 7 seconds, and an answer
     * within the first second adds nothing.
     */
    private int remain = 0;
    private int usedTime = 0;
    /**
     * The server's "date" value, or the device clock when it is absent; it becomes the record's
     * creation time and, formatted as HH:mm:ss, the record's name.
     */
    private long mTime;
    /**
     * Set by gameOver so a back press during the final step leaves without a dialog.
     */
    private boolean isOver = false;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TICK) {
                remain--;
                usedTime++;
                tvTime.setText(getString(R.string.game_board_time, remain));
                if (remain <= 0) {
                    timeOut();
                } else {
                    // Each tick schedules the next one, so at most one tick chain runs as long as
                    // pending ticks are removed before a new chain starts.
                    sendEmptyMessageDelayed(MSG_TICK, 1000);
                }
            } else if (msg.what == MSG_NEXT) {
                // The dialog is only up after a timeout, and it closes here as the next question
                // appears.
                if (timeOutDialog.isShowing()) {
                    timeOutDialog.dismiss();
                }
                nextQuestion();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_board);
        tvProgress = (TextView) findViewById(R.id.tv_game_board_progress);
        tvTime = (TextView) findViewById(R.id.tv_game_board_time);
        tvRight = (TextView) findViewById(R.id.tv_game_board_right);
        options = (Options) findViewById(R.id.op_game_board);
        timeOutDialog = new TimeOutDialog(this);
        tvRight.setText(getString(R.string.game_board_right, 0));

        ((ImageView) findViewById(R.id.iv_game_board_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        options.setOnAnswerListener(new Options.OnAnswerListener() {
            @Override
            public void onAnswer(Question question) {
                answer(question);
            }
        });

        mController = new PracticePublicController((KorenpineApplication) getApplication(), this);
        mDbUtil = PracticePublicDBUtil.newInstance((KorenpineApplication) getApplication());
        mController.getPracticeChagData(1);
    }

    private void nextQuestion() {
        index++;
        if (index >= questions.size()) {
            gameOver();
            return;
        }
        // Leaves see mode so the new question can be answered; the back dialog's onCancel reads
        // this flag to decide which message to resume.
        options.setInSeeMode(false);
        options.setData(questions.get(index).getQuestion());
        tvProgress.setText(getString(R.string.game_board_progress, index + 1, questions.size()));
        remain = QUESTION_TIME;
        tvTime.setText(getString(R.string.game_board_time, remain));
        // The first tick is one second away, so the display shows 20 for a full second before
        // counting down.
        mHandler.sendEmptyMessageDelayed(MSG_TICK, 1000);
    }

    /**
     * 选中一个选项：判定对错，显示答案，稍后进入下一题
     */
    private void answer(Question question) {
        // Stopping the countdown first keeps a timeout from firing while the answer is on show.
        mHandler.removeMessages(MSG_TICK);
        PracticeQuestion2 current = questions.get(index);
        // Stores the widget's answered Question and its examinee answer in the list item that
        // gameOver later saves.
        current.setQuestion(question);
        current.setUserAnswer(question.getExamineeAnswer());
        // A null correct answer never counts as right.
        if (current.getAnswer() != null && current.getAnswer().equals(current.getUserAnswer())) {
            rightNum++;
            tvRight.setText(getString(R.string.game_board_right, rightNum));
        }
        options.showAnswerResult();
        mHandler.sendEmptyMessageDelayed(MSG_NEXT, NEXT_DELAY);
    }

    private void timeOut() {
        // A timeout leaves userAnswer unset, so the item is saved unanswered and not counted
        // right.
        options.showAnswerResult();
        timeOutDialog.show();
        mHandler.sendEmptyMessageDelayed(MSG_NEXT, NEXT_DELAY);
    }

    /**
     * 保存本次挑战（题目与作答关联到练习记录），打开成绩页
     */
    private void gameOver() {
        isOver = true;
        Practice3 practice3 = new Practice3();
        practice3.setCreateTime(mTime);
        practice3.setSubmitTime(new Date().getTime());
        practice3.setPracticeName(DateUtil.date2Str(new Date(mTime), "HH:mm:ss"));
        practice3.setQuesCount(questions.size());
        practice3.setRightCount(rightNum);
        practice3.setStatus(STATUS_ATTACK);
        // Saved before the loop, because the loop reads practice3.get_id() to link each question
        // to this record.
        mDbUtil.saveOrUpdatePractice(practice3);
        for (PracticeQuestion2 question : questions) {
            question.set_qId(practice3.get_id());
        }
        mDbUtil.saveOrUpdatePracticeQuestionList(questions);
        // Records the finish time as the last public practice time in the notice preferences.
        SharedPreferencesForNotice.getInstance(this).setLastTimeForPublicPractice(new Date().getTime());

        Intent it = new Intent(this, PracticeGameScoreActivity.class);
        it.putExtra(PracticeGameScoreActivity.INTENT_FLAG_PRACTICE_ID, practice3.get_id());
        it.putExtra(PracticeGameScoreActivity.INTENT_FLAG_RIGHT_NUM, rightNum);
        it.putExtra(PracticeGameScoreActivity.INTENT_FLAG_ALL_NUM, questions.size());
        it.putExtra(PracticeGameScoreActivity.INTENT_FLAG_USED_TIME, usedTime);
        startActivity(it);
        overridePendingTransition(0, 0);
        // Finishing removes this screen, so back from the score page does not return to an ended
        // game.
        finish();
    }

    @Override
    public void onResponseOK(HSResponse response, int Tag) {
        // Tag 1 is the question request made in onCreate; other tags are ignored.
        if (Tag != 1) {
            return;
        }
        List<PracticeQuestion2> list = null;
        if (response.getCode() == 1) {
            try {
                JSONObject data = (JSONObject) response.getData();
                // optLong falls back to the current time when "date" is missing.
                mTime = data.optLong("date", System.currentTimeMillis());
                String dataStr = data.getString("data");
                // An empty or literal "null" payload leaves list null, which ends in the no-data
                // message below.
                if (!TextUtils.isEmpty(dataStr) && !"null".equals(dataStr)) {
                    list = new Gson().fromJson(dataStr, new TypeToken<ArrayList<PracticeQuestion2>>() {
                    }.getType());
                }
            } catch (Exception e) {
                // A parse failure is only printed; list stays null and the activity closes with
                // the no-data message.
                e.printStackTrace();
            }
        } else {
            // Any code other than 1 shows a load failure and closes.
            shortMessage(R.string.msg_load_failed);
            finish();
            return;
        }
        // 选项控件只能作答选择题和判断题
        if (list != null) {
            for (PracticeQuestion2 question : list) {
                String type = question.getQuesType();
                if ("single".equals(type) || "multiple".equals(type) || "judge".equals(type)) {
                    questions.add(question);
                }
            }
        }
        if (questions.isEmpty()) {
            shortMessage(R.string.msg_no_useful_data);
            finish();
        } else {
            nextQuestion();
        }
    }

    @Override
    public void onResponseError(HSResponse response, int Tag) {
    }

    @Override
    public void onBackPressed() {
        // With no questions loaded yet, or after gameOver, back leaves at once.
        if (questions.isEmpty() || isOver) {
            super.onBackPressed();
            return;
        }
        // 确认期间暂停计时和翻题
        mHandler.removeMessages(MSG_TICK);
        mHandler.removeMessages(MSG_NEXT);
        final CustomDialog dialog = new CustomDialog(this, false);
        dialog.setMessage(getString(R.string.game_board_quit_sure));
        dialog.setCancelBtnText(getString(R.string.game_board_go_on));
        dialog.setConfirmBtnText(getString(R.string.game_board_quit));
        dialog.setOnCustomDialogClickListener(new CustomDialog.OnCustomDialgClickListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                finish();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
                // Resumes MSG_NEXT if the answer was on show, otherwise restarts the countdown;
                // remain keeps its value, so with 12 seconds left the timer shows 11 one second
                // after cancel.
                mHandler.sendEmptyMessageDelayed(options.isInSeeMode() ? MSG_NEXT : MSG_TICK, 1000);
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every pending tick and advance, so handleMessage never runs against a destroyed
        // activity.
        mHandler.removeCallbacksAndMessages(null);
        if (timeOutDialog.isShowing()) {
            timeOutDialog.dismiss();
        }
    }
}
