/*
 * Runs the personal-user login screen: it validates the typed phone number and password, sends a
 * login request through UserController tagged 3, and handles the JSON reply in onResponseOK. On
 * success it wipes locally stored data if the account or the saved UUID differs from what was
 * cached at startup. It then saves the new UserAccount, rebinds push, refreshes or opens
 * MainActivity and notifies waiting callers before finishing. Inputs are disabled while a request
 * is pending and re-enabled after every reply. The register and first-login password screens are
 * opened for a result, so their outcome can refill or clear the form.
 */
package com.common.korenpine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.activity.account.ForgetPasswordActivity;
import com.common.korenpine.activity.account.RegisterActivity;
import com.common.korenpine.business.UserController;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.db.DBmanager;
import com.common.korenpine.db.course.Course3DBUtil;
import com.common.korenpine.db.practice.PracticePublicDBUtil;
import com.common.korenpine.downloader.db.DBDownloadModelManager;
import com.common.korenpine.downloader.db.DBDownloadPointManager;
import com.common.korenpine.fragment.BaseFragment;
import com.common.korenpine.fragment.Home2Fragment;
import com.common.korenpine.fragment.course.CourseMainFragment;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.manager.SharedPreferencesForCourse;
import com.common.korenpine.manager.SharedPreferencesForNotice;
import com.common.korenpine.manager.SharedPreferencesForPractice;
import com.common.korenpine.manager.SharedPreferencesManager;
import com.common.korenpine.model.User;
import com.common.korenpine.model.UserAccount;
import com.common.korenpine.util.CheckUtil;
import com.common.korenpine.util.CryptUtil;
import com.common.korenpine.util.LogUtils;
import com.common.korenpine.util.SoftKeyBoardUtil;
import com.common.korenpine.util.SystemUtil;
import com.common.korenpine.util.feedback.FeedBackFileUtil;
import com.common.korenpine.util.statistics.StatisticsUtil;
import com.common.korenpine.view.NavBar;
import com.common.korenpine.view.dialog.LoginSelectDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class HSLoginActivity extends BaseActivity implements HSRequest.OnResponseListener {
    /**
     * Holds the current instance from onCreate until finish; it is null whenever this screen is
     * not open.
     */
    public static HSLoginActivity mHsLoginActivity=null;
    // 导航栏
    private NavBar navBar;

    // 进入游客体验
    private Button btnVisitor;

    // 用户登录
    private Button btnLogin;

    // 输入的手机号
    private EditText etPhone;

    // 输入的密码
    private EditText etPassword;

    // 忘记密码？
    private TextView tvForget;

    // 切换至企业登录
    private TextView tvSwitchTocomp;

    /**
     * Trimmed values from the last login attempt. onResponseOK compares phone with the cached
     * account to detect an account switch, so phone must still hold the submitted number when the
     * reply arrives.
     */
    private String phone;
    private String password;

    private UserController userController;

    // 缓存
    private SharedPreferencesManager shareManager;

    /**
     * Read from preferences in initData, before any login on this screen. After a successful login
     * they decide whether the previous user's data must be cleared.
     */
    private UserAccount oldUA=null;
    private String oldUUID=null;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    public static final int FIRST_LOGIN_CHANGE_PW = 601;
    public static final int REGISTER_LOGIN = 603;//注册页面返回

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_hs_login);
        mHsLoginActivity = this;
        initView();
        // initData must run after initView because it fills etPhone and focuses etPassword.
        // initListener needs both steps done because it attaches to those views.
        initData();
        initListener();
    }

    private void initView() {
        SystemUtil.setMIUIStatusBar(this, true);
        navBar = (NavBar) findViewById(R.id.navBar);

        navBar.setTitle("个人用户登录");
        navBar.setLeftImage(R.drawable.nav_left_arraw_gray);
        navBar.setRightText("注册");
        navBar.setNavbarBackgroundResouces(R.color.nav_gray);
        navBar.setNavcolor(R.color.hs_black);

	    btnVisitor = (Button) findViewById(R.id.btnVisitor);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etPassword = (EditText) findViewById(R.id.etPassword);
        tvForget = (TextView) findViewById(R.id.tvForget);
        tvSwitchTocomp = (TextView) findViewById(R.id.tvSwitchTocomp);
    }

    private void initData() {
        // The application UUID is set from a string resource each time this screen is created. The
        // forget-password check and the UUID comparison after login both read it.
        application.setUUID(getString(R.string.hs_uuid));
        userController=new UserController(application,this);
        shareManager = SharedPreferencesManager.getInstance(application);
        oldUA = shareManager.getUserAccount();
        oldUUID = shareManager.getUuid();
        // Prefills the last account so only the password needs typing; a missing or empty account
        // leaves the field blank.
        if(oldUA!=null&& !TextUtils.isEmpty(oldUA.getAccount())){
            etPhone.setText(oldUA.getAccount());
            etPassword.requestFocus();
        }
    }

    private void initListener() {
        navBar.OnLeftClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 导航栏注册
        navBar.OnRightClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsUtil.addLoginAndRegisterCount(HSLoginActivity.this, "登录-点击用户注册");
                SoftKeyBoardUtil.closeKeyboard(HSLoginActivity.this, v);
                Intent intent = new Intent();
                intent.setClass(HSLoginActivity.this, RegisterActivity.class);
                // Opened for a result so a successful registration returns the new phone and
                // password, which onActivityResult fills in and submits.
                startActivityForResult(intent, REGISTER_LOGIN);
            }
        });

        // 忘记密码？
        tvForget.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsUtil.addLoginAndRegisterCount(HSLoginActivity.this, "登录-点击忘记密码");
                SoftKeyBoardUtil.closeKeyboard(HSLoginActivity.this, v);
                String uuid7thFlag = application.getUUID();
                // With no UUID set, a message is shown and the reset screen is not opened.
                if (TextUtils.isEmpty(uuid7thFlag)) {
                    shortMessage(R.string.title_select_company);
                } else {
                    Intent intent = new Intent(HSLoginActivity.this, ForgetPasswordActivity.class);
                    intent.putExtra("phoneNum", etPhone.getText().toString());
                    intent.putExtra("company", getString(R.string.hs_company_name));
                    startActivity(intent);
                }
            }
        });

        // 用户登录
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtil.addLoginAndRegisterCount(HSLoginActivity.this, "登录-点击用户登录");
                login(etPhone.getText().toString(), etPassword.getText().toString());
            }
        });

        // 密码输入框
        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Submits on the IME send action or on the Enter key. event is null for
                // soft-keyboard actions, hence the null check. Returning false leaves the default
                // handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    SoftKeyBoardUtil.closeKeyboard(HSLoginActivity.this, etPassword);
                    login(etPhone.getText().toString(), etPassword.getText().toString());
                }
                return false;
            }
        });

        // 切换至企业登录
        tvSwitchTocomp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsUtil.addLoginAndRegisterCount(HSLoginActivity.this, "登录-切换到企业登录");
                SoftKeyBoardUtil.closeKeyboard(HSLoginActivity.this, v);
                // Finishing right after starting the enterprise screen removes this screen from
                // the back stack.
                ShowEnterpriseLogin();
                finish();
                }
        });

        // 进入游客体验
        btnVisitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtil.addLoginAndRegisterCount(HSLoginActivity.this, "登录-游客体验");
                // MainActivity is started only when no instance exists; otherwise finishing
                // returns the visitor to the one already running.
                if (MainActivity.MainContext==null){
                    application.setUUID(getString(R.string.hs_uuid));
                    //进入混合App主页
                    startActivity(new Intent(HSLoginActivity.this, MainActivity.class));
                }
                // Notifies the open login-select screen, if any, through onLoginSuccess.
                if (LoginSelectDialog.mLoginSelectActivity!=null){
                    LoginSelectDialog.mLoginSelectActivity.onLoginSuccess();
                }
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Clears the static handle and empties the password field, so no typed password stays in
        // the view.
        mHsLoginActivity=null;
        etPassword.setText("");
    }

    /**
     * 登录逻辑
     * @param phoneText
     * @param passwordText
     */
    private void login(String phoneText, String passwordText) {
        // Both fields are trimmed first, so input of only spaces counts as empty. Checks run in
        // order: empty phone, phone format via CheckUtil, then password length, which must be 6 to
        // 16. For example, a 5-character password shows the too-short message and nothing is sent.
        this.phone = phoneText.trim();
        this.password = passwordText.trim();
        // 电话号码为空
        if (this.phone.length() == 0) {
            shortMessage(R.string.login_error_enter_phone);
        } else {
            // 判断手机号码是否正确
            if (this.phone != null && CheckUtil.PhoneNumberCheck(this.phone)) {
                // 检查密码长度是否合法
                if ((this.password == null || this.password.length()<6||this.password.length()>16)) {
                    // Only reached when the length is outside 6..16, so exactly one message
                    // applies: length 0, 1..5, or more than 16.
                    if (this.password.length() == 0) {
                        shortMessage(R.string.login_error_enter_pwd);
                    } else if (this.password.length() > 0 && this.password.length() < 6) {
                        shortMessage(R.string.login_error_pwd_too_short);
                    } else if (this.password.length() > 16) {
                        shortMessage(R.string.login_error_pwd_too_long);
                    }
                } else {
                    // The button shows the entering text and stays disabled until onResponseOK
                    // restores its label and unlockState re-enables it.
                    this.btnLogin.setText(R.string.login_entering);
                    this.btnLogin.setEnabled(false);
                    // Only the CryptUtil.encryptMD5 result of the trimmed password is sent, not
                    // the typed text.
                    requestLogin(this.phone, CryptUtil.encryptMD5(this.password));
                }
            } else {
                // 手机号格式错误
                shortMessage(R.string.login_error_phone_wrong);
            }
        }
    }

    /**
     * 请求登录
     *
     * @param account
     * @param password
     */
    private void requestLogin(String account, String password) {
        lockState();
        // Tag 3 marks this request; onResponseOK handles only replies with that tag.
        userController.Login(account,password, 3);
    }

    /**
     * Disables every input that could start another request or leave the screen while the call is
     * pending. unlockState re-enables exactly the same set.
     */
    private void lockState() {
        btnLogin.setEnabled(false);
        etPhone.setEnabled(false);
        etPassword.setEnabled(false);
        tvForget.setEnabled(false);
        tvSwitchTocomp.setEnabled(false);
    }

    private void unlockState() {
        btnLogin.setEnabled(true);
        etPhone.setEnabled(true);
        etPassword.setEnabled(true);
        tvForget.setEnabled(true);
        tvSwitchTocomp.setEnabled(true);
    }

    @Override
    public void onResponseOK(HSResponse response, int Tag) {
        // Every reply, whatever its tag or outcome, falls through to unlockState below.
        switch (Tag) {
            case 3:
                btnLogin.setText(R.string.login_enter);
                JSONObject json = (JSONObject) response.getData();
                try {
                    // A missing res reads as -1 and shows the network error. 1 is success, 1200 is
                    // a wrong account or password, and any other value gets the generic error.
                    int res = json.optInt("res",-1);
                    if (res==1){
                        // getString throws JSONException if tokenVal or data is missing, which
                        // lands in the catch below with the generic error.
                        String token = json.getString("tokenVal");
                        String data = json.getString("data");
                        LogUtils.e(data);
                        Type userType = new TypeToken<User>() {
                        }.getType();
                        // data is read as a string and parsed by Gson into User. The same field is
                        // read again as a JSONObject for the first-login check.
                        User user = new Gson().fromJson(data,userType);

                        // Local data is cleared when the submitted phone differs from the cached
                        // account, or when the cached UUID differs from the current one. Both
                        // checks can match, so clearData may run twice.
                        if (oldUA!=null&&!TextUtils.isEmpty(oldUA.getAccount())){
                            if (!oldUA.getAccount().equals(phone)){
                                // 切换帐号了
                                clearData();
                            }
                        }

                        if(!TextUtils.isEmpty(oldUUID)){
                            if (!oldUUID.equals(application.getUUID())){
                                // 切换帐号了
                                clearData();
                            }
                        }

                        UserAccount ua = new UserAccount();
                        ua.setToken(token);
                        ua.setAccount(phone);
                        ua.setName(user.getUsername());

                        // 第一次登录
                        if (isFirstLogin(json.getJSONObject("data"))) {
                            Intent intent = new Intent(this,
                                    FirstLoginChangePasswordActivity.class);
                            intent.putExtra("oldPaw", etPassword.getText().toString());
                            intent.putExtra("userId", user.getId());
                            intent.putExtra("token",
                                    ua == null ? null : ua.getToken());
                            startActivityForResult(intent, FIRST_LOGIN_CHANGE_PW);
                            break;
                        }
                        // Saving happens only on the normal path, after the first-login branch has
                        // been ruled out.
                        shareManager.setIsPersonalLogin(true);

                        // 保存and设置信息
                        shareManager.saveUserAccount(ua);
                        application.setUser(user);

                        // 重新绑定推送
                        if (MainActivity.MainContext!=null){
                            // The push binding is dropped and then rebound so it follows the newly
                            // logged-in user.
                            MainActivity.disableUmengPush(application);//取消绑定
                            MainActivity.MainContext.startBindUmengPushThread();
                        }

                        // 如果在Main工程，更新界面，如果不在就打开MainActivity
                        if (MainActivity.MainContext != null) {
                            // If MainActivity is alive, the course fragment is flagged to reload
                            // through the static MUST_UPDATE and the home fragment refreshes at
                            // once; otherwise a new MainActivity is started.
                            BaseFragment fragment = MainActivity.MainContext.getFragment(R.id.tv_course);
                            if (fragment!=null){
                                fragment = (CourseMainFragment)fragment;
                                CourseMainFragment.MUST_UPDATE=true;
                            }

                            fragment = MainActivity.MainContext.getFragment(R.id.tv_home);
                            if (fragment != null) {
                                fragment = (Home2Fragment) fragment;
                                ((Home2Fragment) fragment).onLoginRefresh();
                            }
                        }else{
                            startActivity(new Intent(HSLoginActivity.this, MainActivity.class));
                        }

                        if (LoginSelectDialog.mLoginSelectActivity!=null){
                            LoginSelectDialog.mLoginSelectActivity.onLoginSuccess();
                        }

                        // Optional application-wide callback, called after the new user and
                        // account have been stored.
                        if (application.getLoginSuccessListener()!=null){
                            application.getLoginSuccessListener().onSuccess();
                        }

                        finish();
                    }else if (res==-1){
                        shortMessage(R.string.login_error_network);
                    }else if (res==1200){
                        shortMessage(R.string.login_error_account_or_pwd);
                    }else {
                        shortMessage(R.string.login_error_other);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    shortMessage(R.string.login_error_other);
                }

                break;
            default:
                break;
        }

        unlockState();
    }

    /**
     * Wipes everything tied to the previous account: push binding, the main database, practice and
     * course stores, download history, notice, course and practice preferences, stored login info
     * and feedback files. It runs before the new account is saved, so shareManager.logout cannot
     * remove the new login.
     */
    public void clearData() {
        MainActivity.disableUmengPush(this);//解绑推送
        DBmanager.getInstance(this).dropDB();//清空所有数据
        PracticePublicDBUtil.newInstance(application).clearData();

        // 清空下载历史
        DBDownloadPointManager.getInstance(this).clearTable();
        DBDownloadModelManager.getInstance(this).clearTable();
        SharedPreferencesForNotice.getInstance(this).clear();

        SharedPreferencesForCourse.getInstance(this).clear();
        SharedPreferencesForPractice.getInstance(this).clear();

        // 清除登录信息
        shareManager.logout(this);
        FeedBackFileUtil.removeFeedback(this);
        Course3DBUtil.newInstance(application).deleteAll();
    }

    @Override
    public void onResponseError(HSResponse response, int Tag) {

    }

    // 是否为第一次登录
    private boolean isFirstLogin(JSONObject jsonObject){
        try {
            String string = jsonObject.getString("pwdNeedChange");
            if (!TextUtils.isEmpty(string)&&"0".equals(string)){
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }


    // 显示企业登录界面
    private void ShowEnterpriseLogin() {
        startActivity(new Intent(this, LoginEnterpriseActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored and the form is left as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case FIRST_LOGIN_CHANGE_PW:
                    // After the first-login password change, the old password is removed from the
                    // field.
                    etPassword.setText("");
                    break;

                case REGISTER_LOGIN:
                    //用户注册成功
                    String  phoneNum = data.getStringExtra("phoneNum");
                    String  psd = data.getStringExtra("psd");
                    etPhone.setText(phoneNum);
                    etPassword.setText(psd);
                    // Performing the click reuses the same validation, statistics and request path
                    // as a manual tap on the login button.
                    btnLogin.performClick();
                    break;
                default:
                    break;
            }
        }
    }
}
