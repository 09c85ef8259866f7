/*
 * Holds one mastery record as three Strings linking a homework package and a course to mastery
 * information, with plain accessors and a toString; masterVal is stored as given and never parsed
 * here.
 */
package com.common.korenpine.model;

import java.io.Serializable;

/**
 * 掌握度事件记录
 *
 */
public class Master3 implements Serializable {
	
	/** 作业包编号 */
	private String homeWorkId;
	/** 课程编号 */
	private String courseId;
	/** 掌握度信息 */
	private String masterVal;
	public String getHomeWorkId() {
		return homeWorkId;
	}
	public void setHomeWorkId(String homeWorkId) {
		this.homeWorkId = homeWorkId;
	}
	public String getCourseId() {
		return courseId;
	}
	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}
	public String getMasterVal() {
		return masterVal;
	}
	public void setMasterVal(String masterVal) {
		this.masterVal = masterVal;
	}
	
	public Master3() {
		super();
	}
	@Override
	public String toString() {
		return "Master3 [courseId=" + courseId + ", masterVal=" + masterVal
				+ ", homeWorkId=" + homeWorkId + "]";
	}
	
}
