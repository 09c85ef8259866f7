/*
 * Shows one answered question: its stem in an XAnswerView, an answer or score area chosen by
 * question type, and the analysis text. The Homework arrives as a Serializable argument that is
 * read in onAttach. onCreateView then finds the views and fills them in initViewData.
 */
package com.common.korenpine.activity.course;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.model.Homework;
import com.common.korenpine.view.HtmlTextView;
import com.common.korenpine.view.exam.XAnswerView;

import java.lang.reflect.Method;

/**
 * 答卷之后，查看试题详情单元
 */
public class HomeworkResultDetailFragment extends Fragment {
    public static final String INTENT_FLAG_DATA = "data";
    private XAnswerView mAnswerView;
    private LinearLayout llayoutScore;
    private LinearLayout llayoutAnswer;
    private TextView tvScore;
    private TextView tvAnswer;
    private TextView tvSummary;
    private HtmlTextView tvAnalysis;
    private Homework question = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Expects the arguments to be set before attach, as the activity's adapter does in
        // getItem.
        question = (Homework) getArguments().getSerializable(INTENT_FLAG_DATA);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_homework_result_detail, null);
        initView(view);
        initListener();
        initViewData();
        return view;
    }

    /**
     * 初始化View试图
     */
    private void initView(View view) {
        mAnswerView = (XAnswerView) view.findViewById(R.id.av_homework_result_detail);
        llayoutScore = (LinearLayout) view.findViewById(R.id.llayout_homework_result_detail_score);
        llayoutAnswer = (LinearLayout) view.findViewById(R.id.llayout_homework_result_detail_answer);
        tvScore = (TextView) view.findViewById(R.id.tv_homework_result_detail_score);
        tvAnswer = (TextView) view.findViewById(R.id.tv_homework_result_detail_answer);
        tvSummary = (TextView) view.findViewById(R.id.tv_homework_result_detail_summary);
        tvAnalysis = (HtmlTextView) view.findViewById(R.id.tv_homework_result_detail_analysis);
    }

    /**
     * 初始化Listeners
     */
    private void initListener() {
    }

    /**
     * 初始化View中数据
     */
    private void initViewData() {
        // Choice questions show the correct answer and a verdict. Blank questions show the score
        // and each blank's answer, and answer questions show only the score. Any other type keeps
        // the layout's default visibility.
        if (question == null) {
            return;
        }
        String type = question.getQuesType();

        if (type.equals("single") || type.equals("multiple")
                || type.equals("judge")) {
            llayoutScore.setVisibility(View.GONE);
            llayoutAnswer.setVisibility(View.VISIBLE);
            tvSummary.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(question.getAnswer())) {
                tvAnswer.setText("");
            } else {
                tvAnswer.setText(question.getAnswer());
            }
            // A user answer stored as the literal text "null" also counts as unanswered. Only the
            // right-answer case turns the text green.
            if (TextUtils.isEmpty(question.getUserAnswer()) || "null".equals(question.getUserAnswer())) {
                tvSummary.setText(getString(R.string.exam_result_detail_not_answer));
            } else if (!question.getUserAnswer().equals(question.getAnswer())) {
                tvSummary.setText(getString(R.string.homework_result_detail_your_answer) + " " + question.getUserAnswer() + " , "
                        + getString(R.string.homework_result_detail_your_answer_error));
            } else {
                tvSummary.setText(getString(R.string.homework_result_detail_your_answer) + " " + question.getUserAnswer() + " , "
                        + getString(R.string.homework_result_detail_your_answer_right));
                tvSummary.setTextColor(getResources().getColor(R.color.green));
            }

        } else if (type.equals("blank")) {
            llayoutScore.setVisibility(View.VISIBLE);
            llayoutAnswer.setVisibility(View.VISIBLE);
            tvSummary.setVisibility(View.GONE);

            tvScore.setText(String.valueOf(question.getQuesScore()));
            StringBuffer sb = new StringBuffer();
            int index = 1;
            String temp = question.getBlankAnswer1();
            // 通过反射依次读取 getBlankAnswer2、getBlankAnswer3 …，直到为空或方法不存在
            while (!TextUtils.isEmpty(temp)) {
                // Every entry starts with a newline, so the text begins with an empty line. For
                // blanks "a" and "b" it reads "\n{label}1:a\n{label}2:b".
                sb.append("\n").append(getString(R.string.label_blank)).append(index).append(":").append(temp);
                index++;
                String getMethod = "getBlankAnswer" + index;
                Class<?> cla = question.getClass();
                Method m3;
                try {
                    m3 = cla.getDeclaredMethod(getMethod);
                    temp = (String) m3.invoke(question);
                } catch (Exception e) {
                    e.printStackTrace();
                    temp = null;
                }
            }
            if (TextUtils.isEmpty(sb)) {
                tvAnswer.setText("");
            } else {
                tvAnswer.setText(sb);
            }
        } else if (type.equals("answer")) {
            llayoutScore.setVisibility(View.VISIBLE);
            llayoutAnswer.setVisibility(View.GONE);
            tvSummary.setVisibility(View.GONE);
            tvScore.setText(String.valueOf(question.getQuesScore()));
        }

        // The stem and analysis are filled for every type, including types the branches above
        // skip. The analysis label is shown even when the analysis itself is empty.
        mAnswerView.setExamDetail(question.getQuestion());
        if (TextUtils.isEmpty(question.getAnalysis())) {
            tvAnalysis.setText(getResources().getString(R.string.homework_result_detail_analysis));
        } else {
            tvAnalysis.setText(getResources().getString(R.string.homework_result_detail_analysis) + question.getAnalysis());
        }
    }
}
