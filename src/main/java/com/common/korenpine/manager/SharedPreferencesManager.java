/*
 * Keeps app settings in one private SharedPreferences file, named by XML_NAME, behind a single
 * instance that is created on first use. The file holds login details, push registration values,
 * counters, flags and per-key bit sets for tab red points. Each setter opens its own editor and
 * writes synchronously with commit, so the value can be read back as soon as the call returns.
 * logout wipes the file but first saves the account, the splash flag, the UUID and the company
 * name, and then writes them back. Other classes can also read and write any string key through
 * getValue and setValue.
 */
package com.common.korenpine.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.common.korenpine.model.UserAccount;
import com.common.korenpine.util.AppHelper;

public class SharedPreferencesManager {
    private static final String XML_NAME = "KORENPINE";
    private static volatile SharedPreferencesManager instance;
    private static final String NAME = "NAME";
    private static final String ACCOUNT = "ACCOUNT";
    private static final String HS_NAME = "HS_NAME";
    private static final String HS_ACCOUNT = "HS_ACCOUNT";
    private static final String TOKEN = "TOKEN";
    private static final String IS_PERSONAL_LOGIN ="IS_PERSONAL_LOGIN";
    private static final String IS_LOOK_SPLASH ="SPLASH";
    private static final String SELF_RED_POINT_STATUS ="SELF_POINT_STATUS";
    public static final String PRACTICE_KNOWLEDGE_NAME_KEY ="practice_knowledge_set_key";
    public static final String PRACTICE_KNOWLEDGE_ID_KEY ="practice_knowledge_id_set_key";
    private final String PUSH_USER_ID="push_user_id";
    private final String PUSH_CHANNEL_ID="push_channel_id";
    private final String PUSH_BIND_FLAG="push_bind_flag";
    private final String PRACTICE_NUMBLE_FLAG="practice_num_flag";
    private final String UUID="uuid";
    private final String COMPANY_NAME="company_name";

    private SharedPreferences sp = null;
    private Context context;

    /**
     * The context from the first getInstance call is kept for the instance's whole lifetime and is
     * later used to build the splash key.
     */
    private SharedPreferencesManager(Context context) {
        this.context=context;
        sp = context.getSharedPreferences(XML_NAME, Context.MODE_PRIVATE);
    }

    /*
     * 单例模式
     */
    public static SharedPreferencesManager getInstance(Context con) {
        // Double-checked locking: the volatile field lets callers skip the lock once it is set.
        // The second check inside the lock stops two threads that both saw null from each creating
        // an instance. Later calls ignore their context argument.
        if (instance == null) {
            synchronized (VolleyManager.class) {
                if (instance == null) {
                    instance = new SharedPreferencesManager(con);
                }
            }
        }
        return instance;
    }

    public void logout(Context context){
        /*
        退出登出
         */
        boolean isLookSplash =getIsLookSplash();
        String uuid =getUuid();
        String companyName =getCompanyName();
        String account =sp.getString(ACCOUNT, null);
        // The four values were read before this wipe so they can be put back afterwards. Every
        // other key, including the user name and token, stays removed.
        clearData();
        // The account is written back even when it was absent. putString with null removes the
        // key, so an absent account stays absent.
        setValue(ACCOUNT,account);
        setIsLookSplash(isLookSplash);
        setCompanyName(companyName);
        setUuid(uuid);
    }

    /**
     * Empties both knowledge keys by storing empty strings rather than removing them. getValue
     * returns "" in either case.
     */
    public void clearPrcticeKnowledgeData(){
        setValue(PRACTICE_KNOWLEDGE_ID_KEY,"");
        setValue(PRACTICE_KNOWLEDGE_NAME_KEY,"");
    }
    /*
     * 保存个人登录信息
     */
    public void saveUserAccount(UserAccount ua) {
        Editor edit = sp.edit();
        // Storing null for all three keys removes them, so getUserAccount afterwards returns an
        // object whose fields are all null.
        if (ua == null) {
            edit.putString(NAME, null);
            edit.putString(ACCOUNT, null);
            edit.putString(TOKEN, null);
        } else {
            edit.putString(NAME, ua.getName());
            edit.putString(ACCOUNT, ua.getAccount());
            edit.putString(TOKEN, ua.getToken());
        }
        edit.commit();
    }

    /*
     * 取得个人登录信息
     */
    public UserAccount getUserAccount() {
        // Always returns a new object and never null; any missing key leaves its field null.
        UserAccount ua = new UserAccount();
        ua.setName(sp.getString(NAME, null));
        ua.setAccount(sp.getString(ACCOUNT, null));
        ua.setToken(sp.getString(TOKEN, null));
        return ua;
    }

