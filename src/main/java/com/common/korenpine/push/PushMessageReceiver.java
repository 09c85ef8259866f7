/*
 * Handles Baidu Frontia push callbacks. A successful onBind stores the push userId and channelId,
 * then binds the app user on the server through a BaseHandler that listens for tag 3. A failed
 * push bind, or a failed server bind while a user id exists, is retried from a background thread
 * after 60 s. onMessage parses pass-through JSON into a notification that opens TDialogActivity
 * with a push type taken from the title. onUnbind clears the stored ids, and the tag callbacks
 * only log.
 */
package com.common.korenpine.push;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.common.korenpine.R;
import com.common.korenpine.activity.MainActivity;
import com.common.korenpine.activity.TDialogActivity;
import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.http.BaseHandler;
import com.common.korenpine.util.LogUtils;
import com.common.korenpine.util.NotificationUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push消息处理receiver
 */
public class PushMessageReceiver extends FrontiaPushMessageReceiver{
	
	/** TAG to Log */
	public static final String TAG = PushMessageReceiver.class.getSimpleName();

	/**
	 * 调用PushManager.startWork后，sdk将对push
	 * server发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。 如果您需要用单播推送，需要把这里获取的channel
	 * id和user id上传到应用server中，再调用server接口用channel id和user id给单个手机或者用户推送。
	 * 
	 * @param context
	 *            BroadcastReceiver的执行Context
	 * @param errorCode
	 *            绑定接口返回值，0 - 成功
	 * @param appid
	 *            应用id。errorCode非0时为null
	 * @param userId
	 *            应用user id。errorCode非0时为null
	 * @param channelId
	 *            应用channel id。errorCode非0时为null
	 * @param requestId
	 *            向服务端发起的请求id。在追查问题时有用；
	 * @return none
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appid="
				+ appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		LogUtils.d(TAG + "onBind-->"+responseString);
		if (errorCode == 0) {
			// 绑定成功
			LogUtils.d("绑定百度推送成功");
			
			//绑定到SYS
			final BaseHandler handler = new BaseHandler(context);
			// Only what == 3 is handled; this matches the tag passed to bindUser below, so other
			// messages are ignored.
			handler.setCallback(new BaseHandler.HandMessageCallback() {
				
				@Override
				public void handlerMessage(Message msg) {
					if (msg.what == 3) {
						JSONObject json = (JSONObject) msg.obj;
						LogUtils.d(TAG + json);
						// A missing "res" yields -1 and is treated as a failure.
						int res = json.optInt("res", -1);
						if (res == 1) {
							// bind_user:1成功
							PushUtil.setBindUser(context, true);
							LogUtils.d("绑定系统账户成功");
						} else {
							// bind_user:0失败
							LogUtils.e("绑定系统账户失败");
							//睡眠60秒后，重试
							new Thread(){
								public void run() {
									try {
										KorenpineApplication app=(KorenpineApplication)context.getApplicationContext();
										// The retry runs only while the current user has a
										// non-empty id, so a logged-out user ends the retry chain.
										if(TextUtils.isEmpty(app.getUser_2().getId())==false){
											LogUtils.e("绑定系统账户失败--开始休眠60s");
											// 1000 * 60 ms is a 60 s wait before retrying.
											Thread.sleep(1000 * 60);
											LogUtils.e("再次尝试绑定系统账户");
											// Reusing the same handler means each further failure
											// schedules another 60 s retry, until res == 1 or the
											// user id becomes empty.
											PushUtil.bindUser(context, handler, 3);
										}
									} catch (InterruptedException e) {
										// An interrupt during the wait skips this retry and ends
										// the chain.
										e.printStackTrace();
									}
								};
							}.start();
						}
					}
				}
			});
			// The ids are stored before the server bind is attempted, whatever its outcome.
			PushUtil.setBindMobile(context, userId, channelId);
			PushUtil.bindUser(context, handler, 3);
		}else{
			//绑定推送服务失败
			LogUtils.e("绑定百度推送失败");
			//睡眠60秒后，重试
			new Thread(){
				public void run() {
					try {
						LogUtils.e("绑定百度推送失败--睡眠10s");
						// The wait is 1000 * 60 ms, that is 60 s.
						Thread.sleep(1000 * 60);
						LogUtils.e("再次尝试绑定百度推送");
						// Retries the push bind from the background thread after the wait.
						PushUtil.bindMobile(context);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
	}

	/**
	 * 接收透传消息的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            推送的消息
	 * @param customContentString
	 *            自定义内容,为空或者json字符串
	 */
	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		String messageString = "透传消息 message=\"" + message
				+ "\" customContentString=" + customContentString;
		LogUtils.d(TAG + "onMessage-->"+messageString);

