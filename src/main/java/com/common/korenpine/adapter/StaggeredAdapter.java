/*
 * Binds Course3 records into grid cells through CommonAdapter's ViewHolder: the name, a mastery
 * text, a new-course badge and a remote image whose URL is a base-URL resource followed by the
 * course's image path. getMasterVal is parsed as a number: 0 maps to courses_no_grasp, 100 to
 * courses_grasped, and anything else to courses_grasping. The two static helpers turn that value
 * into text or an image resource without needing an adapter instance. setImageViewHeith sizes an
 * image view from width and height values carried in the image URL's query.
 */
package com.common.korenpine.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.common.korenpine.R;
import com.common.korenpine.model.Course3;
import com.common.korenpine.util.waterfall.ImageLoader;
import com.common.korenpine.view.waterfall.ScaleImageView;

import java.util.List;

@Deprecated
public class StaggeredAdapter extends CommonAdapter<Course3> {

    private Context mContext;
    /**
     * Used in setImageViewHeith as the width that the URL's height-to-width ratio is applied to.
     */
    private int mColumn;

    public StaggeredAdapter(Context context, List<Course3> datas, int resId, int column) {
        super(context, datas, resId);
        mContext = context;
        mColumn = column;
    }

    @Override
    public void convertView(ViewHolder viewHolder, Course3 course, int position) {

        viewHolder.setText(R.id.tv_message, course.getCourseName());
        viewHolder.setText(R.id.tv_grasp_status, getGraspTextByStatus(course, mContext));

        View viewFlag = viewHolder.getView(R.id.iv_new);
        // The badge shows only when getIsNew is exactly "1"; any other value, null included, hides
        // it.
        viewFlag.setVisibility("1".equals(course.getIsNew()) ? View.VISIBLE : View.GONE);


        ScaleImageView imageView = (ScaleImageView) viewHolder.getView(R.id.iv_image);

        String url = course.getCourseImg();
        // A null or empty path skips loading. For loads that do run, course_default is passed to
        // the loader along with the URL.
        if (!TextUtils.isEmpty(url)){
            ImageLoader.getInstance(mContext).displayImage(mContext.getResources().getString(R.string.imageurl) + url, imageView, R.drawable.course_default);
        }
    }

    /**
     * Height is mColumn * h / w in integer arithmetic, e.g. mColumn 300 with w=140 and h=100 gives
     * 300*100/140 = 214. It returns without changes when either size is 0.
     */
    public void setImageViewHeith(ScaleImageView imageView, String url) {
        // 图片铺满换算宽高
        int width = getWidthByImageUrl(url);
        int height = getHeightByImageUrl(url);

        if (width == 0 || height == 0) return;

        // 初始化imageView的高
        int defaultHeight = mColumn * height/width;
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.height = defaultHeight;
        imageView.setLayoutParams(layoutParams);
    }

    // Image URLs carry their size in the query, e.g. ...jpg?w=140&&h=100&&r=1&&t=1
    private int getWidthByImageUrl(String url) {
        // Keeps the part after the first '?', so array1[1] needs the URL to have a query.
        String array1[] = url.split("[?]");
        int w = 0;
        String array2[] = array1[1].split("&&"); //w=113    h=80     r=1     t=1
        for (int k = 0; k < array2.length; k++) {
            if (array2[k].contains("w=")) {
                w = Integer.valueOf(array2[k].substring(2));
                break;
            }
        }
        return w;
    }

    private int getHeightByImageUrl(String url) {
        String array1[] = url.split("[?]");
        int h = 0;
        String array2[] = array1[1].split("&&"); //w=113    h=80     r=1     t=1
        for (int k = 0; k < array2.length; k++) {
            if (array2[k].contains("h=")) {
                h = Integer.valueOf(array2[k].substring(2));
                break;
            }
        }
        return h;
    }

    public static int getGraspImageResIdByStatus(Course3 course3) {
        int imageResId = R.drawable.label_do_not_n;
        try {
            // A master value of 0 keeps label_do_not_n, and so does a value that fails to parse,
            // because the exception is swallowed.
            if (0.0f != Float.valueOf(course3.getMasterVal())) {
                imageResId = (100.0f == Float.valueOf(course3.getMasterVal())) ? R.drawable.label_do_done_n : R.drawable.label_do_doing_n;
            }
        } catch (Exception e) {

        }
        return imageResId;
    }

    public static String getGraspTextByStatus(Course3 course3, Context context) {
        String text = "";
        try {
            // If the master value fails to parse, the stack trace is printed and an empty string
            // is returned.
            text = (0.0f == Float.valueOf(course3.getMasterVal())) ? context.getResources().getString(R.string.courses_no_grasp) : (100.0f == Float.valueOf(course3.getMasterVal())) ? context.getResources().getString(R.string.courses_grasped) : context.getResources().getString(R.string.courses_grasping);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }


}
