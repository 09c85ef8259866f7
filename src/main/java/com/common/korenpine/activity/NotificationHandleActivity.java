/*
 * Entered from a notification: it reads the pushed message from its intent and, when no user is
 * signed in, starts LogoActivity with the message attached; otherwise it sends the message to the
 * matching page. It finishes itself in both cases.
 */
package com.common.korenpine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.common.korenpine.R;
import com.common.korenpine.activity.exam.ExamEntranceActivity;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.model.PushMsgModel;
import com.common.korenpine.util.LogUtils;

/** 通过点击通知栏，进入的业务界面; */
public class NotificationHandleActivity extends BaseActivity {
	public final static String TAG = NotificationHandleActivity.class.getSimpleName();

	public static final String INTENT_FLAG_PUSH_MSG_MODEL = "msgModel";
	private PushMsgModel model = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_handle);

		LogUtils.e(TAG + "**************************************");

		if (this.getIntent().hasExtra(INTENT_FLAG_PUSH_MSG_MODEL)) {
			model = (PushMsgModel) this.getIntent().getSerializableExtra(INTENT_FLAG_PUSH_MSG_MODEL);
		}

		// A missing application, user or user id counts as not signed in; the message is passed
		// along only when the intent carried one.
		if (application == null || application.getUser_2() == null || TextUtils.isEmpty(application.getUser_2().getId())) {
			Intent it = new Intent();
			it.setClass(this, LogoActivity.class);
			if (model != null) {
				it.putExtra(INTENT_FLAG_PUSH_MSG_MODEL, model);
			}
			startActivity(it);
		} else {
			startActivityWithPushMsgModel(this, model);
		}

		finish();
	}

	/**
	 * Does nothing for a null context or model; only type 1 is handled, opening the exam entrance
	 * with the message id as examId, and other types are ignored.
	 */
	public static void startActivityWithPushMsgModel(final Context context, final PushMsgModel model) {
		if (context == null || model == null) {
			return;
		}

		if (model.getType() == 1) {//考试;
			Intent it = new Intent(context, ExamEntranceActivity.class);
			it.putExtra("examId", model.getId());
			context.startActivity(it);
		}
	}
}
