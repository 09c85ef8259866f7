/*
 * Runs a three-step password reset inside one activity. Step 1 checks the phone format and a
 * captcha, comparing the answer locally with the code the server sent, then asks the server
 * whether the phone is registered. Step 2 shows the SMS fragment in a container, and the fragment
 * calls next() when it succeeds. Step 3 validates and submits the new password. showStep keeps the
 * step field, both layouts, the fragment's visibility and the title in sync, and every server
 * reply comes back through onResponseOK, routed by request tag.
 */
package com.common.korenpine.activity.account;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.business.ForgetPsdController;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.fragment.forgetpsw.ForgetPsdCheckMessageFragment;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.util.CheckUtil;
import com.common.korenpine.util.waterfall.ImageLoader;
import com.common.korenpine.view.NavBar;

import org.json.JSONObject;

/**
 * 忘记密码：
 * 1. 手机号 + 图片验证码，服务器校验手机号已注册；
 * 2. 短信验证码（ForgetPsdCheckMessageFragment，校验通过后调用 next()）；
 * 3. 设置新密码。
 * 登录界面传入 "phoneNum"（已输入的手机号）和 "company"（企业名称）。
 */
public class ForgetPasswordActivity extends BaseActivity implements HSRequest.OnResponseListener {

    /**
     * 当前找回密码的手机号，短信验证码页面读取
     */
    public String mCurrentPhoneNum;

    /**
     * Request tags are handed to the controller and come back in onResponseOK and onResponseError
     * to tell replies apart, so they must stay distinct.
     */
    private static final int TAG_PIC_CODE = 1;
    private static final int TAG_CHECK_PHONE = 2;
    private static final int TAG_MODIFY_PSD = 5;

    private NavBar navBar;
    private View llPhone, llNewPsd;
    private TextView tvCompany;
    private EditText etPhone, etPicCode, etNewPsd, etConfirmPsd;
    private ImageView ivPicCode;
    private Button btnNext, btnSave;

