package com.common.korenpine.util.statistics;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.korenpine.util.LogUtils;

/**
 * Usage statistics: how often each user action happened, counted per area in a private
 * preferences file (key "area|event").
 */
public class StatisticsUtil {
    private static final String XML_NAME = "KORENPINE_STATISTICS";

    public static void addHomeEventCount(Context context, String event) {
        add(context, "home", event);
    }

    public static void addUserEventCount(Context context, String event) {
        add(context, "user", event);
    }

    public static void addSettingEventCount(Context context, String event) {
        add(context, "setting", event);
    }

    public static void addExamAndPracticeEventCount(Context context, String event) {
        add(context, "examAndPractice", event);
    }

    public static void addLoginAndRegisterCount(Context context, String event) {
        add(context, "loginAndRegister", event);
    }

    /** action is what the user chose on a practice result, e.g. "practiceAgain". */
    public static void countPractice(Context context, String action) {
        add(context, "practice", action);
    }

    public static void countUserLogin(Context context) {
        add(context, "account", "login");
    }

    public static void countUserLogout(Context context) {
        add(context, "account", "logout");
    }

    private static void add(Context context, String area, String event) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(XML_NAME, Context.MODE_PRIVATE);
        String key = area + "|" + event;
        int count = sp.getInt(key, 0) + 1;
        sp.edit().putInt(key, count).apply();
        LogUtils.d("statistics " + key + " = " + count);
    }
}
