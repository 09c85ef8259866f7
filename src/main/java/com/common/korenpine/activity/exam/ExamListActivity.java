/*
 * Shows the exam list screen: onCreate sets the layout, puts an ExamListFragment into the
 * container, then configures the nav bar so the left icon closes the screen and the right icon
 * opens ExamSearchActivity. initListener must run after initView, because it registers on the
 * navBar field that initView assigns.
 */
package com.common.korenpine.activity.exam;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.common.korenpine.R;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.fragment.ExamListFragment;
import com.common.korenpine.view.NavBar;

/**
 * 成绩列表界面
 *
 */
public class ExamListActivity extends BaseActivity {
	private NavBar navBar;

	/**
	 * 创建时调用
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_list);
		// Runs after setContentView, because the fragment is placed into R.id.container from that
		// layout.
		addFragment();
		initView();
		initListener();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		navBar = (NavBar) findViewById(R.id.navBar1);
		navBar.hideRight(false);
		navBar.hideLeft(false);
		navBar.setLeftImage(android.R.drawable.ic_menu_revert);
		navBar.setRightImage(android.R.drawable.ic_menu_search);
		navBar.setTitle(R.string.setting_my_exam);
	}

	/**
	 * 初始化监听事件
	 */
	private void initListener() {
		navBar.OnLeftClick(new View.OnClickListener() {

			/**
			 * 导航条左则图标监听事件，返回上一级
			 * 
			 * @param v
			 */
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		navBar.OnRightClick(new View.OnClickListener() {

			/**
			 * 导航条右侧图标监听事件，创建Intent对象跳转到考试查询界面
			 * 
			 * @param v
			 */
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ExamListActivity.this, ExamSearchActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 添加Fragment
	 */
	private void addFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// When the activity is recreated, the fragment manager restores the earlier fragment into
		// the container, so adding another would stack a second list.
		if (fragmentManager.findFragmentById(R.id.container) != null) {
			return;
		}
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		ExamListFragment fragment = new ExamListFragment();
		// Adds an ExamListFragment only when the container does not already hold one.
		fragmentTransaction.add(R.id.container, fragment);
		fragmentTransaction.commit();
	}
}
