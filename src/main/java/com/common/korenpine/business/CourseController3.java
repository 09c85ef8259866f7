/*
 * Builds the current course requests: study records, mastery, course lists, stages, homework,
 * collections, support, view counts and study progress. Each method creates an HSRequest for its
 * server path and the caller's tag, adds its parameters and passes the request to
 * BaseController.send. The shorter overloads only fill absent filters with null and delegate to
 * the full method. Most methods add the current user's id from application.getUser_2(), and
 * several take a uuid that replaces the application's UUID when it is non-empty. No state is kept
 * between calls; results come back only through the listener given to the constructor.
 */
package com.common.korenpine.business;

import android.text.TextUtils;

import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.http.HSRequest;

/**
 * @功能简述: 课程相关的网络请求
 * 所需的参数 都在这里设置
 */
public class CourseController3 extends BaseController {
    public CourseController3(KorenpineApplication application, HSRequest.OnResponseListener onResponseListener) {
        super(application, onResponseListener);
    }

    public void addStudyCourseRecord(String courseId, int tag) {
        HSRequest request = HSRequest.newInstance("/com/studyHis/addStudyCourseRecord", tag);
        request.addParam("uuid", application.getUUID());
        request.addParam("courseId", courseId);
        request.addParam("userId", application.getUser_2().getId());
        send(request);
    }

    /**
     * courseIds is passed as one string exactly as the caller formed it; this method adds it
     * unchanged.
     */
    public void getCourseMaster(String courseIds, int tag) {
        HSRequest request = HSRequest.newInstance("/com/courseV1_4/getCourseMaster", tag);
        request.addParam("uuid", application.getUUID());
        request.addParam("courseIds", courseIds);
        request.addParam("userId", application.getUser_2().getId());
        send(request);
    }

    public void getHomeWorkMaster(String uuid, String homeWorkIds, int tag) {
        HSRequest request = HSRequest.newInstance("/com/courseWare/getHomeWorkMaster", tag);
        // TextUtils.isEmpty treats null and "" alike, so both fall back to the application's UUID;
        // any other value, for example "abc", is sent as given.
        if (TextUtils.isEmpty(uuid))
            request.addParam("uuid", application.getUUID());
        else
            request.addParam("uuid", uuid);
        request.addParam("homeWorkIds", homeWorkIds);
        request.addParam("userId", application.getUser_2().getId());
        send(request);
    }

    /**
     * Each filter is added only when non-null. getOpenCourseList(null, 2, 20, tag) sends pageNum 2
     * and pageSize 20 but no courseName, while an empty courseName "" is still sent. The Integers
     * go to addParam as Integer objects, not strings.
     */
    public void getOpenCourseList(String courseName, Integer pageNum, Integer pageSize, int tag) {
        HSRequest request = HSRequest.newInstance("/com/courseV1_4/openCourseList", tag);
        request.addParam("uuid", application.getUUID());
        request.addParam("userId", application.getUser_2().getId());
        if (courseName != null)
            request.addParam("courseName", courseName);
        if (pageNum != null)
            request.addParam("pageNum", pageNum);
        if (pageSize != null)
            request.addParam("pageSize", pageSize);
        send(request);
    }

    /**
     * Same parameters and null rules as getOpenCourseList; only the server path differs.
     */
    public void getCompanyCourseList(String courseName, Integer pageNum, Integer pageSize, int tag) {
        HSRequest request = HSRequest.newInstance("/com/courseV1_4/orgCourseList", tag);
        request.addParam("uuid", application.getUUID());
        request.addParam("userId", application.getUser_2().getId());
        if (courseName != null)
            request.addParam("courseName", courseName);
        if (pageNum != null)
            request.addParam("pageNum", pageNum);
        if (pageSize != null)
            request.addParam("pageSize", pageSize);
        send(request);
    }

    /**
     * Convenience overloads: each passes null for the filters it lacks, so the full method leaves
     * those parameters out.
     */
    public void getOpenCourseList(Integer pageNum, Integer pageSize, int tag) {
        getOpenCourseList(null, pageNum, pageSize, tag);
    }

    public void getCompanyCourseList(Integer pageNum, Integer pageSize, int tag) {
        getCompanyCourseList(null, pageNum, pageSize, tag);
    }

