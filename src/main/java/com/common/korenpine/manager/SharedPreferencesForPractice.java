/*
 * Practice settings kept in the private SharedPreferences file KORENPINE_PRACTICE, behind a lazily
 * created singleton. It stores the self-bank set count, the chosen QuestionBank as Gson JSON, the
 * on-screen point of the PK button, and generic boolean keys in the same file. Setters commit
 * synchronously. When a key is absent, getters return 0 for the count, null for the bank and -1
 * for each coordinate.
 */
package com.common.korenpine.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.text.TextUtils;

import com.common.korenpine.model.QuestionBank;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * <p>Title:SharedPreferencesForPractice</p>
 * <p>Description: 练习相关本地数据的存储</p>
 */
public class SharedPreferencesForPractice {

    // 保存键值对的XML文件的名称
    private static final String XML_NAME = "KORENPINE_PRACTICE";

    private static final String FLAG_PRACTICE_SELF_CONFIG_COUNT = "practice_self_config_count";
    private static final String FLAG_PRACTICE_SELF_CONFIG_BANK = "practice_self_config_bank";
    private static final String FLAG_PRACTICE_PK_START_POINT_X = "practice_pk_start_point_x";
    private static final String FLAG_PRACTICE_PK_START_POINT_Y = "practice_pk_start_point_Y";

    private final String TAG = SharedPreferencesForPractice.class.getSimpleName();

    private Context context;
    private SharedPreferences sp = null;


    /**
     * volatile pairs with the double-checked creation in getInstance so other threads see a fully
     * built object.
     */
    private static volatile SharedPreferencesForPractice instance = null;

    private SharedPreferencesForPractice(Context context) {
        // The Context from the first getInstance call is the one kept; later ones are ignored.
        this.context = context;
        sp = context.getSharedPreferences(XML_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 获取单例的SharedPreferencesForPractice对象
     * @param con context对象
     * @return 返回单例的SharedPreferencesForPractice对象
     */
    public static SharedPreferencesForPractice getInstance(Context con) {
        if (null == instance) {
            // Uses the same VolleyManager lock as the course and notice stores.
            synchronized (VolleyManager.class) {
                if (null == instance) {
                    instance = new SharedPreferencesForPractice(con);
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
     * 自有题库套题的张数
     * @param count
     */
    public void setPracticeSelfConfigCount(int count){
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(FLAG_PRACTICE_SELF_CONFIG_COUNT, count);
        editor.commit();
    }

    /**
     * 获取自有题库套题的张数
     */
    public int getPracticeSelfConfigCount(){
        return sp.getInt(FLAG_PRACTICE_SELF_CONFIG_COUNT, 0);
    }

    /**
     * 自有题库套题的题库
     * @param bank
     */
    public void setPracticeSelfConfigBank(QuestionBank bank){
        SharedPreferences.Editor editor = sp.edit();
        // Gson writes a null bank as the text null, and the getter parses that back to null, so
        // passing null in effect unsets the bank.
        String temp = new Gson().toJson(bank);
        editor.putString(FLAG_PRACTICE_SELF_CONFIG_BANK, temp);
        editor.commit();
    }

    /**
     * 获取自有题库套题的题库
     * @return
     */
    public QuestionBank getPracticeSelfConfigBank(){
        QuestionBank result = null;
        String temp = sp.getString(FLAG_PRACTICE_SELF_CONFIG_BANK, null);
        // A missing key yields null here, which isEmpty catches, so result stays null without
        // parsing.
        if (!TextUtils.isEmpty(temp)){
            Type type = new TypeToken<QuestionBank>(){}.getType();
            // Malformed stored text makes Gson throw instead of returning null.
            result = new Gson().fromJson(temp, type);
        }
        return result;
    }

    /**
     * PK按钮的位置
     * @param pointX
     * @param pointY
     */
    public void setPracticePKStartPoint(int pointX, int pointY){
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(FLAG_PRACTICE_PK_START_POINT_X, pointX);
        editor.putInt(FLAG_PRACTICE_PK_START_POINT_Y, pointY);
        editor.commit();
    }

    /**
     * 获取PK按钮的位置
     * @return
     */
    public Point getPracticePKStartPoint(){
        Point result = new Point();
        // -1 in a coordinate means no position is saved; setPracticePKStartPoint is the only
        // writer and sets both keys together.
        result.x = sp.getInt(FLAG_PRACTICE_PK_START_POINT_X, -1);
        result.y = sp.getInt(FLAG_PRACTICE_PK_START_POINT_Y, -1);
        return result;
    }

    /**
     * 清空本地数据（登出时使用）
     */
    public void clear() {
        SharedPreferences.Editor editor = sp.edit();
        // Removes the count, the bank, the PK point and any generic boolean keys in one commit.
        editor.clear().commit();
    }
}
