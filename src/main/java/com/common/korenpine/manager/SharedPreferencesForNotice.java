/*
 * Notice flags and practice-reminder values kept in the private SharedPreferences file
 * KORENPINE_NOTICE, reached through a lazily created singleton. Named accessors cover the last
 * public-practice time, days since the last self practice, and flags for an open exam, an update,
 * feedback and a survey. setBooleanValue and getBooleanValue read and write any caller-chosen key
 * in the same file. Every setter commits synchronously, and clear drops all of it.
 */
package com.common.korenpine.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesForNotice {

    // 保存键值对的XML文件的名称
    private static final String XML_NAME = "KORENPINE_NOTICE";


    /**
     * These key names are private, but a caller using the generic boolean methods with the same
     * literal text would share an entry with the named accessors.
     */
    private static final String FLAG_LAST_TIME_FOR_PUBLIC_PRACTICE = "last_time_for_public_practice";
    private static final String FLAG_DAYS_FOR_LAST_SELF_PRACTICE = "days_for_last_self_practice";
    private static final String FLAG_EXIST_OPENED_EXAM = "exist_opened_exam";
    private static final String FLAG_EXIST_UPDATE = "exist_update";
    private static final String FLAG_EXIST_FEEDBACK = "exist_feedback";
    private static final String FLAG_EXIST_INVESTIGATION = "exist_investigation";

    private final String TAG = SharedPreferencesForNotice.class.getSimpleName();

    private Context context;
    private SharedPreferences sp = null;


    /**
     * volatile is needed for the double-checked creation in getInstance to hand other threads a
     * fully built object.
     */
    private static volatile SharedPreferencesForNotice instance = null;

    private SharedPreferencesForNotice(Context context) {
        // Only the first caller's Context is kept; later getInstance calls ignore theirs.
        this.context = context;
        sp = context.getSharedPreferences(XML_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 获取单例的SharedPreferencesForNotice对象
     * @param con context对象
     * @return 返回单例的SharedPreferencesForNotice对象
     */
    public static SharedPreferencesForNotice getInstance(Context con) {
        if (null == instance) {
            // Locks on the VolleyManager class object, which is shared with the course and
            // practice stores.
            synchronized (VolleyManager.class) {
                if (null == instance) {
                    instance = new SharedPreferencesForNotice(con);
                }
            }
        }
        return instance;
    }

    /**
     * 设置布尔值
     * @param key
     * @param value
     */
    public void setBooleanValue(String key, boolean value){
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * 获取布尔值
     * @param key
     * @return
     */
    public boolean getBooleanValue(String key){
        // Absent keys read as false through this overload.
        return getBooleanValue(key, false);
    }

    /**
     * 获取布尔值
     * @param key
     * @param defaultValue 默认值
     * @return
     */
    public boolean getBooleanValue(String key, boolean defaultValue){
        return sp.getBoolean(key, defaultValue);
    }

    /**
     * 保存公开题库最后练习的时间
     * @param time 毫秒数
     */
    public void setLastTimeForPublicPractice(long time){
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(FLAG_LAST_TIME_FOR_PUBLIC_PRACTICE, time);
        editor.commit();
    }

    /**
     * 获取公开题库最后练习的时间
     * @return
     */
    public long getLastTimeForPublicPractice(){
        // 0 means no time has ever been saved.
        return sp.getLong(FLAG_LAST_TIME_FOR_PUBLIC_PRACTICE, 0);
    }

    /**
     * 保存自有题库最近一次练习到今天所相隔的天数
     * @param days 负数表示没练习过
     */
    public void setDaysForLastSelfPractice(int days){
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(FLAG_DAYS_FOR_LAST_SELF_PRACTICE, days);
        editor.commit();
    }

    /**
     * 获取自有题库最近一次练习到今天所相隔的天数
     * @return
     */
    public int getDaysForLastSelfPractice(){
        // The default -1 matches the setter's rule that a negative count means no self practice,
        // so an empty file reads as never practiced.
        return sp.getInt(FLAG_DAYS_FOR_LAST_SELF_PRACTICE, -1);
    }

    /**
     * 设置是否存在开考的信息
     */
    public void setExistOpenedExam(boolean isOpened){
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(FLAG_EXIST_OPENED_EXAM, isOpened);
        editor.commit();
    }

    /**
     * 是否存在开考的信息
     */
    public boolean isExistOpenedExam(){
        return sp.getBoolean(FLAG_EXIST_OPENED_EXAM, false);
    }

    /**
     * 设置是否存在新的版本
     */
    public void setExistUpdate(boolean isUpdate){
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(FLAG_EXIST_UPDATE, isUpdate);
        editor.commit();
    }

    /**
     * 是否存在新的版本
     */
    public boolean isExistUpdate(){
        return sp.getBoolean(FLAG_EXIST_UPDATE, false);
    }

    /**
     * 设置是否存在反馈的消息
     */
    public void setExistFeedback(boolean existFeedback){
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(FLAG_EXIST_FEEDBACK, existFeedback);
        editor.commit();
    }

    /**
     * 是否存在反馈的消息
     */
    public boolean isExistFeedback(){
        return sp.getBoolean(FLAG_EXIST_FEEDBACK, false);
    }

    /**
     * 设置是否有新的调查问卷
     */
    public void setExistInvestigation(boolean existInvestigation){
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(FLAG_EXIST_INVESTIGATION, existInvestigation);
        editor.commit();
    }

    /**
     * 是否有新的调查问卷
     */
    public boolean isExistInvestigation(){
        // Unlike the other flags, an absent survey flag reads as true, so the survey shows as new
        // before any write; setting false stores that explicitly.
        return sp.getBoolean(FLAG_EXIST_INVESTIGATION, true);
    }

    /**
     * 清空本地数据（登出时使用）
     */
    public void clear() {
        SharedPreferences.Editor editor = sp.edit();
        // This also removes the survey flag, which then reads as true again.
        editor.clear().commit();
    }
}
