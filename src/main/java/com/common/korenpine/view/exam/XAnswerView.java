/*
 * Fills QuestionPanel for one answered question in a read-only way. After showHead, the question
 * kind picks the body: choice rows from the getOptA to getOptJ getters, two judge rows, one line
 * per blank, or the essay text as a plain line. Null answers are treated as "". The flag decides
 * whether choices and blanks show right and wrong marks or only the examinee's answer.
 */
package com.common.korenpine.view.exam;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.model.Question;
import com.common.korenpine.model.QuestionType;

/**
 * Read-only view of an answered question: its kind and text, then the choices with the right
 * answer and the examinee's choice marked, or the examinee's blanks or essay text. With the flag
 * off (essay answers, which have no automatic right or wrong) the examinee's answer is shown
 * without right/wrong marks.
 */
public class XAnswerView extends QuestionPanel {

	private boolean flag = true;

	public XAnswerView(Context context) {
		this(context, null);
	}

	public XAnswerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Whether the examinee's answer is marked right or wrong (default true). */
	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public void setExamDetail(Question question) {
		if (!showHead(question)) {
			return;
		}
		String type = question.getQuesType();
		String key = question.getAnswer() == null ? "" : question.getAnswer();
		String mine = question.getExamineeAnswer() == null ? "" : question.getExamineeAnswer();
		if (QuestionType.SINGLE.equals(type) || QuestionType.MULTI.equals(type)) {
			// Options A to J are read through getOptA to getOptJ; a null text skips that letter.
			for (int i = 0; i < 10; i++) {
				String letter = String.valueOf((char) ('A' + i));
				String text = getString(question, "getOpt" + letter);
				if (text != null) {
					// Letters are matched with contains. Example: key "AC" and answer "AB" give A
					// marked selected-right, B selected-wrong and C right.
					addOption(question, letter, text, key.contains(letter), mine.contains(letter));
				}
			}
		} else if (QuestionType.JUDGE.equals(type)) {
			// Judge answers must equal the text exactly; any other stored value marks neither row.
			addOption(question, "对", "正确", key.equals("对"), mine.equals("对"));
			addOption(question, "错", "错误", key.equals("错"), mine.equals("错"));
		} else if (QuestionType.FILLBLACK.equals(type)) {
			for (int i = 1; i <= 10; i++) {
				String answer = getString(question, "getUserblankanswer" + i);
				String right = getString(question, "getBlankAnswer" + i);
				// A blank is shown if either the answer or the key has text.
				if (TextUtils.isEmpty(answer) && TextUtils.isEmpty(right)) {
					continue;
				}
				TextView tv = addLine(getResources().getString(R.string.label_blank) + i + ":"
						+ (answer == null ? "" : answer));
				if (flag && !TextUtils.isEmpty(right)) {
					// Surrounding spaces are ignored, as in the answer card's rule. A blank with
					// no key is left uncoloured.
					boolean ok = answer != null && right.trim().equals(answer.trim());
					tv.setTextColor(getResources().getColor(ok ? R.color.green : R.color.red));
				}
			}
		} else if (QuestionType.ANWSER.equals(type)) {
			addLine(mine);
		}
	}

	/** A choice shown with its result look; without the flag only the examinee's choice shows. */
	private void addOption(Question question, String index, String text, boolean isKey, boolean isChosen) {
		XOption option = new XOption(getContext(), index);
		option.initData(question, index, text);
		// Without the flag the key is ignored, and only the examinee's choice is selected.
		if (!flag) {
			if (isChosen) {
				option.select();
			}
		} else if (isKey) {
			option.setPresetStyle(isChosen ? XOption.SelectType.SelectedRightAnswer : XOption.SelectType.RightAnswer);
		} else if (isChosen) {
			option.setPresetStyle(XOption.SelectType.SelectedWrongAnswer);
		}
		llayoutAnswer.addView(option, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private TextView addLine(String text) {
		TextView tv = new TextView(getContext());
		tv.setText(text);
		tv.setTextColor(getResources().getColor(R.color.hs_black));
		llayoutAnswer.addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return tv;
	}
}
