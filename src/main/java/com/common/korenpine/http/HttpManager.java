/*
 * Sends form POSTs to one server whose base URL comes from string resources, and hands every
 * result back as an android Message on a caller's Handler. getInstance fills the static URL,
 * context and application fields and creates the single FinalHttp client that every request
 * reuses. Before each form POST, setCookie loads token, account and UUID cookies from saved state
 * into that client. A shared callback base splits failures into 401 and the rest. The delivered
 * result is parsed JSON, a copy stored earlier through OffLineDataUtil, or a built {res:-1,msg}
 * object.
 */
package com.common.korenpine.http;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.common.korenpine.R;
import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.manager.SharedPreferencesManager;
import com.common.korenpine.model.UserAccount;
import com.common.korenpine.util.AppHelper;
import com.common.korenpine.util.LogUtils;
import com.common.korenpine.util.MD5Util;
import com.common.korenpine.util.offline.OffLineDataUtil;
import com.common.korenpine.util.offline.OfflineAjaxParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpManager {
	/**
	 * Null until getInstance has run, yet the static setCookie reads it, so setCookie depends on
	 * getInstance having been called first.
	 */
	private static KorenpineApplication application;
	public static final String DEVICE_TYPE = "Android";
	private static Context mContext;
	// 第一次调用时，必须保证调用getInstance(Context context)
	private static HttpManager mHttpManager;
	private FinalHttp mFinalHttp;
	public static final String COOKIE_TOKEN = "TOKEN";
	public static final String COOKIE_USER_NAME = "USER_ADDR";
	public static final String COOKIE_UUID = "UUID";
	/**
	 * Domain and path given to every cookie made by createCookie; both are refreshed from
	 * resources on each getInstance call.
	 */
	private static String http_main;
	private static String http_path;
	public static String httpHsUrl;
	public static String HttpUrl;

	private HttpManager() {
		mFinalHttp = new FinalHttp();
	}

	/**
	 * Every call re-reads the resources and overwrites the static context, application and URL
	 * fields, but the HttpManager is built only once, so all callers share one FinalHttp with one
	 * cookie store and one timeout setting. The application context is kept rather than the
	 * caller's own context.
	 */
	public static HttpManager getInstance(Context context) {
		Resources resources = context.getResources();
		http_main = resources.getString(R.string.serverip);
		http_path = resources.getString(R.string.path);
		HttpUrl = "http://" + resources.getString(R.string.serverip)+ resources.getString(R.string.port)+
				resources.getString(R.string.path);
		if (context instanceof KorenpineApplication) {
			mContext = context.getApplicationContext();
			// The casts assume the app's Application class is KorenpineApplication; otherwise a
			// ClassCastException is thrown here.
			application = (KorenpineApplication) context;
		} else if (context instanceof Activity) {
			mContext = context.getApplicationContext();
			application = (KorenpineApplication) ((Activity) context)
					.getApplication();
		} else if (context instanceof Service) {
			mContext = context.getApplicationContext();
			application = (KorenpineApplication) ((Service) context)
					.getApplication();
		} else {
			throw new IllegalArgumentException(
					"context must be KorenpineApplication or Activity or Service!");
		}
		if (mHttpManager == null) {
			mHttpManager = new HttpManager();
		}
		return mHttpManager;
	}

	public final static String MSG_UKNOW_FAIL = "程序出现异常,请重试";
	public final static String MSG_GET_DATA_FAIL = "获取数据失败,请重试";
	public final static String MSG_CONNECTION_TIME_OUT = "连接服务器超时,检查网络设置";
	public final static String MSG_CONNECTION_FAIL = "请求服务器失败,请检查网络";
	public final static String MSG_SERVER_ERROR = "服务器内部错误,请稍后再试";
	/**
	 * Used as the msg of the built result when a response body is empty or is not valid JSON.
	 */
	public final static String MSG_DATA_FORMAT_ERROR = "服务器返回数据格式错误";

	/**
	 * Posts params to HttpUrl + method and delivers exactly one Message with the given what; a
	 * null handler drops it. params is modified: three fields are added before sending. With
	 * OfflineAjaxParams, a parsed reply is stored under a key from getStringParam, and a failed
	 * request falls back to that stored copy.
	 */
	public void httpPost(final String method, final AjaxParams params,
			final Handler handler, final int what) {
		final String url = HttpUrl + method;
		params.put("device_type", DEVICE_TYPE);
		params.put("appType", AppHelper.getConfigUUid(mContext));
		params.put("versionCode", String.valueOf(AppHelper.getVersionCode(mContext)));
		LogUtils.d("url-->" + url);
		LogUtils.d("params-->" + params.toString());
		// Cookies and the 20-second timeout are reapplied on every call because the shared client
		// may have been reconfigured in between, e.g. by the 3-second url-only httpPost.
		setCookie(mFinalHttp);
		mFinalHttp.post(url, params, new AutoLoginAjaxCallBack(){
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LogUtils.d("[Success]\n" + t);
				try {
					JSONObject jsonObject = null;
					// An empty or whitespace-only body yields no JSONObject, which is reported
					// below as a data-format error rather than passed on as null.
					if (t != null && t.trim().length() > 0) {
						jsonObject = new JSONObject(t);
					}
					// Only parsed bodies are stored, and the key is computed from the final
					// params, including the three fields added above.
					if (jsonObject != null && params instanceof OfflineAjaxParams) {
						OffLineDataUtil.shardOffLineDataUtil(mContext)
								.put(jsonObject,
										HttpManager.this.getStringParam(url,
												(OfflineAjaxParams) params));
					}
					sendMessage(what, jsonObject != null ? jsonObject : getJsonInfo(-1, MSG_DATA_FORMAT_ERROR), handler);
				} catch (JSONException e) {
					e.printStackTrace();
					sendMessage(what, getJsonInfo(-1, MSG_DATA_FORMAT_ERROR), handler);
				}
			}
			
			@Override
			protected void needLogin(Throwable t, int errorNo, String strMsg) {
				// A 401 gets the same treatment as any other failure here: the stored copy if
				// there is one, otherwise res -1 with the library's message.
				doOnFailure(t, errorNo, strMsg);
			}

			@Override
			protected void doOnFailure(Throwable t, int errorNo, String strMsg) {
				LogUtils.e("[Failure]\n" + errorNo + " \n strMsg="
						+ strMsg);
				if (params instanceof OfflineAjaxParams) {
					JSONObject jsonObject = OffLineDataUtil.shardOffLineDataUtil(
							mContext)
							.get(HttpManager.this.getStringParam(url,
									(OfflineAjaxParams) params));
					if (jsonObject != null) {
						sendMessage(what, jsonObject, handler);
					} else {
						// getJsonInfo passes strMsg through String.valueOf, so a null message
						// arrives as the text "null".
						sendMessage(what, getJsonInfo(-1, strMsg), handler);
					}
				} else {
					sendMessage(what, getJsonInfo(-1, strMsg), handler);
				}
			}
		});
	}

	/**
	 * Same flow as the four-argument httpPost but without the appType field; the result is put
	 * into the caller's map under "json" and the whole map is sent as msg.obj, so extra caller
	 * context reaches the handler. Reusing one map for two requests lets the later result
	 * overwrite the earlier "json" entry.
	 */
	public void httpPost(final String method, final AjaxParams params,
			final Handler handler, final int what, final Map<String, Object> map) {
		final String url = HttpUrl + method;
		params.put("device_type", DEVICE_TYPE);
		params.put("versionCode", String.valueOf(AppHelper.getVersionCode(mContext)));
		LogUtils.d("url-->" + url);
		LogUtils.d("params-->" + params.toString());
		setCookie(mFinalHttp);
		mFinalHttp.post(url, params, new AutoLoginAjaxCallBack() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LogUtils.d("[Success]\n" + t);
				try {
					JSONObject jsonObject = null;
					if (t != null && t.trim().length() > 0) {
						jsonObject = new JSONObject(t);
					}
					if (jsonObject != null && params instanceof OfflineAjaxParams) {
						OffLineDataUtil.shardOffLineDataUtil(mContext)
								.put(jsonObject,
										HttpManager.this.getStringParam(url,
												(OfflineAjaxParams) params));
					}
					map.put("json", jsonObject != null ? jsonObject : getJsonInfo(-1, MSG_DATA_FORMAT_ERROR));
					sendMessage(what, map, handler);
				} catch (JSONException e) {
					e.printStackTrace();
					map.put("json", getJsonInfo(-1, MSG_DATA_FORMAT_ERROR));
					sendMessage(what, map, handler);
				}
			}

			@Override
			protected void needLogin(Throwable t, int errorNo, String strMsg) {
				doOnFailure(t, errorNo, strMsg);
			}

			@Override
			protected void doOnFailure(Throwable t, int errorNo, String strMsg) {
				LogUtils.e("[Failure]\n" + errorNo + " \n strMsg="
						+ strMsg);
				if (params instanceof OfflineAjaxParams) {
					JSONObject jsonObject = OffLineDataUtil.shardOffLineDataUtil(
							mContext)
							.get(HttpManager.this.getStringParam(url,
									(OfflineAjaxParams) params));
					if (jsonObject != null) {
						map.put("json", jsonObject);
						sendMessage(what, map, handler);
					} else {
						map.put("json", getJsonInfo(-1, strMsg));
						sendMessage(what, map, handler);
					}
				} else {
					map.put("json", getJsonInfo(-1, strMsg));
					sendMessage(what, map, handler);
				}
			}
		});
	}

	/**
	 * Builds form fields from request.getParamsMap(): null becomes an empty string, a File is
	 * attached as an upload, anything else is sent as toString(). Unlike the other variants, it
	 * adds no device fields and does no offline storing; replies go through sendMessageToHSQueue.
	 */
	public void httpPost(final HSRequest request, final Handler handler) {
		final String url = HttpUrl + request.getUrl();
		AjaxParams params = new AjaxParams();
		 Iterator<Map.Entry<String, Object>> iter = request.getParamsMap()
		 .entrySet().iterator();
		 while (iter.hasNext()) {
		 Map.Entry<String, Object> entry = iter.next();
		 if(entry.getValue() == null){
			 params.put(entry.getKey(), "");
		 }else if (entry.getValue() instanceof File) {
		 try {
		 params.put(entry.getKey(), (File) entry.getValue());
		 } catch (FileNotFoundException e) {
		 e.printStackTrace();
		 }
		 } else if (entry.getValue() instanceof String) {
		 params.put(entry.getKey(), entry.getValue().toString());
		 } else {
		 params
		 .put(entry.getKey(), entry.getValue().toString());
		 }
		 }
		 LogUtils.e("params-->" + request.toString());
		setCookie(mFinalHttp);
		mFinalHttp.post(url, params, new AutoLoginAjaxCallBack() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LogUtils.d("[Success]\n" + t);
				try {
					JSONObject jsonObject = null;
					if (t != null && t.trim().length() > 0) {
						jsonObject = new JSONObject(t);
					}
					// An empty body arrives here as null, which becomes code RESFAIL with null
					// data, not the format-error object used when parsing throws.
					sendMessageToHSQueue(jsonObject, request, handler);
				} catch (JSONException e) {
					e.printStackTrace();
					sendMessageToHSQueue(getJsonInfo(-1, MSG_DATA_FORMAT_ERROR),
							request, handler);
				}
			}

			@Override
			protected void needLogin(Throwable t, int errorNo, String strMsg) {
				doOnFailure(t, errorNo, strMsg);
			}

			@Override
			protected void doOnFailure(Throwable t, int errorNo, String strMsg) {
				LogUtils.e("[Failure]\n" + errorNo + " \n strMsg="
						+ strMsg);
				sendMessageToHSQueue(getJsonInfo(-1, strMsg), request, handler);
			}
		});
	}

	// 将消息发送到handler
	private void sendMessageToHSQueue(JSONObject t, final HSRequest request,
			final Handler handler) {
		HSResponse response = new HSResponse();
		// The code is the reply's "res" integer; a null body or missing field gives RESFAIL (0).
		// E.g. {"res":1} gives 1, {"msg":"x"} gives 0, and a built failure object gives -1.
		int res = t == null ? MsgType.RESFAIL : t.optInt(MsgType.RESKEY, MsgType.RESFAIL);
		response.setCode(res);
		response.setData(t);
		Message msg = new Message();
		msg.what = request.getTag();
		msg.obj = response;
		Bundle bundle = new Bundle();
		// The request travels back in the bundle so the handler can tell which request answered;
		// putSerializable requires HSRequest to be Serializable.
		bundle.putSerializable("request", request);
		msg.setData(bundle);
		// handler must be non-null on this path; sendMessage tolerates null, but this method does
		// not check.
		handler.sendMessage(msg);
	}

	/**
	 * 设置cookie
	 * 
	 * @param mFinalHttp
	 */
	public static void setCookie(FinalHttp mFinalHttp) {
		// The cast requires FinalHttp's client to be a DefaultHttpClient, since that type exposes
		// getCookieStore.
		DefaultHttpClient client = (DefaultHttpClient) mFinalHttp.getHttpClient();
		// 配置超时时间
		mFinalHttp.configTimeout(20 * 1000);
		CookieStore cs = client.getCookieStore();
		UserAccount userAccount = SharedPreferencesManager.getInstance(
				application).getUserAccount();
		// Each cookie is scoped to the server ip domain and the resource path through
		// createCookie, so the values read from the saved UserAccount and the application go out
		// with matching requests.
		cs.addCookie(createCookie(COOKIE_TOKEN, userAccount.getToken()));
		cs.addCookie(createCookie(COOKIE_USER_NAME, userAccount.getAccount()));
		LogUtils.e("----------uuid---------------------------->"+application.getUUID());
		cs.addCookie(createCookie(COOKIE_UUID, application.getUUID()));
		mFinalHttp.configCookieStore(cs);
	}

	/**
	 * A null handler means the result is silently discarded.
	 */
	private void sendMessage(int what, Object obj, Handler handler) {
		if (handler != null) {
			Message msg = new Message();
			msg.what = what;
			msg.obj = obj;
			handler.sendMessage(msg);
		}
	}

	private String getStringParam(String url, OfflineAjaxParams map) {
		HashMap<String, String> httpParams = map.toMap();
		String result = url + "_";
		Object[] objs = httpParams.keySet().toArray();
		// Sorting makes the key independent of the order params were put in, so the same request
		// always finds its stored reply.
		Arrays.sort(objs);
		for (Object key : objs) {
			result += key.toString() + "_" + httpParams.get(key.toString()) + "_";
		}
		return MD5Util.SharedMD5Util().Md5_16(result);
	}

	/**
	 * Builds the {"res":res,"msg":msg} object used for every failure; all callers pass -1. It
	 * returns null only if a put throws.
	 */
	private JSONObject getJsonInfo(int res, String msg) {
		JSONObject jsonObject = null;
		try {
			// 通过 put 构建，msg 中的引号等字符会被正确转义
			jsonObject = new JSONObject();
			jsonObject.put("res", res);
			jsonObject.put("msg", String.valueOf(msg));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	private static Cookie createCookie(String name, String value) {
		BasicClientCookie clientCookie = new BasicClientCookie(name, value);
		// The domain is the bare server ip without the port resource, and the path is the path
		// resource.
		clientCookie.setDomain(http_main);
		clientCookie.setPath(http_path);
		return clientCookie;
	}

	// 最简单的实现方式 ，把响应数据通过handler传输到activity主线程
	public void httpPost(final String url,final Handler handler) {
		// This 3-second timeout stays on the shared client until another request calls setCookie,
		// which sets 20 seconds again. This variant adds no params and does not call setCookie.
		mFinalHttp .configTimeout(3000);
		mFinalHttp.post(url, new AutoLoginAjaxCallBack() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Message msg = new Message();
				// what 1 carries the raw response string unparsed; every failure, 401 included,
				// uses what 0 with the library's message. handler must not be null.
				msg.what = 1;
				msg.obj = t;
				handler.sendMessage(msg);
			}
			
			@Override
			protected void needLogin(Throwable t, int errorNo, String strMsg) {
				t.printStackTrace();
				Message msg = new Message();
				msg.what = 0;
				msg.obj = strMsg;
				handler.sendMessage(msg);
			}

			@Override
			protected void doOnFailure(Throwable t, int errorNo, String strMsg) {
				t.printStackTrace();
				Message msg = new Message();
				msg.what = 0;
				msg.obj = strMsg;
				handler.sendMessage(msg);
			}
			
		});
	}
	
	/**
 	 * 请求失败时，401 交给 needLogin，其余交给 doOnFailure
 	 */
	private abstract class AutoLoginAjaxCallBack extends AjaxCallBack<String> {
		@SuppressWarnings("unused")
		@Override
		public boolean isProgress() {
			return super.isProgress();
		}

		@SuppressWarnings("unused")
		@Override
		public int getRate() {
			return super.getRate();
		}

		@SuppressWarnings("unused")
		@Override
		public AjaxCallBack<String> progress(boolean progress,int rate) {
			return super.progress(progress, rate);
		}

		@SuppressWarnings("unused")
		@Override
		public void onStart() {
			super.onStart();
		}

		@SuppressWarnings("unused")
		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			LogUtils.e("onFailure" + errorNo + " \n strMsg=" + strMsg);

			// The errorNo is compared as an HTTP status, so only an exact 401 goes to needLogin.
			if (errorNo == 401) {
				needLogin(t, errorNo, strMsg);
			} else {
				doOnFailure(t, errorNo, strMsg);
			}
		}

		/**
		 * Every subclass in this class either forwards a 401 to doOnFailure or reports it as what
		 * 0.
		 */
		protected abstract void needLogin(Throwable t, int errorNo, String strMsg);

		protected abstract void doOnFailure(Throwable t, int errorNo, String strMsg);
	}
}
