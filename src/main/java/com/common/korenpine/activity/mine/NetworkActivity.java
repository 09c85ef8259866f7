/*
 * Settings screen for three non-Wi-Fi network permissions, each shown as a SlideSwitch: online
 * video playback, caching video or documents, and loading images. onCreate gets the shared
 * settings store before initView, which reads the stored values into the switches. initListener
 * then wires each switch so that every toggle records a statistics event and writes the new value
 * back to the store. Video and download are stored as booleans, while the image setting is stored
 * as an integer code: 2 for allowed, 1 for not allowed.
 */
package com.common.korenpine.activity.mine;

import android.os.Bundle;
import android.view.View;

import com.common.korenpine.R;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.manager.SharedPreferencesForSetting;
import com.common.korenpine.util.statistics.StatisticsUtil;
import com.common.korenpine.view.NavBar;
import com.common.korenpine.view.SlideSwitch;

public class NetworkActivity extends BaseActivity {
	private NavBar titleBar;											// title bar

	private SlideSwitch ssVideo;
	private SlideSwitch ssDownload;
	private SlideSwitch ssImage;

	/**
	 * Assigned in onCreate; both initView and initListener read or write through it, so it must be
	 * set before either runs.
	 */
	private SharedPreferencesForSetting spSetting=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_network);
		// Must come before initView, which calls the getters on spSetting to set the initial
		// switch states.
		spSetting=SharedPreferencesForSetting.getInstance(this);
		initView();
		initListener();
	}

	/**
	 * 初始化视图
	 */
	private void initView(){
		titleBar = (NavBar) findViewById(R.id.nb_network);
		titleBar.setLeftImage(android.R.drawable.ic_menu_revert);
		titleBar.setTitle(R.string.title_activity_network);
		titleBar.hideRight(true);

		// The image switch is on only when the stored code equals 2; any other stored value, such
		// as 1, shows it off.
		ssVideo = (SlideSwitch) findViewById(R.id.ss_network_video);
		ssDownload = (SlideSwitch) findViewById(R.id.ss_network_download);
		ssImage = (SlideSwitch) findViewById(R.id.ss_network_image);
		// 设置视频播放开关状态
		ssVideo.setState(spSetting.getNetworkVideoWithoutWifi());
		// 设置文件下载开关状态
		ssDownload.setState(spSetting.getNetworkDownloadWithoutWifi());
		// 设置图片显示开关状态
		ssImage.setState(spSetting.getNetworkImageWithoutWifi() == 2);
	}

	/**
	 * 初始化各种监听器
	 */
	private void initListener() {
		// 左边按钮监听
		titleBar.OnLeftClick(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The back arrow just closes the screen; nothing is saved here because each switch
				// writes its value as soon as it is toggled.
				finish();
			}
		});

		// 在线视频设置监听
		ssVideo.setSlideListener(new SlideSwitch.SlideListener() {
			@Override
			public void open() {
				// Each handler logs its statistics event first and then writes the matching
				// boolean to the settings store.
				StatisticsUtil.addSettingEventCount(application,"网络设置-非Wifi环境下允许在线播放按钮选中");
				spSetting.setNetworkVideoWithoutWifi(true);
			}

			@Override
			public void close() {
				StatisticsUtil.addSettingEventCount(application,"网络设置-非Wifi环境下允许在线播放按钮取消选中");
				spSetting.setNetworkVideoWithoutWifi(false);
			}
		});

		// 非Wifi环境下允许缓存视频/文档监听
		ssDownload.setSlideListener(new SlideSwitch.SlideListener() {
			@Override
			public void open() {
				StatisticsUtil.addSettingEventCount(application,"网络设置非Wifi环境下允许缓存你视频/文档按钮选中");
				spSetting.setNetworkDownloadWithoutWifi(true);
			}

			@Override
			public void close() {
				StatisticsUtil.addSettingEventCount(application,"网络设置-非Wifi环境下允许缓存你视频/文档按钮取消选中");
				spSetting.setNetworkDownloadWithoutWifi(false);
			}
		});

		// 非Wifi环境下允许加载图片监听
		ssImage.setSlideListener(new SlideSwitch.SlideListener() {
			@Override
			public void open() {
				StatisticsUtil.addSettingEventCount(application,"网络设置非Wifi环境下允许加载图片按钮选中");
				// Writes 2, the code that initView maps to the on state; close writes 1, which
				// initView shows as off.
				spSetting.setNetworkImageWithoutWifi(2);
			}

			@Override
			public void close() {
				StatisticsUtil.addSettingEventCount(application,"网络设置-非Wifi环境下允许加载图片按钮取消选中");
				spSetting.setNetworkImageWithoutWifi(1);
			}
		});
	}
}
