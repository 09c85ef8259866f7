/*
 * Fetches a list of ActionImageModel on a new thread and hands it to an Android Handler. The
 * Message carries the caller's tag in what and the list in obj, so the Handler's thread receives
 * the result.
 */
package com.common.korenpine.business;

import android.os.Handler;
import android.os.Message;

import com.common.korenpine.model.ActionImageModel;
import com.common.korenpine.util.praser.HomePicPraser;

import java.util.List;

/***
 * 首页图片url
 * 
 */
public class HomePicController {

	private Handler handler;

	public HomePicController(Handler handler) {
		this.handler = handler;
	}

	public void getPicList(final String url, final int tag) {
		
		// Each call starts its own thread, so repeated calls can finish in any order.
		new Thread(new Runnable() {

			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				List<ActionImageModel> model = HomePicPraser.getInstance()
						.prase(url);
				Message msg = new Message();
				msg.what = tag;
				// Whatever prase returns is posted as it is, with no check.
				msg.obj = model;
				handler.sendMessage(msg);
			}
		}).start();

	}

}
