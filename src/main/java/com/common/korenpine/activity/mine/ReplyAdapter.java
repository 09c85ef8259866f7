/*
 * Adapter that renders the reply list of a feedback Conversation as chat rows, with one layout for
 * replies whose type is "dev_reply" and another for every other reply. getViewTypeCount and
 * getItemViewType make the list recycle a row only into a row of the same type. This lets getView
 * inflate the matching layout once and reuse the ViewHolder kept in the row's tag. Non-dev rows
 * show the avatar from userImgUrl, text or an image, and the send status; dev rows show the fixed
 * companyImgId icon and text. Each method reads mConversation.getReplyList() on every call, so the
 * current list drives count, positions and types.
 */
package com.common.korenpine.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.util.waterfall.ImageLoader;
import com.umeng.fb.image.a;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.fb.util.c;

import java.text.SimpleDateFormat;
import java.util.Date;

class ReplyAdapter  extends BaseAdapter {

    private Context mContext;
    private Conversation mConversation;
    /**
     * Drawable resource id set as the icon of every dev reply row.
     */
    private int companyImgId;
    /**
     * Passed to imageLoader, together with R.drawable.ic_profile, for the icon of every non-dev
     * row.
     */
    private String userImgUrl;//用户头像
    private ImageLoader imageLoader;
    /**
     * Type ids 0 and 1 must stay within 0 to VIEW_TYPE_COUNT - 1, as the adapter contract requires
     * for getItemViewType.
     */
    private final int VIEW_TYPE_COUNT = 2;
    private final int VIEW_TYPE_DEV = 0;
    private final int VIEW_TYPE_USER = 1;

    public ReplyAdapter(Context context, Conversation conversation,int companyImgId,String URL) {
        super();
        this.mContext = context;
        this.mConversation = conversation;
        this.companyImgId = companyImgId;
        this.userImgUrl = URL;
        imageLoader = ImageLoader.getInstance(context);
    }

    @Override
    public int getCount() {
        return mConversation.getReplyList().size();
    }

    @Override
    public Object getItem(int arg0) {
        return mConversation.getReplyList().get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The row id is just the position, so ids shift when replies are inserted ahead of a row.
        return arg0;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        Reply reply = (Reply) mConversation.getReplyList().get(position);
        // Must agree with the layout choice in getView; a mismatch would hand getView a recycled
        // row built from the other layout.
        return "dev_reply".equals(reply.type) ? VIEW_TYPE_DEV : VIEW_TYPE_USER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Reply reply = (Reply) mConversation.getReplyList().get(position);
        ViewHolder holder = null;
        // Only a fresh row is inflated and has its child views looked up; a recycled row already
        // carries its ViewHolder in the tag.
        if (convertView == null) {
            if ("dev_reply".equals(reply.type)) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.custom_fb_dev_reply, null);
            } else {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.custom_fb_user_reply, null);
            }
            holder = new ViewHolder();
            // get the reply content
            holder.replyContent = (LinearLayout) convertView
                    .findViewById(R.id.fb_reply_content);
            // get the icon.
            holder.icon = (ImageView) convertView.findViewById(R.id.fb_icon);
            holder.replyContentText = (TextView) convertView
                    .findViewById(R.id.fb_reply_content_text);
            holder.replyContentImage = (ImageView) convertView
                    .findViewById(R.id.fb_reply_content_image);
            // get the reply state progressbar
            holder.replyProgressBar = (ProgressBar) convertView
                    .findViewById(R.id.fb_reply_progressBar);
            // get the reply state;
            holder.replyStateFailed = (ImageView) convertView
                    .findViewById(R.id.fb_reply_state_failed);
            // get the content date text
            holder.replyData = (TextView) convertView.findViewById(R.id.fb_reply_date);
            // set holder as tag
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (!"dev_reply".equals(reply.type)) {
            imageLoader.displayImage(userImgUrl,holder.icon,R.drawable.ic_profile);//用户头像
            // Both visibilities are set on each bind, so a recycled row that last showed the other
            // content type is corrected.
            if (reply.content_type.equals("image_reply")) {
                holder.replyContentText.setVisibility(View.GONE);
                holder.replyContentImage.setVisibility(View.VISIBLE);
                // The last argument is the shorter screen side from getPhotoSize, for example 1080
                // on a 1080x1920 portrait screen.
                a.a().a(c.b(mContext, reply.reply_id),holder.replyContentImage, getPhotoSize(mContext));
            } else if (reply.content_type.equals("text_reply")) {
                holder.replyContentText.setVisibility(View.VISIBLE);
                holder.replyContentImage.setVisibility(View.GONE);
                holder.replyContentText.setText(reply.content);
            }

            // set the reply state failed icon
            if ("not_sent".equals(reply.status)) {
                holder.replyStateFailed.setVisibility(View.VISIBLE);
            } else {
                holder.replyStateFailed.setVisibility(View.GONE);
            }

            // set the reply sending progress bar
            if ("sending".equals(reply.status)) {
                holder.replyProgressBar.setVisibility(View.VISIBLE);
            } else {
                holder.replyProgressBar.setVisibility(View.GONE);
            }
        } else {
            // Dev rows always use the fixed companyImgId icon rather than a loaded image.
            holder.icon.setImageResource(companyImgId);
            if (reply.content_type.equals("text_reply")) {
                holder.replyContentText.setVisibility(View.VISIBLE);
                holder.replyContentText.setText(reply.content);
            }
        }
        // The listener is set again on every bind, replacing the previous one, so a recycled row
        // opens ViewPhotoActivity with the reply_id of the reply it now shows.
        if (holder.replyContentImage != null) {
            holder.replyContentImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("reply_id", reply.reply_id);
                    intent.setClass(mContext, ViewPhotoActivity.class);
                    mContext.startActivity(intent);
                }
            });
        }
        // set the date text
        holder.replyData.setVisibility(View.GONE);
        // The date label is hidden first and shown only when the next reply is more than 100 *
        // 1000 ms (100 s) later. For example, created_at 1,000,000 followed by 1,150,000 differs
        // by 150,000, so this reply's time is shown as yyyy-MM-dd HH:mm:ss. The last reply has no
        // next reply and never shows a date.
        if (position + 1 < mConversation.getReplyList().size()) {
            Reply nextReply = (Reply) mConversation.getReplyList()
                    .get(position + 1);
            if ((nextReply.created_at - reply.created_at) > 100 * 1000) {
                Date replyTime = new Date(reply.created_at);
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                holder.replyData.setText(sdf.format(replyTime));
                holder.replyData.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Returns the smaller of the default display's pixel width and height, so the value is the
     * same in portrait and landscape.
     */
    private int getPhotoSize(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        return width > height ? height : width;
    }

    class ViewHolder {

        LinearLayout replyContent;
        ImageView icon;
        TextView replyContentText;
        ImageView replyContentImage;
        ProgressBar replyProgressBar;
        ImageView replyStateFailed;
        TextView replyData;
    }
}
