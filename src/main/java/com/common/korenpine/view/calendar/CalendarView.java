/*
 * Draws a 7 by 6 grid for one month and maps taps back to day numbers. year and month are the only
 * month state, and firstColumn and daysInMonth derive the layout from them. Drawing and touch use
 * the same cell index, first column plus day minus one. The chosen day is kept as a Cell across
 * month changes and is marked only while its own month is shown.
 */
package com.common.korenpine.view.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.common.korenpine.R;

import java.util.Calendar;

/**
 * Grid of the days of one month, weeks in rows starting on Sunday. Today is ringed and the chosen
 * day filled; a tap on a day chooses it and tells the OnDateSelectedListener.
 */
public class CalendarView extends View {

	private static final int COLUMNS = 7;
	/**
	 * Six rows always fit: a 1st in column 6 plus 31 days ends at index 36, which is row 5.
	 */
	private static final int ROWS = 6;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int year;
	private int month;
	private Cell selected;
	private OnDateSelectedListener listener;

	public interface OnDateSelectedListener {
		void onSelected(Cell cell);
	}

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(15 * getResources().getDisplayMetrics().scaledDensity);
		markPaint.setColor(getResources().getColor(R.color.nav_bg));
		Calendar now = Calendar.getInstance();
		setMonth(now.get(Calendar.YEAR), now.get(Calendar.MONTH));
	}

	public void setOnDateSelectedListener(OnDateSelectedListener listener) {
		this.listener = listener;
	}

	/** Shows the given month; month counts from 0. */
	public void setMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		// clear drops the time fields. The lenient Calendar then rolls out-of-range months, so
		// month 12 becomes month 0 of the next year, and the normalised values are what get
		// stored.
		c.clear();
		c.set(year, month, 1);
		this.year = c.get(Calendar.YEAR);
		this.month = c.get(Calendar.MONTH);
		invalidate();
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	/** Column of the 1st of the month (0 = Sunday). */
	private int firstColumn() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, 1);
		// DAY_OF_WEEK counts SUNDAY as 1, so Sunday gives 0 and Saturday gives 6.
		return c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	private int daysInMonth() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int cellHeight = (int) (40 * getResources().getDisplayMetrics().density);
		// The width is taken from the spec as given. The wanted height is 6 rows of 40 dp, which
		// is 480 px at density 2 unless the spec sets it.
		setMeasuredDimension(width, resolveSize(cellHeight * ROWS, heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Taking the down event is needed to receive the up event that selects a day.
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int column = (int) (event.getX() * COLUMNS / getWidth());
			int row = (int) (event.getY() * ROWS / getHeight());
			// With the 1st in column 3, a tap in row 0 column 3 gives day 1 and column 2 gives day
			// 0. The check below rejects day 0, days past the month's end and columns outside the
			// grid.
			int day = row * COLUMNS + column - firstColumn() + 1;
			if (column >= 0 && column < COLUMNS && day >= 1 && day <= daysInMonth()) {
				selected = new Cell(year, month, day);
				invalidate();
				if (listener != null) {
					listener.onSelected(selected);
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cellW = getWidth() / (float) COLUMNS;
		float cellH = getHeight() / (float) ROWS;
		// The mark circle spans 80% of the cell's smaller side.
		float radius = Math.min(cellW, cellH) * 0.4f;
		Calendar today = Calendar.getInstance();
		int first = firstColumn();
		int days = daysInMonth();
		for (int day = 1; day <= days; day++) {
			int index = first + day - 1;
			float cx = (index % COLUMNS + 0.5f) * cellW;
			float cy = (index / COLUMNS + 0.5f) * cellH;
			boolean isSelected = selected != null && selected.getYear() == year && selected.getMonth() == month
					&& selected.getDay() == day;
			boolean isToday = today.get(Calendar.YEAR) == year && today.get(Calendar.MONTH) == month
					&& today.get(Calendar.DAY_OF_MONTH) == day;
			textPaint.setColor(getResources().getColor(R.color.hs_black));
			if (isSelected) {
				// markPaint is shared, so its style is set before every use.
				markPaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(cx, cy, radius, markPaint);
				textPaint.setColor(getResources().getColor(R.color.white));
			} else if (isToday) {
				markPaint.setStyle(Paint.Style.STROKE);
				canvas.drawCircle(cx, cy, radius, markPaint);
			}
			// ascent is negative, so subtracting half of ascent plus descent puts the middle of
			// the text on cy.
			canvas.drawText(String.valueOf(day), cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
		}
	}
}
