/*
 * Shows one answered practice question on a result page: the correct answer, a line saying what
 * the user chose and whether it matched, the question drawn by XAnswerView, and its analysis. The
 * question is read from the arguments in onAttach, before onCreateView builds the views and fills
 * them once through initViewData.
 */
package com.common.korenpine.fragment.practice;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.model.PracticeQuestion2;
import com.common.korenpine.model.Question;
import com.common.korenpine.view.HtmlTextView;
import com.common.korenpine.view.exam.XAnswerView;

/**
 * 练习结果详情的单题页（PracticeSelfResultActivity）：题目及作答、正确答案、对错、解析。
 * 题目以 PracticeQuestion2 序列化在参数 INTENT_FLAG_DATA 中。
 */
public class PracticeResultDetailFragment2 extends Fragment {

    public static final String INTENT_FLAG_DATA = "data";

    private XAnswerView mAnswerView;
    private TextView tvAnswer;
    private TextView tvSummary;
    private HtmlTextView tvAnalysis;

    private PracticeQuestion2 question = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The fragment must be created with an arguments Bundle; if the key is absent, question
        // stays null and initViewData leaves the views as the layout defines them.
        question = (PracticeQuestion2) getArguments().getSerializable(INTENT_FLAG_DATA);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_practice_result_detail2, container, false);
        mAnswerView = (XAnswerView) view.findViewById(R.id.av_practice_result_detail2);
        tvAnswer = (TextView) view.findViewById(R.id.tv_practice_result_detail2_answer);
        tvSummary = (TextView) view.findViewById(R.id.tv_practice_result_detail2_summary);
        tvAnalysis = (HtmlTextView) view.findViewById(R.id.tv_practice_result_detail2_analysis);
        // Relies on question already being set, which holds because onAttach runs before
        // onCreateView in the fragment lifecycle.
        initViewData();
        return view;
    }

    private void initViewData() {
        if (question == null) {
            return;
        }
        Question ques = question.getQuestion();
        String userAnswer = question.getUserAnswer();
        tvAnswer.setText(TextUtils.isEmpty(question.getAnswer()) ? "" : question.getAnswer());

        // The literal text "null" counts as no answer, the same as an empty string.
        if (TextUtils.isEmpty(userAnswer) || "null".equals(userAnswer)) {
            tvSummary.setText(getString(R.string.exam_result_detail_not_answer));
        } else if (!userAnswer.equals(question.getAnswer())) {
            tvSummary.setText(getString(R.string.homework_result_detail_your_answer) + " " + userAnswer + " , "
                    + getString(R.string.homework_result_detail_your_answer_error));
        } else {
            tvSummary.setText(getString(R.string.homework_result_detail_your_answer) + " " + userAnswer + " , "
                    + getString(R.string.homework_result_detail_your_answer_right));
            // Only the right-answer case changes the colour; the other two cases keep the layout's
            // text colour.
            tvSummary.setTextColor(getResources().getColor(R.color.green));
        }

        // The PracticeQuestion2 must carry a Question, because it is used here and below without a
        // null check.
        mAnswerView.setExamDetail(ques);
        // With no analysis text, only the label is shown.
        if (TextUtils.isEmpty(ques.getAnalysis())) {
            tvAnalysis.setText(getString(R.string.homework_result_detail_analysis));
        } else {
            tvAnalysis.setText(getString(R.string.homework_result_detail_analysis) + ques.getAnalysis());
        }
    }
}
