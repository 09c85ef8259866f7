/*
 * Builds practice requests: knowledge classifications, starting, saving, submitting and reviewing
 * a practice, history, scores and rankings, wrong questions and question banks. Each method makes
 * an HSRequest for one path with the caller's tag, adds its fields and calls the inherited send.
 * Replies reach the constructor's listener and are matched by tag. Most methods read
 * application.getUser_2().getId() while the request is built, so a current user must exist or the
 * call throws. No state is kept between calls.
 */
package com.common.korenpine.business;

import android.text.TextUtils;

import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.http.HSRequest;

import java.util.List;
import java.util.Map;

/**练习 相关API
 * 
 */
public class PracticeController extends BaseController {

	public PracticeController(KorenpineApplication context, HSRequest.OnResponseListener listener) {
		super(context, listener);
	}

	//获取知识点列表
	public void getKnowledgeList(int tag) {
		HSRequest req = HSRequest.newInstance("/com/ctrl/practiceV1_5/getClassify", tag);
        // Marks the reply as cacheable. It is the only request in this class that does so, because
        // the classification list is the same for every user.
        req.setNeedCache(true);
		req.addParam("uuid", application.getUUID());
		this.send(req);
	}

	//判断今天是不是已经练习
	public void getTodayPracticedStatus(int tag) {
		HSRequest req = HSRequest.newInstance("/com/ctrl/practiceV1_5/dayDoPractice", tag);
		req.addParam("uuid", application.getUUID());
		// The id is read when the request is built, so a user who logs in later is not reflected
		// in requests already built.
		req.addParam("userId", application.getUser_2().getId());
		this.send(req);
	}

	public void getPracticeQuestionList(String knowledgeIds,int tag){
		HSRequest req = HSRequest.newInstance("/com/ctrl/practiceV1_5/beginPractice", tag);
		// knowledgeIds is sent as one string under classifyIds. Joining several ids is the
		// caller's job.
		req.addParam("classifyIds", knowledgeIds);
		req.addParam("uuid", application.getUUID());
		req.addParam("userId", application.getUser_2().getId());
		this.send(req);
	}


	/**
	 * 保存练习题目答案
	 * @param list 答案列表
	 */
	public void savePractieQuestionAnswerList(List<Map<String, String>> list,
			String id, int responseTag) {
		HSRequest req = HSRequest.newInstance("/com/ctrl/practiceV1_5/saveAnswerQues", responseTag);
		// The answer list goes in as a List of Maps, and HSRequest decides how it is encoded. The
		// id field names the practice whose answers are saved.
		req.addParam("answerList", list);
		req.addParam("id", id);
		req.addParam("uuid", application.getUUID());
		req.addParam("userId", application.getUser_2().getId());
		this.send(req);
	}
	
	/**
	 * 提交练习
	 * @param list 答案列表
	 */
	public void submitPractieQuestionAnswerList(List<Map<String, String>> list,
			String id, int responseTag) {
		// This uses the same fields as savePractieQuestionAnswerList but a different path, so
		// saving and committing differ only in endpoint.
		HSRequest req = HSRequest.newInstance("/com/ctrl/practiceV1_5/commit", responseTag);
		req.addParam("answerList", list);
		req.addParam("id", id);
		req.addParam("uuid", application.getUUID());
		req.addParam("userId", application.getUser_2().getId());
		this.send(req);
	}
	
	/**
	 * 获取练习解析 
	 * @param id(练习id)
	 */
	public void getReviewPracticeAnalyze(String id, int responseTag) {
		HSRequest req = HSRequest.newInstance("/com/ctrl/practiceV1_5/review", responseTag);
		req.addParam("id", id);
		req.addParam("uuid", application.getUUID());
		req.addParam("userId", application.getUser_2().getId());
		this.send(req);
	}
	
	/**
	 * 继续答题
	 * @param id(练习id)
	 */
	public void getContinuePractice(String id, int responseTag) {
		// This builds exactly the same request as getReviewPracticeAnalyze, to the review path, so
		// only the response tag can tell the two replies apart.
		HSRequest req = HSRequest.newInstance("/com/ctrl/practiceV1_5/review",
				responseTag);
		req.addParam("id", id);
		req.addParam("uuid", application.getUUID());
		req.addParam("userId", application.getUser_2().getId());
		this.send(req);
	}
	
