/*
 * Runs the app's main tabbed screen: five frame layouts forward their clicks to the tab views
 * inside them, and a shared tab listener calls changeFragment. changeFragment creates each tab's
 * fragment once, caches it by tab id, hides the previous one, shows the new one and then sets up
 * navBar from the fragment's getters. onCreate registers receivers, asks the server for the
 * practice knowledge list and checks for an app update. It also turns push off and starts a bind
 * thread; replies to the knowledge request and the push bind come back to onResponseOK with tags 4
 * and 5. exit() and onDestroy release the receivers and the SyncService binding, and the static
 * MainContext and lastFragment are shared with other classes.
 */
package com.common.korenpine.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.common.korenpine.R;
import com.common.korenpine.activity.mine.NetworkActivity;
import com.common.korenpine.business.PracticeController;
import com.common.korenpine.business.UserController;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.downloader.DownloadReceiver;
import com.common.korenpine.fragment.BaseFragment;
import com.common.korenpine.fragment.ExamListFragment;
import com.common.korenpine.fragment.Home2Fragment;
import com.common.korenpine.fragment.SettingFragment;
import com.common.korenpine.fragment.course.CourseCollectedFragment;
import com.common.korenpine.fragment.course.CourseMainFragment;
import com.common.korenpine.fragment.practice.Practice5Fragment;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.manager.SharedPreferencesForNotice;
import com.common.korenpine.manager.SharedPreferencesForSetting;
import com.common.korenpine.manager.SharedPreferencesManager;
import com.common.korenpine.model.Course3;
import com.common.korenpine.model.PracticeGroupKonwledge;
import com.common.korenpine.model.PracticeKnowledge;
import com.common.korenpine.push.BindUmengPushThread;
import com.common.korenpine.push.CustomUmengPushIntentService;
import com.common.korenpine.push.PushUtil;
import com.common.korenpine.receiver.NetworkChangeReceiver;
import com.common.korenpine.receiver.TimeTickReceiver;
import com.common.korenpine.service.SyncService;
import com.common.korenpine.task.practice.PracticeEveryDayTask;
import com.common.korenpine.util.AppHelper;
import com.common.korenpine.util.AppUpdateUtil;
import com.common.korenpine.util.DownloaderBridgeUtil;
import com.common.korenpine.util.LogUtils;
import com.common.korenpine.util.NetworkUtil;
import com.common.korenpine.util.NotificationUtil;
import com.common.korenpine.util.TimerUtil;
import com.common.korenpine.view.CustomDialog;
import com.common.korenpine.view.NavBar;
import com.common.korenpine.view.TabView;
import com.common.korenpine.view.Tips;
import com.common.korenpine.view.dialog.LoginSuccessListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.IUmengUnregisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Requests made through mPracticeController and mUserController report back to
 * onResponseOK/onResponseError, carrying the tag that was passed when each request was made.
 */
public class MainActivity extends BaseActivity implements HSRequest.OnResponseListener {
    private static final String TAG = MainActivity.class.getSimpleName();

    private FrameLayout mHomeFramelayout;
    private FrameLayout mExamFrameLayout;
    private FrameLayout mCourseFrameLayout;
    private FrameLayout mPracticeFrameLayout;
    private FrameLayout mSettingFrameLayout;

    private TabView mHomeTabView;
    private TabView mExamTabView;
    private TabView mCourseTabView;
    private TabView mPracticeTabView;
    private TabView mSettingTabView;

    public int GO_TO_WHITCH_COURSE = -1;

    public int GO_TO_WHITCH_PRACTICE = -1;

    private LinearLayout mMainView;
    private NavBar navBar;
    private LinearLayout bottomBar;
    private SharedPreferencesManager sp;
    private PracticeController mPracticeController;
    private UserController mUserController;

    private Tips tips;
    /**
     * Assigned at the end of onCreate and cleared in finish(), so readers such as changeFragment
     * and updateListener must check it for null.
     */
    public static MainActivity MainContext = null;

