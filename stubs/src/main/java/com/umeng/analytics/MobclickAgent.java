// Stand-in for Umeng's analytics SDK MobclickAgent (the analytics service is not rebuilt here):
// page statistics are accepted and dropped, nothing leaves the device.
package com.umeng.analytics;

public class MobclickAgent {
    public static void openActivityDurationTrack(boolean track) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }
}
