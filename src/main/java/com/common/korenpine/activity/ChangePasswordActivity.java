/*
 * Lets a logged-in user change the password. The confirm button validates the three fields and,
 * only when all pass, sends the old and new password through UserController with request tag 3.
 * The reply comes back through onResponseOK, where tag 3 selects the handling. A res of 1 shows
 * success and closes the screen, while any other value shows a failure message and leaves the
 * fields for another try. Cancel and the back arrow close the screen without sending anything.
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
import com.common.korenpine.util.statistics.StatisticsUtil;
import com.common.korenpine.view.NavBar;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 修改密码界面
 */
public class ChangePasswordActivity extends BaseActivity implements
		HSRequest.OnResponseListener {
	private final String TAG = "ChangePasswordActivity-";

	private NavBar titleBar;
	private Button btnCancel, btnConform;
	private EditText etOldPW, etNewPW, etConfirmPW;
	private UserController userController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		// The activity itself is handed to the controller, and its onResponseOK and
		// onResponseError callbacks are how request results return to this screen.
		userController = new UserController(application, this);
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
		etOldPW = (EditText) findViewById(R.id.et_change_password_old_password);
		etNewPW = (EditText) findViewById(R.id.et_change_password_new_password);
		etConfirmPW = (EditText) findViewById(R.id.et_change_password_confirm_new_password);

		setSwipeBackEnable(true);
	}

	private void initListener() {
		titleBar.OnLeftClick(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ChangePasswordActivity.this.finish();
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				StatisticsUtil.addSettingEventCount(application, "修改密码-取消按钮点击");
				ChangePasswordActivity.this.finish();
			}
		});

		btnConform.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsUtil.addSettingEventCount(application, "修改密码-确认按钮点击");
				// Each input is trimmed before the checks, so leading and trailing spaces neither
				// count toward the minimum length nor get sent.
				String oldPw = etOldPW.getText().toString().trim();
				String newPw = etNewPW.getText().toString().trim();
				String confirmPw = etConfirmPW.getText().toString().trim();

				// The checks run in order and stop at the first failure, which alone gets focus,
				// an inline error and a toast. Each field needs at least 6 characters after
				// trimming; for example, "  abc12 " trims to 5 characters and fails.
				if (TextUtils.isEmpty(oldPw) || oldPw.length() < 6) {
					etOldPW.requestFocus();
					etOldPW.setError(getString(R.string.change_password_old_password_error));
					shortMessage(R.string.change_password_old_password_error);
				} else if (TextUtils.isEmpty(newPw) || newPw.length() < 6) {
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
		// Tag 3 must match the case in onResponseOK, or the reply falls through the switch
		// unhandled.
		userController.changePassword(oldPw, newPw,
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
			// A missing or non-numeric res becomes -1 and counts as a failure, the same as any
			// value other than 1.
			int res = json.optInt("res", -1);
			if (res == 1) {
				// 1-更新成功
				shortMessage(R.string.change_password_change_password_success);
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
