/*
 * Relative paths under /companyUser for resetting a forgotten password: checking that a phone
 * number exists, fetching an image code, sending and verifying a message code, and saving the new
 * password.
 */
package com.common.korenpine.http.url;

public class ForgetPsdUrl {
    //校验手机号是否存在
    public final static String CHECK_PHONENUMBER = "/companyUser/testPhoneNumIsExist";
    //获取校验码
    public final static String GET_CHECK_CODE = "/companyUser/getVerifyImage4ForgetPwd";
    //发送验证码
    public final static String SEND_MESSAGE_CHECK_CODE = "/companyUser/sendCode4ForgetPwd";
    //校验验证码
    public final static String CHECK_MESSAGE_CHECK_CODE = "/companyUser/verifyCode4ForgetPwd";
    //修改密码
    public final static String MODIFY_PSD = "/companyUser/forgetModifyPassword";
}
