/*
 * Per-device course state kept in the private SharedPreferences file KORENPINE_COURSE, behind a
 * lazily created singleton. It stores the last lesson studied per course as Gson JSON, an
 * on-screen point for the catalog control, two guide-shown flags, and video progress per user,
 * course and lesson. Each setter writes through an Editor and calls commit, so the write is done
 * synchronously before the method returns. clear wipes every entry in the file at once.
 */
package com.common.korenpine.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.text.TextUtils;

import com.common.korenpine.model.LessonAndHomework3;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * <p>Title:SharedPreferencesForCourse</p>
 * <p>Description: 课程相关本地数据的存储</p>
 */
public class SharedPreferencesForCourse {

    // 保存键值对的XML文件的名称
    private static final String XML_NAME = "KORENPINE_COURSE";

    /**
     * These fixed keys share the file with the per-course entries, which use the raw course ID as
     * their key.
     */
    private static final String COURSE_CATALOG_POINT_X = "course_catalog_point_x";
    private static final String COURSE_CATALOG_POINT_Y = "course_catalog_point_Y";
    private static final String COURSE_GUIDE_SHOWED = "course_guide_showed";
    private static final String VIDEO_GUIDE_SHOWED = "video_guide_showed";


    private Context context;
    private SharedPreferences sp = null;


    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile SharedPreferencesForCourse instance = null;

    private SharedPreferencesForCourse(Context context) {
        // The first Context passed is kept for the singleton's whole life; contexts given in later
        // getInstance calls are ignored.
        this.context = context;
        sp = context.getSharedPreferences(XML_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 获取单例的SharedPreferencesForCourse对象
     * @param con context对象
     * @return 返回单例的SharedPreferencesForCourse对象
     */
    public static SharedPreferencesForCourse getInstance(Context con) {
        if (null == instance) {
            // The lock is the VolleyManager class object, the same monitor the notice and practice
            // stores use, so their first creations serialize against one another.
            synchronized (VolleyManager.class) {
                if (null == instance) {
                    instance = new SharedPreferencesForCourse(con);
                }
            }
        }
        return instance;
    }

    /**
     * 保存某课程中最后学习的一课时（参数为null时，表示最后学习的是作业）
     * @param courseID 课程ID
     * @param lastStudy 最后学习的一课时（为null时移除该课程ID对应的记录，表示最后学习的是作业）
     */
    public void saveLastLessonOrHomework(String courseID, LessonAndHomework3 lastStudy) {
        if (!TextUtils.isEmpty(courseID)) {
            SharedPreferences.Editor editor = sp.edit();
            if (null == lastStudy) {   //表示学习的是作业
                // Storing null through putString removes the key, so getLastLessonOrHomework then
                // returns null for this course.
                editor.putString(courseID, null);
            } else {
                Gson gson = new Gson();
                String s = gson.toJson(lastStudy);
                editor.putString(courseID, s);
            }
            editor.commit();
        }
    }

    /**
     * 获取某课程中最后学习的一课时（返回null表示最后学习的是作业或还没有学习过本课程）
     * @param courseID 课程ID
     * @return
     */
    public LessonAndHomework3 getLastLessonOrHomework(String courseID) {
        LessonAndHomework3 result = null;
        if (!TextUtils.isEmpty(courseID)) {
            String temp = sp.getString(courseID, null);
            // A missing key and an empty string both skip parsing and leave result null.
            if (!TextUtils.isEmpty(temp)) {
                Gson gson = new Gson();
                Type type = new TypeToken<LessonAndHomework3>(){}.getType();
                // Malformed stored JSON makes fromJson throw rather than return null.
                result = gson.fromJson(temp, type);
            }
        }
        return result;
    }

    /**
     * 保存课程列表中点击查看目录时所用控件的坐标
     * @param pointX
     * @param pointY
     */
    public void setCourseCatalogPoint(int pointX, int pointY){
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(COURSE_CATALOG_POINT_X, pointX);
        editor.putInt(COURSE_CATALOG_POINT_Y, pointY);
        editor.commit();
    }

    /**
     * 获取课程列表中点击查看目录时所用控件的坐标
     */
    public Point getCourseCatalogPoint(){
        Point result = new Point();
        // -1 in either coordinate means no point has been saved; both keys are written together,
        // so they appear or vanish as a pair.
        result.x = sp.getInt(COURSE_CATALOG_POINT_X, -1);
        result.y = sp.getInt(COURSE_CATALOG_POINT_Y, -1);
        return result;
    }

    /**
     * 设置课程中Guide是否已经显示
     */
    public void setCourseGuideShowed(boolean isShowed){
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(COURSE_GUIDE_SHOWED, isShowed);
        editor.commit();
    }

    /**
     * 课程中Guide是否已经显示
     */
    public boolean isCourseGuideShowed(){
        return sp.getBoolean(COURSE_GUIDE_SHOWED, false);
    }

    /**
     * // 设置是否显示视频Guide
     */
    public void setVideoGuideShowed(boolean isShowed){
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(VIDEO_GUIDE_SHOWED, isShowed);
        editor.commit();
    }

    /**
     * //是否显示视频Guide
     */
    public boolean isVideoGuideShowed(){
        return sp.getBoolean(VIDEO_GUIDE_SHOWED, false);
    }

    /**
     * 保存视频播放的进度
     * @param userID
     * @param courseID
     * @param lessonID
     * @param progress
     */
    public void saveVideoProgress(String userID, String courseID, String lessonID, int progress){
        if (!TextUtils.isEmpty(userID) && !TextUtils.isEmpty(lessonID)){
            SharedPreferences.Editor editor = sp.edit();
            // The key joins the three IDs with colons: user u1, course c9 and lesson l3 give
            // u1:c9:l3. courseID is not checked, so a null one becomes the text null in the key.
            editor.putInt(userID+":"+courseID+":"+lessonID, progress);
            editor.commit();
        }
    }

    /**
     * 获取已保存的视频的播放进度
     * @param userID
     * @param courseID
     * @param lessonID
     * @return 没有记录，返回0
     */
    public int getVideoProgress(String userID, String courseID, String lessonID){
        if (!TextUtils.isEmpty(userID) && !TextUtils.isEmpty(lessonID)){
            // Builds the same key as saveVideoProgress. With an empty userID or lessonID nothing
            // is looked up and 0 comes back, the same as no record.
            return sp.getInt(userID+":"+courseID+":"+lessonID, 0);
        }
        return 0;
    }

    /**
     * 清空本地数据（登出时使用）
     */
    public void clear() {
        SharedPreferences.Editor editor = sp.edit();
        // Removes every key in this file: last lessons, video progress, the catalog point and both
        // guide flags.
        editor.clear().commit();
    }

}
