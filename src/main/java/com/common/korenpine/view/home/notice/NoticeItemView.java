/*
 * Shows one row. With no item it shows a placeholder message; with an ExamInfo it shows the exam
 * name, a colored status and either a static icon or an animated clock. The click listener and the
 * tag are redirected to the inner container, so that container is both the clickable area and the
 * tag store. setData(T) is setData(T, 0). Flag 1 only shrinks the row to 56dp and hides the line.
 * An item that is neither null nor an ExamInfo leaves the row as inflated.
 */
package com.common.korenpine.view.home.notice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.model.ExamInfo;
import com.common.korenpine.util.DateUtil;
import com.common.korenpine.util.DensityUtil;

public class NoticeItemView<T> extends LinearLayout {
	private KorenpineApplication application;
	private Context context;
	private TextView status;
	private TextView nameText;
	private ImageView imageStatus;
	private RelativeLayout container;
	private LinearLayout line;
	private ClockView clockView;

	public NoticeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public NoticeItemView(Context context) {
		super(context);
		initView(context,null);
	}

	private void initView(Context context, AttributeSet attrs) {
		this.context = context;
		this.application = (KorenpineApplication) this.context.getApplicationContext();

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.widget_notice_item_view, this);
		status = (TextView) this.findViewById(R.id.status);
		imageStatus = (ImageView) this.findViewById(R.id.icon);
		clockView = (ClockView) this.findViewById(R.id.clock);
		nameText = (TextView) this.findViewById(R.id.name);
		container = (RelativeLayout) this.findViewById(R.id.container);
		line = (LinearLayout) this.findViewById(R.id.line);
	}
	
	
	/**
	 * A caller that attaches a listener to this view really attaches it to the container, so the
	 * View passed to onClick is the container, whose tag setTag below fills.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		container.setOnClickListener(l);
	}

	@Override
	public void setTag(Object tag) {
		container.setTag(tag);
	}

	@Override
	public Object getTag() {
		// Reading from the container keeps getTag paired with setTag; this view's own tag field is
		// never used.
		return container.getTag();
	}
	

	public void setData(T t,int flag){
		if (t == null) {
			nameText.setText("近期无考试~练习别落下！");
			imageStatus.setVisibility(VISIBLE);
			clockView.setVisibility(GONE);
			imageStatus.setImageResource(R.drawable.gray_drawable);
			status.setVisibility(GONE);
			// The cast requires the container's layout params to be LinearLayout.LayoutParams.
			// DensityUtil converts 56dp to pixels before it is assigned as the height.
			LinearLayout.LayoutParams lp = (LayoutParams) container.getLayoutParams(); 
			lp.height = DensityUtil.dip2px(context, 56);
			container.setLayoutParams(lp);
			line.setVisibility(GONE);
		}else if(t instanceof ExamInfo){
			final ExamInfo exam = (ExamInfo)t;
			if(flag == 1) {
				LinearLayout.LayoutParams lp = (LayoutParams) container.getLayoutParams();
				lp.height = DensityUtil.dip2px(context, 56);
				container.setLayoutParams(lp);
				line.setVisibility(GONE);
			}
			nameText.setText(exam.getExamName());
			// Status 1 shows the red "entered" label and clock, 2 shows the green "started" label
			// and clock, and 3 shows the start time as text in blue. Any other value leaves the
			// status text and clock background unchanged.
			if(exam.getSt().intValue()==1){
       			status.setText("已入场");
       			status.setTextColor(getResources().getColor(R.color.clock_red));
       			clockView.setBackground(R.drawable.clock_red_selector);
       		}else if(exam.getSt().intValue()==2){
       			status.setText("已开场");
       			status.setTextColor(getResources().getColor(R.color.clock_green));
       			clockView.setBackground(R.drawable.clock_green_selector);
       		}else if(exam.getSt().intValue()==3){
       			setUnOpenExamStatus(exam);
       			status.setTextColor(getResources().getColor(R.color.clock_blue));
       			clockView.setBackground(R.drawable.clock_blue_selector);
       		}
			long startTime = exam.getStartTime2Long();
			// When DateUtil.isUpperThanDay is true for the start time, a static dot icon replaces
			// the clock; otherwise the animated clock shows and the icon is hidden.
			if(DateUtil.isUpperThanDay(startTime)){
				imageStatus.setVisibility(VISIBLE);
				clockView.setVisibility(GONE);
				imageStatus.setImageResource(R.drawable.home_icon_diandian);
			}else{
				imageStatus.setVisibility(GONE);
				clockView.setVisibility(VISIBLE);
			}
		}
	}
	
	public void setData(T t) {
		// Flag 0 keeps the inflated height and separator line for exam rows.
		this.setData(t, 0);
	}
	

	private void setUnOpenExamStatus(final ExamInfo exam){
		final long startTime = exam.getStartTime2Long();
		// The status text is what DateUtil formats from the same long start time used for the icon
		// choice.
		status.setText(DateUtil.converTime2Str(getContext(), startTime));
	}


}
