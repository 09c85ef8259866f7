/*
 * Runs the password change on first login, where the user only types the new password twice. The
 * old password, user id and token come from the launching intent's extras and go with the new
 * password through UserController under tag 3. When res is 1, the screen sets RESULT_OK before
 * finishing, so the starting activity can tell a completed change from a cancel or back. Those
 * finish with the default RESULT_CANCELED.
 */
package com.common.korenpine.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.common.korenpine.R;
import com.common.korenpine.business.UserController;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.util.LogUtils;
import com.common.korenpine.view.NavBar;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 初次登陆时修改密码界面
 */
public class FirstLoginChangePasswordActivity extends BaseActivity implements
		HSRequest.OnResponseListener {
	private final String TAG = "ChangePasswordActivity-";

	private NavBar titleBar;
	private Button btnCancel, btnConform;
	private EditText etNewPW, etConfirmPW;
	private UserController userController;
	/**
	 * These are read once in onCreate from the extras "oldPaw", "userId" and "token"; each is null
	 * if its extra is absent. They are passed to the request as they are, with no checks here.
	 */
	private String oldPw, userId, token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password_first_login);
		userController = new UserController(application, this);
		oldPw = getIntent().getStringExtra("oldPaw");
		userId = getIntent().getStringExtra("userId");
		token = getIntent().getStringExtra("token");
		initView();
		initListener();
	}

	private void initView() {
		titleBar = (NavBar) findViewById(R.id.title_change_password);
		titleBar.setLeftImage(android.R.drawable.ic_menu_revert);
		titleBar.setTitle(R.string.title_activity_change_password);
		titleBar.hideRight(true);
		btnCancel = (Button) findViewById(R.id.btn_change_password_cancel);
		btnConform = (Button) findViewById(R.id.btn_change_password_confirm);
		etNewPW = (EditText) findViewById(R.id.et_change_password_new_password);
		etConfirmPW = (EditText) findViewById(R.id.et_change_password_confirm_new_password);

		setSwipeBackEnable(true);
	}

	private void initListener() {
		titleBar.OnLeftClick(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FirstLoginChangePasswordActivity.this.finish();
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FirstLoginChangePasswordActivity.this.finish();
			}
		});

		btnConform.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fields are trimmed first, so surrounding spaces neither count toward the
				// 6-character minimum nor get sent.
				String newPw = etNewPW.getText().toString().trim();
				String confirmPw = etConfirmPW.getText().toString().trim();

				// The same ordered checks as the regular change screen, minus the old-password
				// field. The first failing field gets focus, an inline error and a toast; for
				// example, "12345" fails the length rule before any match check.
				if (TextUtils.isEmpty(newPw) || newPw.length() < 6) {
					etNewPW.requestFocus();
					etNewPW.setError(getString(R.string.change_password_new_password_invalidate));
					shortMessage(R.string.change_password_new_password_invalidate);
				} else if (TextUtils.isEmpty(confirmPw)
						|| confirmPw.length() < 6) {
					etConfirmPW.requestFocus();
					etConfirmPW.setError(getString(R.string.change_password_new_password_invalidate));
					shortMessage(R.string.change_password_new_password_invalidate);
				} else if (!confirmPw.equals(newPw)) {
					etConfirmPW.requestFocus();
					etConfirmPW.setError(getString(R.string.change_password_new_password_match_error));
					shortMessage(R.string.change_password_new_password_match_error);
				} else {
					changePassword(oldPw, newPw);
				}
			}
		});
	}

	/**
	 * 修改密码
	 * 
	 * @param oldPw
	 *            旧密码
	 * @param newPw
	 *            新密码
	 */
	private void changePassword(String oldPw, String newPw) {
		// This overload sends userId and token explicitly along with the passed-in old password.
		// Tag 3 ties the reply to the case handled in onResponseOK.
		userController.changePassword(userId, oldPw, newPw, token,
				3);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	@Override
	public void onResponseOK(HSResponse response, int Tag) {
		switch (Tag) {
		case 3:
			JSONObject json = (JSONObject) response.getData();
			LogUtils.d(TAG + json);
			// A missing res becomes -1 and takes the failure branch; only exactly 1 counts as
			// success.
			int res = json.optInt("res", -1);
			if (res == 1) {
				// 1-更新成功
				shortMessage(R.string.change_password_change_password_success);
				// The result is set before finish so the caller receives RESULT_OK only after a
				// confirmed change.
				setResult(RESULT_OK);
				this.finish();
			}else {
				shortMessage(R.string.change_password_change_password_failed);
			}
			break;
		}
	}

	@Override
	public void onResponseError(HSResponse response, int Tag) {
	}
}
