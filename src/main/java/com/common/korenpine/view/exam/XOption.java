/*
 * Builds a choice row in code: a fixed-size badge showing the index, then an HtmlTextView filling
 * the rest of the width. The owning panel binds it with initData, listens for clicks on the row,
 * and switches the badge look through select, unSelect or setPresetStyle. Taps on plain text are
 * forwarded to the row, so the same listener fires wherever the row is touched. The question set
 * by initData is shared with the panel and read back through getChooseedIndex.
 */
package com.common.korenpine.view.exam;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.model.Question;
import com.common.korenpine.view.HtmlTextView;

/**
 * One choice of a question: a round badge with the choice's index (A, B, ... or 对/错) and the
 * choice's text. It shows whether it is chosen and, once the result is known, whether it is the
 * right answer. A tap on the text counts as a tap on the choice.
 */
public class XOption extends LinearLayout {

	/** Result looks: plain, the right answer not chosen, the right answer chosen, a wrong choice. */
	public enum SelectType {
		NoSelect, RightAnswer, SelectedRightAnswer, SelectedWrongAnswer
	}

	private final TextView tvIndex;
	private final HtmlTextView tvContent;
	private String index;
	private String data;
	private Question question;

	public XOption(Context context, String index) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// Sizes are dp converted to pixels and truncated: at density 1.5 the padding is 12 px and
		// the badge is 45 px square.
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		int badge = (int) (30 * getResources().getDisplayMetrics().density);
		tvIndex = new TextView(context);
		tvIndex.setGravity(Gravity.CENTER);
		addView(tvIndex, new LayoutParams(badge, badge));
		tvContent = new HtmlTextView(context);
		tvContent.setPadding(pad, 0, 0, 0);
		// Gives the text view a back-reference to this row; what HtmlTextView does with it lies
		// outside this class.
		tvContent.setXOption(this);
		// Text with clickable parts passes taps on through them (see HtmlTextView); plain text
		// would swallow the tap, so there the tap is passed on here.
		tvContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CharSequence text = tvContent.getText();
				if (!(text instanceof Spanned)
						|| ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class).length == 0) {
					// Resolves to this row's performClick, so the listener the panel set on the
					// row runs; for example, a plain String text is not Spanned and is always
					// forwarded.
					performClick();
				}
			}
		});
		// Zero width with weight 1 makes the text take whatever width the badge and padding leave.
		addView(tvContent, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		setIndex(index);
		// Every row starts as a grey ring until a selection or result look is applied.
		setPresetStyle(SelectType.NoSelect);
	}

	private void setIndex(String index) {
		this.index = index;
		tvIndex.setText(index);
	}

	/** Binds the choice to its question and gives its index and text. */
	public void initData(Question question, String index, String text) {
		this.question = question;
		setIndex(index);
		// Keeps the raw text, which may be null, while the view shows an empty string in its
		// place.
		this.data = text;
		tvContent.setText(text == null ? "" : text);
	}

	public String getIndex() {
		return index;
	}

	public String getData() {
		return data;
	}

	/** The answer the question holds now, i.e. the index chosen before this tap. */
	public String getChooseedIndex() {
		// Null until initData binds a question.
		return question == null ? null : question.getExamineeAnswer();
	}

	/**
	 * The chosen look before results is a badge filled with the nav colour, apart from the green
	 * and red result looks.
	 */
	public void select() {
		paint(R.color.nav_bg, true);
	}

	public void unSelect() {
		setPresetStyle(SelectType.NoSelect);
	}

	public void setPresetStyle(SelectType type) {
		switch (type) {
			case RightAnswer:
				paint(R.color.green, false);
				break;
			case SelectedRightAnswer:
				paint(R.color.green, true);
				break;
			case SelectedWrongAnswer:
				paint(R.color.red, true);
				break;
			// Covers NoSelect: a grey ring.
			default:
				paint(R.color.gray, false);
				break;
		}
	}

	/** Filled badge in the colour, or a ring in it. */
	private void paint(int colorResId, boolean filled) {
		int color = getResources().getColor(colorResId);
		// A fresh drawable on every call, so badges never share one mutable background.
		GradientDrawable bg = new GradientDrawable();
		bg.setShape(GradientDrawable.OVAL);
		// The stroke is one dp truncated to whole pixels, e.g. 1 px at density 1.5 and 3 px at
		// density 3.
		bg.setStroke((int) getResources().getDisplayMetrics().density, color);
		bg.setColor(filled ? color : getResources().getColor(R.color.white));
		tvIndex.setBackgroundDrawable(bg);
		// Filled badges get white text on the colour; rings get coloured text on white.
		tvIndex.setTextColor(filled ? getResources().getColor(R.color.white) : color);
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void hide() {
		// GONE also frees the row's space in the layout, unlike INVISIBLE.
		setVisibility(GONE);
	}
}
