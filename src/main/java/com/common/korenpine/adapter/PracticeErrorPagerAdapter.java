/*
 * Pages through wrong-answer questions in a ViewPager, inflating a fresh page for each
 * PracticeErrorQuestion. Each page shows the question in an XQuestionView, and answering writes
 * the returned Question and its examinee answer back into the shared questions list at that
 * position. Pressing submit reads the stored question back, hides the question view and shows an
 * answer view with the correct answer, a right-or-wrong summary and the analysis. getItemPosition
 * returns POSITION_NONE, so every notifyDataSetChanged rebuilds all pages from the list. The
 * page-change callbacks do nothing.
 */
package com.common.korenpine.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.model.PracticeErrorQuestion;
import com.common.korenpine.model.Question;
import com.common.korenpine.util.statistics.StatisticsUtil;
import com.common.korenpine.view.HtmlTextView;
import com.common.korenpine.view.exam.XAnswerView;
import com.common.korenpine.view.exam.XQuestionView;

import java.util.List;

public class PracticeErrorPagerAdapter extends PagerAdapter implements
        ViewPager.OnPageChangeListener {

    private Context context;
    private List<PracticeErrorQuestion> questions;

    /**
     * The caller's list is held without a copy or a null check, so it must be non-null; the answer
     * listener writes into its elements.
     */
    public PracticeErrorPagerAdapter(Context context, List<PracticeErrorQuestion> questions) {
        this.context = context;
        this.questions = questions;
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object removed is the same View that instantiateItem returned, which matches the
        // identity test in isViewFromObject.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page view itself serves as the key object for this position.
        View view = createCreateView(context, position);
        ((ViewPager) container).addView(view, 0);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public int getItemPosition(Object object) {
        // Marking every page as gone makes the pager destroy and recreate all pages after
        // notifyDataSetChanged, so answered and submitted state shown on a page is lost then.
        return POSITION_NONE;
    }

    /**
     * Builds one page; position is final because both listeners capture it to reach the same list
     * element later.
     */
    private View createCreateView(Context context, final int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.practice_error_page, null);
        final XQuestionView qview = (XQuestionView)view.findViewById(R.id.question);
        final XAnswerView aview = (XAnswerView)view.findViewById(R.id.answer);
        final Button submit = (Button)view.findViewById(R.id.submit);

        final TextView tvDetailScore = (TextView) view.findViewById(R.id.tv_practice_result_detail_score);
        final TextView tvDetailAnswer = (TextView) view.findViewById(R.id.tv_practice_result_detail_answer);
        final TextView tvDetailSummary = (TextView) view.findViewById(R.id.tv_practice_result_detail_summary);
        final HtmlTextView tvDetailAnalysis = (HtmlTextView) view.findViewById(R.id.tv_practice_result_detail_analysis);
        final LinearLayout analysisContainer = (LinearLayout)view.findViewById(R.id.llayout_practice_analysis_container);

        qview.setQuestion(questions.get(position).getQuestion());
        qview.setOnAnswerListener(new XQuestionView.OnAnswerListener() {
			
			@Override
			public void onAnswer(Question ques) {
				// Saves the answered question and the examinee answer so that submit, and any
				// recreated page, sees the user's answer.
				questions.get(position).setQuestion(ques);
				questions.get(position).setUserAnswer(ques.getExamineeAnswer());
				
			}
		});

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qview.setVisibility(View.GONE);
                StatisticsUtil.addExamAndPracticeEventCount(context, "错题本详情-点击答题确定按钮");

                // This is the question stored by the answer listener, or the original one if the
                // user never answered.
                Question question = questions.get(position).getQuestion();

                aview.setExamDetail(questions.get(position).getQuestion());

                if (TextUtils.isEmpty(question.getAnswer())) {
                	tvDetailAnswer.setText("");
                } else {
                	tvDetailAnswer.setText(question.getAnswer());
                }

                // A null, empty, or literal "null" answer all count as not answered.
                if (TextUtils.isEmpty(question.getExamineeAnswer()) || "null".equals(question.getExamineeAnswer())) {
                	tvDetailSummary.setText(context.getString(R.string.exam_result_detail_not_answer));
                } else {
                    // The check is exact string equality with the correct answer, so answers
                    // differing in order or case count as wrong; only a right answer turns the
                    // summary green.
                    if (!question.getExamineeAnswer().equals(question.getAnswer())) {
                        tvDetailSummary.setText(context.getString(R.string.homework_result_detail_your_answer) + " "
                                + question.getExamineeAnswer() + " , " + context.getString(R.string
                                .homework_result_detail_your_answer_error));
                    } else {
                        tvDetailSummary.setText(context.getString(R.string.homework_result_detail_your_answer) + " "
                                + question.getExamineeAnswer() + " , " + context.getString(R.string
                                .homework_result_detail_your_answer_right));
                        tvDetailSummary.setTextColor(context.getResources().getColor(R.color.green));
                    }
                }

                // The analysis label is shown even when there is no analysis text, which is
                // appended only when present.
                if (TextUtils.isEmpty(question.getAnalysis())) {
                	tvDetailAnalysis.setText("" + context.getResources().getString
                            (R.string.homework_result_detail_analysis));
                } else {
                	tvDetailAnalysis.setText(context.getResources().getString(R.string
                            .homework_result_detail_analysis) + question.getAnalysis());
                }
                
                // After submit the page stays in result mode, with the submit button gone, until
                // the page is recreated.
                aview.setVisibility(View.VISIBLE);
                analysisContainer.setVisibility(View.VISIBLE);
                submit.setVisibility(View.GONE);
            }
        });
        return view;
    }
}
