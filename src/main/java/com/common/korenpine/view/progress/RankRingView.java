/*
 * Combines a RankRing with a text block (label, value, unit and rank) and fills both from a
 * PracticeRankingInfoModel. Measuring scales the text block and fades its text according to the
 * measured width, so the widget shrinks along with the ring, which does the same in its own
 * onMeasure. setRankInfo chooses a question-count or an accuracy display from the model type. When
 * the total is zero or below, it shows placeholder text and an empty ring.
 */
package com.common.korenpine.view.progress;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.model.PracticeRankingInfoModel;
import com.common.korenpine.util.DensityUtil;

public class RankRingView extends LinearLayout {
	private static final int DEFAULT_WIDTH = 210;
	private Context context;
	private RankRing ring;
	private TextView name;
	private TextView value;
	private TextView rank;
	private TextView per;
	private LinearLayout rankConainer;

	public RankRingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		this.context = context;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.widget_rankring_view, this);
		rankConainer = (LinearLayout) this.findViewById(R.id.rankContainer);
		ring = (RankRing) this.findViewById(R.id.ring);
		name = (TextView) this.findViewById(R.id.name);
		value = (TextView) this.findViewById(R.id.value);
		rank = (TextView) this.findViewById(R.id.rank);
		per = (TextView) this.findViewById(R.id.per);
	}

	public void setColor(int color) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		MeasureSpec.getSize(heightMeasureSpec);
		// Rate is 1 at a width of 210dp. The text block is scaled by rate and its alpha is rate ×
		// 255, capped at 255; at half width, alpha is 127.
		float rate = (float) width / DensityUtil.dip2px(context, DEFAULT_WIDTH);
		// setScaleX and setScaleY change only how the container is drawn, about its pivot, not its
		// measured size, so it still takes its unscaled space in layout.
		rankConainer.setScaleX(rate);
		rankConainer.setScaleY(rate);
		int color = Color.argb(Math.min(255, Double.valueOf(rate * 255).intValue()), 255, 255, 255);
		value.setTextColor(color);
		name.setTextColor(color);
		rank.setTextColor(color);
		per.setTextColor(color);
		// None of the scaling or recoloring above changes measured sizes, so calling super
		// afterwards measures the children as usual.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setImageRes(int resId) {
	}
	
	public void setBgAndFg(int bgColor,int fgColor){
		// This forwards to the ring's paints, which also triggers a redraw.
		ring.setBgAndFg(bgColor, fgColor);
	}
	
	public void setRankInfo(PracticeRankingInfoModel model){
		// Type 1 shows the answer count, labeled "答题量" with unit "题", and fills the ring from
		// getNumberRate. Any other type shows accuracy with "%" and fills the ring from
		// getRightRate. Both rates go through setPercent, so both are read on a 0 to 100 scale.
		if(model.getType()==1){
			name.setText("答题量");
			per.setText("题");
			if(model.getTotalNumber()>0){
				value.setText(String.valueOf(model.getTotalNumber()));
				// The rank wraps the ranking number, so a ranking of 3 shows as "第3名".
				rank.setText("第"+model.getRanking()+"名");
				ring.setPercent(model.getNumberRate());
			}else{
				// A total of zero or below shows "---", blanks the rank and animates the ring back
				// to 0 degrees from wherever it was.
				value.setText("---");
				rank.setText("");
				ring.setPercent(0);
			}
		}else{
			name.setText("正确率");
			per.setText("%");
			if(model.getTotalNumber()>0){
				value.setText(String.valueOf(model.getRightRate()));
				// The same right rate drives both the number shown and the ring angle; a rate of
				// 75 shows 75 and a 270 degree arc.
				ring.setPercent(model.getRightRate());
				rank.setText("第"+model.getRanking()+"名");
			}else{
				value.setText("---");
				ring.setPercent(0);
				rank.setText("");
			}
		}
	}

}
