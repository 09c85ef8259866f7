/*
 * A compound view that inflates a rounded image beside one text view, with a second text view
 * below, and moves any text that overflows the side view's visible rows into the lower view.
 * setText resets both views, arms the split flag and requests layout. onLayout then works out how
 * many rows fit beside the image and cuts the string at the end of the last fitting row. A task
 * posted to the handler relays out the lower view and clears the flag after the split.
 */
package com.common.korenpine.view.textview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.view.roundedimageview.RoundedImageView;

public class ImageText extends LinearLayout {
	private Context context = null;
	private TextView rightText = null;
	private TextView downText = null;
	private RoundedImageView leftImage = null;
	private Handler mHandler = null;
	private boolean bRequestBottomLayout = false;
	private String mTextContent = null;
	
	public ImageText(Context context) {
		super(context);
		initView(context, null);
	}
	
	public ImageText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}
	
	private void initView(Context context, AttributeSet attrs) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.widget_image_text, this);
		rightText = (TextView) findViewById(R.id.rightText);
		downText = (TextView) findViewById(R.id.downText);
		leftImage = (RoundedImageView) findViewById(R.id.leftImage);
		mHandler = new Handler();
	}
	
	/**
	 * Both views are emptied and the lower one hidden, so each call starts from an unsplit state;
	 * null becomes the empty string, which makes onLayout return early.
	 */
	public void setText(String t) {
		rightText.setText("");
		downText.setText("");
		downText.setVisibility(View.GONE);
		bRequestBottomLayout = true;
		mTextContent = t == null ? "": t;
		rightText.setText(mTextContent);
		requestLayout();
	}
	
	public RoundedImageView getImageView() {
		return leftImage;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// With no content nothing is split and the lower view stays hidden.
		if (mTextContent == null || mTextContent.length() == 0) {
			return;
		}
		// Integer division drops a partly visible row, e.g. a height of 130px with a line height
		// of 40px gives 3 rows.
		int topTextMaxRows = rightText.getHeight()/rightText.getLineHeight(); //算出顶部最大行数
		//算出顶部行数
		int textRows = rightText.getLineCount();
		// The flag, cleared after the pass that splits, stops later layout passes from splitting
		// again; a pass before it is cleared splits the same text the same way.
		if (textRows >= topTextMaxRows && bRequestBottomLayout) {
			//获取第topTextMaxRows的最后一个字的index
			int lastindex = rightText.getLayout().getLineVisibleEnd(topTextMaxRows-1);
			rightText.setText(mTextContent.substring(0, lastindex));
			downText.setText(mTextContent.substring(lastindex, mTextContent.length()));
			if (downText.getText().length() > 0 && bRequestBottomLayout) {
				downText.setVisibility(View.VISIBLE);
				// Posting runs the lower view's relayout and the flag reset after the current
				// layout pass ends.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						downText.requestLayout();
						bRequestBottomLayout = false;
					}
				});
			}
		}
	}
	
}
