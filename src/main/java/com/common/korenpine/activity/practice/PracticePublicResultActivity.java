/*
 * Shows the results of a finished practice. It loads the practice's stored questions from the
 * local database, using an id taken from the intent. The questions are paged in a ViewPager with
 * one detail fragment per question, and an answer card stays in step with the pager. A toggle
 * switches the pager and the card between the full list and a derived list of wrongly answered
 * objective questions, landing on a question of the same type. Intent flags select error-review
 * mode, a first-completion score dialog, and whether the title bar's right action opens the game
 * board or the practice screen. onCreate sets up views, listeners and an adapter over the
 * still-empty list before loading fills that same list.
 */
package com.common.korenpine.activity.practice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.business.PracticeController;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.db.practice.PracticePublicDBUtil;
import com.common.korenpine.fragment.practice.PracticePublicResultDetailFragment;
import com.common.korenpine.game.GameBoardActivity;
import com.common.korenpine.model.PracticeQuestion2;
import com.common.korenpine.model.Question;
import com.common.korenpine.util.statistics.StatisticsUtil;
import com.common.korenpine.view.CustomDialog;
import com.common.korenpine.view.NavBar;
import com.common.korenpine.view.card.PractiseAnswerCard;

import java.util.ArrayList;
import java.util.List;

/**
 小课程界面
 */
public class PracticePublicResultActivity extends BaseActivity {

    /**
     * btnPre and btnNext step the pager one page. btnError toggles between all questions and only
     * the wrong ones. btnCard opens the answer card screen for the list currently shown.
     */
    private Button       btnPre = null;
    private Button       btnNext = null;
    private Button       btnError = null;
    private Button       btnCard = null;
    private PractiseAnswerCard answerCard = null;
    private ViewPager    mViewPager = null;
    /**
     * The adapter holds a reference to whichever list is on screen, either listQuestions or
     * listErrors, and refreshData swaps between them.
     */
    private FragmentAdapter mAdapter = null;
    private NavBar           titleBar = null;

    public static final String INTENT_FLAG_PRACTICE    = "practice";
    public static final String INTENT_FLAG_PRACTICE_ID = "id";
    public static final String PRACTICE_ID = "pricateId";
    public static final String IS_FROM_ERROR    = "errors";

    //是否攻擊過來的
    public static final String IS_IN_ATTACK_MODE    = "attack";
    private PracticeController mPracticeController = null;
    private final  String TAG = "PracticeResultActivity";
    /**
     * The adapter receives this same instance at construction, so completeLoadingData refills it
     * in place with clear and addAll instead of reassigning it.
     */
    private ArrayList<PracticeQuestion2>  listQuestions = new ArrayList<PracticeQuestion2>();

    /**所有错题 */
    private ArrayList<PracticeQuestion2> listErrors = null;
    /**
     * -1 means no start page; initViewData jumps to this position only when it holds another
     * value.
     */
    private int                        initPosition = -1;

    private PracticePublicDBUtil mPracticePubliceDbUtil = null;

    /*当前练习的ID**/
    private int practiceId = 0;
    /**是否从错题重新加载 */
    private boolean isFromError = false;
    /**是否第一次完成 */
    public static final String IS_FIRST_ST_STRING = "isFirst";
    /**
     * When the intent sets this flag, the score dialog opens as soon as the questions are loaded.
     */
    private boolean isFirst = false;

