/*
 * Stores one user's reminder state for one exam: the exam's id and name, opening and closing
 * times, its status and a noticed flag. Only userId, st and noticed can be set after loading; mid
 * is the local key and id is the exam id as a string.
 */
package com.common.korenpine.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 考试开场提醒记录：由当前考试列表解析得到，按用户保存；开场后推送一次通知，noticed记为true
 */
@Table(name = "t_exam_notice")
public class ExamNotice {

	/** 本地主键 */
	@Id(column = "mid")
	private Integer mid;
	private String id;// 考试id
	private String userId;// 所属用户id
	private String examName;
	private long startTime2Long;// 开场时间（毫秒）
	private long endTime2Long;// 闭场时间（毫秒）
	private Integer st;// 考试状态
	private boolean noticed;// 是否已推送提醒

	public Integer getMid() {
		return mid;
	}

	public String getId() {
		return id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getExamName() {
		return examName;
	}

	public long getStartTime2Long() {
		return startTime2Long;
	}

	public long getEndTime2Long() {
		return endTime2Long;
	}

	public void setSt(Integer st) {
		this.st = st;
	}

	public boolean isNoticed() {
		return noticed;
	}

	public void setNoticed(boolean noticed) {
		this.noticed = noticed;
	}
}
