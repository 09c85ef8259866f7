/*
 * Shows a PK leaderboard of at most ten PKUser rows, with badge images for the top three, an
 * avatar loaded through ImageLoader, and two value columns whose order depends on rankType.
 * refreshData replaces the data and drives a blinds layout animation on the given ListView. The
 * ListView's tag marks whether it has been refreshed before: the first refresh only sets the tag,
 * a later one attaches the animation controller, and after that each refresh restarts it. The tag
 * stores the rankType in effect, so setRankType should come before refreshData.
 */
package com.common.korenpine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.animation.BlindsAnimation;
import com.common.korenpine.model.PKUser;
import com.common.korenpine.util.StringUtil;
import com.common.korenpine.util.waterfall.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * PK排行榜适配器
 */
public class PracticePKAdapter extends BaseAdapter {
    /**
     * 1 puts the total count first and the rate second; any other value puts the rate first and a
     * formatted total count second.
     */
    private int rankType = 0;

    private Context context;
    private ImageLoader mImageLoader;
    private List<PKUser> datas;

    private BlindsAnimation blindsAnimation;
    private LayoutAnimationController animationController;

    /**
     * 注入context和data
     *
     * @param context
     * @param datas
     */
    public PracticePKAdapter(Context context, List<PKUser> datas) {
        this.context = context;
        this.datas = datas;
        mImageLoader = ImageLoader.getInstance(context);

        // A 400 ms blinds animation, with each child starting 0.3 of that duration after the one
        // before, in list order.
        blindsAnimation = new BlindsAnimation();
        blindsAnimation.setDuration(400);
        blindsAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        animationController = new LayoutAnimationController(blindsAnimation);
        animationController.setOrder(LayoutAnimationController.ORDER_NORMAL);
        animationController.setDelay(0.3f);
    }

    public void setRankType(int rankType) {
        this.rankType = rankType;
    }

    /**
     * 刷新列表数据
     *
     * @param datas
     */
    public void refreshData(ListView listView, List<PKUser> datas) {
        // A null list becomes empty, so getCount returns 0 and no rows are shown.
        this.datas = datas;
        if (this.datas == null) {
            this.datas = new ArrayList<>();
        }

        notifyDataSetChanged();
        if (listView != null) {
            // The tag is null on the first refresh, so no animation is touched; since the tag is
            // set just below, the next refresh sets the controller and later refreshes restart it.
            if (listView.getTag() != null) {
                if (null != listView.getLayoutAnimation() && listView.getLayoutAnimation().equals(animationController)) {
                    listView.startLayoutAnimation();
                } else {
                    listView.setLayoutAnimation(animationController);
                }
            }
            listView.setTag(rankType);
        }
    }

    @Override
    public int getCount() {
        // Caps the list at ten rows: 15 users show 10, 4 users show 4, and a null list shows 0.
        return datas == null ? 0 : (datas.size() > 10 ? 10 : datas.size());
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // The holder is stored under company_list_tag_key; a recycled view without that keyed tag
        // is not reused and a new row is inflated.
        if (convertView != null && convertView.getTag(R.id.company_list_tag_key) != null) {
            holder = (Holder) convertView.getTag(R.id.company_list_tag_key);
        } else {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_practice_pk, null);
            holder.index = (TextView) convertView.findViewById(R.id.index);
            holder.indexMax = (TextView) convertView.findViewById(R.id.indexMax);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.value1 = (TextView) convertView.findViewById(R.id.value1);
            holder.value2 = (TextView) convertView.findViewById(R.id.value2);
            convertView.setTag(R.id.company_list_tag_key, holder);
        }

        int index = position + 1;
        // Rows at positions 0 to 2 show a badge view with one of three drawables; every later row
        // shows the plain number instead.
        if (index <= 3) {
            holder.indexMax.setVisibility(View.VISIBLE);
            holder.index.setVisibility(View.GONE);
            holder.indexMax.setText(String.valueOf(index));

            if (index == 1) {
                holder.indexMax.setBackgroundResource(R.drawable.ic_jin);
            } else if (index == 2) {
                holder.indexMax.setBackgroundResource(R.drawable.ic_yin);
            } else if (index == 3) {
                holder.indexMax.setBackgroundResource(R.drawable.ic_tong);
            }
        } else {
            holder.indexMax.setVisibility(View.GONE);
            holder.index.setVisibility(View.VISIBLE);
            holder.index.setText(String.valueOf(index));
        }
        holder.name.setText(datas.get(position).getUserName());
        // The avatar URL is the imageurl string resource followed by the user's picPath, with a
        // small default avatar while loading or on failure.
        mImageLoader.displayImage(context.getResources().getString(R.string.imageurl) + datas.get(position)
                .getPicPath(), holder.icon, R.drawable.ic_avatar_small);

        String rate = "--%";
        // Rounded to the nearest percent: 7 right of 9 gives 77.78 + 0.5 = 78.28, cast to 78%. A
        // total of zero keeps "--%".
        if (datas.get(position).getTotalNum() > 0) {
            rate = (int) (100f * datas.get(position).getRightNum() / datas.get(position).getTotalNum() + 0.5f) +
                    "%";
        }
        if (rankType == 1) {
            holder.value1.setText(datas.get(position).getTotalNum() + "题");
            holder.value2.setText(rate);
        } else {
            holder.value1.setText(rate);
            holder.value2.setText(StringUtil.formatNumberCount(context, datas.get(position).getTotalNum()) + "题");
        }
        return convertView;
    }

    class Holder {
        TextView index;
        TextView indexMax;
        TextView name;
        ImageView icon;
        TextView value1;
        TextView value2;
    }
}
