/*
 * Builds the account requests: login, logout, token check, password change, company list,
 * statistics, profile upload, push binding, phone check, registration, SMS code and name change.
 * Each method makes an HSRequest with the caller's tag, adds its fields and calls the inherited
 * send, so replies reach the constructor's listener and are matched by tag. Tokens come from the
 * shareManager's stored UserAccount, and user ids come from application.getUser_2(), so methods
 * using either expect a logged-in state.
 */
package com.common.korenpine.business;

import android.text.TextUtils;

import com.common.korenpine.R;
import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.model.UserAccount;
import com.common.korenpine.util.CryptUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UserController extends BaseController {

    public UserController(KorenpineApplication context, HSRequest.OnResponseListener listener) {
        super(context, listener);
    }
    /**
     * 登录
     * @param name 用户名
     * @param pwd 密码
     */
    public void Login(String name,String pwd, int responseTag) {
        HSRequest req = HSRequest.newInstance("login/doLogin", responseTag);
        req.addParam("uuid", application.getUUID());
        req.addParam("phoneNumber", name);
        // pwd is sent unchanged under pwdMd5. No hashing happens in this method, unlike
        // changePassword, which hashes oldPass.
        req.addParam("pwdMd5", pwd);
        this.send(req);
    }
    /**
     * 登出
     * @param  deviceToken 唯一标识
     */
    public void logout(String deviceToken , int responseTag) {
        // If no account is stored, ua is null and the request goes out with a null token instead
        // of failing.
        UserAccount ua = shareManager.getUserAccount();
        HSRequest req = HSRequest.newInstance("login/loginOut", responseTag);
        req.addParam("uuid", application.getUUID());
        req.addParam("userId", application.getUser_2().getId());
        req.addParam("token", ua == null ? null : ua.getToken());
        req.addParam("deviceToken", deviceToken);
        this.send(req);
    }

    /* 登录 主要是根据判断token是否过期来确定是否需要登录 */
    public void checkToken(int responseTag) {
        // Only the path is given; no uuid or user fields are added here.
        HSRequest req = HSRequest.newInstance("login/checkToken", responseTag);
        this.send(req);
    }


    /* 修改密码 */
    public void changePassword(String oldPass, String newPass, int response_flag) {
        UserAccount ua = shareManager.getUserAccount();
        HSRequest req = HSRequest.newInstance("companyUser/changePass", response_flag);
        req.addParam("uuid", application.getUUID());
        req.addParam("userId", application.getUser_2().getId());
        // Only oldPass goes through CryptUtil.encryptMD5; newPass is sent as given.
        req.addParam("oldPassMd5", CryptUtil.encryptMD5(oldPass));
        req.addParam("newPass", newPass);
        req.addParam("token", ua == null ? null : ua.getToken());
        this.send(req);
    }

    /**
     * This overload takes the user id and token from the caller instead of the current user and
     * stored account, so it works without application.getUser_2().
     */
    public void changePassword(String id, String oldPass, String newPass, String token, int response_flag) {
        HSRequest req = HSRequest.newInstance("companyUser/changePass", response_flag);
        req.addParam("uuid", application.getUUID());
        req.addParam("userId", id);
        req.addParam("oldPassMd5", CryptUtil.encryptMD5(oldPass));
        req.addParam("newPass", newPass);
        req.addParam("token", token);
        this.send(req);
    }

    /**
     * 获取公司名称列表
     */
    public void getConpanyList(int responseTag) {
        HSRequest req = HSRequest.newInstance("/com/company/getCompanyInfos", responseTag);
        // The reply may be cached, which suits a list that is the same for every user.
        req.setNeedCache(true);//需要缓存
        req.setTestData(false);//测试上线打开
        JSONObject object = null;
        try {
            // This is a hard-coded reply. A JSONException is only printed and leaves object null,
            // which is then passed to setTestData.
            object = new JSONObject("{\"res\": 1,\"data\": [{\"id\": 100393,\"name\": \"南京\",\"uuid\":\"D70A42E9A77E4F4D9CD4B4B8C05F5A80\"},{\"id\": 100416,\"name\": \"示例科技\",\"uuid\":\"63F27C74113C4A2D945FD596194F711A\"}]}");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        req.setTestData(object);//测试数据
        this.send(req);
    }

    public void getStatisticsData(int responseTag) {
        HSRequest req = HSRequest.newInstance("/com/courseware/statistics", responseTag);
        req.addParam("uuid", application.getUUID());
        req.addParam("userId", application.getUser_2().getId());
        this.send(req);
    }

    public void uploadProfile(String path, int responseTag) {
        HSRequest req = HSRequest.newInstance("companyUser/edit", responseTag);
        File profile = new File(path);
        // A File object for the path is added as the field file; whether the path exists is not
        // checked here.
        req.addParam("file", profile);
        req.addParam("userId", application.getUser_2().getId());
        req.addParam("uuid", application.getUUID());
        this.send(req);
    }

    public void bindUser(String userId, String channelId, int responseTag) {
        HSRequest req = HSRequest.newInstance("/mobilePush/insertPush",responseTag);
        req.addParam("userId", application.getUser_2().getId());
        req.addParam("uuid", application.getUUID());
        // The userId argument becomes deviceUserid, while the userId field is the current user's
        // id.
        req.addParam("deviceUserid", userId);
        req.addParam("channelId", channelId);
        this.send(req);
    }

    /**
     * 校验手机号码有效性
     * @param responseTag
     * @param phone_num
     */
    public void checkPhoneNumber(int responseTag, String phone_num) {
        HSRequest req = HSRequest.newInstance("/companyUser/validateUserPhone", responseTag);
        req.addParam("uuid", application.getUUID());
        req.addParam("phoneNumber", phone_num);
        this.send(req);
    }

    /**
     * 用户注册
     * @param responseTag
     * @param phone
     * @param pwd
     * @param mail
     * @param verifyCode
     */
    public void regisetUser(int responseTag, final String phone, String pwd, String mail, String verifyCode) {
        HSRequest req = HSRequest.newInstance("/companyUser/registerUser", responseTag);
        req.addParam("uuid", application.getUUID());
        req.addParam("phoneNumber", phone);
        req.addParam("pwdMd5", pwd);
        req.addParam("verifyCode", verifyCode);
        // An empty or null mail is left out, while phone, password and verify code are always
        // sent.
        if (!TextUtils.isEmpty(mail))
            req.addParam("mail", mail);
        this.send(req);
    }

    /**
     * 获取短信验证码
     * @param responseTag
     * @param phone
     */
    public void sendMessageCode(int responseTag, String phone) {
        HSRequest req = HSRequest.newInstance("/companyUser/sendCode4Register", responseTag);
        req.addParam("uuid", application.getUUID());
        req.addParam("phoneNumber", phone);
        this.send(req);
    }

    /**
     * 修改用户真实姓名
     * @param name
     * @param responseTag
     */
    public void requestChangeName(String name, int responseTag) {
        HSRequest req = HSRequest.newInstance("/companyUser/updateUser", responseTag);
        req.addParam("uuid", application.getUUID());
        req.addParam("userId",application.getUser_2().getId());
        req.addParam("userName",name);
        this.send(req);
    }

    /**绑定推送
     * @param deviceToken
     * @param responseTag
     */
    public void bindUmengPush(String deviceToken, int responseTag) {
        HSRequest req = HSRequest.newInstance("/mobilePush/insertUmengPush",responseTag);
        req.addParam("userId", application.getUser_2().getId());
        req.addParam("deviceToken", deviceToken);
        req.addParam("terminalType", "1"); // 终端类型 1 安卓
        // The app key is read from the string resource UMENG_APPKEY.
        req.addParam("appId", application.getString(R.string.UMENG_APPKEY));
        this.send(req);
    }
}