		// MainContext is a static field; when it is null, forwarding is skipped, but the
		// notification below is still built.
		if (MainActivity.MainContext != null) {
			MainActivity.MainContext.sendMsgToService(message);// 发送json数据给服务，传递过来的是服务器返回的json数据！		
		}

		context.getResources().getString(R.string.msg_you_have_new_message);
		
		try {
			// The message must be JSON with "title" and "content"; getString throws JSONException
			// when either is missing, and then no notification is shown.
			JSONObject json = new JSONObject(message);

			String topic = null;
			topic = json.getString("title");
			// The shown text drops the first four characters of content: "abcdHello" appears as
			// "Hello". Content shorter than four characters throws
			// StringIndexOutOfBoundsException, which the generic catch logs.
			String docPath = json.getString("content");
			int push_type = 0;
			// The notification id is fixed at 0, so each new message replaces the previous
			// notification.
			Intent intent = new Intent(context, TDialogActivity.class);
			// "课程" is tested first, so a title with both words gets COURSE (2); a title with
			// neither gets no push_type extra.
			if(topic.contains("课程")){
				push_type = PushType.COURSE;
				intent.putExtra("push_type", push_type);
			}else if(topic.contains("考试")){
				push_type = PushType.EXAM;
				intent.putExtra("push_type", push_type);
			}
			
			//显示通知栏
			NotificationUtil.showNotificationV4(context, 0, intent, R.drawable.ic_launcher, R.drawable.ic_launcher, topic, docPath.substring(4), null, docPath.substring(4), -1L, -1, true, 0);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			// Catches runtime failures such as a too-short content string.
			e.printStackTrace();
			LogUtils.d(TAG +"onMessage--> 解析message失败");
		}
		
	}

	/**
	 * 接收通知点击的函数。注：推送通知被用户点击前，应用无法通过接口获取通知的内容。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		String notifyString = "通知点击 title=\"" + title + "\" description=\""
				+ description + "\" customContent=" + customContentString;
		LogUtils.e(TAG + "onNotificationClicked-->"+notifyString);

		// 自定义内容获取方式，mykey和myvalue对应通知推送时自定义内容中设置的键和值
		if (!TextUtils.isEmpty(customContentString)) {
			JSONObject customJson = null;
			try {
				customJson = new JSONObject(customContentString);
				String myvalue = null;
				// isNull is true for a missing key or a JSON null, so getString is called only
				// when a value exists.
				if (!customJson.isNull("mykey")) {
					myvalue = customJson.getString("mykey");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * setTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
	 * @param sucessTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		// Tag results are logged only; no state changes.
		String responseString = "onSetTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		LogUtils.e(TAG + "onSetTags-->"+responseString);
	}

	/**
	 * delTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
	 * @param sucessTags
	 *            成功删除的tag
	 * @param failTags
	 *            删除失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onDelTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		LogUtils.e(TAG + "onDelTags-->"+responseString);
	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
		String responseString = "onListTags errorCode=" + errorCode + " tags="
				+ tags;
		LogUtils.e(TAG + "onListTags-->"+responseString);
	}

	/**
	 * PushManager.stopWork() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示从云推送解绑定成功；非0表示失败。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode
				+ " requestId = " + requestId;
		LogUtils.e(TAG + "onUnbind-->"+responseString);

		// Only a successful unbind clears the stored userId and channelId with nulls; on failure
		// they are kept.
		if (errorCode == 0) {
			//解绑成功，清空保存的userid和channelid
			PushUtil.setBindMobile(context, null, null);
		}
	}
}
