/*
 * Supplies the rows of an exam list, choosing one of three layouts per item from ExamInfo.getSt():
 * -1 gives an empty placeholder row, any other non-null value gives an in-progress row whose state
 * 1, 2 or 3 sets the timing and status texts, and null gives a finished-exam row labelled by its
 * status string. Each layout stores its holder under its own tag key, so a recycled view is reused
 * only when it carries the key of the layout needed; otherwise a fresh layout is inflated. The
 * adapter holds the caller's list by reference.
 */
package com.common.korenpine.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.korenpine.R;
import com.common.korenpine.model.ExamInfo;
import com.common.korenpine.util.AppHelper;
import com.common.korenpine.util.DateUtil;
import com.common.korenpine.util.TimerUtil;
import com.common.korenpine.util.font.FontUtil;

import java.util.List;

public class ExamListAdapter extends BaseAdapter {

	private final String TAG = ExamListAdapter.class.getSimpleName();

	private Context context;
	private List<ExamInfo> mdatas;

	public ExamListAdapter(Context context, List<ExamInfo> mdatas) {
		this.context = context;
		this.mdatas = mdatas;
	}

	@Override
	public int getCount() {
		return mdatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mdatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getSt() is checked for null first because it is an object; null items fall through to
		// the finished-exam branch.
		final ExamInfo eduExamList = (mdatas.get(position));
		if (eduExamList.getSt() != null && eduExamList.getSt() == -1) {

			EmptyHolder mEmptyHolder = null;
			if (null != convertView && null != convertView.getTag(R.id.exam_list_tag_empty_key)) {
				mEmptyHolder = (EmptyHolder) convertView.getTag(R.id.exam_list_tag_empty_key);
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item_exam_list_empty, null);
			}
		} else if (eduExamList.getSt() != null && eduExamList.getSt() != -1) {

			DoingHolder doingHolder = null;
			final ExamInfo doingInfo = eduExamList;
			// A view from another layout lacks this tag, so a new in-progress layout is inflated
			// rather than rebinding a wrong one.
			if (null != convertView && null != convertView.getTag(R.id.exam_list_tag_doing_key)) {
				doingHolder = (DoingHolder) convertView.getTag(R.id.exam_list_tag_doing_key);
			} else {
				doingHolder = new DoingHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item_exam_list_doing, null);
				doingHolder.title = (TextView) convertView.findViewById(R.id.title);
				doingHolder.time = (TextView) convertView.findViewById(R.id.time);
				doingHolder.status = (TextView) convertView.findViewById(R.id.status);
				doingHolder.countTime = (TextView) convertView.findViewById(R.id.countTime);
				// The font is applied once at inflation and stays with the recycled row.
				FontUtil.getInstance(context).setTextTypeFace(doingHolder.title);
				FontUtil.getInstance(context).setTextTypeFace(doingHolder.time);
				FontUtil.getInstance(context).setTextTypeFace(doingHolder.status);
				FontUtil.getInstance(context).setTextTypeFace(doingHolder.countTime);
				convertView.setTag(R.id.exam_list_tag_doing_key, doingHolder);
			}
			// Defaults are set before the state branches because rows are recycled: duration text
			// in black, hidden, which states 1 and 3 then overwrite.
			doingHolder.countTime.setText("作答时间" + doingInfo.getDuration() + "分钟");
			doingHolder.countTime.setTextColor(Color.BLACK);
			doingHolder.countTime.setVisibility(View.INVISIBLE);
			String startTime = AppHelper.getDateStrMin(doingInfo.getStartTime2());
			String endTime = AppHelper.getDateStrMin(doingInfo.getEndTime2());

