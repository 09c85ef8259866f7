/*
 * Essay input that writes straight into its question and reports to the owning XQuestionView.
 * Every edit of the text box, and every call to setImage, stores the new value, marks the question
 * changed and calls owner.notifyAnswer. The upload link is only created here; the screen gives it
 * its text and click action through getUploadView.
 */
package com.common.korenpine.view.exam;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.model.Question;

/**
 * Written-answer input of an essay question: a text box for the answer and a link for attaching a
 * picture (its text and action are set by the screen). Both the text and an attached picture go
 * into the question and are reported as an answer.
 */
public class XEssay extends LinearLayout {

	private final Question question;
	private final XQuestionView owner;
	private final TextView tvUpload;

	XEssay(Context context, Question question, XQuestionView owner) {
		super(context);
		this.question = question;
		this.owner = owner;
		setOrientation(VERTICAL);
		int pad = (int) (8 * getResources().getDisplayMetrics().density);

		EditText etAnswer = new EditText(context);
		etAnswer.setMinLines(5);
		etAnswer.setGravity(Gravity.TOP | Gravity.LEFT);
		// The existing answer is filled in before the watcher is added, so filling it in does not
		// report an answer.
		etAnswer.setText(question.getExamineeAnswer() == null ? "" : question.getExamineeAnswer());
		etAnswer.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The whole text is stored after every edit, including an edit that empties the
				// box.
				XEssay.this.question.setExamineeAnswer(s.toString());
				XEssay.this.question.setChanged(true);
				XEssay.this.owner.notifyAnswer();
			}
		});
		addView(etAnswer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		tvUpload = new TextView(context);
		tvUpload.setPadding(pad, pad, pad, pad);
		tvUpload.setTextColor(getResources().getColor(R.color.nav_bg));
		addView(tvUpload, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/** The "upload/edit picture" link. */
	public TextView getUploadView() {
		return tvUpload;
	}

	/** Attaches the uploaded picture's address to the answer. */
	public void setImage(String url) {
		question.setImgSrc(url);
		question.setChanged(true);
		owner.notifyAnswer();
	}
}
