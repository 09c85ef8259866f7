/*
 * Immutable value that holds one calendar date as a year, a zero-based month and a day. The
 * constructor sets the fields once and the class only reads them afterwards.
 */
package com.common.korenpine.view.calendar;

import java.io.Serializable;

/**
 * One day of the calendar. month counts from 0 (January), as in java.util.Calendar.
 */
public class Cell implements Serializable {

	private final int year;
	private final int month;
	private final int day;

	public Cell(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}
}
