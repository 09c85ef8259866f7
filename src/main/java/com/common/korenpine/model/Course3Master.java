/*
 * Pairs a course id with its masterVal string; both are plain accessors and stay null until set.
 */
package com.common.korenpine.model;

/**
 * 知识点
 *
 *
 */
public class Course3Master {

    private String courseId;// 课程id
    private String masterVal;// 知识点

    public String getMasterVal() {
        return masterVal;
    }

    public void setMasterVal(String masterVal) {
        this.masterVal = masterVal;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

}
