/*
 * Supplies drawables for the image tags that Html.fromHtml finds while rendering HTML into a
 * TextView. For each source it returns a bitmap from the FinalBitmap cache as a RoundImageDrawable
 * if one is there. Otherwise it starts an AsyncTask that downloads the image with an HTTP GET and
 * returns a launcher-icon placeholder meanwhile. When a download succeeds, the task scales the
 * bitmap to the default size and stores it in the disk and memory caches. It then parses the whole
 * text again with this getter, so the second pass finds the image in the cache. Every drawable it
 * returns is bounded to the same 24dp square.
 */
package com.common.korenpine.view.textview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.util.DensityUtil;
import com.common.korenpine.util.ImageUtil;
import com.common.korenpine.util.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class NetworkImageGetter implements Html.ImageGetter {
	TextView tv_image;
	private String text;
	Context c;
	/**
	 * Rounded launcher icon shown while a download runs; it is null if the resource lookup fails.
	 */
	private RoundImageDrawable mDefaultDrawable;
	private int DEFAULT_WHDTH;
	private int DEFAULT_HEIGHT;
	private String murl;
	FinalBitmap finalBitmap = null;
	public NetworkImageGetter(TextView t, String text, Context c) {
		tv_image = t;
		this.c = c;
		// 24dp is converted to pixels once, so every bound set here matches the screen density.
		DEFAULT_WHDTH = DensityUtil.dip2px(c, 24);
		DEFAULT_HEIGHT = DensityUtil.dip2px(c, 24);
		this.text = text;
		try {
			mDefaultDrawable = new RoundImageDrawable(c,((BitmapDrawable)c.getResources().getDrawable(R.drawable.ic_launcher)).getBitmap());
		} catch (Resources.NotFoundException e) {
			mDefaultDrawable = null;
			e.printStackTrace();
		}
	}
	
	@Override
	public Drawable getDrawable(String source) {
		LogUtils.d("src:" + source);
		URLDrawable urlDrawable = new URLDrawable();
		Drawable drawable = null;
		try {
			//返回一张默认图，改变urldrawable.drawable,重新刷新父标签
			urlDrawable.drawable = mDefaultDrawable;
			tv_image.invalidate();
			// The FinalBitmap held in this field is replaced on each call, and onPostExecute
			// writes to whichever instance is held when it runs.
			finalBitmap = FinalBitmap.create(c);
			// The key is the raw source string, the same key onPostExecute stores the downloaded
			// bitmap under.
			Bitmap bitmap = finalBitmap.getBitmapFromCache(source);
			if (bitmap != null) {
				LogUtils.d("drawable from cache");
				drawable = new RoundImageDrawable(c,bitmap);
				setDrawableBound((RoundImageDrawable)drawable);
				return drawable;
			}
			//Asyn download
			ImageGetterAsyncTask myDownLoadPicAsyncTask = new ImageGetterAsyncTask(urlDrawable);
			myDownLoadPicAsyncTask.execute(source);
		} catch (Exception e) {
			LogUtils.e("htmlTextView downLoad faile");
			return getDefaultDrawable();
		}
		drawable = getDefaultDrawable();
		return drawable;
	}

	private Drawable getDefaultDrawable() {
		if (c == null) {
			return null;
		}
		RoundImageDrawable drawable = new RoundImageDrawable(c,((BitmapDrawable)c.getResources().getDrawable(R.drawable.ic_launcher)).getBitmap());
		setDrawableBound(drawable);
		return drawable;
	}
	
	private void setDrawableBound(RoundImageDrawable drawable) {
		drawable.setBounds(0, 0, DEFAULT_WHDTH, DEFAULT_HEIGHT);
	}

	/**
	 * Draws only the wrapped drawable, and draws nothing while it is null.
	 */
	class URLDrawable extends BitmapDrawable {
		protected RoundImageDrawable drawable;

		@Override
		public void draw(Canvas canvas) {
			if (drawable != null) {
				drawable.draw(canvas);
			}
		}
	}
	
	public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
		URLDrawable urlDrawable;
		String mTaskUrl;
		
		public ImageGetterAsyncTask(URLDrawable d) {
			urlDrawable = d;
		}

		@Override
		protected void onPostExecute(Drawable result) {
			// A null result, meaning the fetch failed, leaves the text and both caches unchanged.
			if (result != null) {
				BitmapDrawable bd = new BitmapDrawable(((RoundImageDrawable)result).getmBitmap());
				Bitmap bitmap = bd.getBitmap();
				// The bitmap is scaled to the default size before caching, so later cache hits
				// need no further scaling.
				bitmap = ImageUtil.compressBitmapAndScale(bitmap,DEFAULT_WHDTH, DEFAULT_HEIGHT);
				finalBitmap.addBitmapToDiskCache(mTaskUrl, ImageUtil.bitmapToByte(bitmap));
				finalBitmap.addBitmapToMemoryCache(mTaskUrl, bitmap);
				// Parsing again calls getDrawable for every image, and each image cached by now is
				// returned at once.
				tv_image.setText(Html.fromHtml(text, NetworkImageGetter.this, null));
			}
		}

		@Override
		protected void onPreExecute() {
			urlDrawable.setBounds(0, 0, 0 + DEFAULT_WHDTH, DEFAULT_HEIGHT);
			// Show the default drawable until the download finishes
			urlDrawable.drawable = mDefaultDrawable;

			// Redraw the image by invalidating the container
			tv_image.invalidate();
			super.onPreExecute();
		}

		@Override
		protected Drawable doInBackground(String... params) {
			// Only the first parameter is used; it is also kept as the cache key for
			// onPostExecute.
			String source = params[0];
			mTaskUrl = source;
			murl = source;
			return fetchDrawable(source);
		}

		public Drawable fetchDrawable(String urlString) {
			RoundImageDrawable drawable = null;
			// Any exception, including a failed decode, leaves drawable null, and the task reports
			// that as a null result.
			try {

				BitmapDrawable bitmap = (BitmapDrawable) BitmapDrawable
						.createFromStream(fetch(urlString), "src");
				
				drawable = new RoundImageDrawable(c,bitmap.getBitmap());
				drawable.setBounds(0, 0, DEFAULT_WHDTH, DEFAULT_HEIGHT);
			} catch (Exception e) {
			}
			return drawable;
		}

		/**
		 * Returns the response body stream unread; fetchDrawable decodes it into a bitmap.
		 */
		private InputStream fetch(String urlString)
				throws MalformedURLException, IOException {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet request = new HttpGet(urlString);
			HttpResponse response = httpClient.execute(request);
			return response.getEntity().getContent();
		}

	}


}
