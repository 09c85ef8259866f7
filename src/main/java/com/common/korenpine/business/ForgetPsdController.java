/*
 * Builds the requests for the forgotten-password flow: an image code, an SMS code, a check that
 * the phone number exists, a check of the SMS code and the new password. Each method makes an
 * HSRequest for one path with the caller's response tag, adds the application UUID and its own
 * fields, and passes it to the inherited send. Replies reach the listener given to the constructor
 * and are told apart by the tag. The order of the steps is left to the caller.
 */
package com.common.korenpine.business;

import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.http.HSRequest;

/**
 * 
 * 忘记密码 Controller
 * 
 */
public class ForgetPsdController extends BaseController {

	public ForgetPsdController(KorenpineApplication application, HSRequest.OnResponseListener callback) {
		super(application, callback);
	}

	/* 获取图片验证码 */
	public void getPicCheckCode(int responseTag) {
		HSRequest req = HSRequest.newInstance("/companyUser/getVerifyImage4ForgetPwd", responseTag);
		req.addParam("uuid", application.getUUID());
		this.send(req);
	}

	/* 获取短信验证码 */
	public void sendMessageCheckCode(int responseTag, String phone_num) {
		HSRequest req = HSRequest.newInstance("/companyUser/sendCode4ForgetPwd", responseTag);
		req.addParam("uuid", application.getUUID());
		// The SMS methods use the key phoneNumber, but checkPhoneNumber and modifyPsd use
		// phoneNum, so the key has to match each path.
		req.addParam("phoneNumber", phone_num);
		this.send(req);
	}

	/* 校验手机号码有效性 */
	public void checkPhoneNumber(int responseTag, String phone_num) {
		HSRequest req = HSRequest.newInstance("/companyUser/testPhoneNumIsExist", responseTag);
		req.addParam("uuid", application.getUUID());
		req.addParam("phoneNum", phone_num);
		this.send(req);
	}

	/* 校验短信验证码 */
	public void checkMessageCheckCode(int responseTag, String phone_num,
			String check_code) {
		HSRequest req = HSRequest.newInstance("/companyUser/verifyCode4ForgetPwd", responseTag);
		req.addParam("uuid", application.getUUID());
		req.addParam("phoneNumber", phone_num);
		req.addParam("verifyCode", check_code);
		this.send(req);
	}

	/* 修改新密码 */
	public void modifyPsd(int responseTag, String phone_num, String newPsd) {
		HSRequest req = HSRequest.newInstance("/companyUser/forgetModifyPassword", responseTag);
		req.addParam("uuid", application.getUUID());
		req.addParam("phoneNum", phone_num);
		req.addParam("newPass", newPsd);
		this.send(req);
	}

}
