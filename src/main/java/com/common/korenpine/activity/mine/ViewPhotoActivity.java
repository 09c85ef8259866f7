/*
 * Shows a feedback image full screen with zoom. The "reply_id" extra is turned into a file path
 * through c.b, decoded with BitmapFactory, and shown in a PhotoView. A tap closes the screen.
 */
package com.common.korenpine.activity.mine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.common.korenpine.R;
import com.common.korenpine.common.BaseActivity;
import com.umeng.fb.util.c;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 查看反馈会话中的图片（ReplyAdapter 传入 "reply_id"），可缩放，点击关闭
 */
public class ViewPhotoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_photo);
        PhotoView photoView = (PhotoView) findViewById(R.id.pv_view_photo);

        String replyId = getIntent().getStringExtra("reply_id");
        // A missing id skips decoding. decodeFile returns null when the file is absent or cannot
        // be decoded, and both cases show the failure message.
        Bitmap bitmap = replyId == null ? null : BitmapFactory.decodeFile(c.b(this, replyId));
        if (bitmap == null) {
            shortMessage(R.string.view_photo_failed);
        } else {
            photoView.setImageBitmap(bitmap);
        }
        // Set even when decoding failed, so a tap closes the empty screen.
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                finish();
            }
        });
    }
}
