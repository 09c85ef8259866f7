/*
 * Inflates a clock widget with an hour hand and a minute hand, and starts both spinning as soon as
 * the view is built, so a clock placed in a layout animates with no further calls. Each hand gets
 * its own rotation animation with a linear interpolator. The inner container's background can be
 * swapped later to recolor the face while the hands keep turning.
 */
package com.common.korenpine.view.home.notice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.common.korenpine.R;
import com.common.korenpine.common.KorenpineApplication;

public class ClockView extends LinearLayout {
	private Context context;
	private KorenpineApplication application;
	private ImageView imgH;
	private ImageView imgM;
	private RelativeLayout container;
	public ClockView(Context context) {
		super(context);
		// initView does not read attrs, so passing null here makes this constructor behave like
		// the XML one.
		initView(context,null);
	}

	public ClockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context,attrs);
	}

	/**
	 * 初始化界面
	 * @param context
	 * @param attrs
     */
	private void initView(Context context,AttributeSet attrs) {
		this.context = context;
		// The cast works only when the application class is KorenpineApplication; any other type
		// throws ClassCastException here.
		this.application = (KorenpineApplication) this.context.getApplicationContext();

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as root attaches the layout as its children, so the
		// findViewById calls below search that inflated content.
		inflater.inflate(R.layout.widget_clock_view, this);
		container = (RelativeLayout) this.findViewById(R.id.container);
		imgH = (ImageView) this.findViewById(R.id.img_h);
		imgM = (ImageView) this.findViewById(R.id.img_m);

		//创建动画
		Animation pmAnim = AnimationUtils.loadAnimation(getContext(), R.anim.time_round_h);
		//创建线性插值器
		LinearInterpolator lir = new LinearInterpolator();
		//将插值器设置给动画
		pmAnim.setInterpolator(lir);
		//启动动画
		imgH.startAnimation(pmAnim);

		//创建动画
		Animation amAnim = AnimationUtils.loadAnimation(getContext(), R.anim.time_round_m);
		//创建线性插值器
		LinearInterpolator lir1 = new LinearInterpolator();
		//将插值器设置给动画
		amAnim.setInterpolator(lir1);
		//启动动画
		imgM.startAnimation(amAnim);

	}

	/**
	 * This changes only the inner container's background, not this LinearLayout's own, and it
	 * overloads rather than overrides View.setBackground(Drawable).
	 */
	public void setBackground(int id){
		container.setBackgroundResource(id);
	}

}
