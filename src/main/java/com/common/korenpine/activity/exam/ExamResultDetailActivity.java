/*
 * Shows the questions of a finished exam one per page, with the answer card as the screen users
 * move between. On create it takes the question list from the application object, regroups it by
 * question type, builds the subset of wrong answers, saves the list through ExamResultDetailDB and
 * then opens ExamResultCardActivity; the card's result moves the pager. A ViewPager backed by the
 * inner FragmentAdapter shows either the full list or the error list, and the error button's
 * Boolean tag records which one. showAll and showErrors swap the adapter's list and map the
 * current position across by question type, while five per-type lists filled by sortList give
 * refreshTop its "n/total" header. A response handler can replace the list with parsed data or
 * fall back to rows stored for the exam.
 */
package com.common.korenpine.activity.exam;

import android.app.Activity;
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
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.db.examlist.ExamResultDetailDB;
import com.common.korenpine.fragment.ExamListFragment;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.model.EduExamResultDetail;
import com.common.korenpine.model.EduPaper;
import com.common.korenpine.model.ExamInfo;
import com.common.korenpine.util.LogUtils;
import com.common.korenpine.util.statistics.StatisticsUtil;
import com.common.korenpine.view.CustomDialog;
import com.common.korenpine.view.LoadingView;
import com.common.korenpine.view.NavBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ExamResultDetailActivity 考试结果详情
 */