    private ForgetPsdCheckMessageFragment mCheckMessageFragment;
    private ForgetPsdController mForgetPsdController;
    /**
     * 服务器下发的图片验证码
     */
    private String mPicCode;
    /**
     * Current step, 1 to 3, read by onBackPressed. Only showStep changes it.
     */
    private int step = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        mForgetPsdController = new ForgetPsdController((KorenpineApplication) getApplication(), this);
        initView();
        initListener();
        showStep(1);
        loadPicCode();
    }

    private void initView() {
        navBar = (NavBar) findViewById(R.id.nb_forget_password);
        navBar.setLeftImage(R.drawable.nav_left_arraw);
        navBar.hideRight(true);
        llPhone = findViewById(R.id.ll_forget_phone);
        llNewPsd = findViewById(R.id.ll_forget_new_psd);
        tvCompany = (TextView) findViewById(R.id.tv_forget_company);
        etPhone = (EditText) findViewById(R.id.et_forget_phone);
        etPicCode = (EditText) findViewById(R.id.et_forget_pic_code);
        ivPicCode = (ImageView) findViewById(R.id.iv_forget_pic_code);
        btnNext = (Button) findViewById(R.id.btn_forget_next);
        etNewPsd = (EditText) findViewById(R.id.et_forget_new_psd);
        etConfirmPsd = (EditText) findViewById(R.id.et_forget_confirm_psd);
        btnSave = (Button) findViewById(R.id.btn_forget_save);

        String phone = getIntent().getStringExtra("phoneNum");
        if (!TextUtils.isEmpty(phone)) {
            etPhone.setText(phone);
            etPhone.setSelection(phone.length());
        }
        String company = getIntent().getStringExtra("company");
        if (TextUtils.isEmpty(company)) {
            tvCompany.setVisibility(View.GONE);
        } else {
            tvCompany.setText(getString(R.string.forget_company, company));
        }
    }

    private void initListener() {
        navBar.OnLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ivPicCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPicCode();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPhone();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyPsd();
            }
        });
    }

    /**
     * 切换步骤：1 手机号，2 短信验证码，3 新密码
     */
    private void showStep(int step) {
        this.step = step;
        // Step 2 hides both layouts, so only the fragment container stays visible.
        llPhone.setVisibility(step == 1 ? View.VISIBLE : View.GONE);
        llNewPsd.setVisibility(step == 3 ? View.VISIBLE : View.GONE);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (step == 2) {
            // 第一次添加时 fragment 创建即发送短信；再次显示时由 onHiddenChanged 重新发送
            if (mCheckMessageFragment == null) {
                mCheckMessageFragment = new ForgetPsdCheckMessageFragment();
                ft.add(R.id.fl_forget_container, mCheckMessageFragment);
            } else {
                ft.show(mCheckMessageFragment);
            }
            navBar.setTitle(mCheckMessageFragment.getFragmentTitleResourceId());
        } else {
            // The fragment is hidden only if it was ever added and is currently shown, so steps 1
            // and 3 work before step 2 has run.
            if (mCheckMessageFragment != null && !mCheckMessageFragment.isHidden()) {
                ft.hide(mCheckMessageFragment);
            }
            navBar.setTitle(step == 1 ? R.string.title_activity_forget_password : R.string.forget_set_new_psd);
        }
        // Allowing state loss lets a step change triggered by a late network reply, after the
        // state has been saved, go through without throwing.
        ft.commitAllowingStateLoss();
    }

    /**
     * 获取图片验证码
     */
    private void loadPicCode() {
        // mPicCode is cleared first, so checkPhone reports "load failed" until the new reply
        // arrives and an answer for the old image cannot match a stale code.
        mPicCode = null;
        etPicCode.setText("");
        mForgetPsdController.getPicCheckCode(TAG_PIC_CODE);
    }

    private void checkPhone() {
        String phone = etPhone.getText().toString().trim();
        String picCode = etPicCode.getText().toString().trim();
        if (phone.length() == 0) {
            shortMessage(R.string.login_error_enter_phone);
        } else if (!CheckUtil.PhoneNumberCheck(phone)) {
            shortMessage(R.string.login_error_phone_wrong);
        } else if (picCode.length() == 0) {
            shortMessage(R.string.forget_pic_code_empty);
        } else if (mPicCode == null) {
            shortMessage(R.string.forget_pic_code_load_failed);
        } else if (!picCode.equalsIgnoreCase(mPicCode)) {
            shortMessage(R.string.forget_pic_code_error);
            loadPicCode();
        } else {
            // The phone is stored before the request because modifyPsd in step 3 sends it, and
            // this field is public so it can be read outside the activity.
            mCurrentPhoneNum = phone;
            // Disabled to block duplicate requests. Both onResponseOK and onResponseError enable
            // it again.
            btnNext.setEnabled(false);
            mForgetPsdController.checkPhoneNumber(TAG_CHECK_PHONE, phone);
        }
    }

    private void modifyPsd() {
        String psd = etNewPsd.getText().toString().trim();
        String confirm = etConfirmPsd.getText().toString().trim();
        if (psd.length() == 0) {
            shortMessage(R.string.login_error_enter_pwd);
        } else if (psd.length() < 6) {
            shortMessage(R.string.login_error_pwd_too_short);
        } else if (psd.length() > 16) {
            shortMessage(R.string.login_error_pwd_too_long);
        } else if (!psd.equals(confirm)) {
            shortMessage(R.string.change_password_new_password_match_error);
        } else {
            btnSave.setEnabled(false);
            // The reset targets the phone accepted in step 1, not whatever is in the phone field
            // now.
            mForgetPsdController.modifyPsd(TAG_MODIFY_PSD, mCurrentPhoneNum, psd);
        }
    }

    /**
     * 短信验证码校验通过，进入设置新密码
     */
    public void next() {
        // Public so that code outside this activity can advance to step 3 once the SMS code is
        // verified.
        showStep(3);
    }

    /**
     * Public wrapper so code outside this activity can show a short message through it.
     */
    public void showMessage(String msg) {
        shortMessage(msg);
    }

    @Override
    public void onBackPressed() {
        // Back from step 2 or step 3 always returns to step 1, not to the previous step. Only at
        // step 1 does the activity close.
        if (step == 1) {
            super.onBackPressed();
        } else {
            showStep(1);
        }
    }

    @Override
    public void onResponseOK(HSResponse response, int Tag) {
        JSONObject json = (JSONObject) response.getData();
        // Code 1 means success; the cases below treat -1 as a network failure.
        boolean ok = response.getCode() == 1;
        switch (Tag) {
            case TAG_PIC_CODE:
                JSONObject data = json.optJSONObject("data");
                // A captcha counts only when the code is 1 and data.verifyCode is non-empty.
                // Otherwise mPicCode stays null, as loadPicCode left it.
                if (ok && data != null && !TextUtils.isEmpty(data.optString("verifyCode"))) {
                    mPicCode = data.optString("verifyCode");
                    String url = data.optString("imageUrl");
                    if (!url.startsWith("http")) {
                        url = "http://" + getString(R.string.serverip) + getString(R.string.port)
                                + getString(R.string.path) + (url.startsWith("/") ? url.substring(1) : url);
                    }
                    ImageLoader.getInstance(this).displayImage(url, ivPicCode, R.drawable.gray_drawable);
                } else {
                    shortMessage(R.string.forget_pic_code_load_failed);
                }
                break;
            case TAG_CHECK_PHONE:
                // Enabled again on every reply so the user can retry.
                btnNext.setEnabled(true);
                if (ok) {
                    showStep(2);
                } else if (response.getCode() == -1) {
                    shortMessage(R.string.login_error_network);
                } else {
                    shortMessage(R.string.forget_phone_not_exist);
                    loadPicCode();
                }
                break;
            case TAG_MODIFY_PSD:
                // Enabled again before the result is checked, so a failed save can be retried
                // right away.
                btnSave.setEnabled(true);
                if (ok) {
                    shortMessage(R.string.forget_modify_success);
                    finish();
                } else {
                    shortMessage(R.string.forget_modify_failed);
                }
                break;
        }
    }

    @Override
    public void onResponseError(HSResponse response, int Tag) {
        // Only the buttons are restored; no message is shown, and the step and captcha stay as
        // they were.
        btnNext.setEnabled(true);
        btnSave.setEnabled(true);
    }
}
