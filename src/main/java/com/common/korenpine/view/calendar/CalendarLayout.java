/*
 * Stacks a header row, a row of seven weekday labels and a CalendarView. The arrow buttons ask
 * showMonth for the month before or after the one the CalendarView holds. showMonth sets that
 * month on the view, then writes the title from the view's own year and month. Day selection
 * happens inside CalendarView, and this layout only passes the listener through.
 */
package com.common.korenpine.view.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.korenpine.R;

/**
 * Month calendar panel: a header with the shown month and buttons for the previous and next
 * month, the week-day names, and the day grid (CalendarView).
 */
public class CalendarLayout extends LinearLayout {

	/**
	 * Starts on Sunday to match CalendarView, whose column 0 is Sunday.
	 */
	private static final String[] WEEK_DAYS = { "日", "一", "二", "三", "四", "五", "六" };

	private final CalendarView calendarView;
	private final TextView tvMonth;

	public CalendarLayout(Context context) {
		this(context, null);
	}

	public CalendarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setBackgroundColor(getResources().getColor(R.color.white));
		int pad = (int) (10 * getResources().getDisplayMetrics().density);

		LinearLayout header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER_VERTICAL);
		TextView tvPrevious = headerText("<", pad);
		tvMonth = headerText("", pad);
		TextView tvNext = headerText(">", pad);
		header.addView(tvPrevious, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// The month title takes the width left over between the two arrows.
		header.addView(tvMonth, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		header.addView(tvNext, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout week = new LinearLayout(context);
		for (String name : WEEK_DAYS) {
			TextView tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setText(name);
			tv.setTextColor(getResources().getColor(R.color.common_text_light));
			week.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		}
		addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		calendarView = new CalendarView(context);
		addView(calendarView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		tvPrevious.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Month 0 minus one is -1, and CalendarView.setMonth rolls it into month 11 of the
				// previous year, so no bounds check is needed here.
				showMonth(calendarView.getYear(), calendarView.getMonth() - 1);
			}
		});
		tvNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMonth(calendarView.getYear(), calendarView.getMonth() + 1);
			}
		});
		// CalendarView starts on the current month, so this call only fills in the title.
		showMonth(calendarView.getYear(), calendarView.getMonth());
	}

	private TextView headerText(String text, int pad) {
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(pad * 2, pad, pad * 2, pad);
		// The size is in sp, the default unit.
		tv.setTextSize(17);
		tv.setTextColor(getResources().getColor(R.color.hs_black));
		tv.setText(text);
		return tv;
	}

	private void showMonth(int year, int month) {
		calendarView.setMonth(year, month);
		// Read back from the view after setMonth so the title shows the rolled-over year and
		// month; the month is stored from 0, so 1 is added.
		tvMonth.setText(calendarView.getYear() + "年" + (calendarView.getMonth() + 1) + "月");
	}

	public void setOnDateSelectedListener(CalendarView.OnDateSelectedListener listener) {
		calendarView.setOnDateSelectedListener(listener);
	}
}
