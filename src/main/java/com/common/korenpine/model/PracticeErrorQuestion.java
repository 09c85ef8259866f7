/*
 * Reuses every question field of PracticeQuestion2 and adds the wrong-answer record id and time.
 * It also adds fields that let one list mix question rows with date header rows. For a header row
 * only modelType and modelTime are set through the setters here; the inherited question fields are
 * left as they are.
 */
package com.common.korenpine.model;

/**
 * 错题本中的一道错题（题目字段同练习题），或列表中的日期分组条目（modelType为1，日期在modelTime中）
 */
public class PracticeErrorQuestion extends PracticeQuestion2 {

	private static final long serialVersionUID = 1L;

	private String pwId;// 错题记录id，删除错题时使用
	private long pwCreateTime;// 错题记录时间
	private int modelType;// 0：错题；1：日期分组
	private long modelTime;// 日期分组的时间
	/**
	 * Set by callers, so the numbering is decided outside this class.
	 */
	private int no;// 错题序号

	public String getPwId() {
		return pwId;
	}

	public long getPwCreateTime() {
		return pwCreateTime;
	}

	public int getModelType() {
		return modelType;
	}

	public void setModelType(int modelType) {
		this.modelType = modelType;
	}

	public long getModelTime() {
		return modelTime;
	}

	public void setModelTime(long modelTime) {
		this.modelTime = modelTime;
	}

	public int getNo() {
		return no;
	}

	public void setNo(int no) {
		this.no = no;
	}
}
