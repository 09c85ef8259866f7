/*
 * Holds one item of a course stage: its kind, relative address, video and PDF sizes, lecturer, new
 * flag, mastery and question count. Only masterVal can be changed through a method. Every other
 * field has a getter and no setter.
 */
package com.common.korenpine.model;

import java.io.Serializable;

/**
 * 课程阶段下的一项内容：课件（resType 0）、作业（1）或课件包（2）
 */
public class LessonAndHomework3 implements Serializable {

	/**
	 * A fixed version keeps serialized instances readable as long as the fields keep the same
	 * shape.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private int resType;// 0：课件；1：作业；2：课件包
	private String url;// 课件的相对地址
	private long fileSize;// 视频文件大小
	private long pdfFileSize;// pdf文件大小
	private String lecturerName;// 讲师
	private int isNew;// 1：新
	/**
	 * This is the only field with a setter, and it takes any int; nothing here holds it to the 0
	 * to 100 range.
	 */
	private int masterVal;// 掌握度，0至100
	private int total;// 作业题数

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getResType() {
		return resType;
	}

	public String getUrl() {
		return url;
	}

	public long getFileSize() {
		return fileSize;
	}

	public long getPdfFileSize() {
		return pdfFileSize;
	}

	public String getLecturerName() {
		return lecturerName;
	}

	public int getIsNew() {
		return isNew;
	}

	public int getMasterVal() {
		return masterVal;
	}

	public void setMasterVal(int masterVal) {
		this.masterVal = masterVal;
	}

	public int getTotal() {
		return total;
	}
}
