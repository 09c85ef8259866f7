/*
 * Paths for registration and account setup: phone validation, sending the register code,
 * registering, renaming and binding the Umeng push token. REGIST_PROTOCOL_PATH points to a static
 * HTML page rather than an API, and INVESTIGATION_URL is a full absolute address, unlike the
 * relative paths around it.
 */
package com.common.korenpine.http.url;

public class UserUrl {
    //验证用户接口
    public final static String VALIDATE_USER_PHONE = "/companyUser/validateUserPhone";
    //发送验证码
    public final static String SEND_MESSAGE_CODE = "/companyUser/sendCode4Register";
    //注册
    public final static String REGISTER_USER = "/companyUser/registerUser";
    //修改姓名
    public final static String CHANGER_USER_NAME = "/companyUser/updateUser";
    //进行友盟token绑定
    public final static String BIND_UMENG_PUSH = "/mobilePush/insertUmengPush";

    //注册协议
    public final static String REGIST_PROTOCOL_PATH = "/public/html_app_reg_xieyi.html";

    //问卷调查url
    public final static String INVESTIGATION_URL = "http://survey-form.example/f.php?t=4ilghq";
}
