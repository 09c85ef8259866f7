/*
 * Dialog-themed activity that offers the enterprise login or the personal login, unless LOGIN_MODE
 * is 1, in which case it goes straight to the enterprise login and closes. The open instance is
 * published in a static field so that other screens can reach it and call onLoginSuccess, which
 * finishes it. The static field is cleared on destroy.
 */
package com.common.korenpine.view.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.activity.HSLoginActivity;
import com.common.korenpine.activity.LoginEnterpriseActivity;

/**
 * Dialog-styled screen that asks which login to use: the enterprise login or the personal one.
 * It stays under the login screen it opened, and the login screens close it through
 * onLoginSuccess once a login went through.
 */
public class LoginSelectDialog extends Activity {

	/**
	 * Login wanted by the app: 0 not decided yet, 1 the enterprise-only edition (enterprise login
	 * straight away), 2 the default edition (this choice).
	 */
	public static int LOGIN_MODE = 0;

	/** The selection screen now open, if any. */
	public static LoginSelectDialog mLoginSelectActivity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate for the dialog window style to apply.
		setTheme(R.style.dialogSodino);
		super.onCreate(savedInstanceState);
		// Published before the mode check, so even an instance that finishes at once is briefly
		// reachable; onDestroy clears it again.
		mLoginSelectActivity = this;
		setFinishOnTouchOutside(true);
		// In mode 1 no content view is ever set: the enterprise login starts and this screen
		// finishes at once.
		if (LOGIN_MODE == 1) {
			startActivity(new Intent(this, LoginEnterpriseActivity.class));
			finish();
			return;
		}
		setContentView(createContentView());
	}

	private View createContentView() {
		// 16 dp of padding in pixels, e.g. 48 px at density 3.
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		root.setBackgroundColor(getResources().getColor(R.color.white));

		TextView title = new TextView(this);
		title.setText(R.string.login_select_title);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(18);
		title.setTextColor(getResources().getColor(R.color.hs_black));
		title.setPadding(0, 0, 0, pad);
		root.addView(title);

		Button btnEnterprise = new Button(this);
		btnEnterprise.setText(R.string.login_select_enterprise);
		btnEnterprise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Neither button finishes this screen, so it stays underneath the login screen it
				// opened until onLoginSuccess is called.
				startActivity(new Intent(LoginSelectDialog.this, LoginEnterpriseActivity.class));
			}
		});
		root.addView(btnEnterprise);

		Button btnPersonal = new Button(this);
		btnPersonal.setText(R.string.login_select_personal);
		btnPersonal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginSelectDialog.this, HSLoginActivity.class));
			}
		});
		root.addView(btnPersonal);
		return root;
	}

	/** A login succeeded (or the visitor entry was taken): the choice is no longer needed. */
	public void onLoginSuccess() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// The field is only cleared if it still points to this instance, so destroying an older
		// instance cannot clear a newer one.
		if (mLoginSelectActivity == this) {
			mLoginSelectActivity = null;
		}
		super.onDestroy();
	}
}
