/*
 * Drives the sign-in screen. It animates the logo and form in, checks the phone number and a 6 to
 * 16 character password, hashes the password with MD5 and sends it through UserController. Replies
 * arrive in onResponseOK, keyed by request tag: 3 for login and 4 for the company list. In the
 * general edition the user first picks a company from an overlay list. That list is loaded from
 * the server, filtered by substring while typing, and shown over a blurred snapshot of the screen.
 * A successful login opens either FirstLoginChangePasswordActivity or MainActivity, and wipes
 * local data first when the account or company differs from the stored one.
 */
package com.common.korenpine.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.common.korenpine.activity.account.RegisterActivity;
import com.common.korenpine.adapter.CompanyAdapter;
import com.common.korenpine.business.UserController;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.db.DBmanager;
import com.common.korenpine.db.course.Course3DBUtil;
import com.common.korenpine.db.practice.PracticePublicDBUtil;
import com.common.korenpine.downloader.db.DBDownloadModelManager;
import com.common.korenpine.downloader.db.DBDownloadPointManager;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.manager.SharedPreferencesForCourse;
import com.common.korenpine.manager.SharedPreferencesForNotice;
import com.common.korenpine.manager.SharedPreferencesForPractice;
import com.common.korenpine.manager.SharedPreferencesManager;
import com.common.korenpine.model.CompanyInfo;
import com.common.korenpine.model.User;
import com.common.korenpine.model.UserAccount;
import com.common.korenpine.util.AppHelper;
import com.common.korenpine.util.AppUpdateUtil;
import com.common.korenpine.util.CheckUtil;
import com.common.korenpine.util.CryptUtil;
import com.common.korenpine.util.FastBlur;
import com.common.korenpine.util.LogUtils;
import com.common.korenpine.util.SoftKeyBoardUtil;
import com.common.korenpine.util.SystemUtil;
import com.common.korenpine.util.feedback.FeedBackFileUtil;
import com.common.korenpine.util.statistics.StatisticsUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements HSRequest.OnResponseListener {
    /**
     * Request code for FirstLoginChangePasswordActivity; a RESULT_OK reply clears the password
     * field in onActivityResult so the user types the new one.
     */
    public static final int FIRST_LOGIN_CHANGE_PW = 601;
    // 首次登录修改密码的 请求码

    public static final int MESSAGE_CHECK = 602;

    /**
     * Request code for RegisterActivity; a RESULT_OK reply fills in the returned phone number and
     * password and then triggers login automatically.
     */
    public static final int REGISTER_LOGIN = 603;
    // 注册完跳转到登录

    public static final String GENERAL_FLAG_TYPE = "isGeneral";

    private TextView forgetPsdView;
    private final String TAG = "LoginActivity-";
    private UserController userController;
    private Button btnEnter;
    private EditText etAccount, etPassWord;
    /**
     * Account stored before this screen opened; after a successful login it is compared with the
     * typed account to decide whether local data must be cleared.
     */
    private UserAccount oldUA = null;
    /**
     * Company uuid stored before this screen opened; a successful login under a different
     * application uuid also clears local data.
     */
    private String oldUUID = null;
    private SharedPreferencesManager shareManager;
    /**
     * Trimmed input captured by login() and read again in onResponseOK, so it must stay unchanged
     * until the login reply arrives.
     */
    private String account = null;
    private String password = null;
    /**
     * Read from the "type" intent extra in initData, default 0.
     */
    private int type = 0;

    public static final String INTENT_FLAG_TYPE = "type";

    private RelativeLayout rlayoutSearch;
    private TextView tvSearch;
    private EditText etSearch;
    private ListView lvSearch;
    private ImageView ibtnLeft, ibtnRight;
    /**
     * Root of the company-selection overlay; only the end callbacks of animEnter and animOut
     * change its visibility, and onBackPressed reads that visibility.
     */
    private View view = null;

    private CompanyAdapter mAdapter = null;
    /**
     * Replaced by a new list on each successful tag 4 reply; a null parse result is swapped for an
     * empty list, so it stays non-null after initSearchView.
     */
    private List<CompanyInfo> listCompanys = null;// 所有公司
    // 搜索结果的公司列表
    private List<CompanyInfo> listTempCompanys = null;

    /**
     * Slide that moves the search hint left; it is built on the first tap because its distance
     * depends on tvSearch's laid-out left position.
     */
    private TranslateAnimation anim = null;
    /**
     * Blocks repeated taps on the search box while the slide runs; the slide's end callback resets
     * it.
     */
    private boolean isAniming = false;

    private AlphaAnimation animEnter = null;
    private AlphaAnimation animOut = null;

    private ProgressBar pbRight;
    private TextView tvTitle, compName;

    /**
     * Set once in onCreate; when true the company picker is shown and the register link stays
     * hidden.
     */
    private boolean isGeneralEdition = false;
    private RelativeLayout companySelect;
    private ImageView compImage;
    private ImageView loginCompanyImage;
    private LinearLayout topContainer;

    private View mDownLayoutView;
    private View mUpLayoutView;
    private View mRegisterView;
    private Animation mDownEnterAnimation;
    private ImageView mTitleSelectImageView;
    private Animation mUpEnterAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        this.shareManager = SharedPreferencesManager.getInstance(this);
        isGeneralEdition = AppHelper.isGeneralEdition(this);
        // Order matters: initData creates userController and mDownEnterAnimation, initView creates
        // animEnter, animOut and mUpEnterAnimation, and only then do initListener and
        // visibilityView attach listeners to them.
        initData();
        initView();
        SystemUtil.setMIUIStatusBar(this, true);
        initSearchView();
        initViewData();
        initListener();
        // Fetches the company list up front so the picker has data when opened; the reply arrives
        // as tag 4.
        getCompanyList();
        visibilityView();

        // The result of the update check is delivered to updateListener at the end of the class.
        AppUpdateUtil.checkUpdate(this, updateListener, null);

    }

    /**
     * Plays the two entry animations in sequence: the lower form starts only from the logo
     * animation's onAnimationEnd, so it never appears before the logo has finished.
     */
    private void visibilityView() {

        mUpEnterAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mDownLayoutView.startAnimation(mDownEnterAnimation);
                mDownLayoutView.setVisibility(View.VISIBLE);
            }
        });

        mUpLayoutView.startAnimation(mUpEnterAnimation);
        mUpLayoutView.setVisibility(View.VISIBLE);
    }

    private void initData() {
        userController = new UserController(application, this);
        // Defaults to 0 when the caller passes no "type" extra.
        type = getIntent().getIntExtra(INTENT_FLAG_TYPE, 0);
        mDownEnterAnimation = AnimationUtils.loadAnimation(this, R.anim.login_content_enter);
    }

    private void initView() {
        mDownLayoutView = findViewById(R.id.ll_down);
        mUpLayoutView = findViewById(R.id.ll_up);
        mRegisterView = findViewById(R.id.tv_register);
        etAccount = (EditText) findViewById(R.id.et_login_account);
        etPassWord = (EditText) findViewById(R.id.et_login_password);
        btnEnter = (Button) findViewById(R.id.btn_login_enter);
        forgetPsdView = (TextView) findViewById(R.id.tv_forget_psd);
        companySelect = (RelativeLayout) findViewById(R.id.company_select);

        mTitleSelectImageView = (ImageView) findViewById(R.id.img_title_select);

        compName = (TextView) findViewById(R.id.comp_name);
        loginCompanyImage = (ImageView) findViewById(R.id.iv_login_company);
        topContainer = (LinearLayout) findViewById(R.id.topContainer);

        SystemUtil.setStatusBar(this, topContainer);

    	/* 是否是通用版 */
        if (isGeneralEdition) {
            // The general edition shows the company picker and uses logo_enter; otherwise the
            // register link is made visible and logo_enter_hs is used.
            initGeneralEdition();
            mUpEnterAnimation = AnimationUtils.loadAnimation(this, R.anim.logo_enter);
        } else {
            mRegisterView.setVisibility(View.VISIBLE);
            mUpEnterAnimation = AnimationUtils.loadAnimation(this, R.anim.logo_enter_hs);
        }

        // Half-second fades that show and hide the company overlay; their listeners in
        // initListener set the overlay's final visibility.
        animEnter = new AlphaAnimation(0.0f, 1.0f);
        animEnter.setDuration(500);
        animOut = new AlphaAnimation(1.0f, 0.0f);
        animOut.setDuration(500);
    }

    /**
     * Shows the stored company name, or a select-company prompt when none is stored, and hides the
     * fixed company image.
     */
    private void initGeneralEdition() {
        String companyName = this.shareManager.getCompanyName();
        if (companyName == null || companyName.length() == 0) {
            // 显示选择公司
            compName.setText("选择企业");
        } else {
            compName.setText(companyName);
        }
        companySelect.setVisibility(View.VISIBLE);
        mTitleSelectImageView.setVisibility(View.VISIBLE);

        loginCompanyImage.setVisibility(View.GONE);
    }

    /** 企业列表控件 初始化 */
    private void initSearchView() {
        view = findViewById(R.id.llayout_search_company);
        tvTitle = (TextView) view.findViewById(R.id.tv_search_company_title);
        ibtnLeft = (ImageView) view.findViewById(R.id.ibtn_search_company_title_left);
        ibtnRight = (ImageView) view.findViewById(R.id.ibtn_search_company_title_right);
        pbRight = (ProgressBar) view.findViewById(R.id.pb_search_company_title_right);
        rlayoutSearch = (RelativeLayout) view.findViewById(R.id.rlayout_search_company_search);
        tvSearch = (TextView) view.findViewById(R.id.tv_search_company_search);
        etSearch = (EditText) view.findViewById(R.id.et_search_company_search);
        lvSearch = (ListView) view.findViewById(R.id.lv_search_company);

        // The adapter starts on this empty list; later tag 4 replies replace listCompanys with a
        // new object, and the shown code passes data to the adapter only through refreshData in
        // the search watcher.
        listCompanys = new ArrayList<CompanyInfo>();
        mAdapter = new CompanyAdapter(this, listCompanys);
        lvSearch.setAdapter(mAdapter);
        // 左上角 返回的点击事件
        ibtnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the keyboard before fading the overlay out; animOut's end callback then
                // sets the overlay to GONE.
                SoftKeyBoardUtil.closeKeyboard(LoginActivity.this, etSearch);
                view.startAnimation(animOut);
            }
        });

        // 右上角 刷新企业列表
        ibtnRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Swaps the refresh button for a progress bar until the tag 4 reply restores it.
                getCompanyList();
                StatisticsUtil.addLoginAndRegisterCount(LoginActivity.this, "选择公司-刷新企业列表");
            }
        });

        // 搜索框的点击事件
        rlayoutSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Animates only when no slide is running and the hint is still showing; once the
                // edit box has replaced the hint, taps do nothing here.
                if (!isAniming && tvSearch.getVisibility() == View.VISIBLE) {
                    if (anim == null) {
                        // Slides the hint left by its own left offset so it ends at the
                        // container's left edge; for example, a hint at x=120 moves by -120.
                        anim = new TranslateAnimation(0, -tvSearch.getLeft(), 0, 0);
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
                                // After the slide, swaps the hint for the edit box and opens the
                                // keyboard on it.
                                etSearch.setVisibility(View.VISIBLE);
                                tvSearch.setVisibility(View.GONE);
                                SoftKeyBoardUtil.openKeyboard(LoginActivity.this, etSearch);
                                isAniming = false;
                            }
                        });
                    }
                    tvSearch.startAnimation(anim);
                    isAniming = true;
                }
            }
        });

        // lvSearch点击事件 加入统计
        lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                StatisticsUtil.addLoginAndRegisterCount(LoginActivity.this,
                        "选择公司-点击企业列表项");
                // Position indexes whatever list the adapter currently holds, which after a search
                // is the filtered list.
                CompanyInfo comp = (CompanyInfo) mAdapter.getItem(position);
                // 保存uuid
                SharedPreferencesManager.getInstance(LoginActivity.this).setUuid(comp.getUuid());
                SharedPreferencesManager.getInstance(LoginActivity.this).setCompanyName(comp.getName());

                // The uuid is written both to preferences and to the application object;
                // requestLogin and the forgot-password link read these values.
                LoginActivity.this.application.setUUID(comp.getUuid());
                // Redraws the shown company name from the value just saved.
                refreshCompany();
                SoftKeyBoardUtil.closeKeyboard(LoginActivity.this, etSearch);
                view.startAnimation(animOut);
            }
        });
    }

    private void initListener() {
    	/* 监听EditText软键盘的回车键 */
        etPassWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Treats both the IME send action and a hardware Enter key as submit; event is
                // null for plain IME actions, so it is null-checked before reading the key code.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    SoftKeyBoardUtil.closeKeyboard(LoginActivity.this, etPassWord);
                    login();
                }
                // Returning false lets the default editor handling run as well.
                return false;
            }
        });
        btnEnter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SoftKeyBoardUtil.closeKeyboard(LoginActivity.this, v);
                StatisticsUtil.addLoginAndRegisterCount(LoginActivity.this, "登录-点击登录按钮");
                login();
            }
        });

        forgetPsdView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsUtil.addLoginAndRegisterCount(LoginActivity.this, "登录-点击忘记密码");
                SoftKeyBoardUtil.closeKeyboard(LoginActivity.this, v);

                // Forgot-password needs a chosen company, so an empty application uuid only shows
                // a prompt.
                String uuid = application.getUUID();
                if (TextUtils.isEmpty(uuid)) {
                    shortMessage(R.string.title_select_company);
                } else {
                    Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                    // Passes the typed account and the stored company name so the reset screen can
                    // prefill them.
                    intent.putExtra("phoneNum", etAccount.getText().toString());
                    intent.putExtra("company", shareManager.getCompanyName());
                    startActivity(intent);
                }

            }
        });

        companySelect.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                StatisticsUtil.addLoginAndRegisterCount(LoginActivity.this, "登录-点击企业名称");
                SoftKeyBoardUtil.closeKeyboard(LoginActivity.this, v);
                /**
                 * 点击公司选择, 背景模糊效果
                 */
                Bitmap bmp = createViewBitmap(getWindow().getDecorView().findViewById(android.R.id.content));
                blur(bmp, view);

                view.startAnimation(animEnter);

                // Starts a load if the list is still empty, for example when the first request
                // failed.
                if (listCompanys == null || listCompanys.size() == 0) {
                    getCompanyList();
                }
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With no companies loaded, typing triggers a reload instead of a search;
                // otherwise every change recomputes the filtered list and hands it to the adapter.
                if (listCompanys == null || listCompanys.size() == 0) {
                    getCompanyList();
                } else {
                    searchCompany(s.toString());
                    mAdapter.refreshData(listTempCompanys);
                }
            }
        });

        // 捕获公司搜索回车事件
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    SoftKeyBoardUtil.closeKeyboard(LoginActivity.this, etSearch);
                }
                return false;
            }
        });

        // The status bar style switches when the overlay starts fading in and switches back when
        // it starts fading out; visibility changes only at the end of each fade.
        animEnter.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                SystemUtil.setMIUIStatusBar(LoginActivity.this, false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }
        });
        animOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                SystemUtil.setMIUIStatusBar(LoginActivity.this, true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }
        });

        mRegisterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtil.addLoginAndRegisterCount(LoginActivity.this, "登录-点击用户注册");
                SoftKeyBoardUtil.closeKeyboard(LoginActivity.this, v);
                // The result comes back to onActivityResult under REGISTER_LOGIN.
                startActivityForResult(new Intent(LoginActivity.this, RegisterActivity.class), REGISTER_LOGIN);
            }
        });
    }

    /**
     * Draws the view into a new RGB_565 bitmap of the view's current size, so the view must
     * already be laid out with non-zero width and height.
     */
    private Bitmap createViewBitmap(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    /**
     * 背景模糊
     *
     * @param bkg
     *            Bitmap
     * @param view
     *            View
     */
    @SuppressLint("NewApi")
    private void blur(Bitmap bkg, View view) {
        long startMs = System.currentTimeMillis();
        // Downscales by 8 before blurring with radius 10, which keeps the blur cheap and widens
        // its visible spread; a 1080x1920 snapshot becomes 135x240.
        float scaleFactor = 8;
        float radius = 10;

        Bitmap overlay = Bitmap.createBitmap((int) (bkg.getWidth() / scaleFactor),
                (int) (bkg.getHeight() / scaleFactor), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(overlay);
        // Offsets by the overlay's position so the blurred image lines up with the area the
        // overlay covers.
        canvas.translate(-view.getLeft() / scaleFactor, -view.getTop() / scaleFactor);
        canvas.scale(1 / scaleFactor, 1 / scaleFactor);
        Paint paint = new Paint();
        // Bitmap filtering smooths the downscaled drawing.
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bkg, 0, 0, paint);

        overlay = FastBlur.doBlur(overlay, (int) radius, true);
        // The small blurred bitmap is stretched back to the overlay's full size as its background
        // drawable.
        view.setBackground(new BitmapDrawable(getResources(), overlay));
        System.out.println(System.currentTimeMillis() - startMs + "ms");
    }

    private void initViewData() {
        // Remembers the stored account and uuid for comparison after login; if an account is
        // stored, it is prefilled and focus moves to the password field.
        this.oldUA = shareManager.getUserAccount();
        this.oldUUID = shareManager.getUuid();
        if (oldUA != null && !TextUtils.isEmpty(oldUA.getAccount())) {
            etAccount.setText(oldUA.getAccount());
            etPassWord.requestFocus();
        }
    }

    /**
     * Checks in this order: empty account, phone format via CheckUtil, then trimmed password
     * length of 6 to 16. Only input that passes all checks sends a request; a 5-character password
     * shows too-short and a 17-character one shows too-long.
     */
    private void login() {
        account = etAccount.getText().toString().trim();
        password = etPassWord.getText().toString().trim();
        if (account.length() == 0) {
            shortMessage(R.string.login_error_enter_phone);
        } else {
            if (account != null && CheckUtil.PhoneNumberCheck(account)) {
                if (password != null && password.length() >= 6 && password.length() <= 16) {
                    // The button is disabled and relabelled here; the tag 3 reply or the
                    // missing-company branch of requestLogin enables it again.
                    btnEnter.setText(R.string.login_entering);
                    btnEnter.setEnabled(false);
                    // MD5加密密码
                    requestLogin(account, CryptUtil.encryptMD5(password));
                } else if (password.length() == 0) {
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
    }

    private void requestLogin(String account, String password) {
        // A non-empty built-in uuid resource allows login without a chosen company; otherwise both
        // the stored uuid and the application uuid must be non-empty.
        String defaultUUID = getResources().getString(R.string.uuid);
        if ((shareManager.getUuid() != null && shareManager.getUuid().length() != 0
                && application.getUUID() != null && application.getUUID().length() != 0) || defaultUUID.length() != 0) {
            // Tag 3 routes the reply to the login branch of onResponseOK.
            userController.Login(account, password, 3);
        } else {
            shortMessage("请选择企业");
            btnEnter.setText(R.string.login_enter);
            btnEnter.setEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports page start and end to the analytics agent under the class's simple name.
        MobclickAgent.onPageStart("" + this.getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("" + this.getClass().getSimpleName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; a cancelled child activity leaves the fields
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case FIRST_LOGIN_CHANGE_PW:
                    etPassWord.setText("");
                    break;
                case REGISTER_LOGIN: {
                    // Reads the "phoneNum" and "psd" extras from the returned Intent; performClick
                    // then runs the normal validation and login path.
                    String phoneNum = data.getStringExtra("phoneNum");
                    String psd = data.getStringExtra("psd");
                    etAccount.setText(phoneNum);
                    etPassWord.setText(psd);
                    btnEnter.performClick();
                    break;
                }
            }
        }
    }

    /**
     * 首次登陆, 修改登陆密码
     */
    private boolean isFirstLogin(JSONObject jsonObject) {

        // Returns true only when "pwdNeedChange" is the string "0"; a missing key throws
        // JSONException, which is printed and treated as false.
        try {
            String pwdNeedChange = jsonObject.getString("pwdNeedChange");
            if (!TextUtils.isEmpty(pwdNeedChange) && "0".equals(pwdNeedChange)) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /** 获取公司列表 */
    private void getCompanyList() {
        // Swaps the refresh button for a progress bar; both are restored when the tag 4 reply
        // arrives.
        pbRight.setVisibility(View.VISIBLE);
        ibtnRight.setVisibility(View.GONE);
        userController.getConpanyList(4);
    }

    /**
     * Rebuilds listTempCompanys in place with the companies whose name contains the query,
     * matching case-sensitively. An empty or null query leaves the result list empty; a query "ab"
     * keeps "Abab" but not "AB".
     */
    private void searchCompany(String searchStr) {
        if (listTempCompanys == null) {
            listTempCompanys = new ArrayList<CompanyInfo>();
        }
        listTempCompanys.clear();
        if (searchStr == null || searchStr.length() == 0) {
            return;
        }
        for (CompanyInfo comp : listCompanys) {
            if (comp.getName().contains(searchStr)) {
                listTempCompanys.add(comp);
            }
        }
    }

    @Override
    public void onResponseOK(HSResponse response, int Tag) {
        // Tag 3 is the login request from requestLogin; tag 4 is the company list from
        // getCompanyList.
        switch (Tag) {
            case 3: {
                // The button is re-enabled before parsing so it is usable whatever the outcome.
                btnEnter.setText(R.string.login_enter);
                btnEnter.setEnabled(true);
                JSONObject json = (JSONObject) response.getData();
                LogUtils.d(TAG + "login response received");
                try {
                    // A missing "res" reads as -1, which shows the network error message.
                    int res = json.optInt("res", -1);
                    if (res == 1) {
                        String token = json.getString("tokenVal");
                        // 保存公司名称
                        shareManager.setCompanyName(json.getString("companyName"));

                        // The "data" field is read both as a string for Gson and again as an
                        // object for isFirstLogin.
                        String data = json.getString("data");
                        Type type = new TypeToken<User>() {
                        }.getType();
                        User user = new Gson().fromJson(data, type);

                        // Local data is wiped when an account other than the stored one logs in,
                        // or when the company uuid changed since the screen opened; both checks
                        // can fire, which calls clearData twice.
                        if (oldUA != null && !TextUtils.isEmpty(oldUA.getAccount())
                                && !oldUA.getAccount().equals(account)) {
                            clearData();
                        }
                        if (!TextUtils.isEmpty(oldUUID) && !oldUUID.equals(this.application.getUUID())) {
                            clearData();
                        }

                        UserAccount ua = new UserAccount();
                        ua.setToken(token);
                        ua.setAccount(account);
                        ua.setName(user.getUsername());

                        // On a first login the account is not saved and the user is not set; the
                        // password-change screen instead receives the typed password, the user id
                        // and the token.
                        if (isFirstLogin(json.getJSONObject("data"))) {
                            Intent intent = new Intent(this, FirstLoginChangePasswordActivity.class);
                            intent.putExtra("oldPaw", etPassWord.getText().toString());
                            intent.putExtra("userId", user.getId());
                            intent.putExtra("token", ua == null ? null : ua.getToken());
                            startActivityForResult(intent, FIRST_LOGIN_CHANGE_PW);
                        } else {

                            // Saves the account and sets the user before opening MainActivity;
                            // finish ends this screen so it is not shown again on back.
                            shareManager.saveUserAccount(ua);
                            application.setUser(user);


                            StatisticsUtil.countUserLogin(application);

                            startActivity(new Intent(this, MainActivity.class));
                            finish();
                        }

                    } else if (res == -1) {
                        shortMessage(R.string.login_error_network);
                    } else if (res == 1200) {
                        // 登录接口密码输入错误
                        shortMessage(R.string.login_error_account_or_pwd);
                    } else {
                        // Any other res code shows a generic error.
                        shortMessage(R.string.login_error_other);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing required field such as tokenVal, companyName or data ends up here.
                    shortMessage(R.string.login_error_other);
                }
            }
            break;
            case 4: {
                JSONObject json = (JSONObject) response.getData();
                try {
                    // Here a missing "res" reads as 0 and counts as a load failure.
                    int res = json.optInt("res", 0);
                    if (res == 1) {
                        String items = json.getString("data");
                        Type type = new TypeToken<List<CompanyInfo>>() {
                        }.getType();
                        // Gson returns null for JSON null data, so the null case is replaced by an
                        // empty list to keep listCompanys non-null.
                        listCompanys = new Gson().fromJson(items, type);
                        if (listCompanys == null) {
                            listCompanys = new ArrayList<CompanyInfo>();
                        }
                    } else {
                        shortMessage(R.string.msg_load_failed);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    shortMessage(R.string.msg_load_failed);
                }
                // Runs on both success and failure, so the refresh button always comes back.
                pbRight.setVisibility(View.GONE);
                ibtnRight.setVisibility(View.VISIBLE);
            }
            break;

            default:
                break;
        }
    }

    /**
     * Removes everything cached for the previous user. That covers the push registration, the main
     * database, and the practice, download and course tables. It also clears notice, course and
     * practice preferences, feedback files, and the stored login through shareManager.logout.
     */
    public void clearData() {
        MainActivity.disableUmengPush(LoginActivity.this);
        DBmanager.getInstance(this).dropDB();
        PracticePublicDBUtil.newInstance(application).clearData();
        DBDownloadPointManager.getInstance(application).clearTable();
        DBDownloadModelManager.getInstance(application).clearTable();
        SharedPreferencesForNotice.getInstance(application).clear();
        SharedPreferencesForCourse.getInstance(application).clear();
        SharedPreferencesForPractice.getInstance(application).clear();
        shareManager.logout(this);
        FeedBackFileUtil.removeFeedback(this);
        Course3DBUtil.newInstance(application).deleteAll();
    }

    @Override
    public void onResponseError(HSResponse response, int Tag) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Picks up a company chosen while this activity instance was reused.
        refreshCompany();
    }

    /**
     * Works like initGeneralEdition but shows a different prompt text, and does nothing outside
     * the general edition.
     */
    private void refreshCompany() {
        if (isGeneralEdition) {
            String companyName = this.shareManager.getCompanyName();
            if (companyName == null || companyName.length() == 0) {
                // 显示选择公司
                compName.setText("请选择企业");
            } else {
                compName.setText(companyName);
            }
            companySelect.setVisibility(View.VISIBLE);
            mTitleSelectImageView.setVisibility(View.VISIBLE);

            loginCompanyImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {

        // When the company overlay is showing, back fades it out instead of leaving the screen.
        if (view.getVisibility() == View.VISIBLE) {
            view.startAnimation(animOut);
        } else {
            super.onBackPressed();

        }
    }

    /**
     * Receives the update check started in onCreate; only status 0 queues an update dialog on the
     * application, and the other statuses are only logged.
     */
    private UmengUpdateListener updateListener = new UmengUpdateListener() {

        @Override
        public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
            switch (updateStatus) {
                case 0: // has update
                    LogUtils.d(TAG + "-->有新的版本可以更新");
                    application.addToDialogList(AppUpdateUtil.getUpdateDialog(LoginActivity.this, updateInfo));
                    break;
                case 1: // has no update
                    LogUtils.d(TAG + "-->没有更新");
                    break;
                case 2: // none wifi
                    LogUtils.d(TAG + "-->没有wifi连接， 只在wifi下更新");
                    break;
                case 3: // time out
                    LogUtils.d(TAG + "-->检查更新超时");
                    break;
                default:
                    break;
            }
        }
    };

}
