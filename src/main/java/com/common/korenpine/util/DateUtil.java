package com.common.korenpine.util;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.common.korenpine.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * This class contains some methods that can be used to convert between strings
 * and various datatypes or just deal with dates and times
 */
@SuppressLint("SimpleDateFormat")
public class DateUtil {
    /**
     * Constants are in seconds, not milliseconds; the relative-time methods compare them against
     * millisecond gaps already divided by 1000.
     */
    public static final int MINUTE_IN_SECONDS = 60;
    public static final int HOUR_IN_SECONDS = 60 * 60;
    public static final int DAY_IN_SECONDS = 60 * 60 * 24;
    /**
     * A "month" here is fixed at 28 days (2,419,200 seconds), so converTime switches to an
     * absolute date after four weeks regardless of calendar month length.
     */
    public static final int MONTH_IN_SECONDS = 60 * 60 * 24 * 28;

    // These are default formats for the methods that require them
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Uses underscores and dashes instead of spaces and colons, so the result can be used as a
     * file name.
     */
    private static String datePattern = "yyyy-MM-dd_HH-mm-ss";

    /**
     * 格式化时间为 datePattern（yyyy-MM-dd_HH-mm-ss）
     */
    public static String formatDateTime(Date date) {
        // A new SimpleDateFormat per call because the class is not thread-safe; sharing one
        // instance across threads could corrupt output.
        SimpleDateFormat sdf = new SimpleDateFormat(datePattern);
        String fileName = null;
        try {
            fileName = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileName;
    }

    /**
     * This method parses a string of pattern yyyy-MM-dd HH:mm:ss into a Date
     *
     * @param strDate the string to be converted
     * @return the parsed Date, or null if the string is empty or can't be parsed
     */
    public static Date str2Date(String strDate) {
        // A null format makes str2Date fall back to FORMAT (yyyy-MM-dd HH:mm:ss).
        return str2Date(strDate, null);
    }

    /**
     * This method returns a Calendar object parsed from a string of pattern yyyy-MM-dd HH:mm:ss
     *
     * @param str A string to convert to a Calendar object
     * @return The converted Calendar object
     */
    public static Calendar str2Calendar(String str) {
        return str2Calendar(str, null);
    }

    /**
     * This method returns a Calendar object parsed from a string of the specified format
     *
     * @param str          A string to convert to a Calendar object
     * @param dateFormat   the date format pattern to use for the conversion
     * @return The converted Calendar object
     */
    public static Calendar str2Calendar(String str, String dateFormat) {
        Date date = str2Date(str, dateFormat);
        if (date == null) {
            // Empty or unparseable input yields null rather than a Calendar set to some default
            // time.
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    /**
     * Uses default date format
     *
     * @param aDate A Calendar object
     * @return A string representation of the Calendar object
     */
    public static String date2Str(Calendar aDate) {
        return date2Str(aDate, null);
    }

    /**
     * Takes in a Calendar object and returns a formatted string
     * representing the date the Calendar object represents
     *
     * @param aDate   A Calendar object
     * @param format  the date format pattern to use for the conversion or null
     * @return A string representation of the Calendar object
     */
    public static String date2Str(Calendar aDate, String format) {
        if (aDate == null) {
            return null;
        }
        return date2Str(aDate.getTime(), format);
    }

    /**
     * This method attempts to convert an instance of java.util.Date to a string using the default date format
     *
     * @param aDate the date value to be converted
     * @return a string representation of the date
     */
    public static String date2Str(Date aDate) {
        return date2Str(aDate, null);
    }

    /**
     * This method returns the current date and time in the form: y-M-d-H:m:s
     *
     * @return the current date
     */
    public static String getCurDateStr() {
        // 获得一个日历
        Calendar c = Calendar.getInstance();
        // Redundant with getInstance(), which already holds the current time; kept harmless.
        c.setTime(new Date());
        // 今年几点几分 几年几月几日
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-"
                + c.get(Calendar.DAY_OF_MONTH) + "-" + c.get(Calendar.HOUR_OF_DAY)
                + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND);
    }

    public static String getCurDateStr(String format) {
        Calendar now = Calendar.getInstance();
        // A null or empty format falls through to FORMAT in date2Str(Date, String).
        return DateUtil.date2Str(now, format);
    }

    public static String getMillon(long beginTime) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        // SimpleDateFormat.format(Object) accepts a Number and treats it as epoch milliseconds.
        String str = sdf.format(beginTime);
        return str;
    }

    /**
     * 将时间戳格式化为 yyyy-M-d H:mm
     *
     * @param timeStamp 毫秒时间戳
     */
    public static String getTimeByTimeStamp(long timeStamp) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d H:mm");
        String str = sdf.format(timeStamp);
        return str;
    }


