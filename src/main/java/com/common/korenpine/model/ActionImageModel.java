/*
 * Holds an image link together with an action code and its parameter, and maps action strings to
 * the ACTION_* codes by their scheme prefix.
 */
package com.common.korenpine.model;

import android.annotation.SuppressLint;

import java.io.Serializable;

/**
 * Action图片model
 * 
 * 
 */
public class ActionImageModel implements Serializable {
	private String imageUrl; // 图片链接
	private int actionType; // 动作类型
	private String actionValue; // 动作参数

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public String getActionValue() {
		return actionValue;
	}

	public void setActionValue(String actionValue) {
		this.actionValue = actionValue;
	}

	/**
	 * Codes returned by getAction; ACTION_URL is the fallback, so any non-empty string with no
	 * known prefix, such as a web link, counts as a URL.
	 */
	public final static int ACTION_URL = 0;
	public final static int ACTION_LESSON = 1;
	public final static int ACTION_COURSE = 2;
	public final static int ACTION_PRACTISE = 3;
	public final static int ACTION_PRACTISE_START = 4;
	public final static int ACTION_EXAM = 5;
	public final static int ACTION_EXAM_IN = 6;
	public final static int ACTION_ERROR = 7;
	public final static int ACTION_NULL = 8;

	@SuppressLint("DefaultLocale")
	public int getAction(String action) {
		if (action == null || action.length() == 0)
			return ACTION_NULL;

		if (action.toLowerCase().startsWith("lesson://"))
			return ACTION_LESSON;
		else if (action.toLowerCase().startsWith("course://"))
			return ACTION_COURSE;
		else if (action.toLowerCase().startsWith("practise://"))
			return ACTION_PRACTISE;
		else if (action.toLowerCase().startsWith("practise_start://"))
			return ACTION_PRACTISE_START;
		else if (action.toLowerCase().startsWith("exam://"))
			return ACTION_EXAM;
		else if (action.toLowerCase().startsWith("exam_in://"))
			return ACTION_EXAM_IN;
		else if(action.toLowerCase().startsWith("error://"))
			return ACTION_ERROR;
		return ACTION_URL;
	}

}
