/*
 * Relative server paths for exams: the currently open list, the history list and one exam's
 * details; only the first begins with a slash.
 */
package com.common.korenpine.http.url;

public class ExamUrl {
    //获取当前开考列表
    public static final String selectCurrentExamList = "/com/ctrl/exam/selectCurrentExamList";
    //获取历史考试列表
    public  static final String selectHisExamList = "com/ctrl/exam/selectHisExamList";
    //获取考试的详情
    public static final String getExam = "com/ctrl/exam/getExam";

}
