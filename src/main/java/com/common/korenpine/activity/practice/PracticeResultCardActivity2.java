/*
 * Shows the answer card for a finished practice run, built from the answered questions and a focus
 * question id passed in the launching Intent. After the views are found, a worker thread sorts the
 * questions into single, multiple and judge groups, counts wrong answers and computes the score.
 * It hands the score text, the summary text and then message 3 to the handler, so all view changes
 * run on the main thread. Message 3 dismisses the progress dialog and builds the paged card
 * adapter with one tab per non-empty group. Tapping a card opens the self-result screen at that
 * question and closes this one.
 */
package com.common.korenpine.activity.practice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.adapter.BaseCardAdapter;
import com.common.korenpine.adapter.ResultCardAdapter;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.manager.SharedPreferencesManager;
import com.common.korenpine.model.PracticeQuestion2;
import com.common.korenpine.view.CustomDialog;
import com.common.korenpine.view.NavBar;
import com.common.korenpine.view.ViewPagerSlidingTab;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PracticeResultCardActivity2 extends BaseActivity {
    /**
     * Intent extra keys: the id of the question whose tab opens first, and the serialized list of
     * answered questions.
     */
    public static final String PRACTICE_QUESTIOIN_ID = "practiceQuestionId";
    public static final String PRACTICE_QUESTION_KEY = "listQuestions";

    // NavBar
    private NavBar mNavBar;

    // 显示各种题型的布局控件
    private ViewPagerSlidingTab vpsTab;
    private ViewPager mViewPager;
    /**
     * Tab titles kept index-aligned with the groups in questions, because both are appended in the
     * same branches of parseData.
     */
    private List<String> listTabTitle = null;
    private ResultCardAdapter<PracticeQuestion2> mAdapter = null;

    // 各个类型试题
    private ArrayList<PracticeQuestion2> singles = null;
    private ArrayList<PracticeQuestion2> multis = null;
    private ArrayList<PracticeQuestion2> judges = null;

    // 分数和描述
    private TextView tvScore;
    private TextView tvSummary;
    private TextView tvDisc1;
    private TextView tvDisc2;
    private TextView tvDisc3;
    private TextView tvDisc4;
    private TextView tvDisc5;

    // 每种错误题型
    private int errorSingle;
    /**
     * Wrong-answer counts per type, reset and filled by parseData on the worker thread, then
     * passed to the adapter.
     */
    private int errorMulti;
    private int errorJudge;
    // 当前显示的index
    private int currentIndex;
    private int tempPraQuestionId;
    // 总共的题型
    private ArrayList<ArrayList<PracticeQuestion2>> questions = new ArrayList<ArrayList<PracticeQuestion2>>();
    private SharedPreferencesManager shareManager;

    // 传过来的列表试题
    private ArrayList<PracticeQuestion2> allquesArrayList = new ArrayList<PracticeQuestion2>();

    // handler常量
    public static final int SET_TV_SCORE = 801;
    public static final int SET_TV_SUMMARY = 802;
    private CustomDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_practice_result_card2);

        super.onCreate(savedInstanceState);

        shareManager = SharedPreferencesManager.getInstance(this);

        // Views must be found before initData starts the worker, because the handler's messages
        // write to tvScore, tvSummary and the pager.
        initView();

        initData();

        initListener();
    }


    private void calculateResults(List<PracticeQuestion2> errorList) {

        // The running practice total in shared preferences grows by this list's size each time
        // results are calculated.
        int sumNum = allquesArrayList.size();
        // 记录所有题总数
        shareManager.savePracticeNum(shareManager.getPracticeNum() + sumNum);

        // Questions of any other type are never counted as errors, so they count as right.
        // Example: 10 questions with 3 wrong give right 7, score 14, rate 70 and a possible 20
        // points in the summary.
        int right = sumNum - errorJudge - errorMulti - errorSingle;
        int score = right * 2;
        // Integer division truncates, so 2 right out of 3 gives 66; an empty list gives 0 rather
        // than dividing by zero.
        int rate = sumNum > 0 ? (right * 100 / sumNum) : 0;
        // This runs on the worker thread, so the texts go through the handler instead of being set
        // on the views directly.
        handler.sendMessage(handler.obtainMessage(SET_TV_SCORE, "成绩：" + score + "分"));
        handler.sendMessage(handler.obtainMessage(SET_TV_SUMMARY,
                String.format(getString(R.string.practice_result_card_summary), sumNum * 2, rate + "%", score)));

        addToErrorList(errorList);

    }

    /**
     * 初始化数据
     */
    private void initData() {
        mDialog = new CustomDialog(this, true);
        mDialog.show();
        allquesArrayList = (ArrayList<PracticeQuestion2>) getIntent().getSerializableExtra(PRACTICE_QUESTION_KEY);
        tempPraQuestionId = getIntent().getIntExtra(PRACTICE_QUESTIOIN_ID, 0);

        // Parsing runs off the main thread; message 3 is sent only after parseData returns, so
        // refreshView sees complete groups and titles.
        new Thread(new Runnable() {
            @Override
            public void run() {
                parseData();
                handler.sendEmptyMessage(3);
            }
        }).start();

    }

    private void initView() {
        mNavBar = (NavBar) findViewById(R.id.navBar_practice_result_card);
        mNavBar.setLeftImage(android.R.drawable.ic_menu_revert);
        mNavBar.setTitle("答题卡");
        vpsTab = (ViewPagerSlidingTab) findViewById(R.id.vpstab_practice_result_card);
        mViewPager = (ViewPager) findViewById(R.id.vp_practice_result_card);

        tvScore = (TextView) findViewById(R.id.tv_practice_result_card_score);
        tvSummary = (TextView) findViewById(R.id.tv_practice_result_card_summary);

        setSwipeBackEnable(true);
    }

    private void initListener() {
        mNavBar.OnLeftClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Called only from the handler once parsing is done; the error counts let the adapter mark
     * each tab's mistakes.
     */
    private void refreshView() {
        // 先填充资源，然后添加tab
        mAdapter = new ResultCardAdapter<PracticeQuestion2>(questions, listTabTitle, this, tempPraQuestionId, false,
                errorSingle, errorMulti, errorJudge, 0, 0);
        mAdapter.setOnCardItemClickListener(new BaseCardAdapter.OnCardItemClickListener<PracticeQuestion2>() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id,
                                    List<PracticeQuestion2> gridQuestions) {
                PracticeQuestion2 eduQuestion = gridQuestions.get(position);
                // indexOf relies on the question's equals, and the index becomes the starting
                // position on the self-result screen.
                int i = allquesArrayList.indexOf(eduQuestion);
                Intent postionIntent = new Intent();
                postionIntent.putExtra("position", i);
                postionIntent.putExtra("practice", allquesArrayList);
                postionIntent.setClass(PracticeResultCardActivity2.this, PracticeSelfResultActivity.class);
                startActivity(postionIntent);
                // Finishing here means going back from the self-result screen does not return to
                // this card.
                finish();
            }
        });
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(currentIndex);
        vpsTab.setOnTabChangeListener(mAdapter);
        vpsTab.setViewPager(mViewPager);
    }

    private void parseData() {
        List<PracticeQuestion2> errorList = new ArrayList<PracticeQuestion2>();
        errorSingle = 0;
        errorMulti = 0;
        errorJudge = 0;
        if (allquesArrayList != null) {
            for (PracticeQuestion2 model : allquesArrayList) {
                if (model.getQuesType().equals("single")) {
                    if (singles == null) {
                        singles = new ArrayList<PracticeQuestion2>();
                    }
                    singles.add(model);
                    // A question counts as wrong when either the correct or the user answer is
                    // empty, or when the two strings differ exactly, so the same choices in
                    // another order also count as wrong.
                    if (TextUtils.isEmpty(model.getAnswer()) || TextUtils.isEmpty(model.getUserAnswer())
                            || !model.getAnswer().equals(model.getUserAnswer())) {
                        errorSingle++;
                        errorList.add(model);
                        continue;
                    }
                } else if (model.getQuesType().equals("multiple")) {
                    if (multis == null) {
                        multis = new ArrayList<PracticeQuestion2>();
                    }
                    multis.add(model);
                    if (TextUtils.isEmpty(model.getAnswer()) || TextUtils.isEmpty(model.getUserAnswer())
                            || !model.getAnswer().equals(model.getUserAnswer())) {
                        errorMulti++;
                        errorList.add(model);
                        continue;
                    }
                } else if (model.getQuesType().equals("judge")) {
                    if (judges == null) {
                        judges = new ArrayList<PracticeQuestion2>();
                    }
                    judges.add(model);
                    if (TextUtils.isEmpty(model.getAnswer()) || TextUtils.isEmpty(model.getUserAnswer())
                            || !model.getAnswer().equals(model.getUserAnswer())) {
                        errorJudge++;
                        errorList.add(model);
                        continue;
                    }
                }
            }


            calculateResults(errorList);
        }

        // Titles are cleared before being rebuilt so they match the groups added below.
        if (listTabTitle == null) {
            listTabTitle = new ArrayList<String>();
        }
        listTabTitle.clear();
        if (singles != null && singles.size() > 0) {
            questions.add(singles);
            initCurrentIndex(singles);
            listTabTitle.add(getString(R.string.single));
        }

        if (multis != null && multis.size() > 0) {
            questions.add(multis);
            initCurrentIndex(multis);
            listTabTitle.add(getString(R.string.multi));
        }

        if (judges != null && judges.size() > 0) {
            questions.add(judges);
            initCurrentIndex(judges);
            listTabTitle.add(getString(R.string.judge));
        }

    }

    /**
     * Must be called right after the group is added, because questions.size() - 1 is then that
     * group's tab index. If the id appears in more than one group, the last group wins.
     */
    private void initCurrentIndex(ArrayList<PracticeQuestion2> list) {
        for (PracticeQuestion2 practiceQuestion : list) {
            if (practiceQuestion.getId() == tempPraQuestionId) {
                currentIndex = questions.size() - 1;
            }
        }
    }

    private void addToErrorList(List<PracticeQuestion2> questions) {
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so it handles
     * messages there and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The dialog is checked for null and for showing before it is dismissed, and then
                // the pager is built.
                case 3:
                    if (mDialog != null)
                        if (mDialog.isShowing())
                            mDialog.dismiss();
                    refreshView();
                    break;
                case SET_TV_SCORE:
                    tvScore.setText(msg.obj.toString());
                    break;
                case SET_TV_SUMMARY:
                    tvSummary.setText(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        // Start and end of the page are reported to the analytics agent under the class's simple
        // name.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

}
