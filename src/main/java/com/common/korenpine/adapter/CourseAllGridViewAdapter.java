/*
 * Fills grid cells for HeaderGridViewAdapter from Course3 items: name, mastery label, new and hot
 * badges, cover image, and formatted collect and support counts. Two static helpers turn masterVal
 * into a mastery text or drawable, and getItemView uses the text helper.
 */
package com.common.korenpine.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.common.korenpine.R;
import com.common.korenpine.model.Course3;
import com.common.korenpine.util.StringUtil;
import com.common.korenpine.util.waterfall.ImageLoader;

import java.util.List;

public class CourseAllGridViewAdapter extends HeaderGridViewAdapter<Course3> {

    private Context context;

    public CourseAllGridViewAdapter(Context context, List<Course3> list, int itemLayoutId, int columns) {
        super(context, list, itemLayoutId, columns);
        this.context = context;
    }

    @Override
    public void getItemView(ViewHolder holder, Course3 itemEntity, int position) {
        holder.setText(R.id.tv_course_self_list_item_message, itemEntity.getCourseName());
        // The label is hidden when its text is the not-grasped string, which also covers a
        // masterVal that fails to parse, because the helper falls back to that string.
        if (getGraspTextByStatus(itemEntity, mContext).equals(
                context.getResources().getString(R.string.courses_no_grasp))) {
            holder.getView(R.id.tv_grasp_status).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.tv_grasp_status).setVisibility(View.VISIBLE);
        }
        holder.setText(R.id.tv_grasp_status, getGraspTextByStatus(itemEntity, mContext));
        // isNew is compared as the string "1", while isHot is compared as the integer 1.
        holder.getView(R.id.iv_course_self_list_item_new).setVisibility(
                "1".equals(itemEntity.getIsNew()) ? View.VISIBLE
                        : View.GONE);

        holder.getView(R.id.iv_course_self_list_item_hot).setVisibility(
                itemEntity.getIsHot() == 1 ?
                        View.VISIBLE : View.GONE);
        ImageView imageView = (ImageView) holder.getView(R.id.iv_course_self_list_item);
        String url = itemEntity.getCourseImg();
        // Image is loaded only when the course has a URL; otherwise the default image is shown.
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.getInstance(
                    mContext).displayImage(
                    mContext.getResources().getString(R.string.imageurl) + url,
                    imageView,
                    R.drawable.course_default);
        } else {
            ImageLoader.getInstance(mContext).displayImage(null, imageView, R.drawable.course_default);
        }
        holder.setText(R.id.tv_collect, StringUtil.formatNumberCount(mContext, itemEntity.getCollectCount()));
        holder.setText(R.id.tv_praise, StringUtil.formatNumberCount(mContext, itemEntity.getSupportCount()));

    }

    /**
     * masterVal is parsed as a float: exactly 0 gives the not-started drawable, exactly 100 the
     * done drawable, and anything else (42.5, or even 150 or -1) the in-progress one. A null or
     * unparseable value throws inside the try, which is swallowed, leaving the not-started
     * default.
     */
    public static int getGraspImageResIdByStatus(Course3 course) {
        int resId = R.drawable.label_do_not_n;
        try {
            if (0.0f == Float.valueOf(course.getMasterVal())) {
                resId = R.drawable.label_do_not_n;
            } else if (100.0f == Float.valueOf(course.getMasterVal())) {
                resId = R.drawable.label_do_done_n;
            } else {
                resId = R.drawable.label_do_doing_n;
            }
        } catch (Exception e) {
        }
        return resId;
    }

    /**
     * Uses the same thresholds as getGraspImageResIdByStatus but returns text. On a parse failure
     * it returns the not-grasped string, so the result is never the empty initial value.
     */
    public static String getGraspTextByStatus(Course3 course, Context context) {
        String text = "";
        try {
            if (0.0f == Float.valueOf(course.getMasterVal())) {
                text = context.getResources().getString(
                        R.string.courses_no_grasp);
            } else if (100.0f == Float.valueOf(course.getMasterVal())) {
                text = context.getResources().getString(
                        R.string.courses_grasped);
            } else {
                text = context.getResources().getString(
                        R.string.courses_grasping);
            }
        } catch (Exception e) {
            text = context.getResources().getString(
                    R.string.courses_no_grasp);
        }
        return text;
    }

}
