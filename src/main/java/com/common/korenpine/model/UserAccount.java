/*
 * A plain holder for account, user name and token, each with a getter and setter. Values are kept
 * exactly as set, with no checks, so empty or null strings pass through.
 */
package com.common.korenpine.model;

/**
 * 登录账户：账号、用户名和登录令牌，保存在SharedPreferences中
 */
public class UserAccount {

	private String account;// 登录账号
	private String name;// 用户名
	private String token;// 登录令牌

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
