/*
 * Shows the about screen: the app version, an update-check row with a new-version marker, a link
 * to the protocol page, and rows that open other apps or a web page. Whether an update exists is
 * stored in SharedPreferencesForNotice. updateRedPointStatus reads that flag into this screen's
 * labels, and the Umeng listener writes it after a manual check and then asks the main screen to
 * refresh its own marker. Both screens re-read the flag on every resume, so a result saved while
 * the user was elsewhere shows up on return.
 */
package com.common.korenpine.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.activity.account.RegistProtocolActivity;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.manager.SharedPreferencesForNotice;
import com.common.korenpine.util.AppUpdateUtil;
import com.common.korenpine.util.statistics.StatisticsUtil;
import com.common.korenpine.view.CustomDialog;
import com.common.korenpine.view.NavBar;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 关于页面
 */
public class AboutActivity extends BaseActivity {
	private NavBar titleBar;
	private RelativeLayout rlayoutUpdate, rlayoutWeixin, rlayoutWeibo, rlayoutQQ,rlayoutProtocol;
	private TextView mUpdateApp,tvUpdateInfo;
	private TextView tvVersion;
	private CustomDialog updateDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		titleBar = (NavBar) findViewById(R.id.title_about);
		titleBar.setLeftImage(android.R.drawable.ic_menu_revert);
		titleBar.setTitle(R.string.title_activity_about);
		titleBar.hideRight(true);
		tvVersion = (TextView) findViewById(R.id.tv_about_version);
		
		// getAppVersionName returns an empty string when the version can't be read, so the label
		// then shows only "v".
		tvVersion.setText("v" + getAppVersionName());
		rlayoutProtocol = (RelativeLayout) findViewById(R.id.rlayout_protocol);
		rlayoutUpdate = (RelativeLayout) findViewById(R.id.rlayout_setting_update);
		mUpdateApp = (TextView) findViewById(R.id.tv_update_log);
		tvUpdateInfo=(TextView)findViewById(R.id.tv_setting_update_info);
		rlayoutWeixin = (RelativeLayout) findViewById(R.id.rlayout_weixin);
		rlayoutWeibo = (RelativeLayout) findViewById(R.id.rlayout_weibo);
		rlayoutQQ = (RelativeLayout) findViewById(R.id.rlayout_qq);
	}

	private void initData() {
		updateRedPointStatus();
	}

	private void initListener() {		
		titleBar.OnLeftClick(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AboutActivity.this.finish();
			}
		});
		
		rlayoutProtocol.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				startActivity(new Intent(AboutActivity.this, RegistProtocolActivity.class));
			}
		});

		rlayoutUpdate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsUtil.addSettingEventCount(application, "关于-点击检查更新");
				// The check result is not returned here; it arrives later in updateListener, which
				// saves it and refreshes both screens.
				AppUpdateUtil.checkUpdate(AboutActivity.this, updateListener,
						null);
			}
		});

		rlayoutWeixin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsUtil.addSettingEventCount(application, "关于-点击微信");
				// Starts an explicit launcher component of another package. If that package is not
				// installed, startActivityForResult throws ActivityNotFoundException, and the
				// catch shows an install hint instead of crashing.
				try {
					Intent intent = new Intent();
					ComponentName cmp = new ComponentName("com.tencent.mm",
							"com.tencent.mm.ui.LauncherUI");
					intent.setAction(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					// NEW_TASK makes the other app open in its own task rather than on top of this
					// one.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setComponent(cmp);
					startActivityForResult(intent, 0);
				} catch (Exception e) {
					shortMessage("请安装微信");
				}
			}
		});

		rlayoutWeibo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				StatisticsUtil.addSettingEventCount(application, "关于-点击微博");
				
				// Hands the URL to any app that handles ACTION_VIEW for it.
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				String url = "http://weibo.com/u/1234567890?is_hot=1";
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				startActivity(intent);
			}
		});

		rlayoutQQ.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				StatisticsUtil.addSettingEventCount(application, "关于-点击QQ");				
				// Same launch-or-hint pattern as the chat row above, aimed at a different package
				// and component.
				try {
					Intent intent = new Intent();
					ComponentName cmp = new ComponentName("com.tencent.mobileqq",
							"com.tencent.mobileqq.activity.HomeActivity");
					intent.setAction(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setComponent(cmp);
					startActivityForResult(intent, 0);
				} catch (Exception e) {
					shortMessage("请安装QQ");
				}
			}
		});
	}


	/**
	 * Reads versionName from this package's own PackageInfo. A null or empty name returns "", and
	 * so does a lookup exception, which is also logged.
	 */
	private String getAppVersionName() {
		String versionName = "";
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}

	/**
	 * Shows or hides the marker and sets the hint text from the stored flag. It runs from onCreate
	 * and onResume, so both the first display and a return reflect the latest saved result.
	 */
	public void updateRedPointStatus() {
		boolean isUp = SharedPreferencesForNotice.getInstance(application)
				.isExistUpdate();
		if (isUp) {
			mUpdateApp.setVisibility(View.VISIBLE);
			tvUpdateInfo.setText("点击升级新版本");
		} else {
			mUpdateApp.setVisibility(View.GONE);
			tvUpdateInfo.setText("已经是最新版本");
		}

	}

	/**
	 * Handles the result of a manual check using the statuses noted in each case. Only status 0
	 * and status 1 write the stored flag, so after a no-wifi or timeout result the previous value
	 * stays in place.
	 */
	private UmengUpdateListener updateListener = new UmengUpdateListener() {
		@Override
		public void onUpdateReturned(int updateStatus,
				UpdateResponse updateInfo) {
			switch (updateStatus) {
			case 0: // has update
				SharedPreferencesForNotice.getInstance(application)
						.setExistUpdate(true);
				// The dialog is built once, from the first response that reports an update, and
				// reused after that. Later responses don't rebuild it, so it keeps the content of
				// that first response.
				if (updateDialog == null) {
					updateDialog = AppUpdateUtil.getUpdateDialog(
							AboutActivity.this, updateInfo);
				}
				// The dialog is handed to the application only while it isn't already on screen,
				// which avoids queuing it again during a repeated check.
				if (!updateDialog.isShowing()) {
					application.addToDialogList(updateDialog);
				}
				break;
			case 1: // has no update
				shortMessage("已经是最新版本");
				SharedPreferencesForNotice.getInstance(application)
						.setExistUpdate(false);
				break;
			case 2: // none wifi
				shortMessage("没有wifi连接， 只在wifi下更新");
				break;
			case 3: // time out
				shortMessage("检查更新超时");
				break;
			}
			// This runs after every status, including values outside 0 to 3, so the main screen
			// re-reads the stored flag after any check.
			MainActivity.MainContext.updateRedPointStatus();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		updateRedPointStatus();
		// Also refreshes the main screen's marker, which reads the same stored flag.
		MainActivity.MainContext.updateRedPointStatus();
	}
}