    public void getOpenCourseList(String courseName, int tag) {
        getOpenCourseList(courseName, null, null, tag);
    }

    /**
     * With every filter null, only uuid and userId are sent.
     */
    public void getOpenCourseList(int tag) {
        getOpenCourseList(null, null, null, tag);
    }

    /**
     * @param uuid
     * @param courseId
     * @param tag
     */
    public void selectCourseStage(String uuid, String courseId, int tag) {
        // Uses the same uuid fallback as getHomeWorkMaster; the chosen uuid is set before courseId
        // and userId.
        HSRequest request = HSRequest.newInstance("/com/courseStage/selectCourseStage", tag);
        if (TextUtils.isEmpty(uuid))
            request.addParam("uuid", application.getUUID());
        else
            request.addParam("uuid", uuid);

        request.addParam("courseId", courseId);
        request.addParam("userId", application.getUser_2().getId());
        send(request);
    }

    /**
     * 查看视频阶段
     *
     * @param uuid
     * @param courseId
     * @param tag
     */
    public void selectCourseStageOnlyVideo(String uuid, String courseId, int tag) {
        // Identical to selectCourseStage apart from the path.
        HSRequest request = HSRequest.newInstance("/com/courseStage/selectCourseStageOnlyVideo", tag);
        if (TextUtils.isEmpty(uuid))
            request.addParam("uuid", application.getUUID());
        else
            request.addParam("uuid", uuid);

        request.addParam("courseId", courseId);
        request.addParam("userId", application.getUser_2().getId());
        send(request);
    }

    /**
     * Four optional filters, each sent only when non-null; the three-argument overload below
     * leaves courseName and masterDegree out.
     */
    public void selectUserStudyCourseHis(String courseName, String masterDegree, Integer pageNum, Integer pageSize, int tag) {
        HSRequest request = HSRequest.newInstance("/com/studyHis/selectUserStudyCourseHis", tag);
        request.addParam("uuid", application.getUUID());
        request.addParam("userId", application.getUser_2().getId());
        if (courseName != null)
            request.addParam("courseName", courseName);
        if (masterDegree != null)
            request.addParam("masterDegree", masterDegree);
        if (pageNum != null)
            request.addParam("pageNum", pageNum);
        if (pageSize != null)
            request.addParam("pageSize", pageSize);
        send(request);
    }

    public void selectUserStudyCourseHis(Integer pageNum, Integer pageSize, int tag) {
        selectUserStudyCourseHis(null, null, pageNum, pageSize, tag);
    }

    /**
     * The url argument is sent as a parameter to this path and is not used as the request address.
     */
    public void getVedioUrl(String url, int tag) {
        HSRequest request = HSRequest.newInstance("/com/courseware/getVedioUrl", tag);
        request.addParam("uuid", application.getUUID());
        request.addParam("url", url);
        request.addParam("userId", application.getUser_2().getId());
        send(request);
    }

    public void getHomeworkInfo(String homeworkId, int tag) {
        HSRequest request = HSRequest.newInstance("/com/courseware/getHomeworkInfo", tag);
        request.addParam("uuid", application.getUUID());
        request.addParam("homeworkId", homeworkId);
        request.addParam("userId", application.getUser_2().getId());
        send(request);
    }

    public void viewHomework(String homeworkId, int tag) {
        HSRequest request = HSRequest.newInstance("/com/courseware/viewHomework", tag);
        request.addParam("uuid", application.getUUID());
        request.addParam("homeworkId", homeworkId);
        request.addParam("userId", application.getUser_2().getId());
        send(request);
    }

    /**
     * data is sent as the caller's ready-made string; unlike CourseController.submitHomeWork,
     * nothing is serialized here.
     */
    public void submitDetail(String homeworkId, String data, int tag) {
        HSRequest request = HSRequest.newInstance("/com/courseware/submitDetail", tag);
        request.addParam("uuid", application.getUUID());
        request.addParam("homeworkId", homeworkId);
        request.addParam("data", data);
        request.addParam("userId", application.getUser_2().getId());
        send(request);
    }

