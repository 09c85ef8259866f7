/*
 * One stage of a course: its id and name, the LessonAndHomework3 items in it, and the stage's
 * overall completion as a float. Accessors only, plus toString for logging.
 */
package com.common.korenpine.model;

import java.io.Serializable;
import java.util.List;

/**
 * 课程的阶段，课程分阶段学习用的阶段id、阶段名称、课时列表、以及阶段完成百分比
 * 
 * 
 */
public class CourseStage3 implements Serializable {
	private String stageId;// 阶段id
	private String stageName;// 阶段名称
	private List<LessonAndHomework3> resList;// 阶段下课时内容列表
	private float avgMaster;// 阶段总完成百分比

	public String getStageId() {
		return stageId;
	}

	public void setStageId(String stageId) {
		this.stageId = stageId;
	}

	public String getStageName() {
		return stageName;
	}

	public void setStageName(String stageName) {
		this.stageName = stageName;
	}

	public List<LessonAndHomework3> getResList() {
		return resList;
	}

	/**
	 * Stores the caller's list reference as is, so later changes to that list show through
	 * getResList.
	 */
	public void setResList(List<LessonAndHomework3> resList) {
		this.resList = resList;
	}

	public float getAvgMaster() {
		return avgMaster;
	}

	public void setAvgMaster(float avgMaster) {
		this.avgMaster = avgMaster;
	}

	@Override
	public String toString() {
		return "CourseStage3 [stageId=" + stageId + ", stageName=" + stageName + ", resList=" + resList + ", avgMaster=" + avgMaster + "]";
	}

}
