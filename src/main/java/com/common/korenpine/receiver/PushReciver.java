/*
 * Reads the push_type extra, which defaults to 0 when missing. openDialog builds a confirm dialog
 * whose text depends on the type and whose OK button opens MainActivity carrying that same type.
 */
package com.common.korenpine.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.common.korenpine.activity.MainActivity;
import com.common.korenpine.view.dialog.PopBox;

public class PushReciver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		
		int pushType = intent.getIntExtra("push_type", 0);
	}

	/** 确认dialog */
	private void openDialog(final Context context, final int pushType) {
			final PopBox popBox = new PopBox(context);
			popBox.showBtnOk("确定");
			popBox.showBtnCancel("取消");
			popBox.hideTipsImg();
			
			// Type 1 selects the exam-list text and 2 the course-list text; any other value leaves
			// the content as PopBox sets it by default.
			if(1 == pushType) {
				popBox.showContent("离开本页,前往考试列表?");
			}else if(2 == pushType){
				popBox.showContent("离开本页,前往课程列表?");
			}
			popBox.showDialog();
			
			// 取消按钮
			popBox.setCancelClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					popBox.cancel();
				}
			});
			// OK按钮
			popBox.setOKClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
										
					intent.setClass(context, MainActivity.class);
					// The type is passed on so that MainActivity receives the same push_type key
					// that this receiver reads.
					intent.putExtra("push_type", pushType);
					context.startActivity(intent);
					// The dialog is dismissed only after startActivity returns, so if the launch
					// throws, the dialog stays open.
					popBox.dismiss();
				}
			});

	}

}
