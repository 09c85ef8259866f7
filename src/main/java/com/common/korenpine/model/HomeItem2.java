/*
 * Holds only a read-only type value, set from outside.
 */
package com.common.korenpine.model;

/**
 * 首页列表条目，type的后两位决定条目的布局
 */
public class HomeItem2 {

	private int type;

	public int getType() {
		return type;
	}
}
