/*
 * Holds one homework-package record for a lesson: identifiers and ordering, student count, state
 * and time strings, mastery, right-answer count and whether homework exists. Every field is set
 * and read through plain accessors with no validation, and toString prints every field.
 */
package com.common.korenpine.model;

import java.io.Serializable;

/**
 * 状态记录(作业包) 
 */
public class HomeworkInfo3 implements Serializable {

    /**
     * Leaves every field at its default: null for the Strings, 0 for the numbers and false for
     * doHomework.
     */
    public HomeworkInfo3() {
        super();
    }
	/** 编号 */
    private String    id;
    /** 课次名称 */
    private String    name;
    /** 阶段id */
    private int    stageId;
    /** 学生数 */
    private int       total;
    /** 上课状态 */
    private String    state;
    /** 上课时间 */
    private String       createTime;
    /** 是否失效 */
    private String      isInvalid;
    /** 课次序号 */
    private int    sequence;
    /** 课程阶段id */
    private int  stageDictOrderId;
    /** 掌握度 */
    private float     masterDegree;
    /** 正答题数 */
    private int    rightNum;
    /** 是否有作业  true 有作业 false 无作业*/
    private boolean    doHomework;
    
    public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getStageId() {
		return stageId;
	}
	public void setStageId(int stageId) {
		this.stageId = stageId;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		// Stored exactly as given; no date parsing or format check happens here.
		this.createTime = createTime;
	}
	public String getIsInvalid() {
		return isInvalid;
	}
	public void setIsInvalid(String isInvalid) {
		this.isInvalid = isInvalid;
	}
	public int getSequence() {
		return sequence;
	}
	public void setSequence(int sequence) {
		this.sequence = sequence;
	}
	public int getStageDictOrderId() {
		return stageDictOrderId;
	}
	public void setStageDictOrderId(int stageDictOrderId) {
		this.stageDictOrderId = stageDictOrderId;
	}
	public float getMasterDegree() {
		return masterDegree;
	}
	/**
	 * No range is enforced, so any float, including a negative value or NaN, is stored.
	 */
	public void setMasterDegree(float masterDegree) {
		this.masterDegree = masterDegree;
	}
	public int getRightNum() {
		return rightNum;
	}
	public void setRightNum(int rightNum) {
		this.rightNum = rightNum;
	}
	/**
	 * The is prefix lets JavaBeans introspection expose this as the boolean property doHomework.
	 */
	public boolean isDoHomework() {
		return doHomework;
	}
	public void setDoHomework(boolean doHomework) {
		this.doHomework = doHomework;
	}
	@Override
	public String toString() {
		// The output is labeled HomeworkStatus3, not with the class name, so log lines carrying
		// that label come from this method.
		return "HomeworkStatus3 [id=" + id + ", name=" + name + ", stageId="
				+ stageId + ", total=" + total + ", state=" + state
				+ ", createTime=" + createTime + ", isInvalid=" + isInvalid
				+ ", sequence=" + sequence + ", stageDictOrderId="
				+ stageDictOrderId + ", masterDegree=" + masterDegree
				+ ", rightNum=" + rightNum + ", doHomework=" + doHomework + "]";
	}

}
