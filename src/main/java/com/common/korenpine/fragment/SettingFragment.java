/*
 * Builds the settings screen: a profile header (avatar, name, account, company name) above rows
 * that open other activities, with some parts shown or hidden by login state. onCreateView,
 * onResume and onHiddenChanged each call refreshViewStatus and then ask MainActivity.MainContext
 * to refresh the red-point badges, which updateRedPointStatus reads from
 * SharedPreferencesForNotice. Changing the avatar chains activity results: camera or gallery, then
 * a square crop, then saving the bitmap and posting it with tag 4, whose reply is handled in
 * handleMsg. Logging out sends a request through UserController with tag 3, and onResponseOK then
 * clears local data, resets the UUID and reopens the login dialog.
 */
package com.common.korenpine.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.activity.AboutActivity;
import com.common.korenpine.activity.ChangePasswordActivity;
import com.common.korenpine.activity.MainActivity;
import com.common.korenpine.activity.exam.ExamListActivity;
import com.common.korenpine.activity.mine.CacheManagerActivity;
import com.common.korenpine.activity.mine.CourseListActivity;
import com.common.korenpine.activity.mine.EditNameActivity;
import com.common.korenpine.activity.mine.FeedbackActivity;
import com.common.korenpine.activity.mine.InvestigationActivity;
import com.common.korenpine.activity.mine.NetworkActivity;
import com.common.korenpine.activity.mine.ThemeSelectActivity;
import com.common.korenpine.activity.practice.PracticeSelfConfigActivity;
import com.common.korenpine.business.UserController;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.db.DBmanager;
import com.common.korenpine.downloader.db.DBDownloadModelManager;
import com.common.korenpine.downloader.db.DBDownloadPointManager;
import com.common.korenpine.fragment.course.CourseMainFragment;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.http.HttpManager;
import com.common.korenpine.manager.SharedPreferencesForCourse;
import com.common.korenpine.manager.SharedPreferencesForNotice;
import com.common.korenpine.manager.SharedPreferencesForPractice;
import com.common.korenpine.manager.SharedPreferencesManager;
import com.common.korenpine.model.User;
import com.common.korenpine.util.AppUpdateUtil;
import com.common.korenpine.util.DateUtil;
import com.common.korenpine.util.DownloaderBridgeUtil;
import com.common.korenpine.util.ImageUtil;
import com.common.korenpine.util.LogUtils;
import com.common.korenpine.util.feedback.FeedBackFileUtil;
import com.common.korenpine.util.statistics.StatisticsUtil;
import com.common.korenpine.util.waterfall.ImageLoader;
import com.common.korenpine.view.CustomDialog;
import com.common.korenpine.view.dialog.LoginSelectDialog;
import com.common.korenpine.view.dialog.LoginSuccessListener;
import com.common.korenpine.view.roundedimageview.RoundedImageView;
import com.umeng.message.UmengRegistrar;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 设置
 */
