/*
 * Registers a new account. The send-code button first asks the server whether the phone is still
 * free, and only after that requests an SMS code and starts a 60-second countdown on the button.
 * The register button validates every field locally and submits the password as an MD5 hash.
 * Replies are routed by tag in onResponseOK, and on success the phone and plain password are
 * returned as the activity result.
 */
package com.common.korenpine.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.business.UserController;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.util.CheckUtil;
import com.common.korenpine.util.CryptUtil;
import com.common.korenpine.view.NavBar;

/**
 * 用户注册：手机号校验（未注册）-> 短信验证码 -> 密码、邮箱(选填)、同意协议 -> 注册。
 * 成功后以 RESULT_OK 返回 "phoneNum" 和明文 "psd"，登录界面填入后自动登录。
 */
public class RegisterActivity extends BaseActivity implements HSRequest.OnResponseListener {

    /**
     * Tags that tell the three chained requests apart in the response callbacks.
     */
    private static final int TAG_CHECK_PHONE = 1;
    private static final int TAG_SEND_CODE = 2;
    private static final int TAG_REGISTER = 3;

    private NavBar navBar;
    private EditText etPhone, etCode, etPsd, etConfirmPsd, etMail;
    private Button btnSendCode, btnRegister;
    private CheckBox cbAgree;
    private TextView tvProtocol;

    private UserController userController;
    /**
     * Set when send-code is pressed and set again on register. The TAG_SEND_CODE step sends the
     * SMS to the value stored by send-code.
     */
    private String mPhone;
    private String mPsd;

    /**
     * Seconds left before a resend is allowed. Reset to 60 each time a code is sent.
     */
    private int count = 60;
    /**
     * 重新发送倒计时，每秒一次，到 0 时恢复发送按钮
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (count == 0) {
                btnSendCode.setText(R.string.replay_send_message_check_code);
                btnSendCode.setEnabled(true);
            } else {
                // Trace: the first message shows "60S" and sets count to 59. The message at 59
                // seconds shows "1S" and sets count to 0, so the button is restored at 60 seconds.
                btnSendCode.setText(count + "S");
                count--;
                mHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        userController = new UserController((KorenpineApplication) getApplication(), this);
        initView();
        initListener();
    }

    private void initView() {
        navBar = (NavBar) findViewById(R.id.nb_register);
        navBar.setLeftImage(R.drawable.nav_left_arraw);
        navBar.setTitle(R.string.title_activity_register);
        navBar.hideRight(true);
        etPhone = (EditText) findViewById(R.id.et_register_phone);
        etCode = (EditText) findViewById(R.id.et_register_code);
        etPsd = (EditText) findViewById(R.id.et_register_psd);
        etConfirmPsd = (EditText) findViewById(R.id.et_register_confirm_psd);
        etMail = (EditText) findViewById(R.id.et_register_mail);
        btnSendCode = (Button) findViewById(R.id.btn_register_send_code);
        btnRegister = (Button) findViewById(R.id.btn_register);
        cbAgree = (CheckBox) findViewById(R.id.cb_register_agree);
        tvProtocol = (TextView) findViewById(R.id.tv_register_protocol);
    }

    private void initListener() {
        navBar.OnLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RegisterActivity.this, RegistProtocolActivity.class));
            }
        });
        btnSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etPhone.getText().toString().trim();
                if (checkPhone(phone)) {
                    mPhone = phone;
                    // Stays disabled through the check, the send and the countdown. It is enabled
                    // again on a failure reply, on an error, or when count reaches 0.
                    btnSendCode.setEnabled(false);
                    userController.checkPhoneNumber(TAG_CHECK_PHONE, phone);
                }
            }
        });
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    private boolean checkPhone(String phone) {
        if (phone.length() == 0) {
            shortMessage(R.string.login_error_enter_phone);
            return false;
        }
        if (!CheckUtil.PhoneNumberCheck(phone)) {
            shortMessage(R.string.login_error_phone_wrong);
            return false;
        }
        return true;
    }

    private void register() {
        String phone = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        String psd = etPsd.getText().toString().trim();
        String confirm = etConfirmPsd.getText().toString().trim();
        String mail = etMail.getText().toString().trim();
        // checkPhone has already shown the reason it failed.
        if (!checkPhone(phone)) {
            return;
        }
        if (code.length() == 0) {
            shortMessage(R.string.register_enter_code);
        } else if (psd.length() == 0) {
            shortMessage(R.string.login_error_enter_pwd);
        } else if (psd.length() < 6) {
            shortMessage(R.string.login_error_pwd_too_short);
        } else if (psd.length() > 16) {
            shortMessage(R.string.login_error_pwd_too_long);
        } else if (!psd.equals(confirm)) {
            shortMessage(R.string.change_password_new_password_match_error);
        } else if (mail.length() > 0 && !Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
            shortMessage(R.string.register_mail_wrong);
        } else if (!cbAgree.isChecked()) {
            shortMessage(R.string.register_not_agree);
        } else {
            mPhone = phone;
            // The plain password is kept for the activity result, while the server receives only
            // CryptUtil.encryptMD5 of it.
            mPsd = psd;
            btnRegister.setEnabled(false);
            userController.regisetUser(TAG_REGISTER, phone, CryptUtil.encryptMD5(psd), mail, code);
        }
    }

    @Override
    public void onResponseOK(HSResponse response, int Tag) {
        boolean ok = response.getCode() == 1;
        boolean network = response.getCode() == -1;
        switch (Tag) {
            case TAG_CHECK_PHONE:
                // 手机号未注册才发送验证码
                if (ok) {
                    // The SMS is requested only when the phone check succeeds, and the button
                    // stays disabled in the meantime.
                    userController.sendMessageCode(TAG_SEND_CODE, mPhone);
                } else {
                    btnSendCode.setEnabled(true);
                    shortMessage(network ? R.string.login_error_network : R.string.register_phone_exist);
                }
                break;
            case TAG_SEND_CODE:
                if (ok) {
                    count = 60;
                    // Pending ticks are removed before restarting, so two countdowns never run
                    // together and count down twice as fast.
                    mHandler.removeMessages(0);
                    mHandler.sendEmptyMessage(0);
                } else {
                    btnSendCode.setEnabled(true);
                    shortMessage(R.string.title_send_message_faile);
                }
                break;
            case TAG_REGISTER:
                btnRegister.setEnabled(true);
                if (ok) {
                    shortMessage(R.string.register_success);
                    Intent data = new Intent();
                    data.putExtra("phoneNum", mPhone);
                    data.putExtra("psd", mPsd);
                    // The caller reads the "phoneNum" and "psd" extras from this RESULT_OK intent.
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    shortMessage(network ? R.string.login_error_network : R.string.register_failed);
                }
                break;
        }
    }

    @Override
    public void onResponseError(HSResponse response, int Tag) {
        // Both buttons are enabled again on any transport error, whichever request failed.
        btnSendCode.setEnabled(true);
        btnRegister.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending countdown message is removed, so the handler does not touch views after
        // destruction.
        mHandler.removeMessages(0);
    }
}
