/*
 * Describes one network request: its URL, parameters, priority, retry count, and flags for login,
 * caching and background use, plus a listener that receives the result. The queue uses toString as
 * the request's identity, both to drop duplicates and as the cache key.
 */
package com.common.korenpine.http;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 *
 * @Desc 网络请求发动类
 */
public class HSRequest implements Serializable {

	public static Integer PRIORITY_HIGH = 1000;
	public static Integer PRIORITY_NOMAL = 1;
	public static Integer PRIORITY_LOW = 0;
	private OnResponseListener listener;

	private String url = null;
	private Map<String, Object> paramsMap = null;
	private Integer priority = PRIORITY_NOMAL;// 优先级
	/**
	 * Number of times a request that comes back with code -1 is put back into the queue before its
	 * result is delivered.
	 */
	private Integer repeat = 0;// 失败时重复次数
	private boolean needLogin = true;
	private boolean needCache = false;
	private boolean isBackground = false;// 是否是后台请求
	/**
	 * Passed back to both listener methods, so one listener can tell apart several requests of the
	 * same kind.
	 */
	private Integer tag = null;// 用于区分同一页面发送单相同请求的不同type参数

	private Object userData = null;


	private boolean isTestData = false;
	private Object TestData = null;


	/**
	 * Sets only the URL, the tag and normal priority; parameters and flags keep their defaults
	 * until they are set.
	 */
	public static HSRequest newInstance(String url, Integer tag) {
		HSRequest request = new HSRequest();
		request.setTag(tag);
		request.setUrl(url);
		request.setPriority(PRIORITY_NOMAL);
		return request;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Map<String, Object> getParamsMap() {
		return paramsMap;
	}

	public void setParamsMap(Map<String, Object> paramsMap) {
		this.paramsMap = paramsMap;
	}

	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public Integer getRepeat() {
		return repeat;
	}

	public void setRepeat(Integer repeat) {
		this.repeat = repeat;
	}

	public boolean isNeedLogin() {
		return needLogin;
	}

	public void setNeedLogin(boolean needLogin) {
		this.needLogin = needLogin;
	}

	public boolean isNeedCache() {
		return needCache;
	}

	public void setNeedCache(boolean needCache) {
		this.needCache = needCache;
	}

	public Integer getTag() {
		return tag;
	}

	public void setTag(Integer tag) {
		this.tag = tag;
	}


	public void onResponseOK(HSResponse response,int Tag) {
		if(listener != null){
			// In both callbacks, missing data is replaced by an empty JSONObject, so a listener
			// never receives null data; with no listener the response is discarded.
			if(response.getData() == null){
				response.setData(new JSONObject());
			}
			listener.onResponseOK(response, Tag);
		}
	}

	public void onResponseError(HSResponse response, int Tag) {
		if(listener != null){
			if(response.getData() == null){
				response.setData(new JSONObject());
			}
			listener.onResponseError(response, Tag);
		}
	}

	public void setOnResponseListener(OnResponseListener listener){
		this.listener = listener;
	}

	public interface OnResponseListener{
		public void onResponseOK(HSResponse response,int Tag);
		public void onResponseError(HSResponse response, int Tag);
	}

	public void addParam(String key,Object value){
		// The map is created on the first parameter; a repeated key overwrites the earlier value.
		if(paramsMap == null)
			paramsMap = new HashMap<>();
		paramsMap.put(key, value);
	}

	/**
	 * Keys are sorted, so parameter order does not matter: URL u with b=2, a=1 and tag 3 gives
	 * u?a=1&b=2&&tag=3. With no parameters only the URL is returned, and the tag is not part of
	 * the result.
	 */
	public String toString(){
		String s = url;
		if(paramsMap == null)
			return s;
		if(paramsMap != null){
			Object[] key = paramsMap.keySet().toArray();
			Arrays.sort(key);
			StringBuilder builder = new StringBuilder();
			for (int i = 0;i < key.length; i++) {
				builder.append(key[i].toString() + "=" + paramsMap.get(key[i].toString()) + "&");
			}
			s = url + "?" + builder.toString() + "&tag=" + tag;
		}
		return s;
	}

	public Object getUserData() {
		return userData;
	}

	public void setUserData(Object userData) {
		this.userData = userData;
	}

	// 设置是否走假数据以代替网络请求
	public boolean isTestData() {
		return isTestData;
	}

	public void setTestData(boolean isTestData) {
		this.isTestData = isTestData;
	}

	public Object getTestData() {
		return TestData;
	}

	public void setTestData(Object testData) {
		TestData = testData;
	}

	public boolean isBackground() {
		return isBackground;
	}

	public void setBackground(boolean isBackground) {
		this.isBackground = isBackground;
	}

}
