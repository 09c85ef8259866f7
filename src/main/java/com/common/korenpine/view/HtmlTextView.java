/*
 * Renders a string as HTML in a TextView, loads img pictures in the background and opens them full
 * screen when tapped. setText keeps the raw string and parses it with an image getter and a tag
 * handler. The getter serves a cached picture at once. Otherwise it returns a placeholder while an
 * AsyncTask downloads, scales and caches the picture, then calls setText again with the kept
 * string so the next parse finds it in the cache. The tag handler adds clickable spans, and
 * LinkMovementMethod passes taps on them either to the set XOption or to showPicDialog.
 */
package com.common.korenpine.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.util.ImageUtil;
import com.common.korenpine.util.LogUtils;
import com.common.korenpine.util.waterfall.ImageLoader;
import com.common.korenpine.view.exam.XOption;
import com.common.korenpine.view.textview.RoundImageDrawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import net.tsz.afinal.FinalBitmap;

import org.xml.sax.XMLReader;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class HtmlTextView extends TextView {

	private Context mContext;
	/**
	 * Raw text from the last setText call, before HTML parsing; it is parsed again when a download
	 * finishes.
	 */
	private CharSequence mText;
	/**
	 * Created on the first showPicDialog call and reused for every later picture.
	 */
	private Dialog mDialog;// 全屏显示Dialog
	private ImageLoader mImageLoader;
	/**
	 * Receives clicks on non-image spans; if it stays null, those clicks only clear the highlight.
	 */
	private XOption mXOption;
	private ProgressDialog mProgressDialog;

	public HtmlTextView(Context context) {
		this(context, null);
	}

	public HtmlTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HtmlTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		setTextColor(0xff222222);
		mImageLoader = ImageLoader.getInstance(context);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		this.mText = text;
		// String.valueOf turns a null text into the string "null", which is then parsed as HTML.
		Spanned spanned = Html.fromHtml(String.valueOf(text), new MyImageGetter(), new MyTagHandler(mContext));
		super.setText(spanned, type);
	}

	public void setXOption(XOption option) {
		this.mXOption = option;
	}

	@Override
	public boolean isClickable() {
		return true;
	}

	@Override
	protected MovementMethod getDefaultMovementMethod() {
		return LinkMovementMethod.getInstance();
	}

	private void showPicDialog(String url) {
		if (mDialog == null) {
			mDialog = new Dialog(mContext, R.style.Dialog_Fullscreen);
			Window window = mDialog.getWindow();
			window.getDecorView().setPadding(0, 0, 0, 0);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		// The layout is inflated again on each call, so each picture gets a fresh PhotoView and
		// progress bar while the dialog window is kept.
		View view = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_pic, null);
		final PhotoView imageView = (PhotoView) view.findViewById(R.id.pv_image);
		final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pb);
		mDialog.setContentView(view);

		imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

			@Override
			public void onViewTap(View view, float x, float y) {
				// A tap plays the exit animation, and the dialog is dismissed only when the
				// animation ends, so it stays visible while the animation runs.
				if (mDialog != null && mDialog.isShowing()) {
					Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.dialog_full_screen_out);
					animation.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							mDialog.dismiss();
						}
					});
					imageView.startAnimation(animation);
				}
			}
		});

		// The progress bar is shown only when the dialog was not already showing; the load
		// callback hides it again.
		if (mDialog != null && !mDialog.isShowing()) {
			progressBar.setVisibility(View.VISIBLE);
			mDialog.show();
		}

		mImageLoader.DisplayImage(url, imageView, new ImageLoader.OnImageLoaderListener() {

			@Override
			public void complete(ImageView imageView, Bitmap b, String url, boolean isTran, boolean isSuccess) {
				progressBar.setVisibility(View.GONE);
				Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.dialog_full_screen_in);
				imageView.startAnimation(animation);
			}
		}, 640);

	}

	private class MyTagHandler implements Html.TagHandler {

		private final Context context;

		public MyTagHandler(Context mContext) {
			this.context = mContext;
		}

		/**
		 * Html.fromHtml calls this for both opening and closing tags that it hands over; output
		 * holds the text parsed so far.
		 */
		public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
			if (tag.toLowerCase().equals("img")) {
				// 获取长度
				int len = output.length();
				// 获取图片地址
				ImageSpan[] images = output.getSpans(len - 1, len, ImageSpan.class);
				// Requires an ImageSpan on the last character of output; the source of the first
				// span found becomes the picture URL.
				String imgURL = images[0].getSource();
				// 使图片可点击并监听点击事件
				output.setSpan(new ImgSapn(context, imgURL), len - 1, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				// Any other tag covers everything parsed so far, from index 0, with a new
				// clickable span; at length 0 nothing is set because there is no text yet.
				int len = output.length();
				if (len != 0) {
					output.setSpan(new MyClickableSpan(), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}

		private class MyClickableSpan extends ClickableSpan {

			@Override
			public void updateDrawState(TextPaint ds) {

			}

			@Override
			public void onClick(View widget) {
				// Passes the click to the option view, then makes the selection highlight
				// transparent so the tap leaves no coloured background.
				if (mXOption != null) {
					mXOption.performClick();
				}
				((TextView) widget).setHighlightColor(getResources().getColor(
						android.R.color.transparent));
			}
		}

		private class ImgSapn extends ClickableSpan {

			private Context context;
			private String url;
			private long lastTime;
			private Runnable runnable;
			private Handler handler = new Handler() {

			};

			public ImgSapn(Context context, String url) {
				this.context = context;
				this.url = url;
			}

			/**
			 * Opens the full-screen viewer for the URL captured when the span was created.
			 */
			public void onClick(View widget) {

				showPicDialog(url);
			}
		}
	}

	private class MyImageGetter implements Html.ImageGetter {
		/**
		 * Replaced by a new FinalBitmap.create result on every getDrawable call; a finished
		 * download task writes into whichever instance is stored here at that moment.
		 */
		FinalBitmap finalBitmap = null;

		public Drawable getDrawable(String src) {
			LogUtils.d("src:" + src);
			try {
				finalBitmap = FinalBitmap.create(mContext);
				Bitmap bitmap = finalBitmap.getBitmapFromCache(src);
				if (bitmap != null) {
					LogUtils.d("drawable from cache");
					LogUtils.e("width:" + bitmap.getWidth() + "-->height:" + bitmap.getHeight());
					RoundImageDrawable drawable = new RoundImageDrawable(mContext, bitmap);
					setDrawableBound(drawable);
					return drawable;
				}

				// On a cache miss the download runs in the background and the placeholder is
				// returned now.
				MyDownLoadPicAsyncTask myDownLoadPicAsyncTask = new MyDownLoadPicAsyncTask();
				myDownLoadPicAsyncTask.execute(src);
			} catch (Exception e) {
				LogUtils.e("htmlTextView downLoad faile");
				return getDefaultDrawable();
			}
			return getDefaultDrawable();
		}

		private Drawable getDefaultDrawable() {
			if (mContext == null) {
				return null;
			}
			// The placeholder is the launcher icon, wrapped the same way as loaded pictures; with
			// no context, null is returned instead.
			Bitmap bitmap = ((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.ic_launcher)).getBitmap();
			RoundImageDrawable drawable;
			drawable = new RoundImageDrawable(mContext, bitmap);
			setDrawableBound(drawable);
			return drawable;
		}

		private void setDrawableBound(Drawable drawable) {
			// Sets the bounds to the intrinsic size, because a Drawable's default bounds are empty
			// and the image span draws within these bounds.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		}

		/**
		 * Returns the body bytes, or null when the URL is malformed, the status is not 200,
		 * Content-Length is unknown (-1) or an IOException occurs.
		 */
		private byte[] downLoadPic(String urlStr) {
			byte[] data = null;
			InputStream in = null;
			boolean outFlag = false;
			ByteArrayOutputStream out = null;
			try {
				URL url = new URL(urlStr);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(10000);
				if (conn.getResponseCode() == 200) {
					in = conn.getInputStream();
					int length = conn.getContentLength();
					if (length >= 0) {
						out = new ByteArrayOutputStream();
						outFlag = true;
						byte[] temp = new byte[512];
						int readLen = 0;
						int destPos = 0;
						// Reads at most 512 bytes at a time and never past Content-Length. For
						// example, a length of 1200 is read as 512, 512 and 176. If the stream
						// ends early, the loop stops and the shorter array is returned.
						while (destPos < length
								&& (readLen = in.read(temp, 0, Math.min(temp.length, length - destPos))) > 0) {
							out.write(temp, 0, readLen);
							destPos += readLen;
						}
						data = out.toByteArray();
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// outFlag records that out was created, so close is called only on a non-null
				// stream.
				if (outFlag) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return data;
		}

		private class MyDownLoadPicAsyncTask extends
				AsyncTask<String, Void, byte[]> {
			private String mUrl;

			@Override
			protected byte[] doInBackground(String... params) {
				mUrl = params[0];
				byte[] data = downLoadPic(mUrl);
				return data;
			}

			@Override
			protected void onPostExecute(byte[] result) {
				// Runs on the UI thread; a null result leaves the placeholder in place.
				if (result != null) {
					Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0,
							result.length);
					// The scaled bitmap is stored under the URL in both caches, which is the key
					// the next getDrawable call looks up.
					Bitmap bitmap2 = ImageUtil.compressBitmapAndScale(bitmap,
							100, 100);
					finalBitmap.addBitmapToDiskCache(mUrl,
							ImageUtil.bitmapToByte(bitmap2));
					finalBitmap.addBitmapToMemoryCache(mUrl, bitmap2);
					setText(mText);// 重新更新视图
				}
			}
		}
	}

}