    /**
     * Here tag comes before pageNum and pageSize, unlike most methods in this class, where tag is
     * the last argument.
     */
    public void selectKoreanCourse(int tag, int pageNum, int pageSize) {
        selectKoreanCourse(null, tag, pageNum, pageSize);
    }

    /**
     * courseName is skipped when null or empty, a stricter test than the null checks in
     * getOpenCourseList; pageNum and pageSize are primitive ints and are always sent.
     */
    public void selectKoreanCourse(String courseName,int tag, int pageNum, int pageSize) {
        HSRequest request = HSRequest.newInstance("/com/courseV1_4/hsCourseList", tag);
        if (!TextUtils.isEmpty(courseName)) {
            request.addParam("courseName", courseName);
        }
        request.addParam("uuid", application.getUUID());
        request.addParam("pageNum", pageNum);
        request.addParam("pageSize", pageSize);
        request.addParam("userId", application.getUser_2().getId());
        send(request);
    }

    /**
     * lessonId goes out under the name classId, and status is passed through as the given string.
     */
    public void updateLessonMasterStatus(String uuid, String lessonId, String status, int tag) {
        HSRequest request = HSRequest.newInstance("/com/courseWare/updateUserClassHourMaster", tag);
        if (TextUtils.isEmpty(uuid))
            request.addParam("uuid", application.getUUID());
        else
            request.addParam("uuid", uuid);
        request.addParam("userId", application.getUser_2().getId());
        request.addParam("classId", lessonId);
        request.addParam("status", status);
        send(request);
    }

    /**
     * Always asks for page 1, so only pageSize varies between calls.
     */
    public void latestCourseList(String pageSize,int tag) {
        HSRequest request = HSRequest.newInstance("/com/courseV1_4/latestCourseList", tag);
        request.addParam("uuid", application.getUUID());
        request.addParam("pageSize", pageSize);
        request.addParam("pageNum", "1");
        request.addParam("userId", application.getUser_2().getId());
        send(request);
    }
    /**
     * The only request in this class flagged with setNeedCache(true); it carries just uuid and
     * userId.
     */
    public void latestCompCourseList(int tag) {
        HSRequest request = HSRequest.newInstance("/com/courseV1_4/latestCompCourseList", tag);
        request.addParam("uuid", application.getUUID());
        request.addParam("userId", application.getUser_2().getId());
        request.setNeedCache(true);
        send(request);
    }

    public void selectCourseCollect(int pageNumber, int pageSize, int tag) {
        selectCourseCollect(null,pageNumber, pageSize, tag);
    }

    /**
     * Sends no uuid; the page numbers are converted to strings, and courseName is skipped when
     * null or empty.
     */
    public void selectCourseCollect(String courseName, int pageNumber, int pageSize, int tag) {
        HSRequest request = HSRequest.newInstance("/com/collect/collectInfo/selectCourseCollectV2", tag);
        if (!TextUtils.isEmpty(courseName)) {
            request.addParam("courseName", courseName);
        }
        request.addParam("pageNum", String.valueOf(pageNumber));
        request.addParam("pageSize", String.valueOf(pageSize));
        request.addParam("userId", application.getUser_2().getId());
        send(request);
    }

    /**
     * The add-collection calls send userId, while the matching cancel calls send only the course
     * id and the collection record id.
     */
    public void collectPublicCourse(String courseId, int tag) {
        HSRequest request = HSRequest.newInstance("/com/collect/collectInfo/addCourseCollectionHongsong", tag);
        request.addParam("userId", application.getUser_2().getId());
        request.addParam("collectionId", courseId);
        send(request);
    }
    //批量取消课程收藏
    public void removeCourseCollectionBatch(String collectInfoIdString, int tag){
            // Sends only the id string it is given, with no userId or uuid.
            HSRequest request = HSRequest.newInstance("/com/collect/collectInfo/removeCourseCollectionBatch",tag);
            request.addParam("collectInfoIdString",collectInfoIdString);
            send(request);
    }
    public void cancelCollectPublicCourse(String courseId, String collectId, int tag) {
        // collectId goes out as collectInfoId to identify the record to remove, and courseId goes
        // out as collectionId.
        HSRequest request = HSRequest.newInstance("/com/collect/collectInfo/removeCourseCollectionHongsong", tag);
        request.addParam("collectionId", courseId);
        request.addParam("collectInfoId", collectId);
        send(request);
    }

