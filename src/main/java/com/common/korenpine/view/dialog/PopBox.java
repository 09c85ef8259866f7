/*
 * Confirm dialog on the same dialog_hs_box layout as HSDialog. The caller shows each part through
 * the show and hide methods and then calls showDialog. No default click listeners are set here, so
 * a button only acts once its listener is set.
 */
package com.common.korenpine.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.korenpine.R;

/**
 * Confirm box: a tips icon, a message, a cancel button on the left and an OK button on the right.
 * Each part is shown only once it is given.
 */
public class PopBox extends Dialog {

	private final ImageView ivTips;
	private final TextView tvContent;
	private final Button btnCancel;
	private final Button btnOk;

	public PopBox(Context context) {
		super(context, R.style.custom_dialog_style);
		setContentView(R.layout.dialog_hs_box);
		ivTips = (ImageView) findViewById(R.id.iv_hs_box_icon);
		tvContent = (TextView) findViewById(R.id.tv_hs_box_content);
		btnCancel = (Button) findViewById(R.id.btn_hs_box_left);
		// The detail line of the layout is never touched here.
		btnOk = (Button) findViewById(R.id.btn_hs_box_right);
	}

	public void showBtnOk(String text) {
		btnOk.setText(text);
		btnOk.setVisibility(View.VISIBLE);
	}

	public void showBtnCancel(String text) {
		btnCancel.setText(text);
		btnCancel.setVisibility(View.VISIBLE);
	}

	public void showContent(String content) {
		tvContent.setText(content);
	}

	public void hideTipsImg() {
		ivTips.setVisibility(View.GONE);
	}

	/**
	 * Same as show(); it exists only as a named wrapper.
	 */
	public void showDialog() {
		show();
	}

	public void setCancelClickListener(View.OnClickListener listener) {
		btnCancel.setOnClickListener(listener);
	}

	public void setOKClickListener(View.OnClickListener listener) {
		btnOk.setOnClickListener(listener);
	}
}
