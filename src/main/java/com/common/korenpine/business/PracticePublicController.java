/*
 * Builds the two public-practice requests: the platform practice list and the start of a special
 * practice. Both send the application UUID and the current user's id through the inherited send,
 * with the caller's tag for matching the reply.
 */
package com.common.korenpine.business;

import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.http.HSRequest;

/*
 * 公共练习 相关API
 */
public class PracticePublicController extends BaseController {

	public PracticePublicController(KorenpineApplication context, HSRequest.OnResponseListener listener) {
		super(context, listener);
	}

	//获取公共练习列表
	public void getPracticePublicData(int responseTag) {
		HSRequest req = HSRequest.newInstance("/com/practice/platform/list", responseTag);
		req.addParam("uuid",application.getUUID());
		// getUser_2() must return a user here, or the call throws.
		req.addParam("userId", application.getUser_2().getId());
		this.send(req);
	}
	
	//开始练习专项练习
	public void getPracticeChagData(int responseTag) {
		HSRequest req = HSRequest.newInstance("/com/ctrl/practiceV1_5/beginPractice4ChagMode", responseTag);
		req.addParam("uuid",application.getUUID());
		req.addParam("userId", application.getUser_2().getId());
		this.send(req);
	}

}
