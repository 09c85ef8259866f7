/*
 * Shows the reviewed answers of one finished self-practice as a swipeable pager of question pages
 * with an answer card, and can narrow both to the wrongly answered objective questions. onCreate
 * binds views and listeners, installs an adapter over the still-empty question list, then requests
 * the review with tag 3. onResponseOK fills that same list in place, derives the error list,
 * optionally shows a score dialog and redraws through showAll. The error button's tag records
 * which list is on screen, so the pager, the answer card and the card-activity launch all index
 * the same list, and pager position and card index are kept in step both ways.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.business.PracticeController;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.fragment.practice.PracticeResultDetailFragment2;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.model.PracticeQuestion2;
import com.common.korenpine.model.Question;
import com.common.korenpine.util.statistics.StatisticsUtil;
import com.common.korenpine.view.CustomDialog;
import com.common.korenpine.view.NavBar;
import com.common.korenpine.view.card.PractiseAnswerCard;
import com.common.korenpine.view.swipe.AutoLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PracticeSelfResultActivity extends BaseActivity implements HSRequest.OnResponseListener {
    /**
     * Intent extra key whose value is sent as the practice id in the review request.
     */
    public static final String PRACTICE_ID = "pricateId";
    public static final String INTENT_FLAG_PRACTICE = "practice";
    public static final String INTENT_FLAG_PRACTICE_ID = "id";
    /**
     * Intent extra key; when true the screen is titled as an error-detail view and the error
     * filter and card buttons are hidden.
     */
    public final static String IS_FROM_ERROR = "errors";
    /**
     * Intent extra key; when true the score dialog is shown once the review data arrives.
     */
    public final static String IS_FIRST_ST_STRING = "isFirst";
    private final String TAG = "PracticeResultActivity";
    private FragmentAdapter mAdapter;
    private ViewPager mViewPager;
    /**
     * Filled in place by onResponseOK and handed to the adapter by reference, so its contents
     * change without the field ever being reassigned.
     */
    private ArrayList<PracticeQuestion2> listQuestions = new ArrayList<PracticeQuestion2>();
    /**
     * Stays null until formatErrorList runs after a successful response; both null and empty mean
     * there are no errors to show.
     */
    private ArrayList<PracticeQuestion2> listErrors = null;
    //上一次选中的页
    private int lastIndex;
    //保存初始化的位置，当数据加载完成后跳到这个位置
    private int initPosition = -1;
    private boolean isFromError = false;
    private String practiceId;
    private Button btnPre, btnNext, btnError, btnCard;
    private PractiseAnswerCard answerCard;
    private ImageView pullImage;
    private boolean isFirst;
    private PracticeController mPracticeController;
    private NavBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views are looked up before listeners attach to them, and the adapter
        // exists before the request whose reply calls showAll on it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_selft_result);
        initView();
        initListener();
        initViewData();
        initData();

    }

    private void initData() {
        mPracticeController = new PracticeController((KorenpineApplication) this.getApplicationContext(), this);
        //试题相关的
        practiceId = this.getIntent().getStringExtra(PRACTICE_ID);
        isFromError = this.getIntent().getBooleanExtra(IS_FROM_ERROR, false);
        isFirst = this.getIntent().getBooleanExtra(IS_FIRST_ST_STRING, false);
        // The loading indicator is cleared in onResponseOK when the tag-3 reply arrives.
        showLoading();
        if (isFromError) {
            btnError.setVisibility(View.INVISIBLE);
            btnCard.setVisibility(View.INVISIBLE);
            titleBar.setTitle("错题详情");
        }
        // Tag 3 is the value onResponseOK switches on to recognise this reply.
        mPracticeController.getReviewPracticeAnalyze(practiceId, 3);
    }

    private void initView() {
        pullImage = (ImageView) this.findViewById(R.id.pull);
        titleBar = (NavBar) findViewById(R.id.navBar_practice_result_detail);
        titleBar.setLeftImage(R.drawable.nav_left_arraw);
        titleBar.setRightText(getString(R.string.message_practice_go_on_practice));
        titleBar.setTitle(R.string.title_activity_practice_result_detail);
        answerCard = (PractiseAnswerCard) this.findViewById(R.id.practiseAnswerCard);
        btnPre = (Button) findViewById(R.id.btn_practice_result_detail_previous);
        btnNext = (Button) findViewById(R.id.btn_practice_result_detail_next);
        btnError = (Button) findViewById(R.id.btn_practice_result_detail_error);
        btnCard = (Button) findViewById(R.id.btn_exam_result_detail_card);
        //默认显示全部题目
        btnError.setTag(false);
        mViewPager = (ViewPager) findViewById(R.id.vp_practice_result_detail);
    }

    private void initListener() {
        pullImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The handle's selected state mirrors whether the card is expanded, as kept up to
                // date by onPull below.
                if (pullImage.isSelected()) {
                    answerCard.pullUp();
                    StatisticsUtil.addExamAndPracticeEventCount(PracticeSelfResultActivity.this, "练习历史-答题卡点击折叠");
                } else {
                    answerCard.pullDown();
                    StatisticsUtil.addExamAndPracticeEventCount(PracticeSelfResultActivity.this, "练习历史-答题卡点击展开");
                }

            }
        });
        answerCard.setOnAutoLayoutListener(new AutoLayout.OnAutoLayoutListener() {

            @Override
            public void onPull(int status) {
                //2 展开 1折叠
                if (status == 2) {
                    pullImage.setSelected(true);
                    StatisticsUtil.addExamAndPracticeEventCount(PracticeSelfResultActivity.this, "练习历史-答题卡滑动展开");
                } else if (status == 1) {
                    pullImage.setSelected(false);
                    StatisticsUtil.addExamAndPracticeEventCount(PracticeSelfResultActivity.this, "练习历史-答题卡滑动折叠");
                }
            }

            @Override
            public void onReload(int lineNumber, int columnNumber) {

                // With one line of cards or fewer there is nothing to fold, so the handle is
                // hidden.
                if (lineNumber <= 1) {
                    pullImage.setVisibility(View.INVISIBLE);
                } else {
                    pullImage.setVisibility(View.VISIBLE);
                }
            }
        });
        answerCard.setOnCardClickListener(new PractiseAnswerCard.CardListener() {

            @Override
            public void onCardClick(int index) {
                // Card positions equal pager positions because both are built from the same
                // displayed list.
                answerCard.setIndex(index);
                mViewPager.setCurrentItem(index);
                StatisticsUtil.addExamAndPracticeEventCount(PracticeSelfResultActivity.this, "练习历史-答题卡滑选中单项");
            }
        });
        titleBar.OnLeftClick(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                PracticeSelfResultActivity.this.onBackPressed();
            }
        });
        titleBar.OnRightClick(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                StatisticsUtil.addExamAndPracticeEventCount(PracticeSelfResultActivity.this, "练习历史-点击再来一发");
                goToPractice();
            }

        });
        btnPre.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                StatisticsUtil.addExamAndPracticeEventCount(PracticeSelfResultActivity.this, "练习历史-点击上题");
                // On the first page the pager would not move, so a message is shown instead.
                if (mViewPager.getCurrentItem() == 0) {
                    shortMessage(R.string.msg_already_first_question);
                } else {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                }
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                StatisticsUtil.addExamAndPracticeEventCount(PracticeSelfResultActivity.this, "练习历史-点击下题");
                // The last index is count minus one; with 10 questions, page 9 gives the
                // last-question message instead of moving.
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
                // True switches back to all questions; otherwise the error view is entered only
                // when errors exist, else a message is shown and the tag stays false.
                if ((Boolean) btnError.getTag()) {
                    StatisticsUtil.addExamAndPracticeEventCount(PracticeSelfResultActivity.this, "练习历史-点击所有题目");
                    showAll(mViewPager.getCurrentItem());
                    btnError.setTag(false);
                    btnError.setText(R.string.homework_result_detail_only_error_question);
                    btnError.setBackgroundResource(R.drawable.bg_corner_green_selector);
                } else {
                    if (listErrors != null && listErrors.size() > 0) {
                        StatisticsUtil.addExamAndPracticeEventCount(PracticeSelfResultActivity.this, "练习历史-点击只看错题");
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
                // The current pager index is looked up in whichever list the tag marks as
                // displayed, since the card activity receives that list plus the current
                // question's id.
                if ((Boolean) btnError.getTag()) {
                    if (listErrors != null && listErrors.size() > 0) {
                        Intent intent = new Intent();
                        intent.putExtra("listQuestions", listErrors);
                        intent.putExtra("practiceQuestionId", listErrors.get(mViewPager.getCurrentItem()).getId());
                        intent.setClass(PracticeSelfResultActivity.this, PracticeResultCardActivity2.class);
                        startActivity(intent);
                    } else {
                        shortMessage("您全做对了哦");
                    }
                } else if (listQuestions.size() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("listQuestions", listQuestions);
                    // The button is reachable before the response arrives; with no data loaded
                    // listQuestions is empty and the tap does nothing.
                    intent.putExtra("practiceQuestionId", listQuestions.get(mViewPager.getCurrentItem()).getId());
                    intent.setClass(PracticeSelfResultActivity.this, PracticeResultCardActivity2.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void initViewData() {
        // The adapter starts with the same list object the response later fills, so clear and
        // addAll there are seen without passing a new list.
        mAdapter = new FragmentAdapter(getSupportFragmentManager(), listQuestions);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(mAdapter);
        // With the list still empty at this point, showAll clears the card and returns early.
        showAll(0);
        if (initPosition != -1) {
            mViewPager.setCurrentItem(initPosition);
        }
    }

    /**
     * 显示所有题目
     */
    private void showAll(int position) {
        // Because getItemPosition returns POSITION_NONE, notifyDataSetChanged makes the pager
        // rebuild every page for the new list.
        mAdapter.refreshData(listQuestions);
        mAdapter.notifyDataSetChanged();
        List<Question> cardList = new ArrayList<Question>();
        for (int i = 0; i < listQuestions.size(); i++) {
            cardList.add(listQuestions.get(i).getQuestion());
        }
        // The card is rebuilt from each entry's question and its highlight reset to the first one.
        answerCard.setData(cardList, true);
        answerCard.setIndex(0);
        // On an empty list the card and pager are already cleared, so no page jump is attempted.
        if (listQuestions == null || listQuestions.size() == 0) {
            return;
        }
        //两种情况都跳到第一题
        if (listErrors != null && listErrors.size() != 0 && position >= 0 && position < listErrors.size()) {
            mViewPager.setCurrentItem(0);
        } else {
            mViewPager.setCurrentItem(0);
            String quesType = listQuestions.get(0).getQuesType();
            refreshTop(quesType, 0, listQuestions.size());
        }
    }

    /**
     * 刷新顶部题型
     *
     * @param quesType 题型
     * @param current  当前题号
     * @param total    题总数
     */
    private void refreshTop(String quesType, int current, int total) {
        // Nothing is built unless the type is non-empty and current lies in 0..total-1; for
        // example type "judge", current 2, total 10 gives the judge label followed by "  3/10",
        // and an unknown type gives only the counter.
        if (!TextUtils.isEmpty(quesType) && current >= 0 && current < total) {
            StringBuilder sb = new StringBuilder();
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
            sb.append("  ").append(current + 1).append("/").append(total);
        }
    }

    /**
     * 筛选出错题
     */
    private void formatErrorList() {
        // The body runs only while listErrors is null, so the error list is derived once and later
        // calls keep that result.
        if (listErrors == null) {
            listErrors = new ArrayList<PracticeQuestion2>();
            if (listQuestions == null || listQuestions.size() <= 0) {
                return;
            }
            for (int i = 0; i < listQuestions.size(); i++) {
                PracticeQuestion2 model = listQuestions.get(i);
                String quesType = model.getQuesType();
                // Only single, multiple and judge questions are graded here; blank and answer
                // questions never enter the error list.
                if (quesType.equals("single") || quesType.equals("multiple") || quesType.equals("judge")) {
                    // A question counts as wrong when either answer is empty or the two strings
                    // differ; for example answer "AB" with user answer "BA" is counted wrong,
                    // since no reordering is done.
                    if (TextUtils.isEmpty(model.getAnswer()) || TextUtils.isEmpty(model.getUserAnswer()) || !model.getAnswer().equals(model.getUserAnswer())) {
                        listErrors.add(model);
                    }
                }
            }
        }
    }

    /**
     * 显示所有错误题目
     * */
    private void showErrors(int position) {
        // Same rebuild as showAll, but pager and card now read the error list.
        mAdapter.refreshData(listErrors);
        mAdapter.notifyDataSetChanged();
        List<Question> cardList = new ArrayList<Question>();
        for (int i = 0; i < listErrors.size(); i++) {
            cardList.add(listErrors.get(i).getQuestion());
        }
        answerCard.setData(cardList, true);
        answerCard.setIndex(0);
        if (listQuestions == null || listQuestions.size() == 0) {
            return;
        }
        if (listErrors == null || listErrors.size() == 0) {
            return;
        }
        // A position from the full list is accepted here and the view always restarts at the first
        // error.
        if (position >= 0 && position < listQuestions.size()) {
            mViewPager.setCurrentItem(0);
        }
    }

    /**
     * 显示dialog
     */
    private void showPracticeResultDialog() {
        View view = View.inflate(this, R.layout.layout_practice_result_dialog, null);
        TextView contentTextView = (TextView) view.findViewById(R.id.tv_fractice_result_dialog_content);
        TextView commentTextView = (TextView) view.findViewById(R.id.tv_fractice_result_dialog_comment);
        Button analyBtn = (Button) view.findViewById(R.id.btn_fractice_result_dialog_analy);
        Button againBtn = (Button) view.findViewById(R.id.btn_fractice_result_dialog_again);
        Button backBtn = (Button) view.findViewById(R.id.btn_fractice_result_dialog_back);
        final CustomDialog dialog = new CustomDialog(this, view);
        // Right is total minus errors; 10 questions with 4 errors gives 6 right and 4 wrong. This
        // runs only after formatErrorList on a non-empty list, so listErrors is non-null here.
        commentTextView.setText(getCommentText(listQuestions.size() - listErrors.size(), listErrors.size()));
        contentTextView.setText(getString(R.string.message_practice_result_dialgo, listQuestions.size() - listErrors.size(), listErrors.size()));
        againBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                StatisticsUtil.countPractice(PracticeSelfResultActivity.this, "practiceAgain");
                goToPractice();
                StatisticsUtil.addExamAndPracticeEventCount(PracticeSelfResultActivity.this, "练习历史-点击弹框再来一发按钮");
            }
        });
        analyBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsUtil.countPractice(PracticeSelfResultActivity.this, "practiceDetail");
                StatisticsUtil.addExamAndPracticeEventCount(PracticeSelfResultActivity.this, "练习历史-点击弹框查看解析按钮");
                // Dismissing leaves the user on this screen, which already shows the question
                // analysis.
                dialog.dismiss();
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsUtil.addExamAndPracticeEventCount(PracticeSelfResultActivity.this, "练习历史-点击弹框累了，不想要了按钮");
                // The back navigation is requested before the dialog is dismissed.
                PracticeSelfResultActivity.this.onBackPressed();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private String getCommentText(int rightNum, int faileNum) {
        // Compares the right share as a float against 0.6; 6 of 10 gives 0.6 and the good comment,
        // 5 of 10 gives 0.5 and the other one. The only caller passes a non-empty total, so the
        // divisor is positive.
        if (rightNum * 1.0F / (rightNum + faileNum) >= 0.6F) {
            return getString(R.string.message_practice_result_comment_good);
        } else {
            return getString(R.string.message_practice_result_comment_faile);
        }
    }

    private void goToPractice() {
        // Finishing removes this screen so returning from the new practice does not land back
        // here.
        startActivity(new Intent(this, PracticeSelfActivity.class));
        finish();
    }

    /**
     * Pager adapter and page listener in one object, both reading the list most recently passed to
     * refreshData.
     */
    class FragmentAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

        /**
         * Shadows the activity's field of the same name and holds a reference to the displayed
         * list, not a copy.
         */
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
         * Only swaps the reference; callers follow it with notifyDataSetChanged so the pager picks
         * up the change.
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
            PracticeResultDetailFragment2 p = (PracticeResultDetailFragment2) object;
            // The fragment is detached through the activity's support fragment manager before the
            // base class removes it.
            getSupportFragmentManager().beginTransaction().detach(p).commit();
            super.destroyItem(container, position, object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }

        @Override
        public Object instantiateItem(ViewGroup arg0, int arg1) {
            return super.instantiateItem(arg0, arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return super.isViewFromObject(arg0, arg1);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page receives its question serialized into its arguments under the key "data".
            Bundle bd = new Bundle();
            bd.putSerializable("data", listQuestions.get(position));
            PracticeResultDetailFragment2 frament = new PracticeResultDetailFragment2();
            frament.setArguments(bd);
            return frament;
        }

        @Override
        public int getCount() {
            return listQuestions == null ? 0 : listQuestions.size();
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            PracticeQuestion2 question = listQuestions.get(position);
            String quesType = question.getQuesType();
            // Keeps the card highlight in step with swipes; lastIndex is compared only to log
            // direction, so lastIndex 3 and position 2 log a previous-question event.
            answerCard.setIndex(position);
            if (lastIndex > position) {
                StatisticsUtil.addExamAndPracticeEventCount(PracticeSelfResultActivity.this, "考试结果详情-滑动上题");
            } else if (lastIndex < position) {
                StatisticsUtil.addExamAndPracticeEventCount(PracticeSelfResultActivity.this, "考试结果详情-滑动下题");
            }
            lastIndex = position;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every existing page as stale, forcing recreation whenever the
            // displayed list is switched.
            return POSITION_NONE;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        shortMessage("noNewIntent");
        // -1 means the extra is absent; any other value jumps the pager to that page.
        int postion = intent.getIntExtra("position", -1);
        if (postion != -1) {
            mViewPager.setCurrentItem(postion);
        }
    }

    @Override
    public void onResponseOK(HSResponse message, int Tag) {
        // Case 3 has no break and falls into default, whose break ends the switch with no further
        // effect.
        switch (Tag) {
            case 3:
                hideLoading();
                // Code 1 is success; any other code shows the review-failure message.
                if (message.getCode() == 1) {
                    JSONObject data = (JSONObject) message.getData();
                    try {
                        // JSONObject.getString throws a JSONException when the key is missing,
                        // which the catch below turns into the failure message.
                        String dataString = data.getString("data");
                        if (!TextUtils.isEmpty(dataString) && !"null".endsWith(dataString)) {
                            Type type = new TypeToken<ArrayList<PracticeQuestion2>>() {
                            }.getType();
                            // clear and addAll keep the same list object that the adapter already
                            // references.
                            listQuestions.clear();
                            listQuestions.addAll((ArrayList<PracticeQuestion2>) new Gson().fromJson(dataString, type));
                            if (listQuestions != null && !listQuestions.isEmpty()) {
                                for (PracticeQuestion2 practiceQuestion2 : listQuestions) {
                                    // Copies the requested practice id onto every parsed question.
                                    practiceQuestion2.setPracticeId(practiceId);
                                }
                                // The error list must exist before the dialog, which computes its
                                // counts from it.
                                formatErrorList();
                                if (isFirst) {
                                    showPracticeResultDialog();
                                }
                                // Redraws pager and card from the new data, starting at the first
                                // question.
                                showAll(0);
                            }
                        }
                    } catch (Exception e) {
                        shortMessage(getString(R.string.message_practice_get_review_faile));
                        e.printStackTrace();
                    }

                } else {
                    shortMessage(getString(R.string.message_practice_get_review_faile));

                }

            default:
                break;
        }
    }

    @Override
    public void onResponseError(HSResponse message, int Tag) {

    }
}
