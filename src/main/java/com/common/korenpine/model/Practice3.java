/*
 * One practice session, mapped by the afinal annotations to table t_practice3 with _id as the
 * primary key. Questions of a locally saved session point back to it through
 * PracticeQuestion2._qId. Counts, times and status have setters so the session can be updated as
 * it is answered and submitted. The id, bank name and knowledge text have getters only.
 */
package com.common.korenpine.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 一次练习的记录：公益练习保存在本地库中（_id为本地主键），自主练习的记录来自服务端（id为服务端练习id）
 * <p/>
 * status：0 未提交，可继续练习；1 已提交；2 闯关练习
 */
@Table(name = "t_practice3")
public class Practice3 {

	/** 本地主键，0表示未保存 */
	@Id(column = "_id")
	private int _id;
	private String id;// 服务端练习id
	private String practiceName;// 练习名称
	private long createTime;// 创建时间
	private long submitTime;// 提交时间
	private int quesCount;// 题目总数
	private int rightCount;// 答对题数
	/**
	 * Any int is accepted, and no transition between the listed states is checked here.
	 */
	private int status;// 状态
	private String bankName;// 题库名称
	private String classifyWithString;// 练习的知识点，文字形式

	public int get_id() {
		return _id;
	}

	/**
	 * Setting a non-zero value marks the record as saved, and its question rows must carry the
	 * same value in _qId to stay linked.
	 */
	public void set_id(int _id) {
		this._id = _id;
	}

	public String getId() {
		return id;
	}

	public void setPracticeName(String practiceName) {
		this.practiceName = practiceName;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setSubmitTime(long submitTime) {
		this.submitTime = submitTime;
	}

	public int getQuesCount() {
		return quesCount;
	}

	public void setQuesCount(int quesCount) {
		this.quesCount = quesCount;
	}

	public int getRightCount() {
		return rightCount;
	}

	public void setRightCount(int rightCount) {
		this.rightCount = rightCount;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getBankName() {
		return bankName;
	}

	public String getClassifyWithString() {
		return classifyWithString;
	}
}
