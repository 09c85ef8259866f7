/*
 * A read-only ranking row for one user. All four fields have getters and no setters, so no method
 * in this class changes them.
 */
package com.common.korenpine.model;

/**
 * 练习排行榜中的用户：用户名、头像、答题总数和答对题数
 */
public class PKUser {

	private String userName;
	private String picPath;// 头像相对地址
	private int totalNum;// 答题总数
	private int rightNum;// 答对题数

	public String getUserName() {
		return userName;
	}

	public String getPicPath() {
		return picPath;
	}

	public int getTotalNum() {
		return totalNum;
	}

	public int getRightNum() {
		return rightNum;
	}
}
