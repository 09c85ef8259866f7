/*
 * A plain holder for the header of a ranking screen. Every field has a getter and a setter and
 * none is checked, so type can hold values other than 1 or 2.
 */
package com.common.korenpine.model;

/**
 * 排行榜头部信息：type为1时是答题数排行，为2时是正确率排行
 */
public class PracticeRankingInfoModel {

	private int type;// 1：答题数；2：正确率
	private int ranking;// 名次
	private int totalNumber;// 答题总数
	private int rightRate;// 正确率
	/**
	 * For example, 30 answers against first place's 60 would be stored as 50.
	 */
	private int numberRate;// 答题数与第一名相比的百分比

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getRanking() {
		return ranking;
	}

	public void setRanking(int ranking) {
		this.ranking = ranking;
	}

	public int getTotalNumber() {
		return totalNumber;
	}

	public void setTotalNumber(int totalNumber) {
		this.totalNumber = totalNumber;
	}

	public int getRightRate() {
		return rightRate;
	}

	public void setRightRate(int rightRate) {
		this.rightRate = rightRate;
	}

	public int getNumberRate() {
		return numberRate;
	}

	public void setNumberRate(int numberRate) {
		this.numberRate = numberRate;
	}
}
