/*
 * Network and theme settings kept in the private SharedPreferences file KORENPINE_SETTING, behind
 * a lazily created singleton. It records whether video and downloads may use non-WiFi networks, an
 * image caching choice stored as an index, and the theme index. Each setter commits right away and
 * getters fall back to defaults. There is no clear method, and clearing the other stores touches
 * only their own files, so these entries remain.
 */
package com.common.korenpine.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.toolbox.ImageLoader;

public class SharedPreferencesForSetting {

    // 保存键值对的XML文件的名称
    private static final String XML_NAME = "KORENPINE_SETTING";

    private static final String NETWORK_DOWNLOAD_WITHOUT_WIFI = "download_without_wifi";
    private static final String NETWORK_VIDEO_WITHOUT_WIFI = "video_without_wifi";

    /**
     * Despite the key text, this entry holds an int index into a choice list, not a boolean.
     */
    private static final String NETWORK_IMAGE_WITHOUT_WIFI = "image_without_wifi";

    private static final String THEME_INDEX = "theme_index";

    private Context context;
    private SharedPreferences sp = null;


    /**
     * volatile backs the double-checked creation in getInstance.
     */
    private static volatile SharedPreferencesForSetting instance = null;

    private SharedPreferencesForSetting(Context context) {
        this.context = context;
        sp = context.getSharedPreferences(XML_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 获取单例的SharedPreferencesForSetting对象
     * @param con context对象
     * @return 返回单例的SharedPreferencesForSetting对象
     */
    public static SharedPreferencesForSetting getInstance(Context con) {
        if (null == instance) {
            // Locks on Volley's ImageLoader class object rather than VolleyManager, so it contends
            // with any code synchronizing on ImageLoader.class.
            synchronized (ImageLoader.class) {
                if (null == instance) {
                    instance = new SharedPreferencesForSetting(con);
                }
            }
        }
        return instance;
    }

    /**
     * 网络访问视频时，WiFi无关
     * @param isAllow
     */
    public void setNetworkVideoWithoutWifi(boolean isAllow){
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(NETWORK_VIDEO_WITHOUT_WIFI, isAllow);
        editor.commit();
    }

    /**
     * 网络访问视频时，WiFi无关
     * @return
     */
    public boolean getNetworkVideoWithoutWifi(){
        // Both network flags default to false, so non-WiFi use stays off until set.
        return sp.getBoolean(NETWORK_VIDEO_WITHOUT_WIFI, false);
    }

    /**
     * 网络访问图片时，WiFi无关
     * @param choiceIndex 清理数据清单的下标
     */
    public void setNetworkImageWithoutWifi(int choiceIndex){
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(NETWORK_IMAGE_WITHOUT_WIFI, choiceIndex);
        editor.commit();
    }

    /**
     * 图片的缓存方式（清理数据清单的下标，没有记录时返回-1）
     * @return
     */
    public int getNetworkImageWithoutWifi(){
        // -1 means no choice is recorded yet, which is distinct from index 0.
        return sp.getInt(NETWORK_IMAGE_WITHOUT_WIFI, -1);
    }

    /**
     * 设置主题的下标
     * @param indexs
     */
    public void setThemeIndex(int indexs){
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(THEME_INDEX, indexs);
        editor.commit();
    }

    /**
     * 获取主题的下标
     * @return
     */
    public int getThemeIndex(){
        // With nothing saved, index 0 is returned.
        return sp.getInt(THEME_INDEX, 0);
    }

    /**
     * 网络文件下载时，WiFi无关
     * @param isAllow
     */
    public void setNetworkDownloadWithoutWifi(boolean isAllow){
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(NETWORK_DOWNLOAD_WITHOUT_WIFI, isAllow);
        editor.commit();
    }

    /**
     * 网络文件下载时，WiFi无关
     * @return
     */
    public boolean getNetworkDownloadWithoutWifi(){
        return sp.getBoolean(NETWORK_DOWNLOAD_WITHOUT_WIFI, false);
    }
}
