/*
 * Holds built-in practice question data. Every field has a setter and none has a getter, so
 * nothing can be read back through its methods. It carries five options, A to E. PracticeQuestion2
 * carries ten, A to J.
 */
package com.common.korenpine.model;

/**
 * 内置的练习题数据（题目、选项、答案、用户答案，以及知识点分类、厂家和难度）
 */
public class PracticeQuestion {

	/**
	 * A free string; no question type is checked when it is set.
	 */
	private String quesType;
	private String content;
	private String optA;
	private String optB;
	private String optC;
	private String optD;
	private String optE;
	private String answer;// 正确答案
	private String examineeAnswer;// 用户答案
	private String analysis;// 解析
	private int classify;// 知识点分类
	private String manufacturers;// 厂家
	/**
	 * setDifficulty stores any string, so values other than the listed three pass unchecked.
	 */
	private String difficulty;// 难度：low、middle、upper

	public void setQuesType(String quesType) {
		this.quesType = quesType;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setOptA(String optA) {
		this.optA = optA;
	}

	public void setOptB(String optB) {
		this.optB = optB;
	}

	public void setOptC(String optC) {
		this.optC = optC;
	}

	public void setOptD(String optD) {
		this.optD = optD;
	}

	public void setOptE(String optE) {
		this.optE = optE;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public void setExamineeAnswer(String examineeAnswer) {
		this.examineeAnswer = examineeAnswer;
	}

	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}

	public void setClassify(int classify) {
		this.classify = classify;
	}

	public void setManufacturers(String manufacturers) {
		this.manufacturers = manufacturers;
	}

	public void setDifficulty(String difficulty) {
		this.difficulty = difficulty;
	}
}
