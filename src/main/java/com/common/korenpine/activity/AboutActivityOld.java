/*
 * Shows the version and an animated sky on the older about screen: a scale and rotate animation on
 * the sun, and two clouds that drift from right to left forever. onCreate reads the screen size
 * before setAnim runs, because both cloud start positions depend on it. It also finds the views
 * first, because setAnim attaches animations to them. onPause cancels the animations and ends the
 * Umeng page; onResume starts any animation that hasn't started and begins the page.
 */
package com.common.korenpine.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.view.NavBar;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于页面
 */
public class AboutActivityOld extends BaseActivity {
	private NavBar titleBar;
	private ImageView ivSun, ivCloud1, ivCloud2;
	private AnimationDrawable ad = null;
	private TranslateAnimation ta9;
	private TranslateAnimation ta0;
	private TextView tvVersion;
	/**
	 * These are the screen size in pixels, read by initData. displayWidth is each cloud's starting
	 * x offset, so a cloud begins just past the right edge.
	 */
	private int displayHeight, displayWidth;
	private Animation anim = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_old);
		initData();
		initView();
		initListener();
		setAnim();
	}

	private void initData() {
		displayHeight = getResources().getDisplayMetrics().heightPixels;
		displayWidth = getResources().getDisplayMetrics().widthPixels;
	}

	private void initView() {
		titleBar = (NavBar) findViewById(R.id.title_about);
		titleBar.setLeftImage(android.R.drawable.ic_menu_revert);
		titleBar.setTitle(R.string.title_activity_about);
		titleBar.hideRight(true);
		tvVersion = (TextView) findViewById(R.id.tv_about_version);
		
		tvVersion.setText("V" + getAppVersionName());
		ivSun = (ImageView) findViewById(R.id.iv_about_sun);
		ivCloud1 = (ImageView) findViewById(R.id.iv_about_cloud1);
		ivCloud2 = (ImageView) findViewById(R.id.iv_about_cloud2);
	}

	private void initListener() {		
		titleBar.OnLeftClick(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AboutActivityOld.this.finish();
			}
		});
	}

	private void setAnim() {
		anim = AnimationUtils.loadAnimation(this, R.anim.anim_scale_rotate);
		ivSun.setAnimation(anim);
		
		// Clouds1
		LinearInterpolator li = new LinearInterpolator();
		// Cloud1 moves from displayWidth px right of its layout position to 196 px left of it. On
		// a 1080 px wide screen that is 1276 px in 60 s, about 21 px/s. Cloud2 below covers 1368
		// px in 40 s, about 34 px/s, so the two clouds drift at different speeds.
		ta9 = new TranslateAnimation(displayWidth, -196, 0, 0);
		ta9.setDuration(60000);
		ta9.setInterpolator(li);
		ta9.setRepeatMode(Animation.RESTART);
		ta9.setRepeatCount(Animation.INFINITE);
		ivCloud1.setAnimation(ta9);
		// The 5 s offset on cloud1 against 0 on cloud2 keeps the two clouds from entering
		// together.
		ta9.setStartOffset(5000);
		ta9.start();

		// Clouds2
		ta0 = new TranslateAnimation(displayWidth, -288, 0, 0);
		ta0.setDuration(40000);
		ta0.setInterpolator(li);
		ta0.setRepeatMode(Animation.RESTART);
		ta0.setRepeatCount(Animation.INFINITE);
		ivCloud2.setAnimation(ta0);
		ta0.setStartOffset(0);
		ta0.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopAnim();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	@Override
	protected void onResume() {
		super.onResume();
		startAnim();
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	/**
	 * An animation is started only when hasStarted is false, so repeated resumes don't restart one
	 * that is already running.
	 */
	protected void startAnim() {
		if (ad != null && !ad.isRunning()) {
			ad.start();
		}
		if (anim != null && !anim.hasStarted()) {
			anim.start();
		}
		if (ta9 != null && !ta9.hasStarted()) {
			ta9.start();
		}
		if (ta0 != null && !ta0.hasStarted()) {
			ta0.start();
		}
	}

	/**
	 * Reverses startAnim: it cancels only what has started, so calling it on an idle screen does
	 * nothing.
	 */
	protected void stopAnim() {
		if (ad != null && ad.isRunning()) {
			ad.stop();
		}
		if (anim != null && anim.hasStarted()) {
			anim.cancel();
		}
		if (ta9 != null && ta9.hasStarted()) {
			ta9.cancel();
		}
		if (ta0 != null && ta0.hasStarted()) {
			ta0.cancel();
		}
	}

	/**
	 * Returns "" for a null or empty version name or a failed lookup, and logs the exception in
	 * that last case.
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
}