    public static String getDay(long beginTime) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        String str = sdf.format(beginTime);
        return str;
    }

    public static String getDay2(long beginTime) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String str = sdf.format(beginTime);
        return str;
    }

    public static String getMinute(long beginTime) {

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String str = sdf.format(beginTime);
        return str;
    }

    public static String getSecond(long beginTime) {

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        String str = sdf.format(beginTime);
        return str;
    }

    public static String getSMillon(long beginTime) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");
        String str = sdf.format(beginTime);
        return str;
    }

    /**
     * This method converts a String to a date using the given format,
     * or yyyy-MM-dd HH:mm:ss if none is given
     *
     * @param strDate the date to convert
     * @return a date object, or null if the string is empty or can't be parsed
     */
    public static Date str2Date(String strDate, String dateFormat) {

        // Null and empty input both return null without attempting a parse.
        if (strDate == null || strDate.length() == 0) {
            return null;
        }

        if (dateFormat == null || dateFormat.length() == 0) {
            dateFormat = FORMAT;
        }

        Date date = null;
        try {
            SimpleDateFormat df = new SimpleDateFormat(dateFormat);
            // Lenient parsing by default, so out-of-range fields such as month 13 roll over
            // instead of failing; trailing text after a valid prefix is also ignored.
            date = df.parse(strDate);
        } catch (Exception e) {
            // Any parse failure is swallowed and reported only by returning null.
            e.printStackTrace();
        }

        return date;
    }

    /**
     * This method returns a string representing the date in the given format,
     * or yyyy-MM-dd HH:mm:ss if none is given
     *
     * @param aDate A date to convert to a string
     * @return the formatted date, or null if the date is null
     */
    public static String date2Str(Date aDate, String dateFormat) {

        if (aDate == null) {
            return null;
        }
        if (dateFormat == null || dateFormat.length() == 0) {
            dateFormat = FORMAT;
        }
        SimpleDateFormat df = new SimpleDateFormat(dateFormat);
        String returnValue = df.format(aDate);
        return returnValue;
    }

    //获取刚刚、几分钟前、几小时前、2月5日
    public static String converTime(Context con, long beginTime) {
        String currentTime = "";

        long currentTimeMillis = new Date().getTime();
        //分钟
        long min = 60;
        //小时
        long hour = 60 * min;
        //天
        long day = 24 * hour;

        // Positive gap means beginTime is in the past; a future beginTime gives a negative gap and
        // falls into the "just now" branch.
        long gap = (currentTimeMillis - beginTime) / 1000;
        // Example: a gap of 3 days (259,200 s) is below 2,419,200 s, so it shows "3" plus the
        // days-ago string.
        if (gap > MONTH_IN_SECONDS) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy" + con.getString(R.string.time_year) + "MM" + con.getString(R.string.time_month) + "dd" + con.getString(R.string.time_day));
            currentTime = sdf.format(new Date(beginTime));
        } else if (gap > day) {
            // Integer division truncates, so 47 hours shows as 1 day.
            currentTime = (gap / day) + con.getString(R.string.time_day_ago);
        } else if (gap > hour) {
            currentTime = (gap / hour) + con.getString(R.string.time_hour_ago);
        } else if (gap > min) {
            currentTime = (gap / min) + con.getString(R.string.time_minute_ago);
        } else {
            currentTime = con.getString(R.string.time_just_now);
        }
        return currentTime;
    }


    //如果是当天显示今天，否则显示*月*日
    public static String converTime2(Context con, long beginTime) {

        String monthDay = "yyyyMMdd";
        String years = "yyyy";
        Date curDate = new Date();
        long curTime = curDate.getTime();

        // yyyyMMdd yields an 8-digit number, so equal integers mean the same calendar day in the
        // default time zone.
        if (Integer.parseInt(new SimpleDateFormat(monthDay).format(beginTime)) == Integer.parseInt(new SimpleDateFormat(monthDay).format(curTime))) {
            return con.getString(R.string.time_today);
        } else if (Integer.parseInt(new SimpleDateFormat(years).format(beginTime)) == Integer.parseInt(new SimpleDateFormat(years).format(curTime))) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM" + con.getString(R.string.time_month) + "dd" + con.getString(R.string.time_day));
            return sdf.format(new Date(beginTime));
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy" + con.getString(R.string.time_year) + "MM" + con.getString(R.string.time_month) + "dd" + con.getString(R.string.time_day));
            return sdf.format(new Date(beginTime));
        }
    }

    public static String converTime3(Context con, long beginTime) {
        String currentTime = "";
        long currentTimeMillis = new Date().getTime();
        //分钟
        long min = 60;
        //小时
        long hour = 60 * min;
        //天
        long day = 24 * hour;

        // Reverse of converTime: positive gap means beginTime is in the future; past times fall
        // into the "soon" branch.
        long gap = (beginTime - currentTimeMillis) / 1000;
        if (gap > MONTH_IN_SECONDS) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy" + con.getString(R.string.time_year) + "MM" + con.getString(R.string.time_month) + "dd" + con.getString(R.string.time_day));
            currentTime = sdf.format(new Date(beginTime));
        } else if (gap > day) {
            currentTime = (gap / day) + con.getString(R.string.time_day_later);
        } else if (gap > hour) {
            currentTime = (gap / hour) + con.getString(R.string.time_hour_later);
        } else if (gap > min) {
            currentTime = (gap / min) + con.getString(R.string.time_minute_later);
        } else {
            currentTime = con.getString(R.string.time_soon_later);
        }
        return currentTime;
    }

    /**
     * @param secondsTime 传递的秒数
     * @Description: 转化为分：秒
     */
    public static String converTime4(int secondsTime) {
        StringBuffer sb = new StringBuffer();

        // Example: 3725 s gives minute 62, hour 1, second 5, then minute 2, formatted as
        // "1:02:05".
        int minute = secondsTime / MINUTE_IN_SECONDS;
        // Hours come from total minutes divided by 60, so MINUTE_IN_SECONDS is reused as minutes
        // per hour.
        int hour = minute / MINUTE_IN_SECONDS;
        int second = secondsTime % MINUTE_IN_SECONDS;
        minute = minute % MINUTE_IN_SECONDS;

        if (hour > 0) {
            // Hours are not padded or capped, so 36000 s gives "10:00:00"; under one hour only
            // mm:ss is shown.
            sb.append(hour).append(":").append(String.format("%02d:%02d", minute, second));
        } else {
            sb.append(String.format("%02d:%02d", minute, second));
        }

        return sb.toString();

    }

    public static String getNowTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = simpleDateFormat.format(new Date());
        return date;
    }

    /**
     * 创建日期选择对话框
     */
    public static Dialog createDataDialog(Context context, final EditText editText) {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // month from the picker is zero-based; the date string is built without padding,
                // which the lenient parser still accepts.
                String date = year + "-" + (month + 1) + "-" + dayOfMonth + " 00:00:00";
                Date formatDate = DateUtil.str2Date(date);
                // getDay yields yyyy.MM.dd; replacing dots gives zero-padded yyyy-MM-dd in the
                // field.
                editText.setText(getDay(formatDate.getTime()).replace(".", "-"));
            }
        };
        // The dialog opens on today's date.
        Dialog dataDialog = new DatePickerDialog(context, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        return dataDialog;
    }

    /**
     * 计算时间戳之间的天数
     */
    public static long caculateDifferDays(long date1, long date2) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date rqDate1 = new Date(date1);
        Date rqDate2 = new Date(date2);
        try {
            // Round-tripping through yyyy-MM-dd truncates each timestamp to local midnight, so
            // only calendar days are counted, not 24-hour spans.
            rqDate1 = simpleDateFormat.parse(simpleDateFormat.format(rqDate1));
            rqDate2 = simpleDateFormat.parse(simpleDateFormat.format(rqDate2));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Division truncates; across a daylight-saving change a span of local days can be an hour
        // short of whole days and lose one. The result is always non-negative.
        return Math.abs((rqDate1.getTime() - rqDate2.getTime()) / (1000 * 60 * 60 * 24));
    }

    /**
     * 创建时间选择对话框
     */
    public static Dialog createTimerDialog(Context context, final EditText editText) {
        Calendar calendar = Calendar.getInstance();
        TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timerPicker, int hourOfDay, int minute) {
                // Minutes are not padded, e.g. 9:05 shows as "9:5"; hourOfDay is 0-23 even though
                // the dialog opens in 12-hour mode.
                editText.setText(hourOfDay + ":" + minute);
            }
        };
        Dialog dataDialog = new TimePickerDialog(context, timeListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
        return dataDialog;
    }

    //获取即将开场、几分钟后、几小时后、几天后，超过60天显示日期
    public static String converTime2Str(Context con, long beginTime) {
        String currentTime = "";
        long currentTimeMillis = new Date().getTime();
        //分钟
        long min = 60;
        //小时
        long hour = 60 * min;
        //天
        long day = 24 * hour;

        long gap = (beginTime - currentTimeMillis) / 1000;
        // Unlike converTime3, the cutoff here is 60 days (5,184,000 s), not 28.
        if (gap > 60 * DAY_IN_SECONDS) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy" + con.getString(R.string.time_year) + "MM" + con.getString(R.string.time_month) + "dd" + con.getString(R.string.time_day));
            currentTime = sdf.format(new Date(beginTime));
        } else if (gap > day) {
            // Fixed Chinese text here instead of string resources as in converTime3.
            currentTime = (gap / day) + "天后";
        } else if (gap > hour) {
            currentTime = (gap / hour) + "小时后";
        } else if (gap > min) {
            currentTime = (gap / min) + "分钟后";
        } else {
            currentTime = "即将开场";
        }
        return currentTime;
    }

    public static boolean isUpperThanDay(long beginTime) {
        long currentTimeMillis = new Date().getTime();
        //分钟
        long min = 60;
        //小时
        long hour = 60 * min;
        //天
        long day = 24 * hour;
        // Positive only when beginTime is in the future; strictly more than 86,400 s is required.
        long gap = (beginTime - currentTimeMillis) / 1000;
        if (gap > day) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断距离开始时间是否超过指定天数
     *
     * @param beginTime 毫秒时间戳
     * @param timeNum   天数
     */
    public static boolean isUpperThanDay(long beginTime, int timeNum) {
        long currentTimeMillis = new Date().getTime();
        long gap = (beginTime - currentTimeMillis) / 1000;
        // int multiplication: DAY_IN_SECONDS * timeNum overflows past about 24,855 days before
        // widening to long.
        long retrunGap = DAY_IN_SECONDS * timeNum;
        return (gap > retrunGap);
    }


    /**
     * 格式化起止时间，都在今年时省略年份，当天的日期显示为今天
     *
     * @return String 类型，解析失败时为 null
     */
    @SuppressLint("SimpleDateFormat")
    public static String getWellFormatedDate(String date1, String date2) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String ret = null;

        try {
            Date dnow = new Date();
            Date d1 = formatter.parse(date1);
            Date d2 = formatter.parse(date2);

            SimpleDateFormat format1 = new SimpleDateFormat("yyyy年M月d日 H:mm");
            SimpleDateFormat format2 = new SimpleDateFormat("yyyy年M月d日");
            // The trailing space separates the date from the time appended by format4.
            SimpleDateFormat format3 = new SimpleDateFormat("M月d日 ");
            SimpleDateFormat format4 = new SimpleDateFormat("H:mm");
            // Date.getYear is deprecated but still compares local-time years; if either end is
            // outside the current year, full dates are shown for both.
            if (dnow.getYear() != d1.getYear() || dnow.getYear() != d2.getYear()) {

                ret = format1.format(d1) + "~" + format1.format(d2);
            } else if (format2.format(d1).equals(format2.format(d2))) {

                if (format2.format(dnow).equals(format2.format(d1))) {
                    ret = "今天 " + format4.format(d1) + "~" + format4.format(d2);
                } else {
                    ret = format3.format(d1) + format4.format(d1) + "~" + format4.format(d2);
                }

            } else {

                // Start is set to "" so the two halves can be appended; ret stays null only if a
                // parse throws.
                ret = "";
                if (format2.format(dnow).equals(format2.format(d1))) {
                    ret += "今天 " + format4.format(d1) + "~";
                } else {
                    ret += format3.format(d1) + format4.format(d1) + "~";
                }
                if (format2.format(dnow).equals(format2.format(d2))) {
                    ret += "今天 " + format4.format(d2);
                } else {
                    ret += format3.format(d2) + format4.format(d2);
                }

            }

        } catch (ParseException e) {
            // A null date1 or date2 makes parse throw a NullPointerException, which this catch
            // does not handle; only ParseException leaves ret as null.
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 格式化时间，当天的日期显示为今天
     *
     * @param dateStr yyyy-MM-dd HH:mm:ss 格式的时间
     * @return String 类型，解析失败时为 null
     */
    @SuppressLint("SimpleDateFormat")
    public static String getWellFormatedDate(String dateStr) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String ret = null;

        try {
            Date dnow = new Date();
            Date d1 = formatter.parse(dateStr);

            SimpleDateFormat format2 = new SimpleDateFormat("yyyy年M月d日");
            SimpleDateFormat format3 = new SimpleDateFormat("M月d日 ");
            SimpleDateFormat format4 = new SimpleDateFormat("H:mm");

            if (format2.format(dnow).equals(format2.format(d1))) {
                ret = "今天 " + format4.format(d1);
            } else {
                // Shows no year even when the date is in another year, unlike the two-argument
                // overload.
                ret = format3.format(d1) + format4.format(d1);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ret;
    }


}
