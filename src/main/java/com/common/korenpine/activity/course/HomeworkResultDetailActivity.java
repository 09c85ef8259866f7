/*
 * Shows a finished homework one question per page, with the correct and the user's answers, and
 * lets the user switch between all questions and only the wrong ones. onCreate reads the homework
 * id from the Intent and sets up the views and listeners. It then binds an empty FragmentAdapter
 * to the ViewPager and requests the homework under tag 3. onResponseOK parses the question list,
 * builds the error list, may show a score dialog, and points the adapter at the new list.
 * listHomeworks, listErrors, lastIndex and the error button's Boolean tag are shared state that
 * showAll, showErrors and the adapter's page callback read and update.
 */
package com.common.korenpine.activity.course;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.business.CourseController3;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.model.Homework;
import com.common.korenpine.util.LogUtils;
import com.common.korenpine.util.statistics.StatisticsUtil;
import com.common.korenpine.view.LoadingView;
import com.common.korenpine.view.NavBar;
import com.common.korenpine.view.dialog.HSDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完成作业之后，查看详情
 */
public class HomeworkResultDetailActivity extends BaseActivity implements HSRequest.OnResponseListener {
    private final String TAG = "HomeworkResultDetailActivity-";
    public static final String INTENT_FLAG_ID = "id";
    /**
     * When true, the score summary dialog appears once the questions have loaded; it defaults to
     * false when the extra is absent.
     */
    public static final String INTENT_FLAG_SHOW_SUMMARY = "show";// 是否显示结果提示分数
    private NavBar titleBar;
    private TextView tvTop;
    private Button btnPre;
    private Button btnNext;
    private Button btnError;
    private ViewPager mViewPager;
    private FragmentAdapter mAdapter;
    /**
     * Holds the full question list. onResponseOK replaces it with a new list, so the adapter only
     * sees the loaded questions after refreshData is given the new reference.
     */
    private List<Homework> listHomeworks = new ArrayList<Homework>();
    /**
     * Holds the wrong choice questions. It stays null until formatErrorList runs, which fills it
     * only once, so later calls reuse the cached result.
     */
    private ArrayList<Homework> listErrors = null;

    private LoadingView mLoadingView = null;
    private CourseController3 courseController;// 逻辑处理控制中心

    private String homeworkId = null;
    private boolean shouldShow = false;
    /**
     * Holds the page index from the previous onPageSelected call, so the next call can tell a
     * backward move from a forward one.
     */
    private int lastIndex = 0;// 上一次选中的index

