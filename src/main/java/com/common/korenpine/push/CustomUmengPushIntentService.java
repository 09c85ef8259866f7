/*
 * Receives Umeng push intents and turns the "body" JSON into a UMessage. When the message has
 * custom content, Gson maps it to a PushMsgModel, which is shown as a notification that opens
 * NotificationHandleActivity with the model attached. The message is then reported to UTrack. A
 * command string then starts or stops NoticeService, depending on whether the service is already
 * running. Any exception along this path is logged and the rest of the handling is dropped.
 */
package com.common.korenpine.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.common.korenpine.R;
import com.common.korenpine.activity.NotificationHandleActivity;
import com.common.korenpine.model.PushMsgModel;
import com.common.korenpine.service.NoticeService;
import com.common.korenpine.util.LogUtils;
import com.common.korenpine.util.NotificationUtil;
import com.common.korenpine.util.SystemHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.message.UTrack;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * 友盟推送消息接收服务类
 */
public class CustomUmengPushIntentService extends UmengBaseIntentService {

	/**
	 * TAG
	 */
	private static final String TAG = CustomUmengPushIntentService.class.getName();

	/**
	 * 显示通知栏消息内容
	 * <p>
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		super.onMessage(context, intent);
		try {
			//获取消息对象
			String message = intent.getStringExtra("body");
			// A missing or malformed "body" extra makes the JSONObject constructor throw; the
			// catch at the bottom logs it, and no notification is shown.
			UMessage msg = new UMessage(new JSONObject(message));
			LogUtils.d(TAG + "--message=" + message); //消息体
			LogUtils.d(TAG + "--custom=" + msg.custom); //自定义消息的内容
			LogUtils.d(TAG + "--title=" + msg.title); //通知标题
			LogUtils.d(TAG + "--text=" + msg.text); //通知内容

			//根据消息是否为空，发送通知
			if (!TextUtils.isEmpty(msg.custom)) {
				//使用Gson进行json解析 
				//解析对象转换type
				Type typeStuRT = new TypeToken<PushMsgModel>() {}.getType();
				// Malformed custom JSON throws here and is caught below; a null result is handled
				// next.
				final PushMsgModel pushMsg = new Gson().fromJson(msg.custom, typeStuRT);
				//如果消息格式有问题，丢失消息
				if (pushMsg == null)
					return;

				//根据消息生产通知的唯一id
				int notificationId = pushMsg.hashCode();

				//根据消息显示通知栏内容
				//大图标
				int largeIcon = R.drawable.ic_launcher;
				//小图标
				int smallIcon = R.drawable.ic_launcher;
				//摘要
				String summary = getString(R.string.notice_check);
				//点击跳转的intent
				Intent handIntent = new Intent(context, NotificationHandleActivity.class);
				// putExtra only accepts an object of this kind through its Serializable or
				// Parcelable overloads, so PushMsgModel must implement one of them.
				handIntent.putExtra("msgModel", pushMsg);
				// The model's hashCode serves as the notification id and is also passed as the
				// last argument. Two messages whose models hash equally therefore share one
				// notification slot, and the later one replaces the earlier.
				NotificationUtil.showNotificationV4(context, notificationId, handIntent, largeIcon, smallIcon,
						pushMsg.getTitle(), pushMsg.getContent(), summary, pushMsg.getContent(), -1L, -1, true,
						notificationId);

			}

			//统计
			boolean isClick = true; //通知是否点击  
			if (isClick) {
				// Reports this message to Umeng's tracking as clicked.
				UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
			} else {
				UTrack.getInstance(getApplicationContext()).trackMsgDismissed(msg);
			}

			//获取消息体中自定义参数
			String param = "appName:startService"; //消息体自定义参数(启动|关闭服务)

			// Only an exact match on "appName:startService" starts the service and only
			// "appName:stopService" stops it; any other value leaves NoticeService untouched.
			if (param != null && param.equals("appName:startService")) {
				//如果服务已经运行了，什么也不做
				if (SystemHelper.isServiceRunning(context, NoticeService.class.getName())) {
					// The service is already running, so the only action is a log line.
					LogUtils.e(TAG + "---------NoticeService正在运行"); //$NON-NLS-1$
				}
				//如果服务没有运行了，则启动服务
				else {
					LogUtils.e(TAG + "---------NoticeService已停止，重新启动"); //$NON-NLS-1$

					//用Intent的方式启动服务
					Intent noticeIntent = new Intent();
					noticeIntent.setClass(context, NoticeService.class);
					// The explicit class intent targets NoticeService inside this app.
					context.startService(noticeIntent);
				}
			} else if (param != null && param.equals("appName:stopService")) {
				//如果服务已经停用了，什么也不做
				if (SystemHelper.isServiceRunning(context, NoticeService.class.getName()) == false) {
					LogUtils.e(TAG + "---------NoticeService没有运行"); //$NON-NLS-1$
				}
				//如果服务还在运行，则停止服务
				else {
					LogUtils.e(TAG + "---------NoticeService正在运行，停止服务"); //$NON-NLS-1$
					//用Intent的方式停止服务
					Intent noticeIntent = new Intent();
					noticeIntent.setClass(context, NoticeService.class);
					// Stopping is done with an explicit intent matching the one used to start.
					context.stopService(noticeIntent);
				}
			}
		} catch (Exception e) {
			// The catch-all also covers Gson, notification and service errors, so a failure in any
			// step ends the handling for that message.
			LogUtils.e(TAG, e);
		}
	}
}
