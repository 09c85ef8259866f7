/*
 * A question bank entry. The id and qName are read-only; publicFlag can be changed, for example
 * set to 1 to mark the bank public.
 */
package com.common.korenpine.model;

/**
 * 题库：id、名称和公开标记（publicFlag为1时公开）
 */
public class QuestionBank {

	private int id;
	private String qName;// 题库名称
	private int publicFlag;// 1：公开

	public int getId() {
		return id;
	}

	public String getqName() {
		return qName;
	}

	public int getPublicFlag() {
		return publicFlag;
	}

	public void setPublicFlag(int publicFlag) {
		this.publicFlag = publicFlag;
	}
}
