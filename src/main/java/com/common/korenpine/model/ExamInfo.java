/*
 * Exam entry as delivered by the server, read through getters; only st can be changed. Times come
 * both as display strings and as millisecond values. Whether an item is current or history depends
 * on st being null, which is why st is boxed.
 */
package com.common.korenpine.model;

import java.io.Serializable;

/**
 * 考试列表中的考试：st不为null时为当前考试（1 已入场，2 已开场，3 待开场，-1 占位），为null时为历史考试
 */
public class ExamInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String examName;
	/**
	 * Kept as text, so callers must parse it before doing arithmetic.
	 */
	private String duration;// 作答时长（分钟）
	private String startTime2;// 开场时间
	private String endTime2;// 闭场时间
	private long startTime2Long;// 开场时间（毫秒）
	private long endTime2Long;// 闭场时间（毫秒）
	private long startTimeLong;// 入场时间（毫秒）
	private String endTime;// 交卷时间
	private Integer st;// 当前考试状态
	private String status;// 历史考试状态：已阅卷、阅卷中、未阅卷、未参加、已结束
	private double grade;// 得分
	private double scores;// 试卷总分
	private int ranking;// 名次
	/**
	 * Paired with objectiveQuesCount, for example 3 of 10 objective questions already marked.
	 */
	private int isSubCount;// 客观题已阅数
	private int objectiveQuesCount;// 客观题数

	public Integer getId() {
		return id;
	}

	public String getExamName() {
		return examName;
	}

	public String getDuration() {
		return duration;
	}

	public String getStartTime2() {
		return startTime2;
	}

	public String getEndTime2() {
		return endTime2;
	}

	public long getStartTime2Long() {
		return startTime2Long;
	}

	public long getEndTime2Long() {
		return endTime2Long;
	}

	public long getStartTimeLong() {
		return startTimeLong;
	}

	public String getEndTime() {
		return endTime;
	}

	public Integer getSt() {
		return st;
	}

	/**
	 * The only setter; any non-null value makes the item a current exam, and null makes it a
	 * history one.
	 */
	public void setSt(Integer st) {
		this.st = st;
	}

	public String getStatus() {
		return status;
	}

	public double getGrade() {
		return grade;
	}

	public double getScores() {
		return scores;
	}

	public int getRanking() {
		return ranking;
	}

	public int getIsSubCount() {
		return isSubCount;
	}

	public int getObjectiveQuesCount() {
		return objectiveQuesCount;
	}
}
