package com.common.korenpine.util.statistics;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.korenpine.business.StatisticsController;
import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.http.HSRequest;
import com.common.korenpine.http.HSResponse;
import com.common.korenpine.model.Statistics;
import com.common.korenpine.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Usage statistics: how often each user action happened, counted per area in a private
 * preferences file (key "area|event"). Each login sends the counts to the server as the login log;
 * the counts it accepted are then taken off.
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
        send(context);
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

    private static void send(Context context) {
        final SharedPreferences sp = context.getApplicationContext().getSharedPreferences(XML_NAME, Context.MODE_PRIVATE);
        final Map<String, Integer> sent = new HashMap<String, Integer>();
        for (Map.Entry<String, ?> e : sp.getAll().entrySet()) {
            sent.put(e.getKey(), (Integer) e.getValue());
        }
        new StatisticsController((KorenpineApplication) context.getApplicationContext(), new HSRequest.OnResponseListener() {
            @Override
            public void onResponseOK(HSResponse response, int Tag) {
                if (response.getCode() != 1) {
                    return;
                }
                SharedPreferences.Editor editor = sp.edit();
                for (Map.Entry<String, Integer> e : sent.entrySet()) {
                    int left = sp.getInt(e.getKey(), 0) - e.getValue();
                    if (left > 0) {
                        editor.putInt(e.getKey(), left);
                    } else {
                        editor.remove(e.getKey());
                    }
                }
                editor.apply();
            }

            @Override
            public void onResponseError(HSResponse response, int Tag) {
                LogUtils.e("statistics not sent, kept for the next login");
            }
        }).sendOverAllStatistics(new Statistics(sent), 1);
    }
}
