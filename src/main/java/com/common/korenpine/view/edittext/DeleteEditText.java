/*
 * EditText that keeps a clear icon in its right compound drawable slot. The icon is shown only
 * while the box has focus and text. updateClearIcon re-checks this on every text change and focus
 * change. A tap released over the icon's strip empties the text, which hides the icon again
 * through the text watcher.
 */
package com.common.korenpine.view.edittext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Search box with a clear button at its right end, shown while the box has text and focus; a tap
 * on the button empties the box.
 */
public class DeleteEditText extends EditText implements TextWatcher {

	private Drawable mClearDrawable;

	public DeleteEditText(Context context) {
		this(context, null);
	}

	public DeleteEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public DeleteEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Index 2 is the right drawable. A right drawable from XML is used if present, otherwise a
		// system clear icon.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		}
		// setCompoundDrawables needs explicit bounds. The icon is 1.2 times the text size, e.g. 40
		// px text gives a 48 px square.
		int size = (int) (getTextSize() * 1.2f);
		mClearDrawable.setBounds(0, 0, size, size);
		addTextChangedListener(this);
		updateClearIcon();
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Drawable right = getCompoundDrawables()[2];
		// Only the release of a touch counts, and only inside the strip between the total right
		// padding and the plain right padding, which is where the icon is drawn.
		if (right != null && event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() > getWidth() - getTotalPaddingRight()
				&& event.getX() < getWidth() - getPaddingRight()) {
			// Clearing the text fires onTextChanged, which hides the icon.
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void updateClearIcon() {
		Drawable[] ds = getCompoundDrawables();
		boolean show = mClearDrawable != null && isFocused() && length() > 0;
		// The left, top and bottom drawables are kept; only the right slot changes.
		setCompoundDrawables(ds[0], ds[1], show ? mClearDrawable : null, ds[3]);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		updateClearIcon();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
