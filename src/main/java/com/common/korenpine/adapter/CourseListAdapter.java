/*
 * Lists studied courses with cover, name, detail, new and hot badges, a label and a study-progress
 * text. Whether the progress or the label shows depends on whether the course's uuid matches
 * getUUID of the KorenpineApplication. The holder is reused through the R.id.course_list_tag_key
 * tag, as in the other course lists.
 */
package com.common.korenpine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.model.Course3;
import com.common.korenpine.util.waterfall.ImageLoader;
import com.common.korenpine.view.roundedimageview.RoundedImageView;

import java.util.List;

public class CourseListAdapter extends BaseAdapter {

    /**
     * Set only by the three-argument constructor and null with the two-argument one.
     */
    private String comeFrom;

    private Context context;
    private List<Course3> datas;
    private ImageLoader mImageLoader;

    public CourseListAdapter(Context context, List<Course3> datas) {
        this.context = context;
        this.datas = datas;
        mImageLoader = ImageLoader.getInstance(context);
    }

    public CourseListAdapter(Context context, List<Course3> datas, String comeFrom) {
        this.context = context;
        this.datas = datas;
        mImageLoader = ImageLoader.getInstance(context);
        this.comeFrom = comeFrom;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class Holder {
        RoundedImageView icon;
        TextView name;
        TextView info;
        TextView studyState;
        ImageView studyIcon;
        ImageView ivLabel;
        ImageView ivNew;
        ImageView ivHot;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView != null && convertView.getTag(R.id.course_list_tag_key) != null) {
            holder = (Holder) convertView.getTag(R.id.course_list_tag_key);
        } else {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.layout_course_studyed_list_item, null);
            holder.icon = (RoundedImageView) convertView
                    .findViewById(R.id.riv_course_studyed_list_item);
            holder.name = (TextView) convertView
                    .findViewById(R.id.tv_course_studyed_list_item_name);
            holder.info = (TextView) convertView
                    .findViewById(R.id.tv_course_studyed_list_item_info);
            holder.studyState = (TextView) convertView
                    .findViewById(R.id.tv_course_studyed_list_item_status);
            holder.studyIcon = (ImageView) convertView
                    .findViewById(R.id.iv_course_studyed_list_item_status);
            holder.ivLabel = (ImageView) convertView
                    .findViewById(R.id.iv_course_studyed_list_item_label);
            holder.ivNew = (ImageView) convertView.findViewById(R.id.iv_course_public_list_item_new);
            holder.ivHot = (ImageView) convertView.findViewById(R.id.iv_course_public_list_item_hot);
            convertView.setTag(R.id.course_list_tag_key, holder);
        }

        final Course3 course = datas.get(position);
        mImageLoader.displayImage(
                context.getResources().getString(R.string.imageurl)
                        + course.getCourseImg(), holder.icon,
                R.drawable.course_default);
        // isNew is compared as the string "1", while isHot is compared as the integer 1.
        holder.ivNew.setVisibility("1".equals(course.getIsNew()) ?
                View.VISIBLE : View.GONE);
        holder.ivHot.setVisibility(course.getIsHot() == 1 ?
                View.VISIBLE : View.GONE);
        holder.name.setText(course.getCourseName());
        holder.info.setText(course.getCourseDetail());
        // The status icon is hidden for every row, whatever the branch below decides.
        holder.studyIcon.setVisibility(View.GONE);

        // The application context must be a KorenpineApplication for the cast. A null uuid, or one
        // that differs from the app's, shows the label and hides progress.
        if (course.getUuid() != null && course.getUuid().equals(((KorenpineApplication) context.getApplicationContext()).getUUID())) {
            holder.ivLabel.setVisibility(View.GONE);
            if (course.getMasterVal() != null) {
                // masterVal must parse as a float, since nothing here catches a failure, and it is
                // truncated: "42.7" gives 42 and the studying text plus "42%". Any value of 100 or
                // more shows the studied text, and anything that truncates to 0 or below, such as
                // "0.5", hides the progress.
                int result = Float.valueOf(course.getMasterVal()).intValue();
                if (result > 0) {
                    holder.studyState.setVisibility(View.VISIBLE);
                    if (result < 100) {
                        holder.studyState.setText(context.getResources().getString(
                                R.string.course_studying)
                                + result + "%");
                    } else {
                        holder.studyState.setText(context.getResources().getString(
                                R.string.course_studyed));
                    }
                } else {
                    holder.studyState.setVisibility(View.GONE);
                }
            } else {
                holder.studyState.setVisibility(View.GONE);
            }
        } else {
            holder.ivLabel.setVisibility(View.VISIBLE);
            holder.studyState.setVisibility(View.GONE);
        }


        return convertView;
    }

}
