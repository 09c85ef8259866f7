/*
 * Base layout for the exam views: a kind label, an HTML content view and an empty vertical answer
 * box, built in code in that order. Subclasses call showHead first and then add their own views to
 * llayoutAnswer. getString is a reflective getter reader that returns null on any failure, and
 * subclasses use it to reach numbered getters.
 */
package com.common.korenpine.view.exam;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.model.Question;
import com.common.korenpine.model.QuestionType;
import com.common.korenpine.view.HtmlTextView;

import java.lang.reflect.Method;

/**
 * What XQuestionView and XAnswerView share: a question's kind and text above a box of answer views.
 */
abstract class QuestionPanel extends LinearLayout {

	protected final TextView tvType;
	protected final HtmlTextView tvContent;
	protected final LinearLayout llayoutAnswer;

	QuestionPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 12 dp of padding around the panel; the content view gets half of that above and below.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		tvType = new TextView(context);
		tvType.setTextColor(getResources().getColor(R.color.nav_bg));
		addView(tvType, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		tvContent = new HtmlTextView(context);
		tvContent.setPadding(0, pad / 2, 0, pad / 2);
		addView(tvContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		llayoutAnswer = new LinearLayout(context);
		llayoutAnswer.setOrientation(VERTICAL);
		addView(llayoutAnswer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** Empties the answer box and shows the question's kind and text; false (all empty) for no question. */
	protected boolean showHead(Question question) {
		// The answer box is cleared even when the question is null, so views from an earlier
		// question never remain.
		llayoutAnswer.removeAllViews();
		if (question == null) {
			tvType.setText("");
			tvContent.setText("");
			return false;
		}
		tvType.setText(typeLabel(getContext(), question.getQuesType()));
		tvContent.setText(question.getContent() == null ? "" : question.getContent());
		return true;
	}

	/** Reads a String getter of the question by name; null when it has none. */
	static String getString(Question question, String getter) {
		// A missing getter or a non-String result both end in the catch and return null.
		try {
			Method m = Question.class.getMethod(getter);
			return (String) m.invoke(question);
		} catch (Exception e) {
			return null;
		}
	}

	/** Bracketed kind of a question, e.g. "[单选题]"; empty for an unknown kind. */
	static String typeLabel(Context context, String type) {
		int resId = 0;
		if (QuestionType.SINGLE.equals(type)) {
			resId = R.string.single;
		} else if (QuestionType.MULTI.equals(type)) {
			resId = R.string.multi;
		} else if (QuestionType.JUDGE.equals(type)) {
			resId = R.string.judge;
		} else if (QuestionType.FILLBLACK.equals(type)) {
			resId = R.string.blank;
		} else if (QuestionType.ANWSER.equals(type)) {
			resId = R.string.answer;
		}
		// Unknown or null kinds give an empty label rather than empty brackets.
		return resId == 0 ? "" : "[" + context.getString(resId) + "]";
	}
}