	/**
	 * 获取练习记录列表
	 * 
	 * @param sendDate
	 * @param pageNum
	 * @param pageSize
	 * @param responseTag
	 */
	public void getPracticeHistoryList(String sendDate, String pageNum,
			String pageSize, int responseTag) {
		HSRequest req = HSRequest.newInstance("com/ctrl/practiceV1_5/getHistoryPractice", responseTag);
		req.addParam("uuid",application.getUUID());
		req.addParam("userId", application.getUser_2().getId());
		// A null or empty date, pageNum or pageSize leaves that field out of the request entirely,
		// rather than sending an empty value.
		if (!TextUtils.isEmpty(sendDate))
			req.addParam("date", sendDate);
		if (!TextUtils.isEmpty(pageNum))
			req.addParam("pageNum", pageNum);
		if (!TextUtils.isEmpty(pageSize))
			req.addParam("pageSize", pageSize);
		this.send(req);
	}

	//获取用户今日积分
	public void getUserTodayIntegral(int responseTag) {
		HSRequest req = HSRequest.newInstance("/com/ctrl/practiceV1_5/getUserTodayIntegral", responseTag);
		// The score and ranking requests from here on send only userId and no uuid.
		req.addParam("userId", application.getUser_2().getId());
		this.send(req);
	}

	//获取本周周榜用户积分
	public void getUserThisWeekIntegral(int responseTag) {
		HSRequest req = HSRequest.newInstance("/com/ctrl/practiceV1_5/getUserThisWeekIntegral", responseTag);
		req.addParam("userId", application.getUser_2().getId());
		this.send(req);
	}

	//获取用户本周周榜排名信息
	public void getUserThisWeekRanking(int responseTag) {
		HSRequest req = HSRequest.newInstance("/com/ctrl/practiceV1_5/getUserThisWeekRanking", responseTag);
		req.addParam("userId", application.getUser_2().getId());
		this.send(req);
	}

	//获取本周周榜排名
	public void getOrgThisWeekRankingList(String sortType,int pageNum ,int pageSize, int responseTag) {
		HSRequest req = HSRequest.newInstance("/com/ctrl/practiceV1_5/getOrgThisWeekRankingList", responseTag);
		req.addParam("userId", application.getUser_2().getId());
		req.addParam("sortType", sortType);
		// The int paging values are sent as text. For example, pageNum 2 and pageSize 20 go out as
		// "2" and "20". sortType is added even when it is null.
		req.addParam("pageNum", String.valueOf(pageNum));
		req.addParam("pageSize",String.valueOf(pageSize));

		this.send(req);
	}

	//获取用户本月月榜积分
	public void getUserMonthRankingInfo(int responseTag) {
		HSRequest req = HSRequest.newInstance("/com/ctrl/practiceV1_5/getUserMonthRankingInfo", responseTag);
		req.addParam("userId", application.getUser_2().getId());
		this.send(req);
	}

	//获取本月月榜排名列表
	public void getOrgThisMonthRankingList(String sortType,int pageNum ,int pageSize, int responseTag) {
		HSRequest req = HSRequest.newInstance("/com/ctrl/practiceV1_5/getOrgThisMonthRankingList", responseTag);
		req.addParam("userId", application.getUser_2().getId());
		req.addParam("sortType", sortType);
		req.addParam("pageNum", String.valueOf(pageNum));
		req.addParam("pageSize",String.valueOf(pageSize));

		this.send(req);
	}

	//获取用户本年年榜积分
	public void getUserYearRankingInfo(int responseTag) {
		HSRequest req = HSRequest.newInstance("/com/ctrl/practiceV1_5/getUserYearRankingInfo", responseTag);
		req.addParam("userId", application.getUser_2().getId());
		this.send(req);
	}

