/*
 * Relative server paths for question practice: categories and banks, starting a practice, saving
 * each answer, committing, reviewing, wrong-question lists, points and rankings. Two pairs of
 * constants reach the same endpoint. CONTINUE_PRACTICE_ANALYZE and REVIEW_PRACTICE_ANALYZE hold an
 * identical path, and GET_HISTORY_PRACTICE and GET_PRACTICE_HISTORY_LIST differ only in the
 * leading slash. Starting a practice has separate entry points for the personal category, a chosen
 * bank and the combined mode.
 */
package com.common.korenpine.http.url;

/**
 * Constants only; as compile-time strings their values are inlined into the classes that read
 * them.
 */
public class PracticeUrl {
    //我的题库分类列表接口
    public final static String KNOWLEDGE_LIST = "/com/ctrl/practiceV1_5/getClassify";
    //开始我的练习接口
    public final static String QUESTION_LIST = "/com/ctrl/practiceV1_5/beginPractice";
    //今日已练习的状态接口
    public final static String TODAY_PRACTICED_STATUS = "/com/ctrl/practiceV1_5/dayDoPractice";
    //答完每道题需要的接口
    public final static String SAVE_ANSWER_QUES = "/com/ctrl/practiceV1_5/saveAnswerQues";
    //提交的接口,注意是公用的答题结果接口
    public final static String SUBMIT_ANSWER_QUES = "/com/ctrl/practiceV1_5/commit";
    //分析的接口
    public final static String CONTINUE_PRACTICE_ANALYZE = "/com/ctrl/practiceV1_5/review";
    //公有题库练习数据接口
    public final static String GET_PRACTICE_PUBLICE_DATA = "/com/practice/platform/list";
    //排名的接口
    public final static String getUserThisWeekRanking = "/com/ctrl/practiceV1_5/getUserThisWeekRanking";
    //查询历史记录
    public final static String GET_HISTORY_PRACTICE = "/com/ctrl/practiceV1_5/getHistoryPractice";
    //查询错题列表接口
    public final static String getErrorQuestions = "/com/ctrl/practiceV1_5/queryPracticeWrong";
    //删除单个错题接口
    public final static String removeErrorQuestion = "/com/ctrl/practiceV1_5/deletePracticeWrong";
    //今日积分的接口
    public final static String getUserTodayIntegral = "/com/ctrl/practiceV1_5/getUserTodayIntegral";
    //本周积分的接口
    public final static String getUserThisWeekIntegral = "/com/ctrl/practiceV1_5/getUserThisWeekIntegral";
    //获取距离最近一次练习的天数
    public final static String getDayNumToLastPractice = "/com/ctrl/practiceV1_5/getUserLatestPracticeTime";
    //获取题库列表
    public final static String getQuestionBackList = "/com/ctrl/questionBank/getQuestionBankList";
    //检查题库状态接口
    public final static String checkQuestionBackStatus = "/com/ctrl/questionBank/checkQuestBankStatus";
    //选择题库请求题目的接口
    public final static String getQuestionsByQuestionBank = "/com/ctrl/practiceV1_5/beginPractice4Bank";
    //查询历史记录
    public final static String GET_PRACTICE_HISTORY_LIST = "com/ctrl/practiceV1_5/getHistoryPractice";
    //我的排名
    public final static String getUserMonthRankingInfo = "/com/ctrl/practiceV1_5/getUserMonthRankingInfo";
    /**
     * Week variant of the user's own ranking info, alongside the month one above;
     * getUserThisWeekRanking is a separate endpoint with a different path.
     */
    public final static String getUserWeekRankingInfo = "/com/ctrl/practiceV1_5/getUserWeekRankingInfo";
    /**
     * Year variant of the user's own ranking info.
     */
    public final static String getUserYearRankingInfo = "/com/ctrl/practiceV1_5/getUserYearRankingInfo";
    //公司排名
    public final static String getOrgThisMonthRankingList = "/com/ctrl/practiceV1_5/getOrgThisMonthRankingList";
    /**
     * Week variant of the organization ranking list; the month one above carries the
     * company-ranking comment.
     */
    public final static String getOrgThisWeekRankingList = "/com/ctrl/practiceV1_5/getOrgThisWeekRankingList";
    /**
     * Year variant of the organization ranking list.
     */
    public final static String getOrgThisYearRankingList = "/com/ctrl/practiceV1_5/getOrgThisYearRankingList";
    //回顾答题分析
    public final static String REVIEW_PRACTICE_ANALYZE = "/com/ctrl/practiceV1_5/review";
    //获取组合练习的题目
    public final static String BEGIN_PRACTICE4_CHAG_MODE = "/com/ctrl/practiceV1_5/beginPractice4ChagMode";

}
