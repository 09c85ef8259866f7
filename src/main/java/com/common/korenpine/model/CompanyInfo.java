/*
 * Read-only pair of company uuid and name, with getters only.
 */
package com.common.korenpine.model;

/**
 * 企业信息：企业uuid和名称，登录时选择企业用
 */
public class CompanyInfo {

	private String uuid;// 企业uuid
	private String name;// 企业名称

	public String getUuid() {
		return uuid;
	}

	public String getName() {
		return name;
	}
}
