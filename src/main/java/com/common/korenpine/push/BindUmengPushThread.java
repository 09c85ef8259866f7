/*
 * Keeps registering the device with the Umeng PushAgent until push is enabled and a registration
 * id is cached, then sends that id to UserController.bindUmengPush with the caller's tag. Each
 * loop pass calls enable, sleeps 10 s and rereads the cached id. The loop stops early, without
 * binding, once the app reports the user as logged out. The registration callback also binds as
 * soon as the SDK reports an id, so the controller may receive the same id from both paths.
 */
package com.common.korenpine.push;

import android.content.Context;
import android.text.TextUtils;

import com.common.korenpine.business.UserController;
import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.util.LogUtils;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

/**
 * 绑定友盟推送线程
 */
public class BindUmengPushThread extends Thread {

	private static final String TAG = BindUmengPushThread.class.getSimpleName(); //日志TAG

	private Context mContext;							//上下文	
	private UserController mController;					//业务逻辑类
	private int mCallBackTag;							//回调标识

	/**
	 * Passed to every enable call; on registration it forwards the reported id straight to
	 * bindUmengPush with the same tag, independent of the run loop.
	 */
	private IUmengRegisterCallback umengRegisterCallBack = null;

	/**
	 * 初始化线程
	 * 
	 * @param context
	 * @param userController
	 * @param callBackTag
	 */
	public BindUmengPushThread(Context context, UserController userController, int callBackTag) {
		mContext = context;
		mController = userController;
		mCallBackTag = callBackTag;
		umengRegisterCallBack = new IUmengRegisterCallback() {

			@Override
			public void onRegistered(String registrationId) {
				LogUtils.d(TAG + "--enableUmengPush--enable回调--registrationId-->" + registrationId);
				bindUmengPush(registrationId, mCallBackTag);
			}
		};
	}

	@Override
	public void run() {
		// This thread has no Runnable target, so this call does nothing.
		super.run();
		//初始化
		PushAgent mPushAgent = PushAgent.getInstance(mContext);

		//设置处理推送消息的服务类
		mPushAgent.setPushIntentServiceClass(CustomUmengPushIntentService.class);

		//读取缓存中的DeviceToken
		String Token = UmengRegistrar.getRegistrationId(mContext);

		//如果未注册或者没有获取DeviceToken，循环执行注册操作
		while (mPushAgent.isEnabled() == false || TextUtils.isEmpty(Token)) {
			//如果用户未登录，则不在轮询绑定Umeng推送服务
			if (!((KorenpineApplication) mContext.getApplicationContext()).isLoged()) {
				// Login is rechecked on every pass, so logging out ends the polling within one 10
				// s cycle.
				LogUtils.e(TAG + "--bindUmengPushTask-->用户未登录，不再轮询绑定Umeng推送服务");
				return;
			}
			LogUtils.d(TAG + "--bindUmengPushTask-->推送服务未注册或者DeviceToken获取失败--开始注册"); //$NON-NLS-1$
			//注册
			mPushAgent.enable(umengRegisterCallBack);
			//如果当前是未注册的，则休眠10s后再次读取DeviceToken		
			try {
				LogUtils.d(TAG + "--bindUmengPushTask-->注册结束--休眠10s"); //$NON-NLS-1$
				// 1000 * 10 ms gives a 10 s wait between a registration attempt and rereading the
				// cached id.
				Thread.sleep(1000 * 10);
			} catch (InterruptedException e) {
				// The interrupt is swallowed, so the loop goes on to reread the token rather than
				// ending the thread.
				LogUtils.e(TAG + "--bindUmengPushTask-->休眠10s被打断111"); //$NON-NLS-1$
				e.printStackTrace();
			}
			//读取缓存中的DeviceToken
			Token = UmengRegistrar.getRegistrationId(mContext);
			LogUtils.d(TAG + "--bindUmengPushTask-->休眠10s结束--读取DeviceToken: " + Token); //$NON-NLS-1$

		}

		//如果推送服务已经注册成功，休眠10s
		LogUtils.d(TAG + "--bindUmengPushTask-->注册成功，休眠10s"); //$NON-NLS-1$
		try {
			// A second 10 s wait runs after the loop exits, even when the token was already cached
			// on the first read.
			Thread.sleep(1000 * 10);
		} catch (InterruptedException e) {
			LogUtils.e(TAG + "--bindUmengPushTask-->休眠10s被打断222"); //$NON-NLS-1$
			e.printStackTrace();
		}
		//执行绑定操作
		bindUmengPush(Token, mCallBackTag);

		LogUtils.d(TAG + "--bindUmengPushTask-->绑定友盟DeviceToken到服务器"); //$NON-NLS-1$

	}

	/**
	 * 绑定友盟推送
	 * @param Token
	 * @param TabId
	 */
	private void bindUmengPush(String Token, int TabId) {
		//如果用户登录则执行绑定
		if (((KorenpineApplication) mContext.getApplicationContext()).isLoged()) {
			// Both callers reach this only after delays, so login is checked again here and
			// binding is skipped for a logged-out user.
			mController.bindUmengPush(Token, TabId);
		}
	}

}
