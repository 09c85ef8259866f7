/*
 * A serializable push message with every field settable. The id names an exam only when type is 1;
 * for other types this class gives the id no meaning.
 */
package com.common.korenpine.model;

import java.io.Serializable;

/**
 * 推送消息：type为1时是考试消息，id为考试id
 */
public class PushMsgModel implements Serializable {

	/**
	 * A fixed version keeps serialized messages readable as long as the fields keep their shape.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private String content;
	private int type;// 1：考试

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
