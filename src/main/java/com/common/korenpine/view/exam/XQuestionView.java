/*
 * Turns a Question into answer inputs and keeps that Question object as the one place answers
 * live. setQuestion resets the per-question state, lets QuestionPanel.showHead draw the head, then
 * builds inputs into llayoutAnswer by the question's type. Choice taps go through onOptionClick
 * and blank edits through text watchers; both write into the same Question instance, set its
 * changed flag and call notifyAnswer, which hands that instance to the listener. Option texts and
 * blank answers are reached through getter and setter names built at run time, so those Question
 * method names must stay as they are.
 */
package com.common.korenpine.view.exam;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.common.korenpine.R;
import com.common.korenpine.model.Question;
import com.common.korenpine.model.QuestionType;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows one question to answer: its kind, its text and, by kind, radio-style choices (single,
 * judge), check-style choices (multiple), one box per blank, or an essay box. Every change is
 * written into the question (examineeAnswer, userblankanswerN, imgSrc; changed flag set) and the
 * question is passed to the OnAnswerListener.
 */
public class XQuestionView extends QuestionPanel {

	/** Marks of a blank in a question text: a run of underscores or empty brackets. */
	private static final Pattern BLANK_MARK = Pattern.compile("_{2,}|[（(][\\s\u3000]*[）)]");
	/**
	 * Caps the number of blank boxes, and also bounds the option letters tried, A to J. BLANK_MARK
	 * matches e.g. "____", "（ ）" or "()" with only spaces or ideographic spaces inside; half- and
	 * full-width brackets may be mixed.
	 */
	private static final int MAX_BLANKS = 10;

	/**
	 * Choice rows of the current question in display order; onOptionClick builds answers in this
	 * order.
	 */
	private final List<XOption> options = new ArrayList<XOption>();
	private Question question;
	/**
	 * Null unless the current question is an essay question.
	 */
	private XEssay xEssay;
	private OnAnswerListener listener;

	public interface OnAnswerListener {
		void onAnswer(Question ques);
	}

	public XQuestionView(Context context) {
		this(context, null);
	}

	public XQuestionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnAnswerListener(OnAnswerListener listener) {
		this.listener = listener;
	}

	/** The essay input, or null when the question is not an essay question. */
	public XEssay getXEssay() {
		return xEssay;
	}

	/**
	 * Does nothing when no listener is set; package-visible so other views of this package can
	 * report changes through it.
	 */
	void notifyAnswer() {
		if (listener != null) {
			listener.onAnswer(question);
		}
	}

	public void setQuestion(Question question) {
		this.question = question;
		// Cleared before showHead, so a question that stops early never keeps the previous
		// question's choices or essay.
		options.clear();
		xEssay = null;
		if (!showHead(question)) {
			return;
		}
		String type = question.getQuesType();
		if (QuestionType.SINGLE.equals(type) || QuestionType.MULTI.equals(type)) {
			for (int i = 0; i < MAX_BLANKS; i++) {
				String letter = String.valueOf((char) ('A' + i));
				// Letters with no option text are skipped, so A, B and D can show with no C.
				String text = getString(question, "getOpt" + letter);
				if (text != null) {
					addOption(letter, text, QuestionType.MULTI.equals(type));
				}
			}
		} else if (QuestionType.JUDGE.equals(type)) {
			// The stored answer is the badge text itself, 对 or 错, not the label.
			addOption("对", "正确", false);
			addOption("错", "错误", false);
		} else if (QuestionType.FILLBLACK.equals(type)) {
			addBlanks();
		} else if (QuestionType.ANWSER.equals(type)) {
			xEssay = new XEssay(getContext(), question, this);
			llayoutAnswer.addView(xEssay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	private void addOption(final String index, String text, final boolean multiple) {
		final XOption option = new XOption(getContext(), index);
		option.initData(question, index, text);
		String answer = question.getExamineeAnswer();
		// Multiple choice matches by containment and single choice by equality: a saved "ABD"
		// selects A, B and D, while a saved "A" selects only A in single choice.
		if (!TextUtils.isEmpty(answer) && (multiple ? answer.contains(index) : answer.equals(index))) {
			option.select();
		}
		option.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onOptionClick(option, multiple);
			}
		});
		options.add(option);
		llayoutAnswer.addView(option, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Radio style: the tapped choice becomes the answer. Check style: the tapped choice is added
	 * or removed, and the answer is the chosen indexes in option order, e.g. "ABD".
	 */
	private void onOptionClick(XOption clicked, boolean multiple) {
		// A missing answer counts as empty, so the first tap starts from nothing.
		String old = question.getExamineeAnswer() == null ? "" : question.getExamineeAnswer();
		StringBuilder answer = new StringBuilder();
		for (XOption option : options) {
			// Check style flips only the tapped row, and the other rows keep their state. With an
			// old answer of "AC", tapping B chooses A, B and C and gives "ABC"; tapping A on "ABC"
			// then gives "BC". Letters always follow option order, not tap order.
			boolean chosen = multiple ? (option == clicked) != old.contains(option.getIndex()) : option == clicked;
			if (chosen) {
				answer.append(option.getIndex());
				option.select();
			} else {
				option.unSelect();
			}
		}
		// Every row was repainted above, so a radio-style tap also clears the previous choice's
		// badge.
		question.setExamineeAnswer(answer.toString());
		question.setChanged(true);
		notifyAnswer();
	}

	private void addBlanks() {
		int count = 0;
		Matcher m = BLANK_MARK.matcher(question.getContent() == null ? "" : question.getContent());
		while (m.find()) {
			count++;
		}
		// Raises the count to the highest blank that already has a saved answer, so no saved
		// answer is hidden when the text shows fewer marks.
		for (int i = 1; i <= MAX_BLANKS; i++) {
			if (!TextUtils.isEmpty(getString(question, "getUserblankanswer" + i))) {
				count = Math.max(count, i);
			}
		}
		// Clamped to 1..10: text without marks still gets one box, and twelve marks get ten.
		count = Math.max(1, Math.min(MAX_BLANKS, count));
		for (int i = 1; i <= count; i++) {
			final int n = i;
			EditText et = new EditText(getContext());
			et.setSingleLine(true);
			et.setHint(getResources().getString(R.string.label_blank) + n);
			String old = getString(question, "getUserblankanswer" + n);
			// The text is set before the watcher is added, so filling in a saved answer does not
			// flag the question as changed.
			et.setText(old == null ? "" : old);
			et.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					try {
						// Calls setUserblankanswerN by name; if that fails the error is only
						// printed, and the changed flag and the listener still fire.
						Question.class.getMethod("setUserblankanswer" + n, String.class).invoke(question, s.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					question.setChanged(true);
					notifyAnswer();
				}
			});
			llayoutAnswer.addView(et, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}
}