    public void collectSelfCourse(String courseId, int tag) {
        HSRequest request = HSRequest.newInstance("/com/collect/collectInfo/addCourseCollection", tag);
        request.addParam("userId", application.getUser_2().getId());
        request.addParam("collectionId", courseId);
        send(request);
    }

    public void cancelCollectSelfCourse(String courseId, String collectId, int tag) {
        HSRequest request = HSRequest.newInstance("/com/collect/collectInfo/removeCourseCollection", tag);
        request.addParam("collectionId", courseId);
        request.addParam("collectInfoId", collectId);
        send(request);
    }

    public void addViewedCountForSelfCourse(String courseId, int tag) {
        // View counts send only courseId; the self and public variants differ only in path.
        HSRequest request = HSRequest.newInstance("/com/ctrl/course/addViewedCourse", tag);
        request.addParam("courseId", courseId);
        send(request);
    }

    public void addViewedCountForPublicCourse(String courseId, int tag) {
        HSRequest request = HSRequest.newInstance("/com/ctrl/course/addHsViewedCourse", tag);
        request.addParam("courseId", courseId);
        send(request);
    }

    public void supportPublicCourse(String courseId, int tag) {
        // Support mirrors collection: adding sends userId and courseId, while cancelling sends
        // courseId with the record's supportInfoId instead of userId.
        HSRequest request = HSRequest.newInstance("com/support/supportInfo/addCourseSupportHongsong", tag);
        request.addParam("userId", application.getUser_2().getId());
        request.addParam("courseId", courseId);
        send(request);
    }

    public void supportCancelPublicCourse(String courseId, String supportInfoId, int tag) {
        HSRequest request = HSRequest.newInstance("com/support/supportInfo/removeCourseSupportHongsong", tag);
        request.addParam("courseId", courseId);
        request.addParam("supportInfoId", supportInfoId);
        send(request);
    }

    public void supportSelfCourse(String courseId, int tag) {
        HSRequest request = HSRequest.newInstance("com/support/supportInfo/addCourseSupport", tag);
        request.addParam("userId", application.getUser_2().getId());
        request.addParam("courseId", courseId);

        send(request);
    }

    public void supportCancelSelfCourse(String courseId, String supportInfoId, int tag) {
        HSRequest request = HSRequest.newInstance("com/support/supportInfo/removeCourseSupport", tag);
        request.addParam("courseId", courseId);
        request.addParam("supportInfoId", supportInfoId);

        send(request);
    }

    public void startStudySelfCourse(String courseId, int tag) {
        // The self and public variants send the same userId and courseId to different paths.
        HSRequest request = HSRequest.newInstance("com/ctrl/course/startStudyCourse", tag);
        request.addParam("userId", application.getUser_2().getId());
        request.addParam("courseId", courseId);
        send(request);
    }

    public void startStudyPublicCourse(String courseId, int tag) {
        HSRequest request = HSRequest.newInstance("com/ctrl/course/startStudyHsCourse", tag);
        request.addParam("userId", application.getUser_2().getId());
        request.addParam("courseId", courseId);
        send(request);
    }

    public void updateStudyProgressForVideo(String courseId, String classId, String position, String duration, int tag) {
        // position and duration are passed through as the caller's strings, with no conversion or
        // check here.
        HSRequest request = HSRequest.newInstance("com/ctrl/course/courseware/studyMp4Progress", tag);
        request.addParam("userId", application.getUser_2().getId());
        request.addParam("courseId", courseId);
        request.addParam("classId", classId);
        request.addParam("position", position);
        request.addParam("duration", duration);
        send(request);
    }

    public void updateStudyProgressForPDF(String courseId, String classId, int tag) {
        // Unlike the video variant, this request carries no position or duration, only the user,
        // course and class.
        HSRequest request = HSRequest.newInstance("com/ctrl/course/courseware/completePdfLearning", tag);
        request.addParam("userId", application.getUser_2().getId());
        request.addParam("courseId", courseId);
        request.addParam("classId", classId);
        send(request);
    }
}
