/*
 * Stateless static helpers: they reformat date strings, resolve a Uri to a file path, read the
 * app's version name and code, derive broadcast actions and edition checks from the R.string.uuid
 * resource, colour parts of TextView text and size navigation titles. Each date helper builds its
 * own SimpleDateFormat per call, so no formatter is shared between threads. The broadcast action
 * built here is the one PracticeEveryDayTask sends and Home2Fragment's suffix completes.
 */
package com.common.korenpine.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.common.korenpine.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @description: App 基础配置
 */

public class AppHelper {
    /**
     * Parses "yyyy-MM-dd HH:mm:ss.SSS" and re-emits it as "yyyy.M.d H:mm", dropping leading zeros
     * from month, day and hour and dropping seconds. A string that fails to parse yields "".
     */
    public static String getDateStr(String date) {
        String strDate = "";
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss.SSS");
        try {
            Date zoom = sdf.parse(date);
            strDate = new SimpleDateFormat("yyyy.M.d H:mm").format(zoom);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return strDate;
    }

    /**
     * Same as getDateStr, but the input has no milliseconds and the output keeps dashes, as in
     * "yyyy-M-d H:mm".
     */
    public static String getDateStrMin(String date) {
        String strDate = "";
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        try {
            Date zoom = sdf.parse(date);
            strDate = new SimpleDateFormat("yyyy-M-d H:mm").format(zoom);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return strDate;
    }
    /**
     * Formats epoch milliseconds as 24-hour "HH:mm" in the default time zone.
     */
    public static String getTime(long timeStamp){
        SimpleDateFormat fm=new SimpleDateFormat("HH:mm");
        return fm.format(timeStamp);
    }


    /**
     * 根据Uri获取文件的真实路径
     */
    public static String getRealFilePath(Context context, Uri uri) {
        String data = null;
        if (uri != null) {
            final String scheme = uri.getScheme();
            if (scheme == null) {
                data = uri.getPath();
            } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                data = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                // The query can return null, in which case data stays null; a non-null cursor is
                // closed whether or not a row was found.
                if (null != cursor) {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (index > -1) {
                            data = cursor.getString(index);
                        }
                    }

                    cursor.close();
                }
            }
        }
        return data;
    }

    /**
     * Null, empty and unparseable input all return 0, so a result of 0 cannot be told apart from
     * the epoch itself.
     */
    public static long StringToTimestamp(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss.SSS");
        if(time==null ||time.length()==0){
            return 0;
        }else{
        try {
            return sdf.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
        }
    }

    /**
     * Parses the string form of the SDK level; a non-numeric value leaves 0.
     */
    public static int getSDKVersionNumber() {
        int sdkVersion = 0;
        try {
            sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
        } catch (NumberFormatException e) {

        }
        return sdkVersion;
    }


    /**
     * 动态染色
     */
    public static void setTextColor(TextView tv, String content, String chengeStr, int color) {
        //初始化一个前景色，指定它的颜色值，并可以通过它来设置要改变的颜色值
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
        //初始化一个SpannableStringBuilder对象，这个类型是用来SpannableString对象进行操作的
        SpannableStringBuilder spannable = new SpannableStringBuilder(content);
        //查找要染色的字符串在content中的起始位置
        int faTime = content.indexOf(chengeStr);
        //有修改的字符串长度起始位置
        int startTime = faTime;
        // When chengeStr is empty or not found, setText is never called and the TextView keeps
        // whatever text it had.
        if (chengeStr.length() > 0 && startTime >= 0) {
            //为该字符串所在区间设置前景色
            spannable.setSpan(foregroundColorSpan, startTime, startTime + chengeStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            //设置textview的显示
            tv.setText(spannable);
        }
    }

    /**
     * 根据导航文字长度设置字体大小
     */
    public static void fixTextSizeForNav(TextView textView) {
        // Thresholds on character count: more than 15 gives 12sp, 13 to 15 gives 14sp, 9 to 12
        // gives 16sp, and 8 or fewer gives 18sp; a 10-character title gets 16sp.
        int length = textView.getText().toString().length();
        if (length > 15) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        } else if (length > 12) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        } else if (length > 8) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        }
    }

    /**
     * @description: 获取APP版本号
     */
    public static String getVersion(Context context) {
        // Returns the manifest versionName, or the version_unknown string if the package cannot be
        // found.
        String version = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = context.getString(R.string.version_unknown);
        }

        return version;
    }

    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionCode = 0;
        }

        return versionCode;
    }

    /**
     * 获得广播Action
     *
     * @param suffix 后缀
     */
    public static String getBroadCastAction(Context context, String suffix) {
        // The result is the package name, a dot, the uuid resource, a dot and the suffix;
        // broadcasts only match when both sides use the same suffix.
        return context.getPackageName() + "." + context.getResources().getString(R.string.uuid) + "." + suffix;
    }

    /**
     * 获得配置的uuid
     */
    public static String getConfigUUid(Context context) {
        String uid = context.getResources().getString(R.string.uuid);
        // An empty uuid resource falls back to "common".
        if (uid == null || uid.length() <= 0) {
            uid = "common";
        }
        return uid;
    }

    /**
     * 判断是否为普适版
     */
    public static boolean isGeneralEdition(Context context) {
        String uuid = context.getResources().getString(R.string.uuid);
        // An empty uuid resource marks the general edition.
        if (uuid == null || uuid.length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * 将文本里面的数字设置为指定颜色
     */
    public static void highLightNumber(TextView textView, String lastMsg, int color) {
        // Each Point holds a digit run as x = start and y = end (exclusive). For "ab12c3" the runs
        // are (2,4) and (5,6).
        List<Point> list = new ArrayList<>();
        int startSite = 0;
        int endSite = 0;
        boolean Mutex = false;
        for (int i = 0; i < lastMsg.length(); i++) {
            char item = lastMsg.charAt(i);

            boolean matches = Character.isDigit(item);
            if (matches) {
                if (!Mutex) {
                    startSite = i;
                }
                Mutex = true;

            } else {
                // The first non-digit after a run closes it at index i, which is already
                // exclusive.
                if (Mutex) {
                    endSite = i;
                    Point point = new Point(startSite, endSite);
                    list.add(point);
                }
                Mutex = false;
            }

            // A run that reaches the last character is never closed by the non-digit branch, so it
            // is closed here with end i + 1.
            if (i == lastMsg.length() - 1 && matches) {
                if (!Mutex) {
                    startSite = i;
                }
                endSite = i + 1;
                Point point = new Point(startSite, endSite);
                list.add(point);
            }
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(lastMsg);
        for (Point point : list) {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
            // SPAN_EXCLUSIVE_INCLUSIVE means text inserted right after a number later also takes
            // the colour.
            spannableStringBuilder.setSpan(foregroundColorSpan, point.x, point.y, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        textView.setText(spannableStringBuilder);
    }

    /**
     * Uses the top edge of the window's visible display frame as the status bar height.
     */
    public static int getStatusHeight(View decorView) {
        Rect outRect = new Rect();
        decorView.getWindowVisibleDisplayFrame(outRect);
        return outRect.top;
    }

}