    //是否攻擊模式
    private boolean isInAttackMode = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_public_result_detail2);
        // Listeners and the adapter must exist before initData runs, because its synchronous load
        // ends in completeLoadingData, which uses mAdapter, answerCard and the buttons.
        initView();
        initListener();
        initViewData();
        initData();
    }


    private void initData() {

        mPracticePubliceDbUtil = PracticePublicDBUtil
                .newInstance((KorenpineApplication) getApplication());

        // Defaults to 0 when the extra is missing, and loadingData queries the database with this
        // id.
        practiceId = getIntent().getIntExtra(PRACTICE_ID, 0);
        isFromError = getIntent().getBooleanExtra(IS_FROM_ERROR, false);
        isFirst = getIntent().getBooleanExtra(IS_FIRST_ST_STRING, false);
        isInAttackMode =  getIntent().getBooleanExtra(IS_IN_ATTACK_MODE, false);

        showLoading();
        // Error-review mode hides the toggle and card buttons and retitles the bar, so the pager
        // stays on the full list of loaded questions.
        if (isFromError) {
            btnError.setVisibility(View.INVISIBLE);
            btnCard.setVisibility(View.INVISIBLE);
            titleBar.setTitle("错题详情");
        }
        // The database query runs on this thread, and its result goes straight to
        // completeLoadingData, which hides the loading indicator shown just above.
        loadingData();
    }

    private void loadingData() {
        List<PracticeQuestion2> listDataBases = mPracticePubliceDbUtil.SelectPracticeQuestionList(practiceId);
        completeLoadingData(listDataBases);
    }

    private void initView() {
        titleBar = (NavBar) findViewById(R.id.navBar_practice_result_detail);
        titleBar.setLeftImage(R.drawable.nav_left_arraw);
        titleBar.setRightText(getString(R.string.message_practice_go_on_practice));
        titleBar.setTitle(R.string.title_activity_practice_result_detail);
        answerCard = (PractiseAnswerCard) findViewById(R.id.practiseAnswerCard);
        btnPre = (Button) findViewById(R.id.btn_practice_result_detail_previous);
        btnNext = (Button) findViewById(R.id.btn_practice_result_detail_next);
        btnError = (Button) findViewById(R.id.btn_practice_result_detail_error);
        btnCard = (Button)findViewById(R.id.btn_exam_result_detail_card);
        // The tag holds a Boolean flag for errors-only mode. Both the error and card click
        // handlers cast getTag to Boolean, so it must be set here before any click can happen.
        btnError.setTag(false);
        mViewPager = (ViewPager) findViewById(R.id.vp_practice_result_detail);
    }

    private void initListener() {
        answerCard.setOnCardClickListener(new PractiseAnswerCard.CardListener() {

            @Override
            public void onCardClick(int index) {
                // A card tap moves both the card highlight and the pager. onPageSelected sets the
                // card index again when the page actually changes.
                answerCard.setIndex(index);
                mViewPager.setCurrentItem(index);
            }
        });
        titleBar.OnLeftClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        titleBar.OnRightClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // In attack mode the right title action opens the game board with no transition
                // animation and closes this screen. Otherwise it goes to the practice screen.
                if (isInAttackMode) {
                    startActivity(new Intent(PracticePublicResultActivity.this,GameBoardActivity.class));
                    overridePendingTransition(0, 0);
                    finish();
                } else {
                    goToPractice();
                }

            }
        });

        btnPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mViewPager.getCurrentItem() == 0) {
                    shortMessage(R.string.msg_already_first_question);
                } else {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                }
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // getCount counts whichever list the adapter holds, so in errors-only mode this
                // stops at the last wrong question.
                if (mViewPager.getCurrentItem() == mAdapter.getCount() - 1) {
                    shortMessage(R.string.msg_already_last_question);
                } else {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                }
            }
        });

        btnError.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // A true tag means only errors are shown. Switching back passes the current index
                // in the error list so that showAll can map it to the full list.
                if ((Boolean) btnError.getTag()) {
                    showAll(mViewPager.getCurrentItem());
                    btnError.setTag(false);
                    btnError.setText(R.string.homework_result_detail_only_error_question);
                    btnError.setBackgroundResource(R.drawable.bg_corner_green_selector);
                } else {
                    // Errors-only mode is entered only when at least one wrong question exists;
                    // otherwise a message says every answer was right.
                    if (listErrors != null && listErrors.size() > 0) {
                        showErrors(mViewPager.getCurrentItem());
                        btnError.setTag(true);
                        btnError.setText(R.string.homework_result_detail_all_question);
                        btnError.setBackgroundResource(R.drawable.bg_corner_red_selector);
                    } else {
                        shortMessage(R.string.practice_result_detail_all_right);
                    }
                }
            }
        });

        btnCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In errors-only mode the pager index refers to listErrors, so both the list and
                // the current question id come from it. In full mode they come from listQuestions.
                if ((Boolean) btnError.getTag()) {
                    if (listErrors != null && listErrors.size() > 0) {
                        Intent intent = new Intent();
                        intent.putExtra("listQuestions", listErrors);
                        intent.putExtra("practiceQuestionId", listErrors.get(mViewPager.getCurrentItem()).getId());
                        intent.setClass(PracticePublicResultActivity.this, PracticeResultCardActivity2.class);
                        startActivity(intent);
                    } else {
                        shortMessage("您全做对了哦");
                    }
                } else if (listQuestions.size() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("listQuestions", listQuestions);
                    // This branch runs only when the question list is non-empty, so the get has an
                    // element to read.
                    intent.putExtra("practiceQuestionId", listQuestions.get(mViewPager.getCurrentItem()).getId());
                    intent.setClass(PracticePublicResultActivity.this, PracticeResultCardActivity2.class);
                    startActivity(intent);
                }

            }
        });
    }

    private void initViewData() {

        // The adapter gets listQuestions while it is still empty, so showAll(0) only clears the
        // card and returns early. The real data arrives later through completeLoadingData.
        mAdapter = new FragmentAdapter(getSupportFragmentManager(), listQuestions);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(mAdapter);

        showAll(0);
        if (initPosition != -1) {
            mViewPager.setCurrentItem(initPosition);
        }
    }

    private void showAll(int position) {
        // Pointing the adapter at the full list and notifying it rebuilds every page, because
        // getItemPosition returns POSITION_NONE.
        mAdapter.refreshData(listQuestions);
        mAdapter.notifyDataSetChanged();
        List<Question> cardList = new ArrayList<Question>();
        for (int i = 0; i < listQuestions.size(); i++) {
            cardList.add(listQuestions.get(i).getQuestion());
        }
        answerCard.setData(cardList,true);
        // The card resets to index 0. If setCurrentItem below changes the page, onPageSelected
        // moves the card to match.
        answerCard.setIndex(0);

        if (listQuestions == null || listQuestions.size() == 0) {
            return;
        }
        // position is an index into listErrors. With no errors, or a position out of range, the
        // view falls back to the first question.
        if (listErrors == null || listErrors.size() == 0 || position < 0 || position >= listErrors.size()) {
            mViewPager.setCurrentItem(0);
            String quesType = listQuestions.get(0).getQuesType();
            refreshTop(quesType, 0, listQuestions.size());
        } else {
            // Maps by question type: the pager jumps to the first question in the full list whose
            // type matches the current error. For example, if that error is "judge" and the first
            // judge question sits at index 5, the pager goes to 5; with no match it goes to 0. On
            // the first call after loading, position 0 selects the first error's type.
            String quesType = listErrors.get(position).getQuesType();
            boolean isExist = false;
            for (int i = 0; i < listQuestions.size(); i++) {
                if (quesType.equals(listQuestions.get(i).getQuesType())) {
                    position = i;
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                position = 0;
            }

            mViewPager.setCurrentItem(position);
            quesType = listQuestions.get(position).getQuesType();
            refreshTop(quesType, position, listQuestions.size());
        }
    }

    private void refreshTop(String quesType, int position, int size) {
        if (TextUtils.isEmpty(quesType) || position < 0 || position >= size) {
            return;
        }

        StringBuilder sb = new StringBuilder();

        // For type "single" at position 2 of 10, the label is the single-choice string followed by
        // "  3/10". An unknown type yields only the count part.
        if (quesType.equals("single")) {
            sb.append(getString(R.string.single));
        } else if (quesType.equals("multiple")) {
            sb.append(getString(R.string.multi));
        } else if (quesType.equals("judge")) {
            sb.append(getString(R.string.judge));
        } else if (quesType.equals("blank")) {
            sb.append(getString(R.string.blank));
        } else if (quesType.equals("answer")) {
            sb.append(getString(R.string.answer));
        }
        sb.append("  ").append(position + 1).append("/").append(size);
    }

    private void formatErrorList() {
        // The list is built only once: when listErrors is already non-null, the method returns at
        // once and later loads do not recompute it.
        if (listErrors != null) {
            return;
        }
        listErrors = new ArrayList<PracticeQuestion2>();
        if (listQuestions == null || listQuestions.size() <= 0) {
            return;
        }
        for (int i = 0; i < listQuestions.size(); i++) {
            PracticeQuestion2 model = listQuestions.get(i);
            String quesType = model.getQuesType();
            // Only single, multiple and judge questions are graded; other types never enter the
            // error list. A question counts as wrong when the correct answer or the user's answer
            // is empty, or when the two strings differ. For example, answer "AB" with user answer
            // "BA" is wrong under plain string equality.
            if (quesType.equals("single") || quesType.equals("multiple") || quesType.equals("judge")) {
                if (!TextUtils.isEmpty(model.getAnswer()) && !TextUtils.isEmpty(model.getUserAnswer()) && model.getAnswer().equals(model.getUserAnswer())) {
                    continue;
                }
                listErrors.add(model);
            }
        }
    }

    private void showErrors(int position) {
        mAdapter.refreshData(listErrors);
        mAdapter.notifyDataSetChanged();
        List<Question> cardList = new ArrayList<Question>();
        for (int i = 0; i < listErrors.size(); i++) {
            cardList.add(listErrors.get(i).getQuestion());
        }
        answerCard.setData(cardList,true);
        answerCard.setIndex(0);

        // Here position is an index into listQuestions, the full-list page, which is the reverse
        // of showAll.
        if (listQuestions == null || listQuestions.size() == 0 || listErrors == null || listErrors.size() == 0 || position < 0 || position >= listQuestions.size()) {
            return;
        }

        // Uses the same type mapping in the other direction: the pager lands on the first error
        // question of the current question's type, or on 0 when there is none.
        String quesType = listQuestions.get(position).getQuesType();
        boolean isExist = false;
        for (int i = 0; i < listErrors.size(); i++) {
            if (quesType.equals(listErrors.get(i).getQuesType())) {
                position = i;
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            position = 0;
        }

        mViewPager.setCurrentItem(position);
        quesType = listErrors.get(position).getQuesType();
        refreshTop(quesType, position, listErrors.size());
    }

    private void showPracticeResultDialog() {
        View resultDialogView = View.inflate(this, R.layout.layout_practice_result_dialog, null);
        final TextView contentTextView = (TextView) resultDialogView.findViewById(R.id.tv_fractice_result_dialog_content);
        final TextView commentTextView = (TextView) resultDialogView.findViewById(R.id.tv_fractice_result_dialog_comment);
        Button analyBtn = (Button) resultDialogView.findViewById(R.id.btn_fractice_result_dialog_analy);
        Button againBtn = (Button) resultDialogView.findViewById(R.id.btn_fractice_result_dialog_again);
        Button backBtn = (Button) resultDialogView.findViewById(R.id.btn_fractice_result_dialog_back);
        final CustomDialog dialog = new CustomDialog(this, resultDialogView);

        // Right answers are the total minus the errors, so questions outside the three graded
        // types count as right. For example, 10 questions with 3 errors give 7 right and 3 wrong.
        // listErrors is non-null here because completeLoadingData calls formatErrorList first.
        commentTextView.setText(getCommentText(listQuestions.size() - listErrors.size(), listErrors.size()));
        contentTextView.setText(getString(R.string.message_practice_result_dialgo, (listQuestions.size() - listErrors.size()), listErrors.size()));
        againBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                StatisticsUtil.countPractice(PracticePublicResultActivity.this, "practiceAgain");
                goToPractice();
            }
        });
        analyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtil.countPractice(PracticePublicResultActivity.this, "practiceDetail");
                // The analysis button only records the statistic and closes the dialog, leaving
                // the result pages visible.
                dialog.dismiss();
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private String getCommentText(int rightNum, int faileNum) {
        // With 7 right of 10 the ratio is 0.7, which gives the good comment; 5 of 10 gives 0.5 and
        // the fail comment. The dialog appears only after a non-empty load, so the divisor is at
        // least 1 there.
        float bit = rightNum * 1f / (rightNum + faileNum);
        if (bit >= 0.6f) {
            return getString(R.string.message_practice_result_comment_good);
        } else {
            return getString(R.string.message_practice_result_comment_faile);
        }
    }

    private void goToPractice() {
        // Finishing here keeps the back key from returning to these results.
        startActivity(new Intent(this, PracticePublicActivity.class));
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        shortMessage("noNewIntent");
        // -1 marks a missing "position" extra, and the pager moves only for a real value.
        int postion = intent.getIntExtra("position", -1);
        if (postion != -1) {
            mViewPager.setCurrentItem(postion);
        }
    }

    public void completeLoadingData(List<PracticeQuestion2> data) {
        hideLoading();
        // Null or empty data leaves the current list untouched and shows a load-failure message.
        if (data != null && !data.isEmpty()) {
            listQuestions.clear();
            listQuestions.addAll(data);
            // formatErrorList must run before the dialog and showAll, because both read
            // listErrors.
            formatErrorList();
            if (isFirst) {
                showPracticeResultDialog();
            }
            showAll(0);

        } else {
            shortMessage(getString(R.string.message_practice_get_review_faile));
        }
    }

    /**
     * Supplies one PracticePublicResultDetailFragment per question. It also listens for page
     * changes to keep the label and the answer card in step.
     */
    class FragmentAdapter extends FragmentStatePagerAdapter implements
            ViewPager.OnPageChangeListener {
        private List<PracticeQuestion2> listQuestions = null;

        public FragmentAdapter(FragmentManager fm, List<PracticeQuestion2> questions) {
            super(fm);
            if (questions == null) {
                listQuestions = new ArrayList<PracticeQuestion2>();
            } else {

                listQuestions = questions;
            }
        }

        /**
         * Swapping the reference alone does not redraw anything; callers follow it with
         * notifyDataSetChanged. A null list becomes an empty one, so getCount returns 0.
         */
        public void refreshData(List<PracticeQuestion2> questions) {
            if (questions == null) {
                listQuestions = new ArrayList<PracticeQuestion2>();
            } else {
                listQuestions = questions;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            PracticePublicResultDetailFragment p = (PracticePublicResultDetailFragment) object;
            // The fragment is detached through the activity's support fragment manager, the same
            // one given to the constructor, before the superclass removes it.
            getSupportFragmentManager().beginTransaction().detach(p).commit();
            super.destroyItem(container, position, object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return super.isViewFromObject(view, object);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bd = new Bundle();
            // The fragment receives its question as a Serializable argument under the key "data".
            bd.putSerializable("data", listQuestions.get(position));
            PracticePublicResultDetailFragment frament = new PracticePublicResultDetailFragment();
            frament.setArguments(bd);
            return frament;
        }

        @Override
        public int getCount() {
            return listQuestions == null ? 0 : listQuestions.size();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Indexes the list the adapter currently holds, so positions refer to listErrors while
            // errors-only mode is on.
            PracticeQuestion2 question = listQuestions.get(position);
            String type = question.getQuesType();
            refreshTop(type, position, getCount());
            answerCard.setIndex(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every page be recreated on notifyDataSetChanged. This is needed
            // because the two lists can hold different questions at the same index.
            return POSITION_NONE;
        }

    }
}
