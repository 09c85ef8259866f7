/*
 * Read-only list row with no setters; data is untyped, so readers must cast it to the kind
 * expected for the row's type.
 */
package com.common.korenpine.model;

/**
 * 首页列表条目：类型、图标、文字、高亮的名称、是否有阴影，以及条目对应的数据（如考试）
 */
public class HomeItem {

	private int type;
	private int resId;// 图标资源id
	private String text;
	private String name;// 文字中高亮显示的名称
	private boolean hasShadow;
	private Object data;// 条目对应的数据

	public int getType() {
		return type;
	}

	public int getResId() {
		return resId;
	}

	public String getText() {
		return text;
	}

	public String getName() {
		return name;
	}

	public boolean isHasShadow() {
		return hasShadow;
	}

	public Object getData() {
		return data;
	}
}