    /**
     * The order matters: initView must find the views before initListener and initViewData use
     * them, and the request goes out last so the response finds mAdapter and mLoadingView ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_result_detail);
        initData();
        initView();
        initListener();
        initViewData();
        requestHomework();
    }

    /**
     * A missing or empty id, or any exception while reading the extras, shows an init-error
     * message and calls finish().
     */
    private void initData() {
        courseController = new CourseController3(application, this);

        try {
            Intent intent = this.getIntent();
            if (intent.hasExtra(INTENT_FLAG_ID)) {
                homeworkId = intent.getStringExtra(INTENT_FLAG_ID);
                shouldShow = intent.getBooleanExtra(INTENT_FLAG_SHOW_SUMMARY, false);
                if (TextUtils.isEmpty(homeworkId)) {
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

    private void initView() {
        titleBar = (NavBar) findViewById(R.id.navBar_homework_result_detail);
        titleBar.setTitle(R.string.title_activity_homework_result_detail);
        titleBar.setLeftImage(android.R.drawable.ic_menu_revert);
        titleBar.setRightText(getString(R.string.homework_result_detail_redo));

        tvTop = (TextView) findViewById(R.id.tv_homework_result_detail_top);
        btnPre = (Button) findViewById(R.id.btn_homework_result_detail_previous);
        btnNext = (Button) findViewById(R.id.btn_homework_result_detail_next);
        btnError = (Button) findViewById(R.id.btn_homework_result_detail_error);
        // The tag holds the toggle state for this button: false means all questions are shown and
        // true means only wrong ones. The click listener casts it back to Boolean.
        btnError.setTag(false);
        mViewPager = (ViewPager) findViewById(R.id.vp_homework_result_detail);
        setSwipeBackEnable(true);
        mLoadingView = (LoadingView) findViewById(R.id.loadingview_homework_result_detail);
    }

    /**
     * Only questions in listErrors count as wrong, so blank and answer questions are counted as
     * right here. Mastery is right/total*100 cut to one decimal with ROUND_DOWN: for 7 right out
     * of 9, 77.777… becomes 77.7, shown as "77.7%".
     */
    private void showSummaryDialog() {
        if (shouldShow) {
            int error = 0;
            if (listErrors != null) {
                error = listErrors.size();
            }
            int right = 0;
            float master = 0;
            if (listHomeworks != null && listHomeworks.size() > 0) {
                right = listHomeworks.size() - error;
                master = new BigDecimal((float) right / listHomeworks.size() * (float) 100).setScale(1, BigDecimal.ROUND_DOWN)
                        .floatValue();
            }
            // The dialog has a single left button, which only dismisses it.
            final HSDialog dialog = HSDialog.newSelectDialog(this, getString(R.string.label_got_it), null, R.drawable.dialog_tips);
            dialog.setContent(String.format(getString(R.string.homework_result_detail_master_degree), right, error, master + "%"), null,
                    true);
            dialog.setOnLeftClick(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        }
    }

    private void initListener() {
        titleBar.OnLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleBar.OnRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtil.addUserEventCount(HomeworkResultDetailActivity.this, "作业详情-重做");
                Intent intent = new Intent();
                intent.setClass(HomeworkResultDetailActivity.this, HomeworkActivity.class);
                // Opens HomeworkActivity for the same homework with type 0 and finishes this
                // screen, so backing out of the redo does not return here.
                intent.putExtra("id", homeworkId);
                intent.putExtra("type", 0);

                HomeworkResultDetailActivity.this.startActivity(intent);
                finish();
            }
        });
        btnPre.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsUtil.addUserEventCount(HomeworkResultDetailActivity.this, "作业详情-点击上题");
                // At either end of the pager a toast is shown instead of moving.
                if (mViewPager.getCurrentItem() == 0) {
                    HomeworkResultDetailActivity.this.shortMessage(R.string.msg_already_first_question);
                    return;
                }
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsUtil.addUserEventCount(HomeworkResultDetailActivity.this, "作业详情-点击下题");
                // getCount follows whichever list the adapter currently holds, so in error mode
                // the last page is the last wrong question.
                if (mViewPager.getCurrentItem() == mAdapter.getCount() - 1) {
                    HomeworkResultDetailActivity.this.shortMessage(R.string.msg_already_last_question);
                    return;
                }
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            }
        });
        btnError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When switching to errors, formatErrorList builds the list if needed. If the list
                // is empty, the mode stays on all questions and an all-right message is shown. The
                // current pager index is passed on so the other list can open at a question of the
                // same type.
                if (((Boolean) btnError.getTag())) {// 切换成全部题目
                    StatisticsUtil.addUserEventCount(HomeworkResultDetailActivity.this, "作业详情-查看所有题目");
                    showAll(mViewPager.getCurrentItem());
                    btnError.setTag(false);
                    btnError.setText(R.string.homework_result_detail_only_error_question);
                    btnError.setBackgroundResource(R.drawable.bg_corner_green_selector);
                } else {
                    StatisticsUtil.addUserEventCount(HomeworkResultDetailActivity.this, "作业详情-查看错题");
                    formatErrorList();
                    if (listErrors != null && listErrors.size() > 0) {
                        showErrors(mViewPager.getCurrentItem());
                        btnError.setTag(true);
                        btnError.setText(R.string.homework_result_detail_all_question);
                        btnError.setBackgroundResource(R.drawable.bg_corner_red_selector);
                    } else {
                        HomeworkResultDetailActivity.this.shortMessage(R.string.homework_result_detail_all_right);
                    }
                }
            }
        });
    }

    /**
     * listHomeworks is still empty here, so the header is only filled if data already exists. The
     * adapter also acts as the page-change listener.
     */
    private void initViewData() {
        mAdapter = new FragmentAdapter(getSupportFragmentManager(), listHomeworks);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(mAdapter);
        if (listHomeworks != null && listHomeworks.size() > 0) {
            Homework question = listHomeworks.get(0);
            String type = question.getQuesType();
            refreshTop(type, 0, listHomeworks.size());
        }
    }

    private void requestHomework() {
        mLoadingView.setVisibility(View.VISIBLE);
        // Tag 3 must match the case handled in onResponseOK, which also hides the loading view.
        courseController.viewHomework(homeworkId, 3);
    }

    /**
     * 显示所有题目
     * 
     * @param position
     */
    private void showAll(int position) {
        // position is an index into listErrors. After switching back to the full list, the pager
        // moves to the first question in listHomeworks whose type equals that wrong question's
        // type, which is not always the same question. With errors [judge] and all questions
        // [single, single, judge], position 0 leads to index 2.
        mAdapter.refreshData(listHomeworks);
        mAdapter.notifyDataSetChanged();
        // With an empty full list, the adapter is switched but the pager position and the header
        // are left unchanged.
        if (listHomeworks == null || listHomeworks.size() == 0) {
            return;
        }
        // With no errors or a position outside listErrors, the view falls back to the first page.
        if (listErrors == null || listErrors.size() == 0 || position < 0 || position >= listErrors.size()) {
            mViewPager.setCurrentItem(0);
            String quesType = listHomeworks.get(0).getQuesType();
            refreshTop(quesType, 0, listHomeworks.size());
            return;
        }

        String quesType = listErrors.get(position).getQuesType();
        boolean isExist = false;
        for (int i = 0; i < listHomeworks.size(); i++) {
            if (quesType.equals(listHomeworks.get(i).getQuesType())) {
                position = i;
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            position = 0;
        }
        mViewPager.setCurrentItem(position);
        quesType = listHomeworks.get(position).getQuesType();
        refreshTop(quesType, position, listHomeworks.size());
    }

    /**
     * 数据刷新顶部
     * 
     * @param quesType
     * @param position
     * @param size
     */
    private void refreshTop(String quesType, int position, int size) {
        // Skips the update when the type is empty or the position lies outside 0..size-1.
        // Otherwise the header reads like "3/10 (label)", and an unknown type leaves the
        // parentheses empty.
        if (TextUtils.isEmpty(quesType) || position < 0 || position >= size) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(position + 1).append("/").append(size).append(" (");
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
        sb.append(")");
        tvTop.setText(sb);
    }

    /**
     * Builds listErrors only while it is null. Only single, multiple and judge questions are
     * checked. One counts as wrong when the correct or user answer is empty, or when the two
     * strings differ exactly. Other types are logged and never added.
     */
    private void formatErrorList() {
        if (listErrors == null) {
            listErrors = new ArrayList<Homework>();
            if (listHomeworks != null && listHomeworks.size() > 0) {
                for (int i = 0; i < listHomeworks.size(); i++) {
                    Homework model = listHomeworks.get(i);
                    String quesType = model.getQuesType();
                    if (quesType.equals("single")//
                            || quesType.equals("multiple")//
                            || quesType.equals("judge")) {
                        if (TextUtils.isEmpty(model.getAnswer()) || TextUtils.isEmpty(model.getUserAnswer())
                                || !model.getAnswer().equals(model.getUserAnswer())) {
                            listErrors.add(model);
                        }
                    } else {
                        Log.e(TAG, "--> formatErrorList-->" + "未知试题类型" + "-->" + quesType);
                    }
                }
            }
        }
    }

    /**
     * 只显示所有错题、这时候position类似于listQuestions的index
     * 
     * @param position
     *            点击位置
     */
    private void showErrors(int position) {
        // Mirrors showAll: position is an index into listHomeworks. The pager opens at the first
        // wrong question of the same type, or at 0 if no wrong question has that type. The early
        // returns happen after the adapter has already switched lists.
        mAdapter.refreshData(listErrors);
        mAdapter.notifyDataSetChanged();
        if (listHomeworks == null || listHomeworks.size() == 0) {
            return;
        }
        if (listErrors == null || listErrors.size() == 0 || position < 0 || position >= listHomeworks.size()) {
            return;
        }
        String quesType = listHomeworks.get(position).getQuesType();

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

    /**
     * Serves one HomeworkResultDetailFragment per question from whichever list it currently holds.
     * It also acts as the pager's page listener, updating the header and counting moves.
     */
    class FragmentAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {
        private List<Homework> listQuestions = null;

        public FragmentAdapter(FragmentManager fm, List<Homework> questions) {
            super(fm);
            if (questions == null) {
                listQuestions = new ArrayList<Homework>();
            } else {
                listQuestions = questions;
            }
        }

        /**
         * Stores the given list reference, not a copy, and turns null into an empty list. Callers
         * follow it with notifyDataSetChanged so the pager rebuilds its pages.
         */
        public void refreshData(List<Homework> questions) {
            if (questions == null) {
                listQuestions = new ArrayList<Homework>();
            } else {
                listQuestions = questions;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the fragment in a separately committed transaction before the base class
            // removes it.
            HomeworkResultDetailFragment fragment = (HomeworkResultDetailFragment) object;
            getSupportFragmentManager().beginTransaction().detach(fragment).commit();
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
            // Each page receives its question as a Serializable argument under INTENT_FLAG_DATA,
            // which HomeworkResultDetailFragment reads in onAttach.
            bd.putSerializable(HomeworkResultDetailFragment.INTENT_FLAG_DATA, listQuestions.get(position));
            HomeworkResultDetailFragment frament = new HomeworkResultDetailFragment();
            frament.setArguments(bd);
            return frament;

        }

        @Override
        public int getCount() {
            return (listQuestions == null ? 0 : listQuestions.size());
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * setCurrentItem also triggers this callback when the page changes, so button presses and
         * list switches are counted under the swipe events as well.
         */
        @Override
        public void onPageSelected(int position) {
            if (listQuestions != null && listQuestions.size() > 0) {
                Homework question = listQuestions.get(position);
                String type = question.getQuesType();
                refreshTop(type, position, listQuestions.size());
            }

            if (lastIndex > position) {// 上一题
                StatisticsUtil.addUserEventCount(HomeworkResultDetailActivity.this, "作业详情-滑动上题");
            } else if (lastIndex < position) {// 下一题
                StatisticsUtil.addUserEventCount(HomeworkResultDetailActivity.this, "作业详情-滑动下题");
            }
            lastIndex = position;
        }

        /**
         * Returning POSITION_NONE makes notifyDataSetChanged rebuild every page, so switching
         * between the full and error lists shows the new questions instead of the old fragments.
         */
        @Override
        public int getItemPosition(Object object) {// 解决切换显示不同数据时Fragment的刷新问题
            return POSITION_NONE;
        }
    }

    /**
     * Success needs res == 1 and a non-empty data.questionList string, which Gson turns into
     * Homework objects. formatErrorList must run before showSummaryDialog, because the dialog
     * counts listErrors.
     */
    @Override
    public void onResponseOK(HSResponse response, int Tag) {
        switch (Tag) {

        case 3:// 获取作业详情
            mLoadingView.setVisibility(View.GONE);
            JSONObject json = (JSONObject) response.getData();
            LogUtils.d(TAG + json);
            try {
                if (json.optInt("res", 0) == 1) {
                    String items = json.getJSONObject("data").getString("questionList");
                    if (TextUtils.isEmpty(items)) {
                        shortMessage(R.string.msg_loaded_all_data);
                        break;
                    }
                    Type type = new TypeToken<List<Homework>>() {
                    }.getType();
                    // From here listHomeworks refers to a new list, while the adapter keeps the
                    // old one until refreshData below.
                    listHomeworks = new Gson().fromJson(items, type);
                    if ((listHomeworks == null || listHomeworks.size() <= 0)) {
                        shortMessage(R.string.msg_no_useful_data);
                        break;
                    }
                    formatErrorList();
                    showSummaryDialog();
                    mAdapter.refreshData(listHomeworks);
                    mAdapter.notifyDataSetChanged();
                    refreshTop(listHomeworks.get(0).getQuesType(), 0, listHomeworks.size());
                } else {
                    shortMessage(R.string.msg_load_failed);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                shortMessage(R.string.msg_load_failed);
                // A missing data object or questionList throws JSONException, which ends in a
                // load-failed message.
                return;
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onResponseError(HSResponse hsResponse, int Tag) {
    }
}
