/*
 * Builds one numbered square per question and colours each one by the card's mode, by its
 * question's answer and by whether it is the current square. setData rebuilds every square and
 * clears the current mark. setIndex then moves that mark and redraws only the old and the new
 * square. refreshItem is the single place where a square's look is chosen. The isAnswered and
 * isRight helpers read blank answers 1 to 10 through reflective getters, so fill-in questions
 * follow their own rules.
 */
package com.common.korenpine.view.card;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.model.Question;
import com.common.korenpine.model.QuestionType;
import com.common.korenpine.view.swipe.AutoLayout;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Answer card under a practice: one numbered square per question, in rows that can be pulled open
 * (see AutoLayout). While practising it marks answered questions; for a result it marks right and
 * wrong ones. The current question has its own look and its row is kept in view.
 */
public class PractiseAnswerCard extends AutoLayout {

	/**
	 * Squares per row; setData divides the screen width by this.
	 */
	private static final int COLUMNS = 7;

	private final List<Question> questions = new ArrayList<Question>();
	private boolean isResult = false;
	/**
	 * Position drawn as current; -1 means none.
	 */
	private int currentIndex = -1;
	private CardListener listener;

	public interface CardListener {
		void onCardClick(int index);
	}

	public PractiseAnswerCard(Context context) {
		super(context);
	}

	public PractiseAnswerCard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCardClickListener(CardListener listener) {
		this.listener = listener;
	}

	/**
	 * @param isResult true to mark right/wrong answers, false to mark answered/unanswered ones
	 */
	public void setData(List<Question> list, boolean isResult) {
		this.isResult = isResult;
		questions.clear();
		if (list != null) {
			questions.addAll(list);
		}
		removeAllViews();
		// Width of each square, e.g. a 1080 px wide screen gives 1080 / 7 = 154 px, so seven
		// squares fill one row. The height is 42 dp, which is 126 px at density 3.
		int size = getResources().getDisplayMetrics().widthPixels / COLUMNS;
		int height = (int) (42 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < questions.size(); i++) {
			final int index = i;
			TextView item = new TextView(getContext());
			item.setGravity(Gravity.CENTER);
			item.setText(String.valueOf(i + 1));
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onCardClick(index);
					}
				}
			});
			// Children are added in question order, so child i always belongs to questions.get(i);
			// refreshItem relies on this pairing.
			addView(item, new LayoutParams(size, height));
		}
		// New data starts with no current square; the caller must call setIndex again to mark one.
		currentIndex = -1;
		for (int i = 0; i < questions.size(); i++) {
			refreshItem(i);
		}
	}

	/** Marks the question at index as the current one and brings its row into view. */
	public void setIndex(int index) {
		// The old square is redrawn after currentIndex has changed, so it loses its current look.
		// An out-of-range index is still stored but draws nothing and scrolls nothing.
		int last = currentIndex;
		currentIndex = index;
		if (last >= 0 && last < getChildCount()) {
			refreshItem(last);
		}
		if (index >= 0 && index < getChildCount()) {
			refreshItem(index);
			setFocusLineNumber(index);
		}
	}

	/** Redraws one item after its question's answer changed. */
	public void refreshItem(int position) {
		// Out-of-range positions are ignored, so callers may pass any index.
		if (position < 0 || position >= getChildCount()) {
			return;
		}
		TextView item = (TextView) getChildAt(position);
		Question q = questions.get(position);
		boolean current = position == currentIndex;
		int bg;
		// Four looks per mode: current or not, combined with right or wrong in result mode, or
		// with answered or unanswered while practising.
		if (isResult) {
			boolean right = isRight(q);
			bg = current ? (right ? R.drawable.corners_bg_red_border_correct : R.drawable.corners_bg_red_border_error)
					: (right ? R.drawable.card_correct : R.drawable.card_error);
		} else {
			boolean done = isAnswered(q);
			bg = current ? (done ? R.drawable.current_card_choose : R.drawable.current_card_unchoose)
					: (done ? R.drawable.card_chooose : R.drawable.card_unchooose);
		}
		item.setBackgroundResource(bg);
		item.setTextColor(getResources().getColor(current ? R.color.nav_bg : R.color.hs_black));
	}

	/** Number of questions not answered yet. */
	public int getUndoCount() {
		int count = 0;
		for (Question q : questions) {
			if (!isAnswered(q)) {
				count++;
			}
		}
		return count;
	}

	private static boolean isAnswered(Question q) {
		if (q == null) {
			return false;
		}
		if (QuestionType.FILLBLACK.equals(q.getQuesType())) {
			// A fill-in question counts as answered as soon as any one of blanks 1 to 10 has text.
			for (int i = 1; i <= 10; i++) {
				if (!TextUtils.isEmpty(blank(q, "getUserblankanswer", i))) {
					return true;
				}
			}
			return false;
		}
		return !TextUtils.isEmpty(q.getExamineeAnswer());
	}

	/**
	 * Choice and judge answers must equal the key; a blank question is right when every key blank
	 * is matched by the same text (surrounding spaces ignored).
	 */
	private static boolean isRight(Question q) {
		if (q == null) {
			return false;
		}
		if (QuestionType.FILLBLACK.equals(q.getQuesType())) {
			// any stays false when the key has no blanks, so such a question is never right.
			// Example: key "a","b" with answers " a ","b" is right; key "a","b" with answers
			// "a",null is wrong.
			boolean any = false;
			for (int i = 1; i <= 10; i++) {
				String key = blank(q, "getBlankAnswer", i);
				if (TextUtils.isEmpty(key)) {
					continue;
				}
				any = true;
				String answer = blank(q, "getUserblankanswer", i);
				if (answer == null || !key.trim().equals(answer.trim())) {
					return false;
				}
			}
			return any;
		}
		// The comparison is exact, so a multi-choice answer "BA" does not match the key "AB".
		return !TextUtils.isEmpty(q.getAnswer()) && q.getAnswer().equals(q.getExamineeAnswer());
	}

	/** Reads getter prefix+n (blank n, 1 to 10) of the question. */
	static String blank(Question q, String prefix, int n) {
		// A missing getter, or a getter that does not return a String, ends in the catch and
		// yields null, which both callers treat as an empty blank.
		try {
			Method m = Question.class.getMethod(prefix + n);
			return (String) m.invoke(q);
		} catch (Exception e) {
			return null;
		}
	}
}
