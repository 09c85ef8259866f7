/*
 * Declares two int callbacks: a progress update and a position.
 */
package com.common.korenpine.activity.exam;

public interface IExamUI {
	public void updateInfo(int progress);
	
	public void showPosition(int postion);
}
