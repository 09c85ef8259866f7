/*
 * Message dialog built on the shared dialog_hs_box layout. It can only be made through
 * newSelectDialog, which shows the buttons that have text and either sets or hides the icon.
 * setContent fills the message and the optional detail line and aligns both. Both buttons start
 * with a listener that dismisses the dialog, and setOnLeftClick can replace the left one.
 */
package com.common.korenpine.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.korenpine.R;

/**
 * Message dialog with an icon, a message and one or two buttons. A button without its own
 * listener closes the dialog.
 */
public class HSDialog extends Dialog {

	private final ImageView ivIcon;
	private final TextView tvContent;
	private final TextView tvDetail;
	private final Button btnLeft;
	private final Button btnRight;

	private HSDialog(Context context) {
		super(context, R.style.custom_dialog_style);
		setContentView(R.layout.dialog_hs_box);
		ivIcon = (ImageView) findViewById(R.id.iv_hs_box_icon);
		tvContent = (TextView) findViewById(R.id.tv_hs_box_content);
		tvDetail = (TextView) findViewById(R.id.tv_hs_box_detail);
		btnLeft = (Button) findViewById(R.id.btn_hs_box_left);
		btnRight = (Button) findViewById(R.id.btn_hs_box_right);
		// One shared listener is set on both buttons. The right button has no setter, so it always
		// just dismisses.
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		btnLeft.setOnClickListener(close);
		btnRight.setOnClickListener(close);
	}

	/**
	 * A null button text leaves that button out; an icon id of 0 shows no icon.
	 */
	public static HSDialog newSelectDialog(Context context, String leftText, String rightText, int iconResId) {
		HSDialog dialog = new HSDialog(context);
		// Buttons are only ever made visible here. A null text leaves that button with whatever
		// visibility the layout gives it.
		if (leftText != null) {
			dialog.btnLeft.setText(leftText);
			dialog.btnLeft.setVisibility(View.VISIBLE);
		}
		if (rightText != null) {
			dialog.btnRight.setText(rightText);
			dialog.btnRight.setVisibility(View.VISIBLE);
		}
		if (iconResId != 0) {
			dialog.ivIcon.setImageResource(iconResId);
		} else {
			// GONE rather than INVISIBLE, so a missing icon takes no space.
			dialog.ivIcon.setVisibility(View.GONE);
		}
		return dialog;
	}

	/**
	 * @param content the message
	 * @param detail  a second, smaller line; null shows none
	 * @param center  whether the text is centred
	 */
	public void setContent(String content, String detail, boolean center) {
		tvContent.setText(content == null ? "" : content);
		tvDetail.setText(detail == null ? "" : detail);
		// The detail line is set to "" and also made GONE, so a stale detail from an earlier call
		// does not show.
		tvDetail.setVisibility(detail == null ? View.GONE : View.VISIBLE);
		int gravity = center ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT;
		tvContent.setGravity(gravity);
		tvDetail.setGravity(gravity);
	}

	public void setOnLeftClick(View.OnClickListener listener) {
		btnLeft.setOnClickListener(listener);
	}
}