public class SettingFragment extends BaseFragment implements
        HSRequest.OnResponseListener {

    private final String TAG = "SettingFragment-";

    /**
     * Created in onCreateView with this fragment as the response listener, so the logout reply
     * comes back through onResponseOK with tag 3.
     */
    private UserController userController;
    /**
     * 头像
     */
    private RoundedImageView ivProfile;
    /**
     * Resource id read from the theme attribute hsThemeAvatar in initView, falling back to
     * R.color.nav_bg. It is passed to every network avatar load and is set directly on ivProfile
     * when nobody is logged in.
     */
    private int hsThemeAvatar; // 主题头像
    private String defaultAvatarUrl; // 头像默认路径
    /**
     * 用户名
     */
    private TextView tvName;

    /**
     * Pencil button beside the name. It is visible only while logged in and, like tvName, opens
     * EditNameActivity.
     */
    private ImageButton ibtnName;
    /**
     * 未登陆
     */
    private TextView tvNotLogin;
    /**
     * 公司
     */
    private TextView mCompanyName;
    /**
     * 账号
     */
    private TextView tvAccount;

    /**
     * refreshViewStatus hides the download, change-password, practice and logout rows when logged
     * out. The network, theme, feedback, about, update, investigation, exam and course rows are
     * never hidden by this class.
     */
    private RelativeLayout rlayoutNetwork;
    private RelativeLayout rlayoutTheme;
    private RelativeLayout rlayoutChange;
    private RelativeLayout rlayoutPractice;
    private RelativeLayout rlayoutDownload;
    private RelativeLayout rlayoutLogout;
    private RelativeLayout rlayoutFeedback;
    private RelativeLayout rlayoutAbout;
    private RelativeLayout rlayoutUpdate;
    private RelativeLayout rlayoutInvestigation;
    private RelativeLayout rlayoutExam;
    private View mUpdateExam; // 考试
    /**
     * 关于(有新版本提示)
     */
    private TextView mUpdateApp;
    /**
     * 意见反馈（看过）
     */
    private View mUpdateFeedback;
    /**
     * 问卷调查是否完成
     */
    private TextView tvInvestigationRedPoint;
    /**
     * 我的课程
     */
    private RelativeLayout rlayoutCourse;
    /**
     * Avatar-source chooser (camera, gallery, cancel). initDialog builds it on the first avatar
     * tap and later taps reuse it.
     */
    private CustomDialog mDialog = null;
    /**
     * Logout confirmation dialog. It is built on the first tap of the logout row and reused on
     * later taps.
     */
    private CustomDialog alertDialog = null;
    /**
     * Progress dialog shown while the logout request is pending. onResponseOK dismisses it after a
     * tag-3 reply, whether the logout succeeded or not.
     */
    private CustomDialog mProgressDialog = null;
    /**
     * 相机拍摄照片名称
     */
    private File profilePath = null;

    /**
     * Cropped avatar bitmap set after a crop. While it is non-null, refreshViewStatus shows it
     * instead of reloading the server image. It is reset to null whenever refreshViewStatus runs
     * in the logged-out state.
     */
    private Bitmap mPhoto;

    /**
     * Set in onAttach, which runs before onCreateView, so refreshViewStatus can read the company
     * name from it on the first pass.
     */
    private SharedPreferencesManager shareManager;

    /**
     * Divider lines around the login-only rows. They are shown and hidden together with those
     * rows.
     */
    private View vLineTop;
    private View vLineBottom;

    /**
     * 拍照
     */
    public static final int ACTIVITY_RESULT_CAMERA = 1;
    /**
     * 选择
     */
    public static final int ACTIVITY_RESULT_GALLARY = 2;
    /**
     * 裁减
     */
    private static final int ACTIVITY_RESULT_CROP = 3;
    /**
     * 升级检测
     */
    public static final int ACTIVITY_CHECK_UPDATE = 501;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The singleton is taken from the attaching activity, so it is available before any view
        // code runs.
        shareManager = SharedPreferencesManager.getInstance(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The controller must exist before initListener wires the logout row, because logout()
        // uses it.
        userController = new UserController(application, this);

        View view = inflater.inflate(R.layout.fragment_setting, null);
        // Order matters here: initView binds every view field, and only then can initViewData,
        // initListener and refreshViewStatus dereference them.
        initView(view);
        initViewData();
        initListener();
        refreshViewStatus();
        // MainContext is a static reference that is dereferenced directly, so the main activity
        // must have set it before this fragment builds its view.
        MainActivity.MainContext.updateRedPointStatus();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the stored user name each time the fragment resumes, so a name changed since
        // the view was built is shown. An empty name becomes an empty string.
        if (null != tvName) {
            // 用户名称显示
            tvName.setText(TextUtils
                    .isEmpty(application.getUser_2().getUsername()) ? ""
                    : application.getUser_2().getUsername());
        }
        refreshViewStatus();
        MainActivity.MainContext.updateRedPointStatus();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes only when the fragment becomes visible again. A login or logout that happened
        // while another tab was showing is then reflected without rebuilding the view.
        if (!isHidden()) {
            refreshViewStatus();
            MainActivity.MainContext.updateRedPointStatus();
        }
    }

    /**
     * @Title: initView
     * @Description: 初始化控件
     * @param: @param view
     */
    private void initView(View view) {
        // Resolves the current theme's avatar attribute. getResourceId falls back to
        // R.color.nav_bg when the theme doesn't define it, and the TypedArray must be recycled
        // once the id is read.
        TypedArray array = getActivity().getTheme().obtainStyledAttributes(
                new int[]{R.attr.hsThemeAvatar});
        hsThemeAvatar = array.getResourceId(0, R.color.nav_bg); // 获取主题图片
        array.recycle();

        // The avatar URL is the imageurl string resource, then the user's path, then the icon_68
        // suffix. The same concatenation is repeated in refreshViewStatus and handleMsg, so a
        // change to the URL format must be made in every place.
        defaultAvatarUrl = getString(R.string.imageurl)
                + application.getUser_2().getPath()
                + getString(R.string.icon_68);
        // 头像
        ivProfile = (RoundedImageView) view.findViewById(R.id.iv_setting_profile);
        LogUtils.d("SettingFragment-" + getString(R.string.imageurl)
                + application.getUser_2().getPath()
                + getString(R.string.icon_68));
        ImageLoader.getInstance(getActivity()).displayImage(
                getString(R.string.imageurl) + application.getUser_2().getPath()
                        + getString(R.string.icon_68), ivProfile, hsThemeAvatar);
        // 用户名
        tvName = (TextView) view.findViewById(R.id.tv_setting_name);
        ibtnName = (ImageButton) view.findViewById(R.id.ibtn_setting_name);
        // 未登陆
        tvNotLogin = (TextView) view.findViewById(R.id.tv_setting_not_login);
        // 公司名称
        mCompanyName = (TextView) view.findViewById(R.id.tv_setting_company_name);
        // 账号
        tvAccount = (TextView) view.findViewById(R.id.tv_setting_account);
        // 网络设置
        rlayoutNetwork = (RelativeLayout) view
                .findViewById(R.id.rlayout_setting_network);
        // 主题切换
        rlayoutTheme = (RelativeLayout) view
                .findViewById(R.id.rlayout_setting_theme);
        // 修改密码
        rlayoutChange = (RelativeLayout) view
                .findViewById(R.id.rlayout_setting_change_password);
        // 设置练习
        rlayoutPractice = (RelativeLayout) view
                .findViewById(R.id.rlayout_setting_practice);
        // 缓存管理
        rlayoutDownload = (RelativeLayout) view
                .findViewById(R.id.rlayout_setting_download);
        // 关于
        mUpdateApp = (TextView) view
                .findViewById(R.id.tv_setting_about_red_point);
        // 退出登录
        rlayoutLogout = (RelativeLayout) view
                .findViewById(R.id.rlayout_setting_logout);
        // 满意度调查
        rlayoutInvestigation = (RelativeLayout) view
                .findViewById(R.id.rlayout_setting_investigation);
        // 满意度调查——赶快来评价一下吧
        tvInvestigationRedPoint = (TextView) view
                .findViewById(R.id.tv_setting_investigation_red_point);
        // 意见反馈
        rlayoutFeedback = (RelativeLayout) view
                .findViewById(R.id.rlayout_setting_feedback);
        // 意见反馈是否更新
        mUpdateFeedback = view.findViewById(R.id.tv_update_feedback);
        // 关于
        rlayoutAbout = (RelativeLayout) view
                .findViewById(R.id.rlayout_setting_about);
        // 检查更新
        rlayoutUpdate = (RelativeLayout) view
                .findViewById(R.id.rlayout_setting_update);
        // 我的考试
        rlayoutExam = (RelativeLayout) view
                .findViewById(R.id.rlayout_setting_exam);
        // 考试是否更新
        mUpdateExam = view.findViewById(R.id.tv_update_exam);
        // 我的课程
        rlayoutCourse = (RelativeLayout) view
                .findViewById(R.id.rlayout_setting_my_course);

        // These two dividers are toggled with the login-only rows in refreshViewStatus.
        vLineTop = view.findViewById(R.id.view_setting_line_top);
        vLineBottom = view.findViewById(R.id.view_setting_line_bottom);
    }

    /**
     * @Title: initViewData
     * @Description: 展示登录用户信息
     * @param:
     */
    private void initViewData() {
        // 用户名称显示
        tvName.setText(TextUtils.isEmpty(application.getUser_2().getUsername()) ? "" : application
                .getUser_2().getUsername());
        // 用户账号
        tvAccount
                .setText(
                        TextUtils.isEmpty(application.getUser_2().getPhonenumber()) ? ""
                                : application.getUser_2().getPhonenumber()
                );
    }

    /**
     * @Title: refreshViewStatus
     * @Description: 刷新(登录/未登录;UUID)状态下的View
     * @param:
     */
    private void refreshViewStatus() {

        // The company name shows only when the UUID, upper-cased, differs from the hs_uuid
        // resource and a user is logged in; otherwise the label is cleared. For example, a
        // logged-in user whose UUID upper-cases to the hs_uuid value sees an empty company label.
        if (!application.getUUID().toUpperCase().equals(getString(R.string.hs_uuid))
                && application.isLoged()) {
            // 单独版设置公司名称
            mCompanyName.setText(shareManager.getCompanyName());
        } else {
            mCompanyName.setText("");
        }
        if (application != null) {
            // In the logged-in branch, every header field and login-only row is made visible. The
            // logged-out branch hides the same set, so the two branches must be kept in step when
            // a view is added.
            if (application.isLoged()) {
                tvNotLogin.setVisibility(View.GONE);
                // A locally cropped bitmap takes priority over the server image. The new avatar
                // therefore stays on screen while the upload runs and after the view is refreshed.
                if (mPhoto == null) {
                    ImageLoader
                            .getInstance(getActivity())
                            .displayImage(
                                    getString(R.string.imageurl)
                                            + application.getUser_2().getPath()
                                            + getString(R.string.icon_68),
                                    ivProfile, hsThemeAvatar);
                } else {
                    ivProfile.setImageBitmap(mPhoto);
                }
                tvName.setVisibility(View.VISIBLE);
                // 用户名称显示
                tvName.setText(TextUtils.isEmpty(application.getUser_2()
                        .getUsername()) ? "" : application.getUser_2().getUsername());

                ibtnName.setVisibility(View.VISIBLE);
                tvAccount.setVisibility(View.VISIBLE);
                // 用户账号
                tvAccount
                        .setText(
                                TextUtils.isEmpty(application.getUser_2().getPhonenumber()) ? ""
                                        : application.getUser_2().getPhonenumber()
                        );

                rlayoutDownload.setVisibility(View.VISIBLE);
                rlayoutChange.setVisibility(View.VISIBLE);
                rlayoutPractice.setVisibility(View.VISIBLE);
                rlayoutLogout.setVisibility(View.VISIBLE);
                vLineTop.setVisibility(View.VISIBLE);
                vLineBottom.setVisibility(View.VISIBLE);
            } else {
                // Dropping the cropped bitmap means a user who logs in next starts with the server
                // avatar rather than the previous user's crop.
                mPhoto = null;
                tvNotLogin.setVisibility(View.VISIBLE);
                ivProfile.setImageResource(hsThemeAvatar);
                tvName.setVisibility(View.GONE);
                ibtnName.setVisibility(View.GONE);
                tvAccount.setVisibility(View.GONE);

                rlayoutDownload.setVisibility(View.GONE);
                rlayoutChange.setVisibility(View.GONE);
                rlayoutPractice.setVisibility(View.GONE);
                rlayoutLogout.setVisibility(View.GONE);
                vLineTop.setVisibility(View.GONE);
                vLineBottom.setVisibility(View.GONE);
            }
        }
    }

    /**
     * @Title: initListener
     * @Description: 初始化监听事件
     * @param:
     */
    private void initListener() {
        // 头像
        ivProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtil.addSettingEventCount(application, "设置-头像点击");
                // checkToLogin opens the login dialog and returns false when nobody is logged in,
                // so the chooser dialog appears only for a logged-in user.
                if (checkToLogin()) {
                    if (null == mDialog) {
                        // Built lazily. mDialog is assigned at the end of initDialog, so it is
                        // non-null before isShowing is called.
                        initDialog();
                    }
                    if (!mDialog.isShowing()) {
                        mDialog.show();
                    }
                }

            }
        });
        // 名称修改
        ibtnName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsUtil.addSettingEventCount(application, "设置-点击修改用户名按钮");
                // Both the edit button and the name text open the same editor. onResume re-reads
                // the name when the user returns.
                Intent it = new Intent();
                it.setClass(getActivity(), EditNameActivity.class);
                startActivity(it);

            }
        });
        // 名称修改
        tvName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsUtil.addSettingEventCount(application, "设置-点击用户名");
                Intent it = new Intent();
                it.setClass(getActivity(), EditNameActivity.class);
                startActivity(it);

            }
        });
        // 未登陆
        tvNotLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The boolean result is ignored. The call is made only to open the login dialog,
                // whose success listener refreshes this view.
                checkToLogin();
            }
        });

        // 网络设置
        rlayoutNetwork.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsUtil.addSettingEventCount(application, "设置-点击网络设置");
                Intent it = new Intent();
                it.setClass(getActivity(), NetworkActivity.class);
                startActivity(it);
            }
        });

        // 主题设置
        rlayoutTheme.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsUtil.addSettingEventCount(application, "设置-点击主题切换");
                Intent it = new Intent();
                it.setClass(getActivity(), ThemeSelectActivity.class);
                startActivity(it);
            }
        });

        // 密码修改
        rlayoutChange.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsUtil.addSettingEventCount(application, "设置-点击修改密码");
                Intent it = new Intent();
                it.setClass(getActivity(), ChangePasswordActivity.class);
                startActivity(it);
            }
        });

        // 设置练习
        rlayoutPractice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsUtil.addSettingEventCount(application, "设置-点击设置练习");
                Intent it = new Intent();
                // Passes the boolean extra "isFormSetting" as true. The key must match whatever
                // the receiving activity looks up.
                it.putExtra("isFormSetting", true);
                it.setClass(getActivity(), PracticeSelfConfigActivity.class);
                startActivity(it);
            }
        });

        // 缓存管理
        rlayoutDownload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsUtil.addSettingEventCount(application, "设置-点击缓存管理");
                Intent it = new Intent();
                it.setClass(getActivity(), CacheManagerActivity.class);
                startActivity(it);
            }
        });
        // 考试
        rlayoutExam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtil.addSettingEventCount(application, "设置-点击我的考试");
                Intent it = new Intent();
                it.setClass(getActivity(), ExamListActivity.class);
                startActivity(it);
            }
        });

        // 我的课程
        rlayoutCourse.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsUtil.addSettingEventCount(application, "设置-点击我的课程列表");
                Intent it = new Intent();
                it.setClass(getActivity(), CourseListActivity.class);
                startActivity(it);
            }
        });

        // 满意度调查
        rlayoutInvestigation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsUtil.addSettingEventCount(application, "设置-点击满意度调查");
                Intent it = new Intent();
                it.setClass(getActivity(), InvestigationActivity.class);
                startActivity(it);

            }
        });

        // 意见反馈
        rlayoutFeedback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsUtil.addSettingEventCount(application, "设置-点击意见反馈");
                Intent it = new Intent();
                it.setClass(getActivity(), FeedbackActivity.class);
                startActivity(it);

            }
        });

        // 关于
        rlayoutAbout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsUtil.addSettingEventCount(application, "设置-点击关于");
                Intent it = new Intent();
                it.setClass(getActivity(), AboutActivity.class);
                startActivity(it);
            }
        });

        // 检查更新
        rlayoutUpdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsUtil.addSettingEventCount(application, "设置-点击检查更新");
                // The check runs asynchronously, and its outcome arrives in
                // updateListener.onUpdateReturned. The third argument is passed as null.
                AppUpdateUtil.checkUpdate(getActivity(), updateListener, null);
            }
        });

        // 退出登录
        rlayoutLogout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsUtil.addSettingEventCount(application, "设置-点击退出登录");
                // The confirmation dialog and its listener are created once and reused on later
                // taps.
                if (null == alertDialog) {
                    alertDialog = new CustomDialog(getActivity());
                    alertDialog.setMessage(R.string.setting_logout_alert);
                    alertDialog.setConfirmBtnText(R.string.title_setting_logout);
                    alertDialog.setOnCustomDialogClickListener(new CustomDialog.OnCustomDialgClickListener() {

                        @Override
                        public void onConfirm() {
                            StatisticsUtil.addSettingEventCount(application, "设置-退出登录Dialog点击退出");
                            // Confirming dismisses the prompt, shows the progress dialog, records
                            // the logout statistic and sends the request. The progress dialog is
                            // dismissed only when onResponseOK handles tag 3.
                            alertDialog.dismiss();

                            if (mProgressDialog == null) {
                                mProgressDialog = new CustomDialog(getActivity(), true);
                            }

                            if (!mProgressDialog.isShowing()) {
                                mProgressDialog.setProgressMessage(R.string.setting_logouting);
                                mProgressDialog.isCanTouchOutside();
                                mProgressDialog.setCanBack(false);
                                mProgressDialog.show();
                            }
                            // 统计用户退出
                            StatisticsUtil.countUserLogout(application);
                            // Sends the request without waiting. The rest of logout continues in
                            // onResponseOK under tag 3.
                            logout();
                        }

                        @Override
                        public void onCancel() {
                            StatisticsUtil.addSettingEventCount(application, "设置-退出登录Dialog点击取消");
                            alertDialog.dismiss();
                        }
                    });
                }
                if (!alertDialog.isShowing()) {
                    alertDialog.show();
                }
            }
        });
    }

    /**
     * @Title: initDialog
     * @Description: 初始化更换头像（拍照/图库）Dialog
     * @param:
     */
    private void initDialog() {

        // Inflates the chooser layout and wires three options. Each option first dismisses
        // mDialog, which can't be null by then because clicks only happen after the assignment at
        // the end of this method.
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.layout_dialog_select_pic, null);

        TextView tvCamera = (TextView) view
                .findViewById(R.id.tv_dialog_select_pic_camera);
        TextView tvGallary = (TextView) view
                .findViewById(R.id.tv_dialog_select_pic_select);

        TextView tvCancel = (TextView) view
                .findViewById(R.id.tv_dialog_select_pic_cancel);

        tvCamera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsUtil.addSettingEventCount(application, "设置-更换头像Dialog点击相机");
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }

                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // Builds a timestamped .png path under the profile folder and creates the folder
                // if needed. The file is kept in profilePath so onActivityResult can check that
                // the camera wrote it. Via EXTRA_OUTPUT the camera writes the full image to that
                // file instead of returning it in the result intent.
                String headiconPa=application.getProfilePath()
                        + DateUtil.formatDateTime(new Date())+ ".png";
                new File(application.getProfilePath()).mkdirs();
                profilePath = new File(headiconPa);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(profilePath));
                startActivityForResult(intent, ACTIVITY_RESULT_CAMERA);
            }
        });

        tvGallary.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsUtil.addSettingEventCount(application, "设置-更换头像Dialog点击图库");
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }

                // Picks from the shared image store. The chosen item's content Uri comes back in
                // data.getData().
                Intent intent = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, ACTIVITY_RESULT_GALLARY);
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsUtil.addSettingEventCount(application, "设置-更换头像Dialog点击取消");
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }

            }
        });
        // The dialog is created around the inflated view only after all three listeners are set.
        mDialog = new CustomDialog(getActivity(), view);
    }

    /**
     * @Title: checkToLogin
     * @Description: 检查登录，未登录则请求登录
     * @param: @return
     * @return boolean
     */
    private boolean checkToLogin() {
        // Returns true immediately when logged in. Otherwise it starts the login flow with mode 2
        // and a listener that refreshes this view on success, then returns false without waiting
        // for the login to finish.
        boolean isLoged = true;
        if (!application.isLoged()) {
            isLoged = false;
            requestLogin(new LoginSuccessListener() {

                @Override
                public void onSuccess() {
                    refreshViewStatus();
                }
            }, 2);
        }
        return isLoged;
    }

    /**
     * @Title: logout
     * @Description: 注销
     * @param:
     */
    private void logout() {
        // The device's push registration id is sent with the logout request, tagged 3 for
        // onResponseOK.
        String deviceToken = UmengRegistrar.getRegistrationId(getActivity());
        userController.logout(deviceToken, 3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This is a three-step chain. A camera or gallery result starts the crop activity, and the
        // crop result is saved and uploaded. RESULT_CANCELED and any other result code are only
        // logged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ACTIVITY_RESULT_CAMERA) {// 调用照相机返回
                LogUtils.d("SettingFragment-拍照");

                // Stops with a read-failure message when profilePath is null or the camera left no
                // file at that path.
                if (profilePath != null && profilePath.exists()) {
                    Uri uri = Uri.fromFile(profilePath);
                    LogUtils.e("照片uri=" + uri.getPath());
                    // Crop request with a 1:1 aspect and a 300 by 300 output. "return-data" true
                    // makes the cropped bitmap come back in the result extras under "data" rather
                    // than as a file.
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(uri, "image/*");
                    intent.putExtra("crop", "true");
                    // aspectX aspectY 是宽高的比例
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    intent.putExtra("outputX", 300);
                    intent.putExtra("outputY", 300);
                    intent.putExtra("return-data", true);
                    startActivityForResult(intent, ACTIVITY_RESULT_CROP);
                } else {
                    shortMessage(R.string.setting_msg_pic_read_failed);
                    return;
                }
            } else if (requestCode == ACTIVITY_RESULT_GALLARY) {// 调用图库返回
                LogUtils.d("SettingFragment-图库");
                // The gallery's content Uri goes straight to the same crop request as the camera
                // path, with identical extras.
                Uri uri = data.getData();
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("crop", "true");
                // aspectX aspectY 是宽高的比例
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("outputX", 300);
                intent.putExtra("outputY", 300);
                intent.putExtra("return-data", true);
                startActivityForResult(intent, ACTIVITY_RESULT_CROP);
            } else if (requestCode == ACTIVITY_RESULT_CROP) {// 将取出的数据显示到界面
                LogUtils.d("SettingFragment-裁剪");
                // The cropped bitmap is saved as a new timestamped .png in the profile folder. If
                // saving throws, a crop-failed message is shown and the upload is skipped.
                mPhoto = data.getExtras().getParcelable("data");
                String profileFolder = application.getProfilePath();
                String profileName = DateUtil.formatDateTime(new Date()) + ".png";
                try {
                    ImageUtil.saveFile(mPhoto, profileFolder, profileName);
                } catch (IOException e) {
                    shortMessage(R.string.setting_msg_pic_cut_failed);
                    e.printStackTrace();
                    return;
                }

                ivProfile.setImageBitmap(mPhoto);
                // The upload path is folder plus name with nothing between them, so getProfilePath
                // must end with a separator; the camera path above relies on the same thing.
                uploadProfile(profileFolder + profileName);

                shortMessage(R.string.setting_msg_pic_uploading);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            LogUtils.w("SettingFragment-resultCode-->取消");
        } else {
            LogUtils.e("SettingFragment-未知ResultCode" + resultCode);
        }


        // The superclass is called for every request and result code, including the early-return
        // paths? No: the camera read-failure and save-failure branches return before this line.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上传头像
     */
    private void uploadProfile(String path) {
        // Builds multipart parameters (the image file, the uuid and the userId) and posts them to
        // companyUser/edit with tag 4. The reply is delivered through the base handler to
        // handleMsg case 4.
        AjaxParams params = new AjaxParams();

        try {
            File proFile = new File(path);
            params.put("file", proFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();

        }
        params.put("uuid", application.getUUID());
        params.put("userId", application.getUser_2().getId());
        HttpManager.getInstance(getActivity()).httpPost("companyUser/edit",
                params, getBaseHandler(), 4);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Title-bar hooks: no resources for either side, both sides hidden, and the left and right
     * click callbacks do nothing.
     */
    @Override
    public void rightClick(View v, BaseActivity context) {
    }

    @Override
    public void leftClick(View v, BaseActivity context) {
    }

    @Override
    public int getRightRes() {
        return 0;
    }

    @Override
    public int getLeftRes() {
        return 0;
    }

    @Override
    public boolean hideLeft() {
        return true;
    }

    @Override
    public boolean hideRight() {
        return true;
    }

    /**
     * Together with hideLeft and hideRight these return fixed values, so this fragment always
     * reports a hidden title bar, the new_menu_no title resource and no removal.
     */
    @Override
    public boolean isHide() {
        return true;
    }

    @Override
    public int getFragmentTitleResourceId() {
        return R.string.new_menu_no;
    }

    @Override
    public boolean isNeedRemove() {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Receives the asynchronous update-check result. Only status 0 (update available) and status 1
     * (no update) change the stored update flag. Statuses 2 and 3 just show a message and leave
     * the flag as it was, and any other status does nothing.
     */
    private UmengUpdateListener updateListener = new UmengUpdateListener() {

        @Override
        public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {

            switch (updateStatus) {
                case 0: // has update
                    LogUtils.d("SettingFragment--->有新的版本可以更新");
                    // 存入SharePreferences
                    SharedPreferencesForNotice.getInstance(application).setExistUpdate(true);
                    // The update dialog is handed to application.addToDialogList instead of being
                    // shown from here.
                    application.addToDialogList(AppUpdateUtil.getUpdateDialog(
                            getActivity(),
                            updateInfo
                    ));
                    break;
                case 1: // has no update
                    LogUtils.d("SettingFragment--->没有更新");
                    shortMessage("已经是最新版本");
                    //存入SharePreferences
                    SharedPreferencesForNotice.getInstance(application).setExistUpdate(false);
                    break;
                case 2: // none wifi
                    LogUtils.d("SettingFragment--->没有wifi连接， 只在wifi下更新");
                    shortMessage("没有wifi连接， 只在wifi下更新");
                    break;
                case 3: // time out
                    LogUtils.d("SettingFragment--->检查更新超时");
                    shortMessage("检查更新超时");
                    break;
                default:
                    break;
            }
            // Runs for every status, so the about badge follows the flag that was just stored.
            MainActivity.MainContext.updateRedPointStatus();
        }

    };

    /**
     * Maps three flags from SharedPreferencesForNotice to three badges: update to the about row,
     * feedback to the feedback row, investigation to its hint text. The views must already be
     * bound by initView. After a logout clears that store, the badges follow whatever defaults the
     * store then returns.
     */
    public void updateRedPointStatus() {
        boolean existUpdate = SharedPreferencesForNotice.getInstance(application).isExistUpdate();
        boolean existFeedBack = SharedPreferencesForNotice.getInstance(application).isExistFeedback();
        boolean existInvestigation = SharedPreferencesForNotice.getInstance(application).isExistInvestigation();
        // 关于 更新红点
        if (existUpdate) {
            mUpdateApp.setVisibility(View.VISIBLE);
        } else {
            mUpdateApp.setVisibility(View.GONE);
        }
        // 意见反馈 更新红点
        if (existFeedBack) {
            mUpdateFeedback.setVisibility(View.VISIBLE);
        } else {
            mUpdateFeedback.setVisibility(View.GONE);
        }
        // 满意度调查 提示
        if(existInvestigation) {
            tvInvestigationRedPoint.setVisibility(View.VISIBLE);
        } else {
            tvInvestigationRedPoint.setVisibility(View.GONE);
        }
    }

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        // msg.what 4 is the avatar upload reply. Any other message is handled only by the
        // superclass.
        switch (msg.what) {
            case 4:// 修改用户返回
                JSONObject json2 = (JSONObject) msg.obj;
                LogUtils.d("SettingFragment-" + json2);
                // Success requires res equal to 1. A missing res reads as -1 and counts as a
                // failure, and on failure the server avatar is loaded into ivProfile again.
                if(json2.optInt("res", -1) == 1) {
                    shortMessage(R.string.setting_msg_pic_upload_success);
                } else {
                    shortMessage(R.string.setting_msg_pic_upload_failed);
                    ImageLoader.getInstance(getActivity())
                            .displayImage(
                                    getString(R.string.imageurl)
                                            + application.getUser_2().getPath()
                                            + getString(R.string.icon_68),
                                    ivProfile, hsThemeAvatar);
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onResponseOK(HSResponse response, int Tag) {
        // Only tag 3, the logout request sent by logout(), is handled. Other tags fall through the
        // switch untouched.
        switch (Tag) {
            case 3:
                JSONObject json = (JSONObject) response.getData();
                LogUtils.d("SettingFragment-" + json);
                int res = json.optInt("res", -1);
                // On res equal to 1 the local state is torn down in this order: downloads are shut
                // down before the download tables are cleared, and the downloader instance is
                // reset only after the preference stores and shareManager are cleared.
                if (res == 1) {
                    // 关闭下载
                    DownloaderBridgeUtil.newInstance(application).shutDown();
                    // 删除友盟推送
                    MainActivity.disableUmengPush(getActivity());
                    // 用户信息归为空
                    application.setUser(new User());
                    // 删除数据库
                    DBmanager.getInstance(getActivity()).dropDB();
                    // 清理缓存数据库
                    DBDownloadPointManager.getInstance(application).clearTable();
                    DBDownloadModelManager.getInstance(application).clearTable();
                    // 清理缓存sharePreference
                    SharedPreferencesForNotice.getInstance(application).clear();
                    SharedPreferencesForCourse.getInstance(application).clear();
                    SharedPreferencesForPractice.getInstance(application).clear();
                    shareManager.logout(getActivity());
                    // 重新获取实例
                    DownloaderBridgeUtil.newInstance(application).resetInstance();
                    // 删除意见反馈数据
                    FeedBackFileUtil.removeFeedback(getActivity());


                    // The user was replaced with an empty User above, so this refresh applies the
                    // logged-out layout and drops any cropped avatar.
                    refreshViewStatus();
                    // 更新课程
                    BaseFragment fragment = MainActivity.MainContext.getFragment(R.id.tv_course);
                    if (null != fragment) {
                        CourseMainFragment mCourseMainFragment = (CourseMainFragment) fragment;
                        CourseMainFragment.MUST_UPDATE = true;
                    }
                    // 更新资讯列表
                    fragment = MainActivity.MainContext.getFragment(R.id.tv_home);
                    if (null != fragment) {
                        Home2Fragment mainFragment = (Home2Fragment) fragment;
                        mainFragment.onLoginRefresh();
                    }
                    // Chooses the mode for the next login dialog. A UUID matching hs_uuid gives
                    // mode 2. Any other UUID gives mode 1 and resets the UUID to hs_uuid, so the
                    // next session starts from the default UUID.
                    if(application.getUUID().toUpperCase().equals(getString(R.string.hs_uuid))) {
                        // 默认版
                        LoginSelectDialog.LOGIN_MODE = 2;
                    } else {
                        // 单独版
                        LoginSelectDialog.LOGIN_MODE = 1;
                        // 单独版恢复默认版uuid
                        application.setUUID(getString(R.string.hs_uuid));
                    }
                    // Reopens the login flow right away with mode 2, and refreshes the view once a
                    // login succeeds.
                    requestLogin(
                            new LoginSuccessListener() {

                                @Override
                                public void onSuccess() {
                                    refreshViewStatus();
                                }
                            }, 2);
                } else {
                    shortMessage(R.string.setting_logout_failed);
                }
                // Dismissed after both success and failure, so the progress dialog never outlives
                // a handled logout reply.
                if (null != mProgressDialog) {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                }
                break;


        }
    }

    @Override
    public void onResponseError(HSResponse response, int Tag) {

    }

}
