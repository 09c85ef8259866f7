/*
 * Runs the enterprise-account sign-in screen: the user picks a company from a search overlay drawn
 * over a blurred snapshot of the screen, enters a phone number and password, and the activity
 * sends an MD5 hash of the password through UserController. Results come back to onResponseOK,
 * keyed by tag 3 for login and tag 4 for the company list. The chosen company UUID is held in
 * three places: the selectedUUID field, SharedPreferencesManager and the application object.
 * requestLogin copies selectedUUID into the application just before sending. On a successful
 * login, local data is wiped if the account or company differs from what was stored at startup.
 * The flow then either goes to the first-login password change or saves the account and notifies
 * the main screen and listeners.
 */
package com.common.korenpine.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.activity.account.ForgetPasswordActivity;
import com.common.korenpine.adapter.CompanyAdapter;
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
import com.common.korenpine.model.CompanyInfo;
import com.common.korenpine.model.User;
import com.common.korenpine.model.UserAccount;
import com.common.korenpine.util.CheckUtil;
import com.common.korenpine.util.CryptUtil;
import com.common.korenpine.util.FastBlur;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业注册登录界面
 */
public class LoginEnterpriseActivity extends BaseActivity implements
        HSRequest.OnResponseListener {

    /**
     * Used as a prefix when the raw login response is logged.
     */
    public static final String TAG = LoginEnterpriseActivity.class.getSimpleName();

    /**
     * Set in initData before anything else reads it. It supplies the stored company name, uuid and
     * account, and receives the new account after a successful login.
     */
    private SharedPreferencesManager shareManager;

    /**
     * Account stored before this screen opened. On login success it is compared with the typed
     * account, and a different account triggers clearData. A null or empty stored account skips
     * the comparison.
     */
    private UserAccount oldUA = null;

    /**
     * Company UUID the next login will use. It starts as the stored uuid (possibly null), is
     * replaced when a list item is tapped, and is copied into the application by requestLogin.
     */
    private String selectedUUID = null;

    /**
     * Snapshot of the stored uuid taken once in initViewData and never changed. If the application
     * UUID at login success differs from it, clearData runs.
     */
    private String savedUUID = null;

    /**
     * Request code for FirstLoginChangePasswordActivity, matched again in onActivityResult.
     */
    public static final int FIRST_LOGIN_CHANGE_PW = 601;
    public static final int MESSAGE_CHECK = 602;
    public static final int REGISTER_LOGIN = 603;

    // 账号
    private String account = null;
    // 密码
    private String password = null;
    // 搜索界面布局
    private LinearLayout llayoutSearch = null;
    private ListView lvSearch;

    // 界面适配器
    private CompanyAdapter mAdapter = null;
    // 所有的企业列表
    private List<CompanyInfo> listCompanys = null;
    // 模糊搜索后的列表
    private List<CompanyInfo> listTempCompanys = null;

    /**
     * Slide animation for the fake search label. It is built on the first tap because it needs
     * tvSearchInput.getLeft(), which is only known after layout, and it is then reused.
     */
    private TranslateAnimation anim = null;

    /**
     * True while the label slide runs, so repeated taps cannot restart it. It is cleared in the
     * slide's onAnimationEnd.
     */
    private boolean isAniming = false;

    /**
     * Fade in and fade out of the search overlay, 500 ms each. Their listeners switch the
     * overlay's visibility and the status-bar style.
     */
    private AlphaAnimation animEnter = null, animOut = null;
    /**
     * Marks a close fade that has already started, so the back key and the left arrow cannot start
     * animOut twice. It is reset when animOut ends.
     */
    private boolean isSeachClose = false;

    private NavBar titleBar;
    private View llayoutTop, llayoutCenter;
    private RelativeLayout rlayoutCompanySelected;
    private Button btnEnter, btnCompanyRegister;
    private ImageView ivCompanySelectedLogo;
    private android.widget.TextView tvCompanySelectedName, tvForget;
    private View tvSwitchPerson;
    private EditText etAccount, etPassWord;

    private LinearLayout llayoutSearchActionBar;
    private TextView tvSearchTitle;
    private ImageView ivSearchTitleLeft, ivSearchTitleRight;
    private ProgressBar pbSearchTitleRight;
    private RelativeLayout rlayoutSearchInput;
    private TextView tvSearchInput;
    private EditText etSearchInput;
    private UserController userController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_enterprise);

        // The order matters: initData creates shareManager, which initViewData reads, and the two
        // view initialisers must fill the view fields before initViewData and initListener use
        // them.
        initData();
        initView();
        initSearchView();
        initViewData();
        initListener();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        shareManager = SharedPreferencesManager.getInstance(application);
        // This activity is passed as the response listener. Each request's tag (3 or 4) comes back
        // in onResponseOK to pick the branch.
        userController = new UserController(application, this);
    }

    /**
     * 初始化view
     */
    private void initView() {
        // The status-bar helper is called with true here. The overlay's fade listeners switch it
        // to false while the overlay is shown and back to true when it closes.
        SystemUtil.setMIUIStatusBar(this, true);
        titleBar = (NavBar) findViewById(R.id.navbar_login_enterprise);
        titleBar.setLeftImage(R.drawable.nav_left_arraw_gray);
        titleBar.setTitle(R.string.title_activity_login_enterprise);
        titleBar.setNavcolor(R.color.hs_black);
        titleBar.hideRight(true);
        titleBar.setNavbarBackgroundResouces(R.color.nav_gray);

        llayoutTop = findViewById(R.id.llayout_login_enterprise_top);
        llayoutCenter = findViewById(R.id.llayout_login_enterprise_center);

        rlayoutCompanySelected = (RelativeLayout) findViewById(R.id.rlayout_login_enterprise_company_selected);
        ivCompanySelectedLogo = (ImageView) findViewById(R.id.iv_login_enterprise_company_selected_logo);
        tvCompanySelectedName = (android.widget.TextView) findViewById(R.id.tv_login_enterprise_company_selected_name);

        etAccount = (EditText) findViewById(R.id.et_login_enterprise_account);
        etPassWord = (EditText) findViewById(R.id.et_login_enterprise_password);

        btnEnter = (Button) findViewById(R.id.btn_login_enterprise_enter);
        btnCompanyRegister = (Button) findViewById(R.id.btn_login_enterprise_new_comp);
        tvForget = (android.widget.TextView) findViewById(R.id.tv_login_enterprise_forget_psd);
        tvSwitchPerson = findViewById(R.id.tv_login_enterprise_switch_personal);

        animEnter = new AlphaAnimation(0, 1);
        animEnter.setDuration(500);

        animOut = new AlphaAnimation(1, 0);
        animOut.setDuration(500);
    }

    /**
     * 初始化搜索界面
     */
    private void initSearchView() {
        // The overlay is part of this activity's layout. It is shown and hidden only through the
        // animEnter and animOut listeners.
        llayoutSearch = (LinearLayout) findViewById(R.id.llayout_login_enterprise_search);

        llayoutSearchActionBar = (LinearLayout) llayoutSearch
                .findViewById(R.id.llayout_login_enterprise_search_actionbar);

        SystemUtil.setStatusBar(this, llayoutSearchActionBar);

        tvSearchTitle = (android.widget.TextView) llayoutSearch
                .findViewById(R.id.tv_login_enterprise_search_title);
        ivSearchTitleLeft = (ImageView) llayoutSearch
                .findViewById(R.id.iv_login_enterprise_search_title_left);
        ivSearchTitleRight = (ImageView) llayoutSearch
                .findViewById(R.id.iv_login_enterprise_search_title_right);
        pbSearchTitleRight = (ProgressBar) llayoutSearch
                .findViewById(R.id.pb_login_enterprise_search_title_right);

        rlayoutSearchInput = (RelativeLayout) llayoutSearch
                .findViewById(R.id.rlayout_login_enterprise_search_input);
        tvSearchInput = (android.widget.TextView) llayoutSearch
                .findViewById(R.id.tv_login_enterprise_search_input);
        etSearchInput = (EditText) llayoutSearch
                .findViewById(R.id.et_login_enterprise_search_input);

        lvSearch = (ListView) llayoutSearch.findViewById(R.id.lv_login_enterprise_search);
    }

    /**
     * 初始化view的显示数据
     */
    private void initViewData() {
        // A null or empty stored name shows a prompt instead of a company.
        String companyName = shareManager.getCompanyName();
        if (companyName == null || companyName.length() == 0) {
            tvCompanySelectedName.setText("请选择您所在的企业");
        } else {
            tvCompanySelectedName.setText(companyName);
        }

        oldUA = shareManager.getUserAccount();
        selectedUUID = shareManager.getUuid();
        savedUUID = selectedUUID;
        // When an account was saved earlier, it is pre-filled and focus moves to the password, so
        // only the password needs typing.
        if (oldUA != null && !TextUtils.isEmpty(oldUA.getAccount())) {
            etAccount.setText(oldUA.getAccount());
            etPassWord.requestFocus();
        }

        // The adapter gets this initial empty list. Later the company-list response assigns a new
        // list object to listCompanys, and the adapter only receives data through refreshData in
        // the search text watcher.
        listCompanys = new ArrayList<CompanyInfo>();
        mAdapter = new CompanyAdapter(this, listCompanys);
        lvSearch.setAdapter(mAdapter);
    }

    /**
     * 初始化监听事件
     */
    private void initListener() {
        titleBar.OnLeftClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 密码框监听软件盘的回车事件
        etPassWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts to either the IME send action or a hardware Enter key; event is null for
                // pure IME actions, hence the check. Returning false leaves the default editor
                // handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    SoftKeyBoardUtil.closeKeyboard(LoginEnterpriseActivity.this, etPassWord);
                    login();
                }
                return false;
            }
        });

        // 登录按钮监听事件，点击登录
        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftKeyBoardUtil.closeKeyboard(LoginEnterpriseActivity.this, v);
                // Records the tap for statistics before validation, so taps that fail validation
                // are counted as well.
                StatisticsUtil.addLoginAndRegisterCount(LoginEnterpriseActivity.this, "登录-点击登录按钮");
                login();
            }
        });

        // 新建企业按钮监听事件，点击跳转
        btnCompanyRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftKeyBoardUtil.closeKeyboard(LoginEnterpriseActivity.this, v);
                StatisticsUtil.addLoginAndRegisterCount(LoginEnterpriseActivity.this, "登录-点击新企业注册");
                // Implicit VIEW intent; the system chooses which installed app opens the
                // registration page.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                String url = "http://co.portal.example/index/registCompany";
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivity(intent);
            }
        });

        /**
         * 忘记密码的点击监听事件
         */
        tvForget.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsUtil.addLoginAndRegisterCount(LoginEnterpriseActivity.this, "登录-点击忘记密码");
                SoftKeyBoardUtil.closeKeyboard(LoginEnterpriseActivity.this, v);

                // Password recovery needs a company UUID in the application; otherwise it prompts
                // the user to select a company. The typed phone number, which may be empty, and
                // the stored company name are passed to the recovery screen.
                String uuidStr = application.getUUID();
                if (TextUtils.isEmpty(uuidStr)) {
                    shortMessage(R.string.title_select_company);
                } else {
                    Intent intent = new Intent(LoginEnterpriseActivity.this,
                            ForgetPasswordActivity.class);
                    intent.putExtra("phoneNum", etAccount.getText().toString());
                    intent.putExtra("company", shareManager.getCompanyName());
                    startActivity(intent);
                }
            }
        });

        // 点击切换到个人账户登录界面
        tvSwitchPerson.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsUtil.addLoginAndRegisterCount(LoginEnterpriseActivity.this,
                        "登录-点击切换到个人账户登录");
                SoftKeyBoardUtil.closeKeyboard(LoginEnterpriseActivity.this, v);
                // Starts the personal login screen and then finishes this one, so back does not
                // return here.
                ShowHSLogin();
                finish();
            }
        });

        // 点击企业名称，展示模糊搜索界面
        rlayoutCompanySelected.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                StatisticsUtil.addLoginAndRegisterCount(LoginEnterpriseActivity.this, "登录-点击企业名称");
                SoftKeyBoardUtil.closeKeyboard(LoginEnterpriseActivity.this, v);
                // Draws the current content view into a bitmap and blurs it into the overlay
                // background, so the overlay shows a frosted copy of the screen. It is redone on
                // every open so the copy matches the current field contents.
                Bitmap bmp = createViewBitmap(getWindow().getDecorView()
                        .findViewById(android.R.id.content));
                blur(bmp, llayoutSearch);

                // The overlay becomes VISIBLE only when this fade ends, in animEnter's listener.
                llayoutSearch.startAnimation(animEnter);

                // The list is fetched on the first open. A failed fetch leaves it empty, so the
                // next open tries again.
                if (listCompanys == null || listCompanys.size() == 0) {
                    requestCompanyList();
                }
            }
        });

        // 搜索企业的输入框监听事件
        etSearchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing before the list has arrived starts another fetch instead of filtering,
                // once per keystroke while the list is empty. After that, each change filters and
                // pushes the result to the adapter.
                if (listCompanys == null || listCompanys.size() == 0) {
                    requestCompanyList();
                } else {
                    // An empty query produces an empty filtered list, so clearing the box empties
                    // the visible list.
                    searchCompany(s.toString());
                    mAdapter.refreshData(listTempCompanys);
                }
            }
        });

        // 搜索企业输入框的键盘监听事件
        etSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    SoftKeyBoardUtil.closeKeyboard(LoginEnterpriseActivity.this, etSearchInput);
                }
                return false;
            }
        });

        // 搜索企业界面返回按钮，点击关闭搜索界面
        ivSearchTitleLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignored while a close fade is already running.
                if (!isSeachClose) {
                    SoftKeyBoardUtil.closeKeyboard(LoginEnterpriseActivity.this, etSearchInput);
                    llayoutSearch.startAnimation(animOut);
                    isSeachClose = true;
                }
            }
        });

        // 搜索企业界面右刷新按钮，点击刷新列表
        ivSearchTitleRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestCompanyList();
                StatisticsUtil.addLoginAndRegisterCount(LoginEnterpriseActivity.this, "选择公司-刷新企业列表");
            }
        });

        // 搜索企业界面模拟编辑框点击事件
        rlayoutSearchInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Acts only when no slide is running and the fake label is still visible. After
                // the first slide the label is GONE, so later taps go straight to the real
                // EditText.
                if (!isAniming && tvSearchInput.getVisibility() == android.view.View.VISIBLE) {
                    if (anim == null) {
                        // Moves the label left by its own left offset over 200 ms, so it ends at
                        // the container's left edge. For example, a label at left 120 px slides by
                        // -120 px. The offset is fixed when the animation is first built.
                        anim = new TranslateAnimation(Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, -tvSearchInput.getLeft(), Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, 0);
                        anim.setDuration(200);
                        anim.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Swaps the fake label for the real EditText and opens the
                                // keyboard only after the slide, so the swap is not visible
                                // mid-motion.
                                etSearchInput.setVisibility(android.view.View.VISIBLE);
                                tvSearchInput.setVisibility(android.view.View.GONE);

                                SoftKeyBoardUtil.openKeyboard(LoginEnterpriseActivity.this,
                                        etSearchInput);
                                isAniming = false;
                            }
                        });
                    }
                    tvSearchInput.startAnimation(anim);
                    isAniming = true;
                }
            }
        });

        // 搜索企业列表单选監聽
        lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StatisticsUtil.addLoginAndRegisterCount(LoginEnterpriseActivity.this, "选择公司-点击企业列表项");
                // The chosen company goes to the preferences and the application immediately,
                // before any login. refreshCompany then re-reads the name from the preferences to
                // update the header.
                CompanyInfo info = (CompanyInfo) mAdapter.getItem(position);
                SharedPreferencesManager.getInstance(LoginEnterpriseActivity.this).setUuid(
                        info.getUuid());
                SharedPreferencesManager.getInstance(LoginEnterpriseActivity.this).setCompanyName(
                        info.getName());
                application.setUUID(info.getUuid());
                refreshCompany();
                selectedUUID = info.getUuid();
                SoftKeyBoardUtil.closeKeyboard(LoginEnterpriseActivity.this, etSearchInput);
                // Unlike the left arrow, this does not set isSeachClose before fading out.
                llayoutSearch.startAnimation(animOut);
            }
        });

        animEnter.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                SystemUtil.setMIUIStatusBar(LoginEnterpriseActivity.this, false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The overlay is made visible only once fully faded in.
                llayoutSearch.setVisibility(android.view.View.VISIBLE);
            }
        });

        animOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                SystemUtil.setMIUIStatusBar(LoginEnterpriseActivity.this, true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding at the end of the fade and resetting isSeachClose allows the overlay to
                // be opened and closed again.
                llayoutSearch.setVisibility(android.view.View.GONE);
                isSeachClose = false;
            }
        });
    }

    /**
     * 创建对View的截图
     */
    private Bitmap createViewBitmap(View v) {
        // The bitmap matches the view's current size, and RGB_565 drops alpha at 2 bytes per
        // pixel. Bitmap.createBitmap throws for zero width or height, so the view must already be
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    /**
     * 模糊处理视图截图
     */
    private void blur(Bitmap bkg, LinearLayout view) {
        long startMs = System.currentTimeMillis();
        // Downscaling by 8 makes the blur work on 1/64 of the pixels. For example, a 1080x1920
        // snapshot becomes a 135x240 overlay that is blurred with radius 10.
        float scaleFactor = 8;
        float radius = 10;

        Bitmap overlay = Bitmap.createBitmap((int) (bkg.getWidth() / scaleFactor),
                (int) (bkg.getHeight() / scaleFactor), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(overlay);
        // Shifts by the overlay's own position at the same 1/8 scale, so the snapshot region under
        // the overlay lines up with the small bitmap's origin. An overlay at top 0 needs no shift.
        canvas.translate(-view.getLeft() / scaleFactor, -view.getTop() / scaleFactor);
        canvas.scale(1 / scaleFactor, 1 / scaleFactor);
        Paint paint = new Paint();
        // Bitmap filtering smooths the downscale, which hides blockiness once the small bitmap is
        // stretched back to full size as the background.
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bkg, 0, 0, paint);

        overlay = FastBlur.doBlur(overlay, (int) radius, true);
        view.setBackgroundDrawable(new BitmapDrawable(getResources(), overlay));

        // Prints how long the snapshot blur took to standard output.
        System.out.println(System.currentTimeMillis() - startMs + "ms");
    }

    private void login() {
        // Both fields are trimmed, so surrounding spaces do not count toward the length limits.
        account = etAccount.getText().toString().trim();
        password = etPassWord.getText().toString().trim();
        // Checks run in order: empty account, then the phone-number check, then a password length
        // of 6 to 16 inclusive. For example, "12345" gets the too-short message and a 17-character
        // password gets the too-long one. Only the MD5 hash of a valid password is sent.
        if (account.length() == 0) {
            // 手机号没有输入
            shortMessage(R.string.login_error_enter_phone);
        } else if (account != null && CheckUtil.PhoneNumberCheck(account)) {
            // 判断密码输入是否规范
            if (password != null && password.length() >= 6 && password.length() <= 16) {
                // Shows the in-progress text and disables the buttons before sending. requestLogin
                // either restores them or locks the input fields as well.
                btnEnter.setText(R.string.login_entering);
                btnEnter.setEnabled(false);
                tvSwitchPerson.setEnabled(false);
                tvForget.setEnabled(false);
                // 发送请求，登录
                String encodePas = CryptUtil.encryptMD5(password);
                requestLogin(account, encodePas);
            } else if (password.length() == 0) {
                // 密码没有输入
                shortMessage(R.string.login_error_enter_pwd);
            } else if (password.length() > 0 && password.length() < 6) {
                shortMessage(R.string.login_error_pwd_too_short);
            } else if (password.length() > 16) {
                shortMessage(R.string.login_error_pwd_too_long);
            }
        } else {
            shortMessage(R.string.login_error_phone_wrong);
        }
    }

    // 登录联网请求接口
    private void requestLogin(String account, String password) {
        // Blocks the login only when the stored or application uuid is missing and the app's own
        // uuid resource is empty as well. If the resource has a value, the login proceeds even
        // with no company chosen.
        String appUUID = getResources().getString(R.string.uuid);
        String tUuid = shareManager.getUuid();
        String oUuid = application.getUUID();
        // 判断uuid如果为空
        if ((tUuid == null || tUuid.length() == 0 || oUuid == null || oUuid.length() == 0)
                && appUUID.length() == 0) {
            // Restores the controls that login() disabled, because no request will arrive to
            // unlock them.
            shortMessage("请选择企业");
            btnEnter.setText(R.string.login_enter);
            btnEnter.setEnabled(true);
            tvSwitchPerson.setEnabled(true);
            tvForget.setEnabled(true);

        } else {
            // Overwrites the application UUID with selectedUUID, which can be null when nothing
            // was stored or chosen. Tag 3 routes the reply to the login branch of onResponseOK.
            application.setUUID(selectedUUID);
            lockState();
            userController.Login(account, password, 3);
        }

    }

    /**
     * The user must change the password when pwdNeedChange is the string "0". A missing key throws
     * JSONException and is treated as not a first login.
     */
    private boolean isFirstLogin(JSONObject jsonObject) {
        try {
            String pwdNeedChange = jsonObject.getString("pwdNeedChange");
            return !TextUtils.isEmpty(pwdNeedChange) && "0".equals(pwdNeedChange);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void requestCompanyList() {

        // The spinner replaces the refresh icon until the tag-4 response swaps them back.
        pbSearchTitleRight.setVisibility(android.view.View.VISIBLE);
        ivSearchTitleRight.setVisibility(android.view.View.GONE);

        userController.getConpanyList(4);
    }

    /**
     * 按名称模糊搜索企业
     */
    private void searchCompany(String key) {
        // One list instance is reused and cleared on each search. Matching is a case-sensitive
        // substring test on the company name.
        if (listTempCompanys == null) {
            listTempCompanys = new ArrayList<CompanyInfo>();
        }
        listTempCompanys.clear();

        if (key != null && key.length() != 0) {
            for (CompanyInfo comp : listCompanys) {
                if (comp.getName().contains(key)) {
                    listTempCompanys.add(comp);
                }
            }
        }
    }

    @Override
    public void onResponseOK(HSResponse response, int tag) {
        switch (tag) {
            case 3:
                btnEnter.setText(R.string.login_enter);

                // Login reply. Every failure path resets the application UUID to the hs_uuid
                // resource, while the company chosen in the preferences stays as it was.
                JSONObject json = (JSONObject) response.getData();
                LogUtils.d(TAG + json);
                try {
                    // A missing res defaults to -1 and takes the network-error branch.
                    int res = json.optInt("res", -1);
                    if (res == 1) {
                        // 登录成功
                        String token = json.getString("tokenVal");
                        shareManager.setCompanyName(json.getString("companyName"));
                        String data = json.getString("data");
                        LogUtils.e(json.toString());
                        Type type = new TypeToken<User>() {
                        }.getType();
                        User user = new Gson().fromJson(data, type);
                        // Data is wiped when the typed account differs from the stored one, or
                        // when the company differs from the startup snapshot. If both differ,
                        // clearData runs twice.
                        if (oldUA != null && !TextUtils.isEmpty(oldUA.getAccount())) {
                            if (!oldUA.getAccount().equals(account)) {
                                // 如果切换账号，删除之前的数据
                                clearData();
                            }
                        }
                        if (!TextUtils.isEmpty(savedUUID)) {
                            if (!savedUUID.equals(application.getUUID())) {
                                clearData();
                            }
                        }
                        // This account object is saved only on the normal path. On a first login
                        // it is used only to pass the token along.
                        UserAccount ua = new UserAccount();
                        ua.setToken(token);
                        ua.setAccount(account);
                        ua.setName(user.getUsername());

                        // 首次登录，修改密码
                        if (isFirstLogin(json.getJSONObject("data"))) {
                            Intent intent = new Intent(this, FirstLoginChangePasswordActivity.class);
                            intent.putExtra("oldPaw", etPassWord.getText().toString());
                            intent.putExtra("userId", user.getId());
                            intent.putExtra("token", ua == null ? null : ua.getToken());
                            startActivityForResult(intent, FIRST_LOGIN_CHANGE_PW);
                            etPassWord.setText("");
                        } else {
                            // Marks the session as an enterprise login and saves the account and
                            // user before the main screen is notified, so the refreshed screens
                            // see the new user.
                            shareManager.setIsPersonalLogin(false);
                            shareManager.saveUserAccount(ua);
                            application.setUser(user);

                            StatisticsUtil.countUserLogin(application);
                            // When the main screen already exists, the push binding is reset and
                            // restarted for the new user. The course list is flagged through the
                            // static MUST_UPDATE and the home fragment refreshes directly.
                            // Otherwise the main screen is started fresh.
                            if (MainActivity.MainContext != null) {
                                MainActivity.disableUmengPush(application);
                                MainActivity.MainContext.startBindUmengPushThread();
                            }
                            if (MainActivity.MainContext != null) {
                                BaseFragment fragment = MainActivity.MainContext
                                        .getFragment(R.id.tv_course);
                                if (fragment != null) {
                                    CourseMainFragment courseFragment = (CourseMainFragment) fragment;
                                    CourseMainFragment.MUST_UPDATE = true;
                                }
                                fragment = MainActivity.MainContext.getFragment(R.id.tv_home);
                                if (fragment != null) {
                                    Home2Fragment home2Fragment = (Home2Fragment) fragment;
                                    home2Fragment.onLoginRefresh();
                                }
                            } else {
                                Intent intent = new Intent(this, MainActivity.class);
                                startActivity(intent);
                            }

                            // Notifies the login-selection dialog's static reference and the
                            // application-level listener, then closes this screen.
                            if (LoginSelectDialog.mLoginSelectActivity != null) {
                                LoginSelectDialog.mLoginSelectActivity.onLoginSuccess();
                            }

                            if (application.getLoginSuccessListener() != null) {
                                application.getLoginSuccessListener().onSuccess();
                            }
                            finish();
                        }
                    } else if (res == -1) {
                        shortMessage(R.string.login_error_network);
                        application.setUUID(getString(R.string.hs_uuid));
                    } else if (res == 1200) {
                        application.setUUID(getString(R.string.hs_uuid));
                        shortMessage(R.string.login_error_account_or_pwd);
                    } else {
                        application.setUUID(getString(R.string.hs_uuid));
                        shortMessage(R.string.login_error_other);
                    }
                } catch (JSONException e) {
                    application.setUUID(getString(R.string.hs_uuid));
                    e.printStackTrace();
                    shortMessage(R.string.login_error_other);
                }
                break;
            case 4:
                JSONObject companyJson = (JSONObject) response.getData();
                try {
                    // A missing res defaults to 0 and shows the load-failure message. A null parse
                    // result is replaced by an empty list, so later size checks are safe.
                    int res = companyJson.optInt("res", 0);
                    if (res == 1) {
                        String items = companyJson.getString("data");
                        Type type = new TypeToken<List<CompanyInfo>>() {
                        }.getType();
                        listCompanys = new Gson().fromJson(items, type);
                        if (listCompanys == null) {
                            listCompanys = new ArrayList<CompanyInfo>();
                        }
                    } else {
                        // error
                        shortMessage(R.string.msg_load_failed);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    shortMessage(R.string.msg_load_failed);
                }
                // The refresh icon is restored on success and on failure alike.
                pbSearchTitleRight.setVisibility(android.view.View.GONE);
                ivSearchTitleRight.setVisibility(android.view.View.VISIBLE);
                break;
        }
        // Runs after both tags, re-enabling the controls locked by lockState.
        unlockState();
    }

    /**
     * Wipes per-user local state: the push binding, the main database, practice, download and 3D
     * chapter tables, the notice, course and practice preferences, the stored account and the
     * feedback image cache. It is called only before the new account is saved, so the logout here
     * cannot erase the account saved afterwards.
     */
    public void clearData() {
        MainActivity.disableUmengPush(application);
        // 清空DB
        DBmanager.getInstance(application).dropDB();
        // 清空练习表
        PracticePublicDBUtil.newInstance(application).clearData();
        // 清空下载相关的数据
        DBDownloadPointManager.getInstance(application).clearTable();
        DBDownloadModelManager.getInstance(application).clearTable();
        // 清空保存的数据
        SharedPreferencesForNotice.getInstance(application).clear();
        SharedPreferencesForCourse.getInstance(application).clear();
        SharedPreferencesForPractice.getInstance(application).clear();
        // 清空UserAccount表
        shareManager.logout(application);
        // 清空反馈图片缓存
        FeedBackFileUtil.removeFeedback(application);
        // 清空3D章节缓存列表
        Course3DBUtil.newInstance(application).deleteAll();
    }

    @Override
    public void onResponseError(HSResponse response, int tag) {

    }

    /**
     * Re-reads the name from the preferences after a list selection has written it there.
     */
    private void refreshCompany() {
        String companyName = shareManager.getCompanyName();
        if (companyName == null || companyName.length() == 0) {
            tvCompanySelectedName.setText("请选择企业");
        } else {
            tvCompanySelectedName.setText(companyName);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open overlay that is not already closing. Otherwise the screen is
        // left only while the login button is enabled, so back does nothing while a login request
        // is pending.
        if (llayoutSearch.getVisibility() == android.view.View.VISIBLE && !isSeachClose) {
            isSeachClose = true;
            llayoutSearch.startAnimation(animOut);
        } else if (btnEnter.isEnabled()) {
            super.onBackPressed();
        }

    }

    private void ShowHSLogin() {
        startActivity(new Intent(this, HSLoginActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful password change clears the password field. Other results leave the
        // field unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case FIRST_LOGIN_CHANGE_PW:
                    etPassWord.setText("");
                    break;
            }
        }
    }

    /**
     * Disables every input, including the search box and the register button, for the duration of
     * a login request. unlockState reverses each of these.
     */
    private void lockState() {
        btnEnter.setEnabled(false);
        etAccount.setEnabled(false);
        etPassWord.setEnabled(false);
        etSearchInput.setEnabled(false);

        tvForget.setEnabled(false);
        tvSwitchPerson.setEnabled(false);
        btnCompanyRegister.setEnabled(false);
    }

    private void unlockState() {
        btnEnter.setEnabled(true);
        etAccount.setEnabled(true);
        etPassWord.setEnabled(true);
        etSearchInput.setEnabled(true);

        tvForget.setEnabled(true);
        tvSwitchPerson.setEnabled(true);
        btnCompanyRegister.setEnabled(true);
    }
}