public class ExamResultDetailActivity extends BaseActivity implements
        HSRequest.OnResponseListener {

    /** LOG TAG. */
    private final String TAG = "ExamResultDetailActivity-";

    /** The navbar title bar. */
    private NavBar titleBar = null;

    /** The tv top. */
    private TextView tvTop = null;

    /** The btn pre. */
    private Button btnPre = null;

    /** The btn next. */
    private Button btnNext = null;

    /** The btn card. */
    private Button btnCard = null;

    /** The btn error. */
    private Button btnError = null;

    /** The m view pager. */
    private ViewPager mViewPager = null;

    /** The loading view. */
    private LoadingView loadingView = null;

    /** The exam. */
    private ExamInfo exam = null;

    /** The list questions. */
    public List<EduExamResultDetail> listQuestions = new ArrayList<EduExamResultDetail>();

    /** The list errors. */
    private ArrayList<EduExamResultDetail> listErrors = null;

    /** The m adapter. */
    private FragmentAdapter mAdapter = null;

    /** The exam result detail activity. */
    public static ExamResultDetailActivity examResultDetailActivity = null;

    /** The Constant INTENT_FLAG_EXAM_ID. */
    public static final String INTENT_FLAG_EXAM_ID = "id";

    /** The Constant INTENT_FLAG_QUESTION_LIST. */
    public static final String INTENT_FLAG_QUESTION_LIST = "questionList";
    /** The exam db. */
    private ExamResultDetailDB examDB = null;

    /** 用来统计所有的单选题. */
    private List<EduExamResultDetail> listSingles = new ArrayList<EduExamResultDetail>();

    /** The list multis. */
    private List<EduExamResultDetail> listMultis = new ArrayList<EduExamResultDetail>();

    /** The list judges. */
    private List<EduExamResultDetail> listJudges = new ArrayList<EduExamResultDetail>();

    /** The list blanks. */
    private List<EduExamResultDetail> listBlanks = new ArrayList<EduExamResultDetail>();

    /** The list answers. */
    private List<EduExamResultDetail> listAnswers = new ArrayList<EduExamResultDetail>();

    /** The m dialog. */
    private CustomDialog mDialog = null;

    /** The is finsh. */
    private boolean isFinsh = false;

    /** The last index. */
    private int lastIndex = 0;

    /* (non-Javadoc)
     * @see com.common.korenpine.common.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_result_detail);
        LogUtils.e("------------------------------------------------进入下级页面----------------------------------------------------");
        // Order matters: initData fills and sorts listQuestions before initViewData gives it to
        // the adapter, and initView must run before initListener and gotoAnwerCard because both
        // use the found views and cast btnError's tag to Boolean. If initData calls finish, these
        // later steps still run.
        initData();
        initView();
        initListener();
        initViewData();
        // Opens the answer card straight away with isFirst=true, so this screen first sits behind
        // the card.
        gotoAnwerCard(true);
        // The static self reference is set only after setup; finish sets it back to null.
        examResultDetailActivity = this;
    }

    /* (non-Javadoc)
     * @see com.common.korenpine.common.BaseActivity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 初始化基本数据.
     */
    private void initData() {
        // Any exception in these steps is caught below, where it shows the init-error message and
        // finishes.
        try {
            examDB = ExamResultDetailDB.newInstance(application);
            Intent intent = getIntent();
            // The questions come from the application object, not from the intent; sortList
            // reorders this list object in place and formatErrorList builds the error subset from
            // it, both before save is called.
            listQuestions = application.getListQuestions();
            sortList();
            formatErrorList();
            examDB.save(listQuestions);
            // The exam arrives as a serialized ExamInfo under the key "id"; a missing extra, a
            // null exam or a null id all show the message and finish, but the method does not
            // return early.
            if (intent.hasExtra(INTENT_FLAG_EXAM_ID)) {
                exam = (ExamInfo) intent.getSerializableExtra(INTENT_FLAG_EXAM_ID);
                if (exam == null || exam.getId() == null) {
                    shortMessage(R.string.msg_error_init_data);
                    finish();
                }
            } else {
                shortMessage(R.string.msg_error_init_data);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            shortMessage(R.string.msg_error_init_data);
            finish();
        }
    }

    /**
     * 初始化界面控件.
     */
    private void initView() {
        // 初始化布局
        titleBar = (NavBar) findViewById(R.id.navBar_exam_result_detail);
        titleBar.setLeftImage(android.R.drawable.ic_menu_revert);
        // The right search icon is set but then hidden, and its click listener below does nothing.
        titleBar.setRightImage(android.R.drawable.ic_menu_search);
        titleBar.hideRight(true);
        titleBar.setTitle(R.string.title_activity_exam_result_detail);
        tvTop = (TextView) findViewById(R.id.tv_exam_result_detail_top);
        btnPre = (Button) findViewById(R.id.btn_exam_result_detail_previous);
        btnNext = (Button) findViewById(R.id.btn_exam_result_detail_next);
        btnCard = (Button) findViewById(R.id.btn_exam_result_detail_card);
        btnError = (Button) findViewById(R.id.btn_exam_result_detail_error);
        // false means the full list is shown; the tag must be set here because the click handlers
        // and gotoAnwerCard cast it to Boolean.
        btnError.setTag(false);
        mViewPager = (ViewPager) findViewById(R.id.vp_exam_result_detail);
        loadingView = (LoadingView) findViewById(R.id.loadingView1);
    }

    /**
     * 初始化监听事件.
     */
    private void initListener() {
        // 返回
        titleBar.OnLeftClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // 搜索
        titleBar.OnRightClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        // 上一个
        btnPre.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Bounds are checked against the pager, which may be showing either list, so
                // "first" means first in the list on screen.
                if (mViewPager.getCurrentItem() == 0) {
                    shortMessage(R.string.msg_already_first_question);
                    return;
                }
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                StatisticsUtil.addExamAndPracticeEventCount(ExamResultDetailActivity.this,"考试结果详情-点击上题");
            }
        });
        // 下一个
        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // getCount is the size of whichever list the adapter holds now; with 4 errors
                // shown, item 3 is the last one.
                if (mViewPager.getCurrentItem() == mAdapter.getCount() - 1) {
                    shortMessage(R.string.msg_already_last_question);
                    return;
                }
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                StatisticsUtil.addExamAndPracticeEventCount(ExamResultDetailActivity.this,"考试结果详情-点击下题");
            }
        });
        // 答题卡
        btnCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsUtil.addExamAndPracticeEventCount(ExamResultDetailActivity.this,"考试结果详情-点击答题卡");
                // The card is blocked while loadingView is showing, because the response handler
                // may be about to replace the list.
                if (loadingView.isLoading()) {
                    shortMessage("试题加载中，请耐心等待");
                    return;
                }
                gotoAnwerCard(false);
            }
        });
        // 只看错题
        btnError.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (loadingView.isLoading()) {
                    shortMessage("试题加载中，请耐心等待");
                    return;
                }
                // A true tag means errors are shown, so this branch returns to the full list; the
                // current error index is passed so showAll can land on a question of the same
                // type.
                if ((Boolean) btnError.getTag()) {
                    StatisticsUtil.addExamAndPracticeEventCount(ExamResultDetailActivity.this,"考试结果详情-点击所有题目");
                    showAll(mViewPager.getCurrentItem());
                    btnError.setTag(false);
                    btnError.setText(R.string.exam_result_detail_only_error_question);
                    btnError.setBackgroundResource(R.drawable.bg_corner_green_selector);
                } else {
                    StatisticsUtil.addExamAndPracticeEventCount(ExamResultDetailActivity.this,"考试结果详情-点击只看错题");
                    // This builds nothing once listErrors exists, so the list from the first build
                    // is reused.
                    formatErrorList();
                    // With no wrong answers the message is shown and the mode and tag stay
                    // unchanged.
                    if (listErrors == null || listErrors.size() <= 0) {
                        shortMessage(R.string.exam_result_detail_all_right);
                        return;
                    }
                    showErrors(mViewPager.getCurrentItem());
                    btnError.setTag(true);
                    btnError.setText(R.string.exam_result_detail_all_question);
                    btnError.setBackgroundResource(R.drawable.bg_corner_red_selector);
                }
            }
        });
    }

    /**
     * Inits the view data.
     */
    private void initViewData() {
        // 填充ViewPage的数据
        mAdapter = new FragmentAdapter(getSupportFragmentManager(), listQuestions);
        // The adapter is also the page-change listener, so refreshTop runs on every page change.
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(mAdapter);
        // With errors present this lands on the first question of the first error's type; for
        // example, with no wrong single-choice questions but a wrong multiple-choice one, it opens
        // the first multiple-choice question.
        showAll(0);
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ACTIVITY_REQUEST_CODE_CARD:
                    // The card's position is applied to the full list, so errors mode is switched
                    // off first, with the same steps as the toggle button.
                    if ((Boolean) btnError.getTag()) {
                        showAll(mViewPager.getCurrentItem());
                        btnError.setTag(false);
                        btnError.setText(R.string.exam_result_detail_only_error_question);
                        btnError.setBackgroundResource(R.drawable.bg_corner_green_selector);
                    }
                    // -1 is the default when the extra is absent, and in that case the pager stays
                    // where showAll put it.
                    int postion = data.getIntExtra("position", -1);
                    if (postion != -1) {
                        mViewPager.setCurrentItem(postion);
                    }
                    break;

                default:
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {// 点击了回退的情况
            LogUtils.w(TAG + "resultCode-->取消");
        } else {
            LogUtils.e(TAG + "未知ResultCode" + resultCode);
        }
    }

    /**
     * Show all.
     *
     * @param position the position
     */
    private void showAll(int position) {
        // Switches the adapter to the full list and then picks a page. position is read as an
        // index into listErrors, not listQuestions. The error at that index gives a question type,
        // and the pager moves to the first question of that type in the full list. Example: with
        // errors [single, judge, judge] and position 2, the type is judge; if singles fill 0-9 and
        // multiples 10-14, the page is 15. With no errors, or a position outside the error list,
        // it goes to page 0.
        mAdapter.refreshData(listQuestions);
        mAdapter.notifyDataSetChanged();
        // The adapter is refreshed before this check, so an empty list still leaves the pager with
        // zero pages.
        if (listQuestions == null || listQuestions.size() == 0) {
            return;
        }
        if (listErrors == null || listErrors.size() == 0) {
            mViewPager.setCurrentItem(0);
            refreshTop(listQuestions.get(0));
        } else {
            if (position < 0 || position >= listErrors.size()) {
                mViewPager.setCurrentItem(0);
                refreshTop(listQuestions.get(0));
                return;
            }
            String quesType = listErrors.get(position).getQuesType();
            boolean isExist = false;
            for (int i = 0; i < listQuestions.size(); i++) {
                EduExamResultDetail each = listQuestions.get(i);
                if (quesType.equals(each.getQuesType())) {
                    position = i;
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                position = 0;
            }
            mViewPager.setCurrentItem(position);
            refreshTop(listQuestions.get(position));
        }
    }

    /**
     * Refresh top.
     *
     * @param model the model
     */
    private void refreshTop(EduExamResultDetail model) {
        // Builds the header from the type label, two spaces, then the 1-based place within that
        // type's list and that list's size; the third of five multiple-choice items gives "<multi
        // label>  3/5". indexOf searches the per-type lists that sortList filled, so an item
        // missing from them shows 0. A type outside the five gives only "  1/0", and a null model
        // leaves the header as it is.
        if (model != null) {
            StringBuilder sb = new StringBuilder();
            String quesType = model.getQuesType();
            int allsize = 0;
            int index = 0;
            if (quesType.equals("single")) {
                sb.append(getString(R.string.single));
                allsize = listSingles.size();
                index = listSingles.indexOf(model);
            } else if (quesType.equals("multiple")) {
                sb.append(getString(R.string.multi));
                allsize = listMultis.size();
                index = listMultis.indexOf(model);
            } else if (quesType.equals("judge")) {
                sb.append(getString(R.string.judge));
                allsize = listJudges.size();
                index = listJudges.indexOf(model);
            } else if (quesType.equals("blank")) {
                sb.append(getString(R.string.blank));
                allsize = listBlanks.size();
                index = listBlanks.indexOf(model);
            } else if (quesType.equals("answer")) {
                sb.append(getString(R.string.answer));
                allsize = listAnswers.size();
                index = listAnswers.indexOf(model);
            }
            sb.append("  ").append(index + 1).append("/").append(allsize);
            tvTop.setText(sb);
        }
    }

    /**
     * Gets the exam result detail from db.
     *
     * @return the exam result detail from db
     */
    private List<EduExamResultDetail> getExamResultDetailFromDB() {
        // Loads the stored rows for the current exam's id, so exam must be non-null here.
        return examDB.findListByExamId(exam.getId());
    }

    /**
     * Gets the exam result detail.
     */
    private void getExamResultDetail() {
        // Only shows the loading view; while it is showing, the card and error buttons refuse
        // clicks.
        loadingView.show();
    }

    /** The activity request code card. */
    private final int ACTIVITY_REQUEST_CODE_CARD = 1001;

    /**
     * Goto anwer card.
     *
     * @param isFrist the is frist
     */
    private void gotoAnwerCard(boolean isFrist) {
        // The card is opened on create, on back press, from the card button and after a response
        // reload.
        Intent intent = new Intent();
        intent.setClass(this, ExamResultCardActivity.class);
        // Without an exam or any questions the screen closes instead of opening the card, and this
        // is where an initData failure finally stops.
        if (exam == null || listQuestions == null || listQuestions.size() == 0) {
            finish();
            return;
        }
        // Ids are filled in before one is read, so each item with id 0 takes its sorted index; for
        // example, items at 0..2 with no id get ids 0, 1, 2.
        setIds(listQuestions);
        // The current pager index is read against the list the pager shows.
        intent.putExtra("question_index_id",
                (((Boolean) btnError.getTag()) ? listErrors : listQuestions)
                        .get(mViewPager.getCurrentItem()).getId());
        intent.putExtra("eduexam", exam);
        intent.putExtra("isFirst",isFrist);
        // Request code 1001 sends the result to the card branch of onActivityResult.
        startActivityForResult(intent, ACTIVITY_REQUEST_CODE_CARD);

    }

    /**
     * 给id赋值.
     *
     * @param list the new ids
     */
    public void setIds(List<EduExamResultDetail> list) {
        // Changes the items themselves and replaces only ids equal to 0; items that already have
        // an id keep it.
        for (int i = 0; i < list.size(); i++) {
            EduExamResultDetail each = list.get(i);
            if (each.getId() == 0) {
                each.setId(i);
            }
        }
    }

    /**
     * 将试题进行拆分，分到5个集合中，并按照单、多、判、填、答的顺序重新进行赋值.
     */
    private void sortList() {
        // A null or empty list returns early and leaves the five per-type lists as they were.
        if (listQuestions == null || listQuestions.size() == 0) {
            return;
        }
        // Cleared first so that a second call, such as after a response reload, does not add items
        // twice.
        listSingles.clear();
        listMultis.clear();
        listJudges.clear();
        listBlanks.clear();
        listAnswers.clear();
        if (listQuestions != null && listQuestions.size() > 0) {
            for (int i = 0; i < listQuestions.size(); i++) {
                EduExamResultDetail each = listQuestions.get(i);
                // quesType must be non-null, because equals is called on it.
                String quesType = each.getQuesType();
                if (quesType.equals("single")) {
                    listSingles.add(each);
                } else if (quesType.equals("multiple")) {
                    listMultis.add(each);
                } else if (quesType.equals("judge")) {
                    listJudges.add(each);
                } else if (quesType.equals("blank")) {
                    listBlanks.add(each);
                } else if (quesType.equals("answer")) {
                    listAnswers.add(each);
                }
            }
        }
        // listQuestions is cleared and refilled in place with the same objects, in the order
        // single, multiple, judge, blank, answer, keeping the original order within each type;
        // items of any other type are dropped. Example: [judge A, single B, multiple C, single D]
        // becomes [B, D, C, A].
        listQuestions.clear();
        listQuestions.addAll(listSingles);
        listQuestions.addAll(listMultis);
        listQuestions.addAll(listJudges);
        listQuestions.addAll(listBlanks);
        listQuestions.addAll(listAnswers);
    }

    /**
     * 统计错题.
     */
    private void formatErrorList() {
        // Builds listErrors only when it is null, so later calls keep the old list even if
        // listQuestions has been replaced since. The errors keep the type order of the sorted
        // list.
        if (listErrors == null) {
            listErrors = new ArrayList<EduExamResultDetail>();
            if (listQuestions != null && listQuestions.size() > 0) {
                for (int i = 0; i < listQuestions.size(); i++) {
                    EduExamResultDetail each = listQuestions.get(i);
                    String quesType = each.getQuesType();
                    // Single, multiple and judge questions count as wrong when either the correct
                    // answer or the examinee's answer is empty, or when the two strings differ at
                    // all; for example, "AB" against "BA" is wrong.
                    if (quesType.equals("single")) {
                        if (TextUtils.isEmpty(each.getAnswer())
                                || TextUtils.isEmpty(each.getExamineeAnswer())
                                || !each.getAnswer().equals(each.getExamineeAnswer())) {
                            listErrors.add(each);
                        }
                    } else if (quesType.equals("multiple")) {
                        if (TextUtils.isEmpty(each.getAnswer())
                                || TextUtils.isEmpty(each.getExamineeAnswer())
                                || !each.getAnswer().equals(each.getExamineeAnswer())) {
                            listErrors.add(each);
                        }
                    } else if (quesType.equals("judge")) {
                        if (TextUtils.isEmpty(each.getAnswer())
                                || TextUtils.isEmpty(each.getExamineeAnswer())
                                || !each.getAnswer().equals(each.getExamineeAnswer())) {
                            listErrors.add(each);
                        }
                    } else if (quesType.equals("blank")) {
                        // Fill-in and written-answer questions are judged only by score: exactly 0
                        // marks them wrong, and any partial score does not.
                        if (each.getQuesScore() == 0) {
                            listErrors.add(each);
                        }
                    } else if (quesType.equals("answer")) {
                        if (each.getQuesScore() == 0) {
                            listErrors.add(each);
                        }
                    }
                }
            }
        }
    }

    /**
     * Show errors.
     *
     * @param position the position
     */
    private void showErrors(int position) {
        // The reverse of showAll: position is an index into listQuestions, and the first error of
        // the same question type becomes the page, or page 0 if there is none. Example: on the
        // first multiple-choice question with errors [single, multiple, judge], the pager goes to
        // error page 1.
        mAdapter.refreshData(listErrors);
        mAdapter.notifyDataSetChanged();
        if (listQuestions == null || listQuestions.size() == 0) {
            return;
        }
        if (listErrors == null || listErrors.size() == 0) {
            return;
        } else {
            // An index out of range leaves the page as the adapter refresh left it, and the header
            // is not updated.
            if (position < 0 || position >= listQuestions.size()) {
                return;
            }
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
            // 如果当前有问题，定位到当前问题，如果没有，则定到第一个问题
            mViewPager.setCurrentItem(position);
            refreshTop(listErrors.get(position));
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#finish()
     */
    @Override
    public void finish() {
        super.finish();
        // After the base finish, clears the current exam id fields of ExamListFragment and
        // ExamSearchActivity and the static self reference. It also sets isFinsh, so a response
        // that arrives later neither opens the card nor changes the list.
        ExamListFragment.currentExamId = 0;
        ExamSearchActivity.currentExamId = 0;
        examResultDetailActivity = null;
        isFinsh = true;
    }

    /* (non-Javadoc)
     * @see com.common.korenpine.http.HSRequest.OnResponseListener#onResponseOK(com.common.korenpine.http.HSResponse, int)
     */
    @Override
    public void onResponseOK(HSResponse response, int Tag) {
        // 3 is the only request tag handled; any other tag is ignored.
        switch (Tag) {
            case 3:
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                // Hiding the loading view lets the card and error buttons work again.
                loadingView.hide();
                JSONObject json = (JSONObject) response.getData();
                LogUtils.d(TAG + json);
                try {
                    // optInt gives -1 when "res" is missing, which leads to the stored-rows
                    // branch.
                    if (json.optInt("res", -1) == 1) {
                        // getString throws JSONException when a key is absent, and the catch below
                        // then falls back to the stored rows.
                        String items = json.getString("items");
                        String paper = json.getString("eduPaper");
                        // Empty strings show a message and stop here, leaving the current list
                        // untouched.
                        if (TextUtils.isEmpty(items) || TextUtils.isEmpty(paper)) {
                            shortMessage(R.string.msg_loaded_all_data);
                            return;
                        }
                        Type type = new TypeToken<List<EduExamResultDetail>>() {}
                                .getType();
                        // A new list replaces listQuestions; the adapter keeps the old one until
                        // showAll calls refreshData.
                        listQuestions = new Gson().fromJson(items, type);
                        EduPaper eduPaper = new Gson().fromJson(paper,
                                new TypeToken<EduPaper>() {}.getType());
                        if (eduPaper != null && listQuestions != null && listQuestions.size() > 0) {
                            for (int i = 0; i < listQuestions.size(); i++) {
                                // A null entry throws away the whole parsed list and stops without
                                // sorting, saving or opening the card.
                                if (listQuestions.get(i) == null) {
                                    listQuestions = new ArrayList<EduExamResultDetail>();
                                    return;
                                }
                                // Every item gets the exam id and all five per-type score values
                                // from the paper, whatever its own type.
                                listQuestions.get(i).setExamId(exam.getId());
                                listQuestions.get(i).setEveryansScore(
                                        eduPaper.getEveryansScore());
                                listQuestions.get(i).setEveryblankScore(
                                        eduPaper.getEveryblankScore());
                                listQuestions.get(i).setEveryjudgeScore(
                                        eduPaper.getEveryjudgeScore());
                                listQuestions.get(i).setEverymultScore(
                                        eduPaper.getEverymultScore());
                                listQuestions.get(i).setEverysingleScore(
                                        eduPaper.getEverysingleScore());
                            }
                        } else {
                            // Only a message is shown and processing goes on; an empty list then
                            // makes gotoAnwerCard close the screen.
                            shortMessage(R.string.msg_no_useful_data);
                        }
                        if (isFinsh) {
                            return;
                        }
                        // Sorting must come before formatErrorList and save so they see the
                        // grouped order; the card opens before showAll moves the pager.
                        sortList();
                        formatErrorList();
                        examDB.save(listQuestions);
                        gotoAnwerCard(false);
                        showAll(0);
                    } else {
                        if (isFinsh) {
                            return;
                        }
                        // When "res" is not 1, the rows stored for this exam are reloaded and go
                        // through the same steps, except that nothing is saved.
                        listQuestions = getExamResultDetailFromDB();
                        sortList();
                        formatErrorList();
                        gotoAnwerCard(false);
                        showAll(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (isFinsh) {
                        return;
                    }
                    listQuestions = getExamResultDetailFromDB();
                    sortList();
                    formatErrorList();
                    gotoAnwerCard(false);
                    showAll(0);
                }
                break;
        }
    }

    /* (non-Javadoc)
     * @see com.common.korenpine.http.HSRequest.OnResponseListener#onResponseError(com.common.korenpine.http.HSResponse, int)
     */
    @Override
    public void onResponseError(HSResponse response, int Tag) {

    }

    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // Back does not finish this activity; it opens the answer card again with isFirst=true,
        // the same as on create.
        gotoAnwerCard(true);
    }

    /**
     * The Class FragmentAdapter.
     */
    class FragmentAdapter extends FragmentStatePagerAdapter implements
            ViewPager.OnPageChangeListener {

        /** The list questions. */
        private List<EduExamResultDetail> listQuestions = null;

        /**
         * Instantiates a new fragment adapter.
         *
         * @param fm the fragment manager
         * @param questions the list question
         */
        public FragmentAdapter(FragmentManager fm, List<EduExamResultDetail> questions) {
            // Keeps the given list object itself rather than a copy, so in-place changes by
            // sortList show up here; null becomes an empty list.
            super(fm);
            if (questions == null) {
                listQuestions = new ArrayList<EduExamResultDetail>();
            } else {
                listQuestions = questions;
            }
        }

        /**
         * Refresh data.
         *
         * @param questions the list questions
         */
        public void refreshData(List<EduExamResultDetail> questions) {
            // Only swaps the list reference; callers must call notifyDataSetChanged afterwards, as
            // showAll and showErrors do.
            if (questions == null) {
                listQuestions = new ArrayList<EduExamResultDetail>();
            } else {
                listQuestions = questions;
            }
        }

        /**
         * Detaches the page fragment in its own committed transaction before the base class
         * removes it.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ExamResultDetailFragment fragment = (ExamResultDetailFragment) object;
            ExamResultDetailActivity.this.getSupportFragmentManager().beginTransaction().detach(
                    fragment).commit();
            super.destroyItem(container, position, object);
        }

        /**
         * This override and the next two only call the base class.
         */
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

        /**
         * A new fragment is built for each page, with its question passed as a Serializable under
         * "data".
         */
        @Override
        public Fragment getItem(int position) {
            Bundle bd = new Bundle();
            bd.putSerializable("data", listQuestions.get(position));
            ExamResultDetailFragment frament = new ExamResultDetailFragment();
            frament.setArguments(bd);
            return frament;
        }

        /**
         * POSITION_NONE makes every notifyDataSetChanged drop and rebuild all pages, which is
         * needed because showAll and showErrors swap in a list where each position holds a
         * different question.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // A null list gives zero pages.
            return listQuestions == null ? 0 : listQuestions.size();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * The header is taken from the list the adapter holds, which is the one on screen.
         * Comparing with lastIndex records the direction: from 4 to 3 is logged as previous, from
         * 3 to 4 as next, and an equal index logs nothing.
         */
        @Override
        public void onPageSelected(int position) {
            refreshTop(listQuestions.get(position));
            if (lastIndex > position) { // 上一题
                StatisticsUtil.addExamAndPracticeEventCount(ExamResultDetailActivity.this,
                        "考试结果详情-滑动上题");

            } else if (lastIndex < position) {// 下一题
                StatisticsUtil.addExamAndPracticeEventCount(ExamResultDetailActivity.this,
                        "考试结果详情-滑动下题");
            }
            // lastIndex is an activity field and is not reset when the adapter switches lists.
            lastIndex = position;
        }
    }
}
