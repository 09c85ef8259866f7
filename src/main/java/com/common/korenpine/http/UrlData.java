/*
 * Holds the server endpoint paths that HttpManager's httpPost methods add to HttpUrl by plain
 * concatenation, so each entry appears in the final URL exactly as written. Some paths start with
 * '/' and some do not, and HttpManager does not adjust the slash.
 */
package com.common.korenpine.http;

public class UrlData {

	/**
	 * Paths without a leading slash, like these, rely on HttpUrl ending in '/' when the server
	 * expects a separator.
	 */
	public static final String EditProfileMethod = "companyUser/edit";
	public static final String ChangePasswordMethod = "companyUser/changePass";
	/**
	 * Ends in an open uuid= query parameter, so a value has to be appended to this string before
	 * use. httpPost only prefixes HttpUrl, so the query stays in the URL of the POST rather than
	 * in the form body.
	 */
	public static final String FindPasswordMethod = "com/ctrl/companyUserInfo/forgetUser?resType=1&uuid=";
	// 升级更新接口
	public static final String GetUpdateInfoMethod = "/com/app/update";
	public static final String GetCompanyInfoMethod = "/com/company/getCompanyInfos";
	public static final String GetEquipmentManufacturerListMethod = "/com/practice/dictitemList";
	public static final String GetNetworkStandardListMethod = "/com/practice/classifyList";
	public static final String SendStatistics = "/login/loginLog";
	public static final String GetStatisticsMethod = "/com/courseware/statistics";
	public static final String submit = "/com/exam/detail/submitDetail";
	public static final String commitOne = "/com/exam/detail/addDetail";
	public static final String GetPracticeQuestionListMethod = "/com/exam/question/getQuestionByRandom";
	public static final String getOldList = "com/exam/exam/getOldList";
	public static final String getExamList = "com/exam/exam/list";
	public static final String AppDownLoadUrl = "app/download";

	public static final String getExamResultDetailMethod = "com/exam/detail/afterExamDetail";// 获取考试明细
	public final static String GetExamScoreMethod = "com/exam/exam/getExamScore";
	public static final String SubmitHomeworkMethod = "com/course/classHour/submitDetail";
	public static final String GetHomeworkListMethod = "com/course/classHour/practice";
	public static final String GetLessonUrlMethod = "com/course/classHour/getVideoUrl";
	// 根据课程编号获取课时列表
	public static final String GetCourseListMethod = "com/course/classHour/list";
	// 课程课时详情
	public static final String GetCourseDetailMethod = "com/course/classHour/info";
	// 课程视频2
	public static final String GetLessonUrl2Method = "com/course/classHour/getVideoUrl2";
	// 检验token
	public static final String CheckTokenMethod = "login/checkToken";
	// 登录接口
	public static final String LoginMethod = "login/doLogin";
	// 课程列表
	public static final String GetCoursesListMethod = "com/course/course/courselist";
	// 添加课程学习人数
	public static final String AddCourseLearnCount = "com/course/course/addLearnCount";
	// 验证手机号码
	public static final String CheckPhone = "companyUser/vali_mobile";
}
