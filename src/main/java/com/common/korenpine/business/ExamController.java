/*
 * Builds exam requests: current and past exam lists, exam details, questions, answer and picture
 * uploads, submission, results and scores. Each method creates an HSRequest for its server path
 * and the caller's tag, adds parameters and passes the request to BaseController.send. Some
 * methods also attach a local object with setUserData, separate from the addParam parameters, such
 * as the exam list, question, essay view or exam.
 */
package com.common.korenpine.business;

import android.text.TextUtils;

import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.model.EduQuestion;
import com.common.korenpine.model.ExamInfo;
import com.common.korenpine.view.exam.XEssay;

import java.io.File;
import java.util.List;

/**
 * @功能简述:Exam相关的网络请求,所需的参数 都在这里设置
 */
public class ExamController extends BaseController {

    public ExamController(KorenpineApplication application, HSRequest.OnResponseListener onResponseListener) {
        super(application, onResponseListener);
    }

    public void selectCurrentExamList(String examName, int tag) {
        HSRequest request = HSRequest.newInstance("/com/ctrl/exam/selectCurrentExamList", tag);
        // A null or empty examName is left out; the request is flagged with setNeedCache(true)
        // before userId is added.
        if (!TextUtils.isEmpty(examName)) {
            request.addParam("examName", examName);
        }
        request.setNeedCache(true);
        request.addParam("userId", application.getUser_2().getId());
        send(request);
    }

    /**
     * Identical to selectHisExamList except for setNeedCache(true). Page values of 0 or less are
     * omitted, so (null, null, 0, 0, tag) sends only userId; listUsers is attached only when
     * non-null.
     */
    public void selectHisExamListWithCache(List<ExamInfo> listUsers, String examName, int pageNum, int pageSize, int tag) {
        HSRequest request = HSRequest.newInstance("com/ctrl/exam/selectHisExamList", tag);
        request.setNeedCache(true);
        request.addParam("userId", application.getUser_2().getId());
        if (!TextUtils.isEmpty(examName)) {
            request.addParam("examName", examName);
        }
        if (pageNum > 0) {
            request.addParam("pageNum", String.valueOf(pageNum));
        }
        if (pageSize > 0) {
            request.addParam("pageSize", String.valueOf(pageSize));
        }
        if (listUsers != null) {
            request.setUserData(listUsers);
        }
        send(request);
    }

    public void selectHisExamList(List<ExamInfo> listUsers, String examName, int pageNum, int pageSize, int tag) {
        HSRequest request = HSRequest.newInstance("com/ctrl/exam/selectHisExamList", tag);
        request.addParam("userId", application.getUser_2().getId());
        if (!TextUtils.isEmpty(examName)) {
            request.addParam("examName", examName);
        }
        // Follows the same rule: pageNum 3 and pageSize 10 go out as "3" and "10", while 0 leaves
        // the parameter out.
        if (pageNum > 0) {
            request.addParam("pageNum", String.valueOf(pageNum));
        }
        if (pageSize > 0) {
            request.addParam("pageSize", String.valueOf(pageSize));
        }
        if (listUsers != null) {
            request.setUserData(listUsers);
        }
        send(request);
    }

    /**
     * 获取考试信息
     *
     * @param examId
     * @param tag
     */
    public void getExamInfo(String examId, int tag) {
        HSRequest request = HSRequest.newInstance("com/ctrl/exam/getExam", tag);
        request.addParam("examId", examId);
        // Concatenating with "" sends userId as its string form, for example 42 becomes "42".
        request.addParam("userId", "" + application.getUser_2().getId());
        send(request);
    }

    /**
     * 获取试卷
     *
     * @param examId
     */
    public void getQuestion(String examId, int tag) {
        HSRequest request = HSRequest.newInstance("com/exam/exam/getQuestion", tag);
        // The exam id goes out under the key id, as in getExamScore, while getExamInfo and
        // getExamResultDetail use examId.
        request.addParam("id", examId);
        request.addParam("userId", application.getUser_2().getId());
        request.addParam("uuid", application.getUUID());
        send(request);
    }

    /**
     * 上传考试题目图片
     *
     * @param path
     * @param xEssay
     */
    public void uploadExamPic(String quesId, String examId, String path, XEssay xEssay, int tag) {
        HSRequest request = HSRequest.newInstance("com/exam/detail/addDetailPic", tag);
        // new File only wraps the path and does not check that the file exists; a null path throws
        // NullPointerException here, before send.
        File file = new File(path);
        request.addParam("file", file);
        request.addParam("userId", application.getUser_2().getId());
        request.addParam("uuid", application.getUUID());
        request.addParam("quesId", quesId);
        request.addParam("examId", examId);
        // The essay view travels with the request through setUserData, not as a parameter.
        request.setUserData(xEssay);
        send(request);
    }


    /**
     * 提交作答答案
     *
     * @param eduQuestion
     * @param submitJson
     */
    public void commitOneQuestion(EduQuestion eduQuestion, String submitJson, int tag) {
        HSRequest request = HSRequest.newInstance("/com/exam/detail/addDetail", tag);
        request.setUserData(eduQuestion);
        // The answer is sent only as the prepared JSON in data; no userId or uuid is added here,
        // and the question is attached as user data.
        request.addParam("data", submitJson);
        send(request);
    }

    /**
     * 提交考试
     *
     * @param json data
     * @param tag
     */
    public void submitExam(String json, int tag) {
        HSRequest request = HSRequest.newInstance("/com/exam/detail/submitDetail", tag);
        // Like commitOneQuestion, only the data parameter is set before send.
        request.addParam("data", json);
        send(request);
    }

    /**
     * 获取考试结果
     *
     * @param eId
     * @param exam
     * @param tag
     */
    public void getExamResultDetail(String eId, ExamInfo exam, int tag) {
        HSRequest request = HSRequest.newInstance("com/exam/detail/afterExamDetail", tag);
        request.addParam("uuid", application.getUUID());
        request.addParam("userId", application.getUser_2().getId());
        request.addParam("examId", eId);
        request.setUserData(exam);
        send(request);
    }

    /**
     * 获取考试成绩
     *
     * @param examId
     * @param tag
     */
    public void getExamScore(String examId, int tag) {
        HSRequest request = HSRequest.newInstance("com/exam/exam/getExamScore", tag);
        request.addParam("uuid", application.getUUID());
        // The exam id is sent as id here but as examId in getExamResultDetail above.
        request.addParam("id", examId);
        request.addParam("userId", application.getUser_2().getId());
        send(request);
    }
}
