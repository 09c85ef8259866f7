/*
 * Holds per-user homework statistics for a class hour: ids, creation time and creator, total and
 * correct question counts, a homework flag and a personal class time. All fields are primitives,
 * so an unset value reads 0 rather than null. The accessors store and return values unchanged.
 */
package com.common.korenpine.model;

import java.io.Serializable;

/**
 * 
 * 作业包统计表
 * 
 */
public class HomeworkStatistic implements Serializable { 
	private int id;          // 主键
	private int classhourid; // 课时ID
	private int courseid; // 课程id
	private int userid;      // 用户ID
	private long createtime; // 创建时间
	private int createuser;  // 创建用户
	private int total;       // 总题数
	/**
	 * No check ties this to total, so a ratio such as 8 of 10 right is left to callers to compute.
	 */
	private int correctnumber; // 正确题数
	/**
	 * An int rather than a boolean, so any number can be stored; nothing restricts it to 0 or 1.
	 */
	private int dohomework; // 是否交作业
	
	private long uplongtime;  //上课时间 （个人）
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getClasshourid() {
		return classhourid;
	}
	public void setClasshourid(int classhourid) {
		this.classhourid = classhourid;
	}
	public int getCourseid() {
		return courseid;
	}
	public void setCourseid(int courseid) {
		this.courseid = courseid;
	}
	public int getUserid() {
		return userid;
	}
	public void setUserid(int userid) {
		this.userid = userid;
	}
	public long getCreatetime() {
		return createtime;
	}
	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}
	public int getCreateuser() {
		return createuser;
	}
	public void setCreateuser(int createuser) {
		this.createuser = createuser;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public int getCorrectnumber() {
		return correctnumber;
	}
	public void setCorrectnumber(int correctnumber) {
		this.correctnumber = correctnumber;
	}
	public int getDohomework() {
		return dohomework;
	}
	public void setDohomework(int dohomework) {
		this.dohomework = dohomework;
	}
	
	public long getUplongtime() {
		return uplongtime;
	}
	public void setUplongtime(long uplongtime) {
		this.uplongtime = uplongtime;
	}
	
	@Override
	public String toString() {
		// The output is labeled ClassUser rather than with this class's name.
		return "ClassUser [id=" + id + ", classhourid=" + classhourid
				+ ", courseid=" + courseid + ", userid=" + userid
				+ ", createtime=" + createtime + ", createuser=" + createuser
				+ ", total=" + total + ", correctnumber=" + correctnumber
				+ ", dohomework=" + dohomework + ", uplongtime=" + uplongtime
				+ "]";
	}
}
