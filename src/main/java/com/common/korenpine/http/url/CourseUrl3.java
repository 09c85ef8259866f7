/*
 * Central list of relative server paths for course features, read as static string constants by
 * request code. Several features come in pairs, with one path for public courses and one for
 * authorized (self) courses. The pairs cover collect, cancel collect, view count, support, cancel
 * support and start study, so the caller picks the constant by course type. Paths are used exactly
 * as written. Most begin with a slash, but the support, start-study and progress paths do not, and
 * the courseWare and courseware segments differ in case.
 */
package com.common.korenpine.http.url;

/**
 * Holds no state and no methods. Each member is a compile-time constant, so its value is inlined
 * into any class that reads it, and changing one means rebuilding those classes. The list,
 * completed-list, detail, org, Korean and open course paths all share the courseV1_4 prefix.
 */
public class CourseUrl3 {
    //获取本课培训课程列表
    public final static String latestCourseList = "/com/courseV1_4/latestCourseList";
    //获取最近完成课程列表
    public final static String latestCompCourseList = "/com/courseV1_4/latestCompCourseList";
    //获取本课培训课程详情
    public final static String getCourseMaster = "/com/courseV1_4/getCourseMaster";
    //本课培训课程列表查询
    public static final String COMPANY_COURSE = "/com/courseV1_4/orgCourseList";

    //添加公开课的收藏
    public static final String CollectPublicCourse = "/com/collect/collectInfo/addCourseCollectionHongsong";
    //添加授权课程的收藏
    public static final String CollectSelfCourse = "/com/collect/collectInfo/addCourseCollection";
    //取消公开课的收藏
    public static final String CancelCollectPublicCourse = "/com/collect/collectInfo/removeCourseCollectionHongsong";
    //取消授权课程的收藏
    public static final String CancelCollectSelfCourse = "/com/collect/collectInfo/removeCourseCollection";
    //课程收藏状态
    public static final String selectCourseCollect = "/com/collect/collectInfo/selectCourseCollectV2";
    //批量删除收藏
    public static final String removeCourseCollectionBatch = "/com/collect/collectInfo/removeCourseCollectionBatch";




    //获取韩语课程列表
    public final static String SELECT_KOREAN_COURSE = "/com/courseV1_4/hsCourseList";
    //查询课程阶段接口
    public final static String selectCourseStage = "/com/courseStage/selectCourseStage";
    //课程节点学习状态
    public final static String selectCourseStageOnlyVideo = "/com/courseStage/selectCourseStageOnlyVideo";
    //更新课时状态
    public final static String updateLessonMasterStatus = "/com/courseWare/updateUserClassHourMaster";
    //获取课的视频url接口
    public final static String getVedioUrl = "/com/courseware/getVedioUrl";
    //获取所有的额课程列表
    public final static String openCourseList = "/com/courseV1_4/openCourseList";
    //请求作业详情接口
    public final static String getHomeWorkMaster = "/com/courseWare/getHomeWorkMaster";
    //获取作业信息接口
    public final static String getHomeworkInfo = "/com/courseware/getHomeworkInfo";
    //查看作业接口
    public final static String viewHomework = "/com/courseware/viewHomework";

    //添加授权课程访问量
    public final static String AddViewedCountForSelfCourse = "/com/ctrl/course/addViewedCourse";
    //添加公开课访问量
    public final static String AddViewedCountForPublicCourse = "/com/ctrl/course/addHsViewedCourse";
    //添加学习课程记录（只能调用一次）
    public final static String addStudyCourseRecord = "/com/studyHis/addStudyCourseRecord";
    //获取课程的历史学习记录
    public final static String selectUserStudyCourseHis = "/com/studyHis/selectUserStudyCourseHis";
    //学习授权课程支持接口
    public static final String SupportSelfCourse = "com/support/supportInfo/addCourseSupport";
    //取消授权课支持的接口
    public static final String SupportCancelSelfCourse = "com/support/supportInfo/removeCourseSupport";
    //学习公开课支持接口
    public static final String SupportPublicCourse = "com/support/supportInfo/addCourseSupportHongsong";
    //取消公开课支持的接口
    public static final String SupportCancelPublicCourse = "com/support/supportInfo/removeCourseSupportHongsong";

    //开始学习公开课
    public static final String startStudyPublicCourse = "com/ctrl/course/startStudyHsCourse";
    //开始学习授权课程
    public static final String startStudySelfCourse = "com/ctrl/course/startStudyCourse";
    //更新视频进度
    public static final String updateStudyProgressForVideo = "com/ctrl/course/courseware/studyMp4Progress";
    //更新pdf进度
    public static final String updateStudyProgressForPDF = "com/ctrl/course/courseware/completePdfLearning";
    //提交测试
    public static final String submitDetail = "/com/courseware/submitDetail";

}
