/*
 * Routes a tap on a push notification to the exam list or the course list, using the push_type
 * extra. With no logged-in user id, it shows a toast and closes. When the current task's root is
 * MainActivity and the task holds exactly two activities, it forwards the same intent to
 * MainActivity. During an exam it refuses and closes. Otherwise it shows a PopBox confirmation,
 * and both the dismiss and cancel paths end in finish(), so this activity never stays on the
 * stack.
 */
package com.common.korenpine.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.common.korenpine.activity.exam.ExamListActivity;
import com.common.korenpine.activity.exam.ExamingExamActivity;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.view.dialog.PopBox;

import java.util.List;

/** 
* @description 中转Activity，用于推送时弹窗跳转到考试列表或课程列表
*/
public class TDialogActivity extends BaseActivity {
	/**
	 * Per the dialog texts, 1 means the exam list and 2 means the course list; 0 is used when the
	 * extra is absent.
	 */
	private int pushType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		pushType = intent.getIntExtra("push_type", 0);
		// Reads the root activity's class name of the most recent task via getRunningTasks(1).
		String className = getBaseActivity(TDialogActivity.this);
		if (application.getUser_2().getId() == null) {
			Toast.makeText(TDialogActivity.this, "请登录！", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// A count of two means MainActivity plus this activity. The incoming intent is reused
			// with a new target class, so its other extras carry over.
			if (className.equals(MainActivity.class.getName())&&getActivityNumBers(TDialogActivity.this)==2){
				intent.setClass(TDialogActivity.this, MainActivity.class);
				intent.putExtra("push_type", pushType);
				startActivity(intent);
				finish();
			} else if (ExamingExamActivity.isInExam){
				Toast.makeText(TDialogActivity.this, "正在考试，不可离开", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				openDialog();
			}
		}
	}

	private String getTopActivity(Activity context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
		if (runningTaskInfos != null) {
			return (runningTaskInfos.get(0).topActivity).toString();
		} else {
			return null;
		}
	}

	private String getBaseActivity(Activity context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
		if (runningTaskInfos != null) {
			return (runningTaskInfos.get(0).baseActivity.getClassName()).toString();
		} else {
			return null;
		}
	}

	/**
	 * Returns the activity count of the most recent task, or 0 when no task info is returned.
	 */
	private int getActivityNumBers(Activity context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
		if (runningTaskInfos != null) {
			return runningTaskInfos.get(0).numActivities;
		} else {
			return 0;
		}
	}

	private void openDialog() {
		final PopBox popBox = new PopBox(TDialogActivity.this);
		popBox.showBtnOk("确定");
		popBox.showBtnCancel("取消");
		popBox.hideTipsImg();
		// Any other push type leaves the dialog content unset.
		if (pushType==1) {
			popBox.showContent("离开本页,前往考试列表?");
		} else if (pushType==2) {
			popBox.showContent("离开本页,前往课程列表?");
		}
		popBox.showDialog();
		popBox.setCancelClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popBox.cancel();
			}
		});
		popBox.setOKClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every type other than 1 goes to MainActivity, which receives the type.
				if (pushType == 1) {
					Intent intent = new Intent();
					intent.setClass(TDialogActivity.this, ExamListActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(TDialogActivity.this, MainActivity.class);
					intent.putExtra("push_type", pushType);
					startActivity(intent);
				}
				// Dismissing fires the OnDismissListener below, which finishes this activity.
				popBox.dismiss();
			}
		});
		popBox.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		popBox.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
	}
}
