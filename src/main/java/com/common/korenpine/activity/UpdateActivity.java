/*
 * Shown when the app version is too old: it closes the other activities and offers one button that
 * checks for an update through AppUpdateUtil with two Umeng listeners. The button text and enabled
 * state track progress. The button is disabled while checking or downloading, and re-enabled with
 * its original label after no update, no wifi, a timeout, or the end of a download. Finishing
 * clears the application's version-too-old flag.
 */
package com.common.korenpine.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.common.korenpine.R;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.util.AppUpdateUtil;
import com.common.korenpine.util.LogUtils;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * @description 提示版本过低Activity
 */
public class UpdateActivity extends BaseActivity {
	private final String TAG = UpdateActivity.class.getSimpleName();
	private Button btnUpdate;

	/**
	 * Handles status codes 0 to 3; any other value leaves the button disabled and showing
	 * "请等待...".
	 */
	private UmengUpdateListener updateListener = new UmengUpdateListener() {
		@Override
		public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
			switch (updateStatus) {
				case 0: // has update
					LogUtils.d("" + TAG + "-->有新的版本可以更新");
					// The button stays disabled until OnDownloadEnd re-enables it.
					UmengUpdateAgent.startDownload(UpdateActivity.this, updateInfo);
					btnUpdate.setText("正在下载...");
					btnUpdate.setEnabled(false);
					break;
				case 1: // has no update
					LogUtils.d("" + TAG + "-->没有更新");
					shortMessage("奇怪，未发现可用更新");
					btnUpdate.setText("戳我升级");
					btnUpdate.setEnabled(true);
					break;
				case 2: // none wifi
					LogUtils.d("" + TAG + "-->没有wifi连接， 只在wifi下更新");
					shortMessage("没有wifi连接， 只在wifi下更新");
					btnUpdate.setText("戳我升级");
					btnUpdate.setEnabled(true);
					break;
				case 3: // time out
					LogUtils.d("" + TAG + "-->检查更新超时");
					shortMessage("检查更新超时");
					btnUpdate.setText("戳我升级");
					btnUpdate.setEnabled(true);
					break;
			}
		}
	};

	/**
	 * OnDownloadEnd re-enables the button whatever the result value is.
	 */
	private UmengDownloadListener downloadListener = new UmengDownloadListener() {
		@Override
		public void OnDownloadStart() {
			LogUtils.d("" + TAG + "-->下载开始");
			btnUpdate.setText("已下载" + 0 + "%");
			btnUpdate.setEnabled(false);
		}

		@Override
		public void OnDownloadUpdate(int progress) {
			LogUtils.d("" + TAG + "-->下载进度：" + progress);
			btnUpdate.setText("已下载" + progress + "%");
			btnUpdate.setEnabled(false);
		}

		@Override
		public void OnDownloadEnd(int result, String file) {
			LogUtils.d("" + TAG + "-->下载结束-result->" + result + "file path-->" + file);
			btnUpdate.setText("戳我升级");
			btnUpdate.setEnabled(true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		// Closes every other activity so this screen is the only one left.
		application.closeOtherActivity(this); // 关闭其他Activity
		btnUpdate = (Button) findViewById(R.id.btn_update);
		btnUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled before the check starts, so repeated taps cannot start a second check;
				// a listener callback re-enables it.
				btnUpdate.setEnabled(false);
				btnUpdate.setText("请等待...");
				AppUpdateUtil.checkUpdate(UpdateActivity.this, updateListener, downloadListener);
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish(), so every way of closing this screen resets the flag.
		application.setVersionTooOld(false);
	}
}