    /*
     * 保存推送pushUserId
     */
    public void savePushUserId(String pushUserId) {
        try {
            Editor edit = sp.edit();
            if (pushUserId == null) {
                edit.putString(PUSH_USER_ID, null);
            } else {
                edit.putString(PUSH_USER_ID, pushUserId);
            }
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 获取推送pushUserId
     */
    public String getPushUserId() {
        String pushUserId = sp.getString(PUSH_USER_ID, null);
        // Turns an empty stored id into null, so callers only need one null check.
        if (TextUtils.isEmpty(pushUserId)) {
            pushUserId = null;
        }
        return pushUserId;
    }

    public void setIsPersonalLogin(boolean isPersonalLogin)
    {
        try
        {
            Editor edit = sp.edit();
            edit.putBoolean(IS_PERSONAL_LOGIN,isPersonalLogin);
            edit.commit();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /*
     * 获取个人登录标志
     */
    public boolean isPersonalLogin() {
        // Defaults to true when nothing has been saved yet, so a fresh install counts as a
        // personal login.
        boolean pushUserId = sp.getBoolean(IS_PERSONAL_LOGIN, true);
        return pushUserId;
    }

    /*
     * 保存推送pushChannelId
     */
    public void savePushChannelId(String pushChannelId) {
        try {
            Editor edit = sp.edit();
            if (pushChannelId == null) {
                edit.putString(PUSH_CHANNEL_ID, null);
            } else {
                edit.putString(PUSH_CHANNEL_ID, pushChannelId);
            }
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 获取推送pushChannelId
     */
    public String getPushChannelId() {
        String pushChannelId = sp.getString(PUSH_CHANNEL_ID, null);
        // Like getPushUserId, an empty stored channel id is returned as null.
        if (TextUtils.isEmpty(pushChannelId)) {
            pushChannelId = null;
        }
        return pushChannelId;
    }

    /*
     * 保存推送服务绑定标记
     */
    public void savePushBindFlag(boolean flag) {
        try {
            Editor edit = sp.edit();
            edit.putBoolean(PUSH_BIND_FLAG, flag);
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 获取推送服务绑定标记
     */
    public boolean getPushBindFlag() {
        boolean flag = sp.getBoolean(PUSH_BIND_FLAG, false);
        return flag;
    }

    /*
     * 保存练习数量
     */
    public void savePracticeNum(int num) {
        try {
            Editor edit = sp.edit();
            edit.putInt(PRACTICE_NUMBLE_FLAG, num);
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 获取练习数量
     */
    public int getPracticeNum() {
        // Returns 0 when no count has been saved.
        int num = sp.getInt(PRACTICE_NUMBLE_FLAG, 0);
        return num;
    }
    /*
     * 清空信息
     */
    public void clearData() {
        Editor edit = sp.edit();
        // Removes every key, including the UUID and the splash flags. Only logout keeps a chosen
        // subset.
        edit.clear().commit();
    }


    public boolean getIsLookSplash() {
        // The key is "SPLASH" followed by whatever AppHelper.getVersionCode returns. Each distinct
        // value therefore has its own flag, and a value never written reads as false.
        return sp.getBoolean(IS_LOOK_SPLASH+ AppHelper.getVersionCode(context), false);
    }

    public void setIsLookSplash(boolean flag) {
        Editor edit = sp.edit();
        edit.putBoolean(IS_LOOK_SPLASH+AppHelper.getVersionCode(context), flag);
        edit.commit();
    }

    /**
     * Packs the item flags for one key into a single int. index is 1-based and maps to bit
     * index-1, because subtraction binds tighter than shift. Example: index 3 gives mask 4;
     * setting it on a stored 1 gives 5, and clearing it on 5 ANDs with 251 to give 1.
     */
    public void setTabRedPointStatus(String key,int index,boolean redStatus) {
        int muchStatus =sp.getInt(key,0);
        if(redStatus){
            muchStatus =muchStatus |(1<<index-1);
        }else{
            muchStatus =muchStatus &(255-(1<<index-1));
        }
        Editor edit = sp.edit();
        edit.putInt(key, muchStatus);
        edit.commit();
    }

    public boolean getCurrentTabRedPointItemStatus(String key ,int index){
        int muchStatus =sp.getInt(key,0);
        boolean isRed =false;
        // Tests the same bit that setTabRedPointStatus sets. With index 2 on a stored 5, the
        // result is 5 & 2 = 0, so false.
        if ((muchStatus &(1<<index-1))!=0)isRed =true;
        return isRed;
    }

    public boolean getTabRedPointStatus(String key){
        boolean isRed =false;
        int muchStatus =sp.getInt(key,0);
        // True when the stored bit set is positive; a key that was never written defaults to 0 and
        // gives false.
        if(muchStatus>0)isRed =true;
        return isRed;
    }



    public String getUuid() {
        String str =sp.getString(UUID,null);
        return str;
    }


    /*
     * 保存UUID
     */
    public boolean setUuid(String str) {
        Editor edit = sp.edit();
        if (str == null) {
            edit.putString(UUID, null);
        } else  {
            edit.putString(UUID, str);
        }
       edit.commit();
        // Returns true without checking the result of commit.
        return true;
    }

    public String getCompanyName() {
        String str =sp.getString(COMPANY_NAME,null);
        return str;
    }


    /*
     * 保存公司名称
     */
    public boolean setCompanyName(String str) {
        Editor edit = sp.edit();
        if (str == null) {
            edit.putString(COMPANY_NAME, null);
        } else  {
            edit.putString(COMPANY_NAME, str);
        }
       edit.commit();
        return true;
    }

    public String getValue(String key) {
        // A missing key yields "" rather than null, unlike the typed getters above.
        return sp.getString(key,"");
    }

    /**
     * Passing null removes the key.
     */
    public void setValue(String key, String value) {
        Editor edit = sp.edit();
        edit.putString(key, value);
        edit.commit();
    }


}