    private Course3 course = null;


    /**
     * Keyed by tab view id (R.id.tv_*). A fragment is created only on the first switch to its tab
     * and is shown and hidden afterwards; updateRedPointStatus and getFragment read only the
     * entries that already exist.
     */
    private HashMap<Integer, BaseFragment> maps = new HashMap<Integer, BaseFragment>();

    /**
     * Static, so onCreate resets it to null before the first tab click; otherwise this instance's
     * transaction would try to hide a fragment left over from an earlier instance.
     */
    public static BaseFragment lastFragment = null;

    /**
     * The currently selected tab. The tab listener compares against it so that clicking the tab
     * already shown does not switch fragments again.
     */
    private TabView lastTabView;

    /**
     * Starts at 0, so the first back press always shows the prompt, because currentTimeMillis is
     * far above 2000.
     */
    private long exitTime = 0;//退出时间

    private final int CHECK_UPDATE = 10000;

    private BindUmengPushThread bindUmengPushThread = null;

    /** Added in initListener and registerReceivers, removed in unregisterReceivers, which also sets timeTickListener to null. */
    private NetworkChangeReceiver.OnNetworkChangeListener networkChangeListener;
    private TimeTickReceiver.OnTimeTickListener timeTickListener;

    @Override
    protected void onStart() {
        super.onStart();
        // Bound through the application context; the unbindService calls in onDestroy and exit()
        // also go through application, so they refer to the same binding.
        getApplicationContext().bindService(new Intent(this, SyncService.class), mConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sp = SharedPreferencesManager.getInstance(this);
        mPracticeController = new PracticeController(application, this);
        mUserController = new UserController(application, this);
        // Replaced by a new instance each time startBindUmengPushThread runs.
        bindUmengPushThread = new BindUmengPushThread(application, mUserController, 5);

        // Receivers are registered before the views exist; initView has to run before initListener
        // and updateRedPointStatus, because both use the tab views it looks up.
        registerReceivers();

        initView();

        initListener();

        updateRedPointStatus();

        checkPracticeKonowledgeData();

        checkIsInModile();

        // Cleared before clicking the home tab, which selects it so that Home2Fragment is the
        // first fragment shown.
        lastFragment = null;
        mHomeTabView.performClick();

        // Any changeFragment call that runs before this line sees a null MainContext and skips its
        // bottom-bar check.
        MainContext = this;

        // 检测版本升级
        AppUpdateUtil.checkUpdate(this, updateListener, null);

        // Push is turned off first; startBindUmengPushThread then binds again only when a user is
        // logged in.
        disableUmengPush(application);
        LogUtils.d(TAG + "--bindUmengPushTask-->首先注销推送");
        startBindUmengPushThread();

        // 启动消息服务
        Intent it = new Intent("com.common.korenpine.NoticeService.intent.action.START");
        // Restricting the intent to this app's package makes it explicit, which Android 5.0 and
        // later require for startService.
        it.setPackage(getPackageName());
        this.startService(it);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is always consumed here; checkToExit decides whether to leave edit mode, show
            // the prompt or exit.
            checkToExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        LogUtils.d("MainActivity-->onDestroy");
        // Destroyed without exit() (recreated, or closed by another screen): release what
        // onCreate and onStart took, so that the next instance does not add to it.
        if (timeTickListener != null) {
            // A non-null timeTickListener means unregisterReceivers has not run yet. exit()
            // already ran it and set the field to null, and calling unregisterReceiver again for
            // the same receiver would throw IllegalArgumentException.
            unregisterReceivers();
        }
        // mBound lets exit() and onDestroy share the unbind so that it happens only once.
        if (mBound) {
            application.unbindService(mConnection);
            mBound = false;
        }
        super.onDestroy();
    }

    private void checkIsInModile() {
        // The dialog is offered only on a mobile network while the stored value is still -1. The
        // value is changed to 1 before the dialog is queued, so the prompt appears at most once
        // even if the user closes it without choosing.
        if (NetworkUtil.isMobile(this) && SharedPreferencesForSetting.getInstance(this).getNetworkImageWithoutWifi() == -1) {
            SharedPreferencesForSetting.getInstance(this).setNetworkImageWithoutWifi(1);
            // The dialog is handed to the application's dialog list instead of being shown here;
            // its dismiss and cancel listeners take it off that list again.
            application.addToDialogList(getImageNetworkDialog());
        }

    }


    /**
     * Builds the image-on-mobile prompt. Confirm opens NetworkActivity and dismisses; the cancel
     * button only dismisses.
     */
    private CustomDialog getImageNetworkDialog() {
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setMessage(R.string.course_confirm_image_without_wifi);
        dialog.setConfirmBtnText(R.string.label_go_to_set);
        dialog.setCancelBtnText(R.string.label_image_only_wifi);
        dialog.setOnCustomDialogClickListener(new CustomDialog.OnCustomDialgClickListener() {

            @Override
            public void onConfirm() {
                Intent it = new Intent();
                it.setClass(MainActivity.this, NetworkActivity.class);
                startActivity(it);
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                application.removeFromDialogList((Dialog) dialog);
            }
        });
        // Android's Dialog.cancel also leads to a dismiss, so a back-key cancel can call
        // removeFromDialogList twice for the same dialog.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                application.removeFromDialogList((Dialog) dialog);
            }
        });
        return dialog;
    }


    /**
     * 初始化布局
     */
    private void initView() {

        navBar = (NavBar) this.findViewById(R.id.navBar);

        mMainView = (LinearLayout) this.findViewById(R.id.rg_main);

        mHomeTabView = (TabView) this.findViewById(R.id.tv_home);
        mExamTabView = (TabView) this.findViewById(R.id.tv_exam);
        mCourseTabView = (TabView) this.findViewById(R.id.tv_course);
        mPracticeTabView = (TabView) this.findViewById(R.id.tv_practice);
        mSettingTabView = (TabView) this.findViewById(R.id.tv_setting);

        mHomeFramelayout = (FrameLayout) this.findViewById(R.id.fl_tab_home);
        mExamFrameLayout = (FrameLayout) this.findViewById(R.id.fl_tab_exam);
        mCourseFrameLayout = (FrameLayout) this.findViewById(R.id.fl_tab_course);
        mPracticeFrameLayout = (FrameLayout) this.findViewById(R.id.fl_tab_practice);
        mSettingFrameLayout = (FrameLayout) this.findViewById(R.id.fl_tab_setting);


        // Tips starts hidden and is shifted down by navBar's status padding so that it sits below
        // the status area.
        tips = (Tips) this.findViewById(R.id.tips1);
        tips.setVisibility(View.GONE);
        tips.setMarginTop(navBar.getStatusPadding());
        // This is the same R.id.rg_main view as mMainView; showBar, hideBar and isBarShow act on
        // it.
        bottomBar = (LinearLayout) this.findViewById(R.id.rg_main);
    }

    private void initListener() {
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                // Each tab frame holds its TabView as child 0, so a click anywhere in the frame is
                // forwarded to the tab itself.
                View view = ((FrameLayout) clickedView).getChildAt(0);
                view.performClick();
            }
        };

        mHomeFramelayout.setOnClickListener(clickListener);
        mExamFrameLayout.setOnClickListener(clickListener);
        mPracticeFrameLayout.setOnClickListener(clickListener);
        mCourseFrameLayout.setOnClickListener(clickListener);
        mSettingFrameLayout.setOnClickListener(clickListener);

        TabView.OnCompleteClickListener onCompleteClickListener = new TabView.OnCompleteClickListener() {
            @Override
            public void onCompleteClick(TabView tabView) {

                // The practice tab needs a login. The tab is deselected at once, and the switch
                // happens only in onSuccess.
                if (tabView.getId() == R.id.tv_practice && !application.isLoged()) {
                    tabView.setUnSelected();
                    requestLogin(new LoginSuccessListener() {
                        @Override
                        public void onSuccess() {
                            // After login, practice is selected in code and its fragment is shown,
                            // unless practice is already the current tab.
                            if (lastTabView != mPracticeTabView) {
                                if (lastTabView != null) {
                                    lastTabView.setUnSelected();
                                }
                                lastTabView = mPracticeTabView;
                                lastTabView.performClick();
                                changeFragment(mPracticeTabView.getId());
                            }
                        }
                    }, 2);
                } else {
                    // Clicking the current tab again does nothing, which keeps changeFragment from
                    // re-running for the visible fragment.
                    if (lastTabView != tabView) {
                        if (lastTabView != null) {
                            lastTabView.setUnSelected();
                        }
                        lastTabView = tabView;
                        changeFragment(tabView.getId());
                    }
                }
            }
        };

        mHomeTabView.setOnCompleteListener(onCompleteClickListener);
        mExamTabView.setOnCompleteListener(onCompleteClickListener);
        mPracticeTabView.setOnCompleteListener(onCompleteClickListener);
        mCourseTabView.setOnCompleteListener(onCompleteClickListener);
        mSettingTabView.setOnCompleteListener(onCompleteClickListener);

        // The listener is kept in a field so that unregisterReceivers can remove this exact
        // instance; its body does nothing.
        application.getNetWorkReceiver().addOnNetworkChangeListener(networkChangeListener = new NetworkChangeReceiver.OnNetworkChangeListener() {

            @Override
            public void onNetworkChange(boolean mobileState, boolean wifiState) {

            }
        });

    }

    private void checkPracticeKonowledgeData() {
        // Tag 4 routes the reply to the case-4 branch of onResponseOK, which checks the stored
        // knowledge ids against the reply.
        mPracticeController.getKnowledgeList(4);
    }

    /**
     * 实现以下功能：
     * 1.检查当前的考点ID与服务器的是否相同
     * 2.检查当前的考点ID是否存在
     */
    private boolean checkPracticeKonwledgeId(List<PracticeGroupKonwledge> list) {

        if (list == null || list.size() < 1) {
            return false;
        }

        String knowledgeIdStr = sp.getValue("practice_knowledge_id_set_key");
        if (TextUtils.isEmpty(knowledgeIdStr)) {
            return true;
        }

        SparseArray<PracticeKnowledge> data = new SparseArray<PracticeKnowledge>();

        for (PracticeGroupKonwledge practiceGroupKonwledge : list) {
            List<PracticeKnowledge> knowledgeList = practiceGroupKonwledge.getQuestionClassifies();
            for (PracticeKnowledge practiceKnowledge : knowledgeList) {
                // An id that appears in several groups is simply overwritten; only whether the id
                // is present matters.
                data.put(practiceKnowledge.getId(), practiceKnowledge);
            }
        }

        String[] knowledgeIdArray = knowledgeIdStr.split(",");
        if (knowledgeIdArray != null && knowledgeIdArray.length > 0) {
            for (String idStr : knowledgeIdArray) {
                if (data.get(Integer.valueOf(idStr)) == null) {
                    return false;
                }
            }
        }

        return true;
    }


    /**
     * fragmentId must be one of the five tab ids handled in the switch below. Both paths hide the
     * previous fragment and show the target in the same transaction, so only one tab's fragment is
     * visible after the commit.
     */
    public void changeFragment(int fragmentId) {

        FragmentTransaction trasaction = this.getSupportFragmentManager().beginTransaction();

        BaseFragment fragment = maps.get(fragmentId);

        if (fragment == null) {
            switch (fragmentId) {
                case R.id.tv_home:
                    fragment = new Home2Fragment();
                    break;
                case R.id.tv_exam:
                    fragment = new ExamListFragment();
                    break;
                case R.id.tv_course:
                    fragment = new CourseMainFragment();
                    break;
                case R.id.tv_practice:
                    fragment = new Practice5Fragment();
                    break;
                case R.id.tv_setting:
                    fragment = new SettingFragment();
                    break;
            }

            if (lastFragment != null) {
                trasaction.hide(lastFragment);
            }

            // Every new fragment is added to the same container and is later toggled with
            // hide/show, not replaced, so its state is kept between tab switches.
            trasaction.add(R.id.flayout_main_container, fragment);

            lastFragment = fragment;

            maps.put(fragmentId, fragment);

        } else {
            if (lastFragment != null) {
                trasaction.hide(lastFragment);
            }
            trasaction.show(fragment);
            lastFragment = fragment;
        }

        // commitAllowingStateLoss lets the switch go ahead even after the state has been saved, at
        // the cost of not keeping this change if the activity is recreated.
        trasaction.commitAllowingStateLoss();

        setTitle(fragment);

        changeFragmentTitle(fragment);

        // Any tab switch brings back a bottom bar that a fragment hid through hideBar.
        if (MainActivity.MainContext != null && !MainActivity.MainContext.isBarShow())
            MainActivity.MainContext.showBar();
    }

    /**
     * Picks the navBar type by comparing simple class names. ExamListFragment and any other class
     * fall to -1. Tabs are shown only when the fragment reports a tab bar and a non-empty list;
     * with isTabNavBar true but an empty list, the tab bar is left as it was.
     */
    private void setTitle(BaseFragment fragment) {

        if (fragment.getClass().getSimpleName().equals(Home2Fragment.class.getSimpleName())) {
            navBar.setType(0);
        } else if (fragment.getClass().getSimpleName().equals(CourseMainFragment.class.getSimpleName())) {
            navBar.setType(1);
        } else if (fragment.getClass().getSimpleName().equals(Practice5Fragment.class.getSimpleName())) {
            navBar.setType(2);
        } else if (fragment.getClass().getSimpleName().equals(SettingFragment.class.getSimpleName())) {
            navBar.setType(3);
        } else {
            navBar.setType(-1);
        }
        navBar.setTitle(fragment.getFragmentTitleResourceId());

        if (fragment.isTabNavBar()) {
            if (fragment.getTabStrList() != null && fragment.getTabStrList().size() > 0) {
                navBar.setAndShowTabList(fragment.getTabStrList(), fragment.getTabIndex());
                navBar.setOnTabClickListener(fragment);
            }

        } else {
            navBar.showTabBar(false);
        }
    }

    /**
     * Left and right images are set only for non-zero resources, so a fragment returning 0 keeps
     * the previous image. Both click listeners are replaced on each switch, so clicks always go to
     * the fragment now shown.
     */
    private void changeFragmentTitle(final BaseFragment fragment) {
        fragment.setNavBar(navBar);
        fragment.setHide(fragment.isHide());
        navBar.hideLeft(fragment.hideLeft());
        navBar.hideRight(fragment.hideRight());

        if (0 != fragment.getLeftRes()) {
            navBar.setLeftImage(fragment.getLeftRes());
        }
        if (0 != fragment.getRightRes()) {
            navBar.setRightImage(fragment.getRightRes());
        }
        navBar.OnLeftClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fragment.leftClick(v, MainActivity.this);
            }
        });

        navBar.OnRightClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fragment.rightClick(v, MainActivity.this);
            }
        });
    }

    /**
     * Lets other code switch tabs by id through the same click path a user takes, including the
     * login check for practice; any other id is ignored.
     */
    public void clickTabView(int id) {
        switch (id) {
            case R.id.tv_home:
                mHomeTabView.performClick();
                break;
            case R.id.tv_exam:
                mExamTabView.performClick();
                break;
            case R.id.tv_course:
                mCourseTabView.performClick();
                break;
            case R.id.tv_practice:
                mPracticeTabView.performClick();
                break;
            case R.id.tv_setting:
                mSettingTabView.performClick();
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing push_type defaults to 0, which leaves the current tab unchanged; only 2 and 1
        // switch tabs.
        int type = intent.getIntExtra("push_type", 0);
        if (type == 2) {
            mCourseTabView.performClick();
        } else if (type == 1) {
            mExamTabView.performClick();
        }
    }

    /**
     * The practice dot is hidden only when there is no opened exam and days is 0. The settings dot
     * shows if any of the update, feedback or investigation flags is set. The result is then
     * passed on to the practice and settings fragments, but only if they have already been
     * created.
     */
    public void updateRedPointStatus() {
        int days = SharedPreferencesForNotice.getInstance(application).getDaysForLastSelfPractice();
        boolean existOpenedExam = SharedPreferencesForNotice.getInstance(application).isExistOpenedExam();

        boolean existUpdate = SharedPreferencesForNotice.getInstance(application).isExistUpdate();
        boolean existFeedBack = SharedPreferencesForNotice.getInstance(application).isExistFeedback();
        boolean existInvestigation = SharedPreferencesForNotice.getInstance(application).isExistInvestigation();

        if (!existOpenedExam && days == 0) {
            mPracticeTabView.setPointVisibility(false);
        } else {
            mPracticeTabView.setPointVisibility(true);
        }

        if (!existUpdate && !existFeedBack && !existInvestigation) {
            mSettingTabView.setPointVisibility(false);
        } else {
            mSettingTabView.setPointVisibility(true);
        }

        // The cast holds because changeFragment stores only a Practice5Fragment under tv_practice,
        // and likewise a SettingFragment under tv_setting.
        Practice5Fragment practice5Fragment = (Practice5Fragment) maps.get(R.id.tv_practice);
        if (practice5Fragment != null) {
            practice5Fragment.updateRedPointStatus();
        }

        SettingFragment settingFragment = (SettingFragment) maps.get(R.id.tv_setting);
        if (settingFragment != null) {
            settingFragment.updateRedPointStatus();
        }
    }

    public BaseFragment getFragment(int fragmentTag) {
        return maps != null ? maps.get(Integer.valueOf(fragmentTag)) : null;
    }

    public void showBar() {
        Animation anim = AnimationUtils.loadAnimation(this,R.anim.show_from_bottom);
        // The bar is made visible before the slide-in animation starts; hideBar sets GONE first
        // and still plays the slide-out animation.
        bottomBar.setVisibility(View.VISIBLE);
        bottomBar.startAnimation(anim);
    }

    public void hideBar() {
        bottomBar.setVisibility(View.GONE);
        Animation anim = AnimationUtils.loadAnimation(this,R.anim.hide_from_bottom);
        bottomBar.startAnimation(anim);
    }

    public boolean isBarShow() {
        // isShown is also false when an ancestor is hidden or the bar is not attached, not only
        // when the bar itself is GONE.
        return bottomBar.isShown();
    }

    private void checkToExit() {

        // When the collected-courses fragment is visible in edit mode, back only leaves edit mode.
        if (CourseCollectedFragment.isInEditMode && CourseCollectedFragment.courseCollectedFragment != null && !CourseCollectedFragment.courseCollectedFragment.isHidden()) {
            CourseCollectedFragment.courseCollectedFragment.setToNomal();
            return;
        }

        // With a first press at 10,000 ms, a press at 11,500 ms (1,500 ≤ 2000) exits. A press at
        // 12,100 ms (2,100 > 2000) shows the prompt again and restarts the window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            shortMessage(R.string.msg_press_again_to_exit);
            exitTime = System.currentTimeMillis();
        } else {
            exit();
        }
    }

    /**
     * Releases everything in order: receivers, push binding and push work, notifications, the
     * service binding (once), the timer and the downloader singleton, then finish() clears
     * MainContext. After this, onDestroy finds timeTickListener null and mBound false and skips
     * its own release.
     */
    public void exit() {
        unregisterReceivers();
        PushUtil.setBindMobile(application, null, null);
        PushUtil.setBindUser(application, false);
        PushUtil.stopPushWork(application);
        NotificationUtil.cancelAllNotification(this);
        if (mBound) {
            application.unbindService(mConnection);
            mBound = false;
        }
        TimerUtil.newInstance().stop();
        DownloaderBridgeUtil.newInstance(application).shutDown();
        DownloaderBridgeUtil.newInstance(application).resetInstance();
        this.finish();

    }

    private void registerReceivers() {
        application.getNetWorkReceiver().registerNetworkReceiver(application);
        // The download action string is built by AppHelper, so it has to match the action
        // DownloadReceiver's senders broadcast.
        IntentFilter downloadFilter = new IntentFilter(AppHelper.getBroadCastAction(application, "action.DOWNLOAD"));
        application.registerReceiver(DownloadReceiver.getInstance(), downloadFilter);
        // 每日一练提醒：到了time_tick_task中的时间便检查今天是否练习过
        TimeTickReceiver.Instance().addOnTimeTickListener(timeTickListener = new TimeTickReceiver.OnTimeTickListener() {
            @Override
            public void onTimeTick() {
                // On each tick, the every-day practice task is started with the application
                // context.
                PracticeEveryDayTask.Instance().startTask(application);
            }
        });
        TimeTickReceiver.Instance().registerTimeTickReceiver(application);
    }

    /**
     * Must run at most once per registerReceivers; setting timeTickListener to null is how
     * onDestroy knows it has already run.
     */
    private void unregisterReceivers() {
        application.getNetWorkReceiver().unRegisterNetworkReceiver(application);
        application.unregisterReceiver(DownloadReceiver.getInstance());
        TimeTickReceiver.Instance().unRegisterTimeTickReceiver(application);
        application.getNetWorkReceiver().removeOnNetworkChangeListener(networkChangeListener);
        TimeTickReceiver.Instance().removeOnTimeTickListener(timeTickListener);
        timeTickListener = null;
    }

    @Override
    public void onResponseOK(HSResponse response, int Tag) {
        switch (Tag) {
            case 4:
                if (response.getCode() == 1) {
                    JSONObject data = (JSONObject) response.getData();
                    try {
                        String dataString = data.getString("data");
                        if (TextUtils.isEmpty(dataString) || "null".endsWith(dataString)) {
                            return;
                        }
                        Type type = new TypeToken<List<PracticeGroupKonwledge>>() {
                        }.getType();
                        if (!checkPracticeKonwledgeId((List<PracticeGroupKonwledge>) new Gson().fromJson(dataString, type))) {
                            sp.clearPrcticeKnowledgeData();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 5:
                if (response.getCode() == 1) {
                    LogUtils.d(TAG + "--友盟推送绑定服务器--成功");
                } else {
                    LogUtils.d(TAG + "--友盟推送绑定服务器--失败");
                    // A failed bind starts a fresh thread, which binds only while a user is logged
                    // in.
                    startBindUmengPushThread();
                }
                break;
        }
    }

    @Override
    public void finish() {
        // Cleared before the activity finishes, so static readers stop using this instance.
        MainContext = null;
        super.finish();
    }

    @Override
    public void onResponseError(HSResponse response, int Tag) {

    }

    public Course3 getCourse() {
        return course;
    }

    public void setCourse(Course3 course) {
        this.course = course;
    }

    //课程替换用
    public void replaceCourse(List<Course3> listCourses) {
        if (course == null || listCourses == null || listCourses.size() == 0) {
            return;
        }
        for (int i = 0; i < listCourses.size(); i++) {
            if (listCourses.get(i) != null && listCourses.get(i).getUuid().equalsIgnoreCase(course.getUuid()) && listCourses.get(i).getId().equals(course.getId())) {
                listCourses.set(i, course);
                return;
            }
        }
    }

    /**
     * Status 0 sets the update flag and queues the update dialog, and status 1 clears it; other
     * statuses leave the flag as it was. The red dots are refreshed afterwards through
     * MainContext, which is null once this screen has finished.
     */
    private UmengUpdateListener updateListener = new UmengUpdateListener() {

        @Override
        public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
            switch (updateStatus) {
                case 0: //有新的版本可以更新
                    LogUtils.d(TAG + "-->有新的版本可以更新");
                    SharedPreferencesForNotice.getInstance(application).setExistUpdate(true);
                    application.addToDialogList(AppUpdateUtil.getUpdateDialog(MainActivity.this, updateInfo));
                    break;
                case 1: //没有更新
                    LogUtils.d(TAG + "-->没有更新");
                    SharedPreferencesForNotice.getInstance(application).setExistUpdate(false);
                    break;
                case 2: //没有wifi连接， 只在wifi下更新
                    LogUtils.d(TAG + "-->没有wifi连接， 只在wifi下更新");
                    break;
                case 3: //检查更新超时
                    LogUtils.d(TAG + "-->检查更新超时");
                    break;
                default:
                    break;
            }
            if (MainContext != null) {
                MainContext.updateRedPointStatus();
            }
        }
    };


    /**
     * 启动推送服务
     */
    private void enableUmengPush() {
        PushAgent mPushAgent = PushAgent.getInstance(MainActivity.this);
        mPushAgent.setDebugMode(false);
        if (mPushAgent.isEnabled()) {
            LogUtils.d(TAG + "--enableUmengPush-->推送服务已注册");
        } else {
            LogUtils.d(TAG + "--enableUmengPush-->推送服务未注册");
        }

        //开启推送并设置注册的回调处理
        mPushAgent.enable(new IUmengRegisterCallback() {
            @Override
            public void onRegistered(String registrationId) {
                LogUtils.d(TAG + "--enableUmengPush-->推送服务注册完成");
                LogUtils.d(TAG + "--enableUmengPush--enable回调--registrationId-->" + registrationId);
                LogUtils.d(TAG + "--enableUmengPush--enable回调--DeviceToken-->" + UmengRegistrar.getRegistrationId(MainActivity.this));

                // 绑定服务器
                mUserController.bindUmengPush(registrationId, 5);
            }
        });
        String registrationId = UmengRegistrar.getRegistrationId(this);
        if (!TextUtils.isEmpty(registrationId)){
            mUserController.bindUmengPush(registrationId, 5);
        }
        // Sets the service class that handles incoming push messages.
        mPushAgent.setPushIntentServiceClass(CustomUmengPushIntentService.class);
    }

    /**
     * 关闭推送服务
     */
    public static void disableUmengPush(final Context context) {
        PushAgent mPushAgent = PushAgent.getInstance(context);

        mPushAgent.disable(new IUmengUnregisterCallback() {
            @Override
            public void onUnregistered(String registrationId) {
                LogUtils.d(TAG + "--disableUmengPush--disable回调--registrationId-->" + registrationId);
                LogUtils.d(TAG + "--disableUmengPush--disable回调--DeviceToken-->" + UmengRegistrar.getRegistrationId(context));

            }
        });
    }

    /**
     * 绑定服务器Token，失败时重新启动绑定
     * 不是登录的，就不绑定
     */
    public void startBindUmengPushThread() {
        // A Thread can be started only once, so each attempt creates a new BindUmengPushThread;
        // nothing starts while logged out.
        if (application.isLoged()) {
            bindUmengPushThread = new BindUmengPushThread(application, mUserController, 5);
            bindUmengPushThread.start();
        }
    }

}
