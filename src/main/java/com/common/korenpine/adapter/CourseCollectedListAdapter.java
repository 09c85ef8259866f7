/*
 * Lists collected courses, each a CollectInfo wrapping a Course plus its collect source. A
 * parallel list of maps keyed "status" drives a selection checkbox per row. getView binds badges,
 * cover image, name and detail, shows the label unless the source is 1, and restores the checkbox
 * from the map. Toggling writes 2 or 3 back into the map, and there is no listener, so selection
 * lives only in those maps. datas and statusList must both be non-null and the same length.
 */
package com.common.korenpine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.common.Constant;
import com.common.korenpine.model.CollectInfo;
import com.common.korenpine.model.Course;
import com.common.korenpine.util.waterfall.ImageLoader;
import com.common.korenpine.view.roundedimageview.RoundedImageView;

import java.util.HashMap;
import java.util.List;

public class CourseCollectedListAdapter extends BaseAdapter {

    private Context context;
    private List<CollectInfo<Course>> datas;
    private List<HashMap<String, Object>> statusList;
    private ImageLoader mImageLoader;

    public CourseCollectedListAdapter(Context context,
                                      List<CollectInfo<Course>> datas,
                                      List<HashMap<String, Object>> statusList) {
        this.context = context;
        this.datas = datas;
        this.statusList = statusList;
        mImageLoader = ImageLoader.getInstance(context);
    }

    @Override
    public int getCount() {
        // datas is not null-checked, so a null list throws here.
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
        CheckBox check;
        ImageView ivNew;
        ImageView ivHot;
        ImageView ivLabel;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // The holder is stored under the R.id.course_list_tag_key tag; a recycled view without
        // that tag is re-inflated.
        if (convertView != null && convertView.getTag(R.id.course_list_tag_key) != null) {
            holder = (Holder) convertView.getTag(R.id.course_list_tag_key);
        } else {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.layout_course_collected_list_item, null);
            holder.icon = (RoundedImageView) convertView
                    .findViewById(R.id.riv_course_collected_list_item);
            holder.name = (TextView) convertView
                    .findViewById(R.id.tv_course_collected_list_item_name);
            holder.info = (TextView) convertView
                    .findViewById(R.id.tv_course_collected_list_item_info);
            holder.check = (CheckBox) convertView
                    .findViewById(R.id.iv_course_collected_list_item_status);
            holder.ivLabel = (ImageView) convertView
                    .findViewById(R.id.iv_course_collected_list_item_label);
            holder.ivNew = (ImageView) convertView.findViewById(R.id.iv_course_public_list_item_new);
            holder.ivHot = (ImageView) convertView.findViewById(R.id.iv_course_public_list_item_hot);
            convertView.setTag(R.id.course_list_tag_key, holder);
        }

        final CollectInfo<Course> collectInfo = datas.get(position);
        Course course = collectInfo.getCollect();
        // isNew is compared with Constant.COURSE_OLD_NEW_STATUS.NEW_INTEGER, and the hot badge
        // shows only when isHot is 1.
        holder.ivNew.setVisibility(Constant.COURSE_OLD_NEW_STATUS.NEW_INTEGER == course.getIsNew() ?
                View.VISIBLE : View.GONE);
        holder.ivHot.setVisibility(course.getIsHot() == 1 ?
                View.VISIBLE : View.GONE);
        // The image URL is the imageurl string resource followed by courseimg, with no empty check
        // before loading.
        mImageLoader.displayImage(
                context.getResources().getString(R.string.imageurl)
                        + course.getCourseimg(), holder.icon,
                R.drawable.course_default);
        holder.name.setText(course.getCoursename());
        holder.info.setText(course.getCoursedetail());

        // Collect source 1 hides the label, and any other source value shows it.
        if (collectInfo.getCollectSource() == 1) {
            holder.ivLabel.setVisibility(View.GONE);
        } else {
            holder.ivLabel.setVisibility(View.VISIBLE);
        }

        final HashMap<String, Object> map = statusList.get(position);
        CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // The value written here is what the branch below reads on the next bind of this
                // position.
                map.remove("status");
                if (isChecked) {
                    map.put("status", 2);
                } else {
                    map.put("status", 3);
                }
            }
        };

        // Detached while binding so setChecked does not rewrite the status in the map; attached
        // again afterwards.
        holder.check.setOnCheckedChangeListener(null);
        // Status 0 hides the checkbox, 1 and 3 show it unchecked, and 2 shows it checked. The key
        // must be present, or toString throws. Any other value leaves the checkbox as the recycled
        // row had it.
        if (Integer.valueOf(map.get("status").toString()) == 1) {
            holder.check.setVisibility(View.VISIBLE);
            holder.check.setChecked(false);
        } else if (Integer.valueOf(map.get("status").toString()) == 0) {
            holder.check.setVisibility(View.GONE);
            holder.check.setChecked(false);
        } else if (Integer.valueOf(map.get("status").toString()) == 2) {
            holder.check.setVisibility(View.VISIBLE);
            holder.check.setChecked(true);
        } else if (Integer.valueOf(map.get("status").toString()) == 3) {
            holder.check.setVisibility(View.VISIBLE);
            holder.check.setChecked(false);
        }
        holder.check.setOnCheckedChangeListener(checkChangeListener);

        return convertView;
    }
}