	//获取本年年榜排名
	public void getOrgThisYearRankingList(String sortType,int pageNum ,int pageSize, int responseTag) {
		HSRequest req = HSRequest.newInstance("/com/ctrl/practiceV1_5/getOrgThisYearRankingList", responseTag);
		req.addParam("userId", application.getUser_2().getId());
		req.addParam("sortType", sortType);
		req.addParam("pageNum", String.valueOf(pageNum));
		req.addParam("pageSize",String.valueOf(pageSize));

		this.send(req);
	}

	//获取 用户周数据 换行 今日积分 本周积分 本月积分 今年积分
	public void getUserWeekRankingInfo(int responseTag) {
		HSRequest req = HSRequest.newInstance("/com/ctrl/practiceV1_5/getUserWeekRankingInfo", responseTag);
		req.addParam("userId", application.getUser_2().getId());

		this.send(req);
	}

	/**
	 * 获取错题
	 * @param pageNum
	 * @param pageSize
	 * @param responseTag
	 */
	public void getErrorQuestions(String pageNum, String pageSize,
			int responseTag) {
		HSRequest req = HSRequest.newInstance("/com/ctrl/practiceV1_5/queryPracticeWrong", responseTag);
		req.addParam("userId", application.getUser_2().getId());
		// As in the history list, empty paging values are left out.
		if (!TextUtils.isEmpty(pageNum))
			req.addParam("pageNum", pageNum);
		if (!TextUtils.isEmpty(pageSize))
			req.addParam("pageSize", pageSize);
		this.send(req);
	}
	
	/**
	 * 移除试题
	 * 
	 * @param pwId
	 * @param responseTag
	 */
	public void removeErrorQuestion(String pwId, int responseTag) {
		HSRequest req = HSRequest.newInstance("/com/ctrl/practiceV1_5/deletePracticeWrong", responseTag);
		req.addParam("userId", application.getUser_2().getId());
		// pwId is sent unchanged as practiceWrongIdStr. Any joining of several ids is up to the
		// caller.
		req.addParam("practiceWrongIdStr", pwId);
		this.send(req);
	}
	
	public void getDayNumToLastPractice(int responseTag) {
		HSRequest req = HSRequest.newInstance("/com/ctrl/practiceV1_5/getUserLatestPracticeTime", responseTag);
		req.addParam("userId", application.getUser_2().getId());
		this.send(req);
	}

	/**
	 * 查看是否有未完成题目
	 * @param qbId
	 * @param responseTag
     */
	public void checkQuestionBackStatus(String qbId, int responseTag) {
		HSRequest req = HSRequest.newInstance("/com/ctrl/questionBank/checkQuestBankStatus", responseTag);
		req.addParam("userId", application.getUser_2().getId());
		req.addParam("qbId", qbId);
		this.send(req);
	}

	/**
	 * 获取题库列表
	 * @param bankName
	 * @param pageNum
	 * @param pageSize
	 * @param responseTag
     */
	public void getQuestionBackList(String bankName, String pageNum, String pageSize, int responseTag) {
		HSRequest req = HSRequest.newInstance("/com/ctrl/questionBank/getQuestionBankList", responseTag);
		req.addParam("userId", application.getUser_2().getId());
        // Only bankName is optional. pageNum and pageSize are always added, even when empty,
        // unlike getErrorQuestions.
        if (!TextUtils.isEmpty(bankName))
            req.addParam("bankName", bankName);
        req.addParam("pageNum",pageNum);
        req.addParam("pageSize",pageSize);
		this.send(req);
	}

	/**
	 * 根据题库获取题目列表
	 * @param userId
	 * @param bankId
	 * @param quesCount
	 * @param responseTag
     */
	public void getQuestionsByQuestionBank(String userId, String bankId,int quesCount, int responseTag) {
		HSRequest req = HSRequest.newInstance("/com/ctrl/practiceV1_5/beginPractice4Bank",responseTag);
		// The userId sent is the current user's id from the application, not the userId argument.
		req.addParam("userId", application.getUser_2().getId());
		req.addParam("bankId", bankId);
		// quesCount is sent as text. For example, 10 becomes "10".
		req.addParam("quesCount",String.valueOf(quesCount));
		this.send(req);
	}
}