			doingHolder.title.setText(doingInfo.getExamName());
			// State 1: the countdown is the smaller of the time left to the end time and the time
			// left to start plus duration, in seconds.
			if (eduExamList.getSt() == 1) {
				doingHolder.countTime.setVisibility(View.VISIBLE);
				long sysTime = TimerUtil.newInstance().getServerTime();
				// Millisecond timestamps are divided by 1000 to compare with the server time,
				// which the later multiply by 1000 treats as seconds.
				long timeTempb = (doingInfo.getEndTime2Long() / 1000 - sysTime);
				long timeTempa = doingInfo.getStartTimeLong() / 1000 + Integer.valueOf(doingInfo.getDuration()) * 60 - sysTime;
				// Example: with now at 1,000, an end at 10,000 and a start of 500 with a 30-minute
				// duration, timeTempb is 9,000 and timeTempa is 500 + 1,800 - 1,000 = 1,300, so
				// 1,300 is used.
				long diffTemp = timeTempb < timeTempa ? timeTempb : timeTempa;
				// Bands use integer division: 90,000 s gives 1 day, 7,200 s gives 2 hours, exactly
				// 3,600 s falls through to 60 minutes, 59 s gives the under-one-minute text, and
				// zero or less gives the time-up text.
				if (diffTemp > 86400) {
					doingHolder.countTime.setText("剩余" + (int)(diffTemp / 86400) + "天");
				} else if (diffTemp > 60 * 60) {
					doingHolder.countTime.setText("剩余" + (int)(diffTemp / 3600) + "小时");
				} else if (diffTemp >= 60) {
					doingHolder.countTime.setText("剩余" + (int)(diffTemp / 60) + "分钟");
				} else if (diffTemp < 60 && diffTemp > 0) {
					doingHolder.countTime.setText("不足1分钟");
				} else {
					doingHolder.countTime.setText("时间到");
				}
				
				// The collection time shown is now plus the chosen remainder, back in
				// milliseconds, which is the earlier of the end time and start plus duration.
				doingHolder.time.setText("收卷时间：" + (DateUtil.getTimeByTimeStamp((sysTime + diffTemp) * 1000)));
				doingHolder.status.setText("已入场");
				doingHolder.countTime.setTextColor(context.getResources().getColor(R.color.red));
				doingHolder.status.setTextColor(context.getResources().getColor(R.color.red));
				doingHolder.status.setBackgroundResource(R.drawable.selector_exam_list_status_in);
			} else if (eduExamList.getSt() == 2) {
				doingHolder.time.setText("闭场时间：" + endTime);
				doingHolder.countTime.setVisibility(View.INVISIBLE);
				doingHolder.status.setText("已开场");
				doingHolder.status.setTextColor(context.getResources().getColor(R.color.green));
				doingHolder.status.setBackgroundResource(R.drawable.selector_exam_list_status_start);
			} else if (eduExamList.getSt() == 3) {
				doingHolder.time.setText("开场时间：" + startTime);
				doingHolder.countTime.setVisibility(View.VISIBLE);
				doingHolder.countTime.setTextColor(context.getResources().getColor(R.color.clock_blue));
				doingHolder.status.setTextColor(context.getResources().getColor(R.color.clock_blue));
				doingHolder.countTime.setText(DateUtil.converTime2Str(context, doingInfo.getStartTime2Long()));
				doingHolder.status.setText("待开场");
				doingHolder.status.setBackgroundResource(R.drawable.selector_exam_list_status_no_start);
			}
		} else {
			DoesHolder doneHolder = null;
			final ExamInfo doneInfo = eduExamList;
			if (null != convertView && null != convertView.getTag(R.id.exam_list_tag_does_key)) {
				doneHolder = (DoesHolder) convertView.getTag(R.id.exam_list_tag_does_key);
			} else {
				doneHolder = new DoesHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item_exam_list_does, null);
				doneHolder.title = (TextView) convertView.findViewById(R.id.title);
				doneHolder.time = (TextView) convertView.findViewById(R.id.time);
				doneHolder.status = (TextView) convertView.findViewById(R.id.status);
				doneHolder.countTime = (TextView) convertView.findViewById(R.id.countTime);

				doneHolder.line = (LinearLayout) convertView.findViewById(R.id.gray_line);
				convertView.setTag(R.id.exam_list_tag_does_key, doneHolder);
			}

			// For a later row the divider shows only when the row above has a non-null state, so
			// it separates the in-progress block from the first finished row and stays hidden
			// between finished rows; at position 0 this branch's own state is null, so it is
			// shown.
			if (position > 0) {
				doneHolder.line.setVisibility(mdatas.get(position - 1).getSt() == null ? View.GONE : View.VISIBLE);
			} else {
				doneHolder.line.setVisibility(mdatas.get(position).getSt() == null ? View.VISIBLE : View.GONE);
			}

			doneHolder.title.setText(doneInfo.getExamName());
			// Stays empty when the item has no end time, so the hand-in text then ends after its
			// label.
			String endTime = "";
			if (!TextUtils.isEmpty(doneInfo.getEndTime())) {
				endTime = DateUtil.getWellFormatedDate(doneInfo.getEndTime());
			}

			// Reset to 12sp on every bind because the scored branches raise it to 14sp and a
			// recycled row would keep that.
			doneHolder.status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			// Status strings are matched exactly, and getStatus() must be non-null here.
			if (doneInfo.getStatus().equals("已阅卷") || doneInfo.getStatus().equals("已结束")) {// 已阅卷的-显示分数

				doneHolder.status.setText(doneInfo.getGrade() + "分");
				doneHolder.status.setTextColor(0xFF656565);
				doneHolder.status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				doneHolder.status.setBackgroundResource(R.color.no_color);
				doneHolder.time.setText("交卷时间：" + endTime);
				doneHolder.countTime.setVisibility(View.INVISIBLE);

			} else if (doneInfo.getStatus().equals("阅卷中") && doneInfo.getIsSubCount() != 0 && doneInfo.getObjectiveQuesCount() != 0) {

				// Grading with both the sub count and the objective-question count non-zero: the
				// partial grade is shown with the note that subjective questions are excluded.
				doneHolder.status.setText(doneInfo.getGrade() + "分");
				doneHolder.status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				doneHolder.status.setTextColor(0xFF656565);
				doneHolder.status.setBackgroundResource(R.color.no_color);
				doneHolder.countTime.setVisibility(View.VISIBLE);
				doneHolder.countTime.setText("不含主观题");
				doneHolder.time.setText("交卷时间：" + endTime);
			} else if (doneInfo.getStatus().equals("阅卷中") && doneInfo.getIsSubCount() == 0 || doneInfo.getObjectiveQuesCount() == 0 && doneInfo.getStatus().equals("阅卷中")) {
				doneHolder.status.setText("阅卷中");
				doneHolder.status.setTextColor(context.getResources().getColor(R.color.orange));
				doneHolder.status.setBackgroundResource(R.drawable.selector_exam_list_status_reading);
				doneHolder.countTime.setVisibility(View.INVISIBLE);
				doneHolder.time.setText("交卷时间：" + endTime);

			} else if (doneInfo.getStatus().equals("未阅卷")) {
				doneHolder.status.setBackgroundResource(R.drawable.selector_exam_list_status_no_join);
				doneHolder.status.setTextColor(context.getResources().getColor(R.color.gray));
				doneHolder.status.setText("未阅卷");
				doneHolder.countTime.setVisibility(View.INVISIBLE);
				doneHolder.time.setText("交卷时间：" + endTime);
			} else if (doneInfo.getStatus().equals("未参加")) {
				// Not attended: the time line shows the formatted start-to-end range instead of a
				// hand-in time.
				doneHolder.status.setBackgroundResource(R.drawable.selector_exam_list_status_no_join);
				doneHolder.status.setTextColor(context.getResources().getColor(R.color.gray));
				doneHolder.status.setText("未参加");
				doneHolder.countTime.setVisibility(View.INVISIBLE);
				doneHolder.time.setText(DateUtil.getWellFormatedDate(doneInfo.getStartTime2(), doneInfo.getEndTime2()));
			} else {
				// Any other status shows the unknown-status text with the start-to-end range.
				doneHolder.status.setBackgroundResource(R.drawable.selector_exam_list_status_no_join);
				doneHolder.status.setTextColor(context.getResources().getColor(R.color.gray));
				doneHolder.status.setText("状态未知");
				doneHolder.countTime.setVisibility(View.INVISIBLE);
				doneHolder.time.setText("交卷时间：" + DateUtil.getWellFormatedDate(doneInfo.getStartTime2(), doneInfo.getEndTime2()));
			}

		}

		return convertView;
	}

	/**
	 * Child views of the in-progress layout, stored under exam_list_tag_doing_key.
	 */
	class DoingHolder {
		TextView title;
		TextView time;
		TextView status;
		TextView countTime;
	}

	class EmptyHolder {

	}

	/**
	 * Child views of the finished layout, including the divider shown above some rows.
	 */
	class DoesHolder {
		TextView title;
		TextView time;
		TextView status;
		TextView countTime;
		LinearLayout line;
	}

}
