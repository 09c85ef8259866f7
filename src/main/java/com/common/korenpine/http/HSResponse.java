/*
 * Holds fields only; GameBoardActivity treats getCode() equal to 1 as success and casts getData()
 * to a JSONObject. code is boxed, so it is null until set.
 */
package com.common.korenpine.http;

/**
 * Answer to an HSRequest: code is the server's "res" value (-1 for a network failure), data the
 * parsed JSON answer (or test data), request the request it answers.
 */
public class HSResponse {

	private Integer code;
	private Object data;
	private HSRequest request;

	public Integer getCode() {
		return code;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public HSRequest getRequest() {
		return request;
	}

	public void setRequest(HSRequest request) {
		this.request = request;
	}
}
