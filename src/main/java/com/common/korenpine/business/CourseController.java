/*
 * Builds the course, lesson and homework requests of this deprecated controller. Every public
 * method creates an HSRequest for a fixed server path with the caller's tag. Most add the current
 * user's id and the app UUID from the application, and each passes the request to
 * BaseController.send, which adds the shared parameters and queues it. Nothing is kept between
 * calls, so methods can be called in any order. Results arrive only through the listener given to
 * the constructor.
 */
package com.common.korenpine.business;

import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.model.Homework;
import com.google.gson.Gson;

import java.util.List;

/**
 * @功能简述: COURSE相关的网络请求
 * 所需的参数 都在这里设置
 */
@Deprecated
public class CourseController extends BaseController {

    public CourseController(KorenpineApplication application, HSRequest.OnResponseListener onResponseListener) {
        super(application, onResponseListener);
    }

    /**
     * 获取课堂实录
     * 课堂信息接口
     * @param lessonId
     * @param tag
     */
    public void getClassHourInfo(String lessonId, int tag) {
        HSRequest request = HSRequest.newInstance("com/course/classHour/info", tag);
        request.addParam("uuid", application.getUUID());
        // userId is read through application.getUser_2().getId(), so a user must be available on
        // the application before this or any similar call.
        request.addParam("userId", application.getUser_2().getId());
        request.addParam("id", lessonId);
        send(request);
    }

    /**
     * 获取课时作业
     * @param lessonId
     */
    public void getHomework(String lessonId, int tag) {
        HSRequest request = HSRequest.newInstance("com/course/classHour/practice", tag);
        request.addParam("uuid", application.getUUID());
        request.addParam("id", lessonId);
        request.addParam("userId", application.getUser_2().getId());
        send(request);
    }

    /**
     *  提交课时作业答案
     * @param homeworkList
     */
    public void submitHomeWork(List<Homework> homeworkList, String lessonId, int tag) {
        HSRequest request = HSRequest.newInstance("com/course/classHour/submitDetail", tag);
        request.addParam("uuid", application.getUUID());
        request.addParam("id", lessonId);
        request.addParam("userId", application.getUser_2().getId());
        // The whole homework list is serialized to one JSON string by Gson and sent as the data
        // parameter; a null list becomes the text "null".
        request.addParam("data", new Gson().toJson(homeworkList));
        send(request);
    }

    /**
     *  点击课程统计次数
     */
    public void addLearnCount(String courseId, int tag) {
        HSRequest request = HSRequest.newInstance("com/course/course/addLearnCount", tag);
        request.addParam("userId", application.getUser_2().getId());
        request.addParam("courseId", courseId);
        send(request);
    }

    /**
     * @deprecated 使用getVideoUrl2()代替
     * @param lessonId
     * @param appType
     * @param tag
     */
    public void getVideoUrl(String lessonId,String appType,int tag) {
        // Builds exactly the same request as getVideoUrl2, with the appType argument going out as
        // the url parameter, so moving callers to getVideoUrl2 does not change what is sent.
        String URL = "com/course/classHour/getVideoUrl2";
        HSRequest request = HSRequest.newInstance(URL,tag);
        request.addParam("uuid", application.getUUID());
        request.addParam("userId", application.getUser_2().getId());
        request.addParam("hoursId", lessonId);
        request.addParam("url", appType);
        send(request);
    }

    /**
     * 获取视频信息
     * @param lessonId 课时id
     * @param type ios|ipad|android=自定义
     * @param tag request的tag
     */
    public void getVideoUrl2(String lessonId,String type,int tag) {
        String URL = "com/course/classHour/getVideoUrl2";
        HSRequest request = HSRequest.newInstance(URL,tag);
        request.addParam("uuid", application.getUUID());
        request.addParam("userId", application.getUser_2().getId());
        request.addParam("hoursId", lessonId);
        request.addParam("url", type);
        send(request);
    }

    /**
     * 搜索课时
     * @param name 课时名
     * @param tag request的tag
     */
    public void searchClassHour(String name,int tag) {
        HSRequest request = HSRequest.newInstance("com/course/classHour/list",tag);
        request.addParam("uuid", application.getUUID());
        request.addParam("userId", application.getUser_2().getId());
        request.addParam("name", name);
        send(request);
    }

    /**
     * 获取订购课程列表
     * @param lastTime 是否是当前最后一条记录的时间，当前页如果为第一页，可以不传页中最后一条记录的时间
     * @param tag request的tag
     */
    public void getCourseList(long lastTime ,int tag) {
        HSRequest request = HSRequest.newInstance("com/course/course/courselist",tag);
        request.addParam("uuid", application.getUUID());
        request.addParam("userId", application.getUser_2().getId());
        // time is the paging cursor: 0 or a negative value leaves it out and asks for the first
        // page, while, for example, 1500 is sent as "1500" to continue after that record.
        if(lastTime>0){
            request.addParam("time",String.valueOf(lastTime));
        }
        send(request);
    }

    /**
     * 获取旧的订购课程列表
     * @param lastTime
     * @param tag
     */
    public void getOldCourseList(long lastTime ,int tag) {
        // Shares the classHour/list path with searchClassHour and getLessonList; only the
        // parameters set here tell these requests apart.
        HSRequest request = HSRequest.newInstance("com/course/classHour/list",tag);
        request.addParam("uuid", application.getUUID());
        request.addParam("userId", application.getUser_2().getId());
        if(lastTime>0){
            request.addParam("time",String.valueOf(lastTime));
        }
        send(request);
    }

    /**
     * 获取旧的订购课程列表
     * @param tag
     * @param pageSize 每页个数
     * @param pageNum 分页第几页
     */
    public void getOldCourseList(String pageSize,String pageNum, int tag) {
        // Pages by number instead of time and sends only uuid, pageSize and pageNum, with no
        // userId; both paging values are passed through as the given strings.
        HSRequest request = HSRequest.newInstance("com/course/classHour/list",tag);
        request.addParam("uuid", application.getUUID());
        request.addParam("pageSize", pageSize);
        request.addParam("pageNum", pageNum);
        send(request);
    }

    /**
     * 获取订购的某课程下的课时列表
     * @param courseId 课程id
     * @param lastTime 是否是当前最后一条记录的时间，当前页如果为第一页，可以不传页中最后一条记录的时间
     * @param tag request的tag
     */
    public void getLessonList(String courseId,long lastTime,int tag) {
        HSRequest request = HSRequest.newInstance("com/course/classHour/list",tag);
        request.addParam("uuid", application.getUUID());
        request.addParam("userId", application.getUser_2().getId());
        // String.valueOf returns a non-null courseId unchanged and turns null into the text
        // "null", so a missing id is still sent as a value.
        request.addParam("courseId", String.valueOf(courseId));
        if(lastTime>0){
            request.addParam("time",String.valueOf(lastTime));
        }
        send(request);
    }
}
