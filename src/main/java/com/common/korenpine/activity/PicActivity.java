/*
 * Shows one exam image full screen with pinch zoom. The "url" extra is checked and given the image
 * host when it is relative. It is then loaded asynchronously into the PhotoView with a gray
 * placeholder, and a single tap on the image closes the screen.
 */
package com.common.korenpine.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.common.korenpine.R;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.util.waterfall.ImageLoader;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 查看考试题目的图片（ExamingExamActivity 传入 "url"），可缩放，点击关闭
 */
public class PicActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic);
        PhotoView photoView = (PhotoView) findViewById(R.id.pv_pic);

        String url = getIntent().getStringExtra("url");
        // A null or empty url ends the screen at once, and the return keeps the rest of onCreate
        // from running on a finishing activity.
        if (TextUtils.isEmpty(url)) {
            shortMessage(R.string.view_photo_failed);
            finish();
            return;
        }
        // 服务器返回的相对路径拼接图片地址
        if (!url.startsWith("http")) {
            // For example, "exam/1.png" becomes the imageurl string resource followed by
            // "exam/1.png". Any value starting with "http", https included, is used unchanged.
            url = getString(R.string.imageurl) + url;
        }
        ImageLoader.getInstance(this).displayImage(url, photoView, R.drawable.gray_drawable);
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                finish();
            }
        });
    }
}
