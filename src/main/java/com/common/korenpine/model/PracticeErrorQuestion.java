package com.common.korenpine.model;

import java.io.Serializable;

/**
 * 错题本中的一道错题，或列表中的日期分组条目（modelType为1，日期在modelTime中）
 */
public class PracticeErrorQuestion implements Serializable {

	private static final long serialVersionUID = 1L;

	private String pwId;// 错题记录id，删除错题时使用
	private long pwCreateTime;// 错题记录时间
	private int modelType;// 0：错题；1：日期分组
	private long modelTime;// 日期分组的时间
	private int no;// 错题序号
	private String content;// 题目内容
	private String quesType;// 题型：single、multiple、judge、blank、answer
	private String optA;
	private String optB;
	private String optC;
	private String optD;
	private String optE;
	private String optF;
	private String optG;
	private String optH;
	private String optI;
	private String optJ;
	private String answer;// 正确答案
	private String imgSrc;// 图片地址
	private String analysis;// 解析
	private String description;
	private String userAnswer;// 用户答案

	private transient Question question;

	public String getPwId() {
		return pwId;
	}

	public long getPwCreateTime() {
		return pwCreateTime;
	}

	public int getModelType() {
		return modelType;
	}

	public void setModelType(int modelType) {
		this.modelType = modelType;
	}

	public long getModelTime() {
		return modelTime;
	}

	public void setModelTime(long modelTime) {
		this.modelTime = modelTime;
	}

	public int getNo() {
		return no;
	}

	public void setNo(int no) {
		this.no = no;
	}

	public String getContent() {
		return content;
	}

	public void setUserAnswer(String userAnswer) {
		this.userAnswer = userAnswer;
	}

	/**
	 * 用于答题和显示的Question：answer、blankAnswerN为正确答案，examineeAnswer、userblankanswerN为用户的答案；
	 * 首次调用时生成并缓存
	 */
	public Question getQuestion() {
		if (question == null) {
			question = new Question();
			question.setContent(content);
			question.setQuesType(quesType);
			question.setOptA(optA);
			question.setOptB(optB);
			question.setOptC(optC);
			question.setOptD(optD);
			question.setOptE(optE);
			question.setOptF(optF);
			question.setOptG(optG);
			question.setOptH(optH);
			question.setOptI(optI);
			question.setOptJ(optJ);
			question.setAnswer(answer);
			question.setImgSrc(imgSrc);
			question.setAnalysis(analysis);
			question.setDescription(description);
			question.setExamineeAnswer(userAnswer);
		}
		return question;
	}

	/**
	 * 保存答题后的Question，并取回用户的答案
	 */
	public void setQuestion(Question question) {
		this.question = question;
		this.userAnswer = question.getExamineeAnswer();
	}
}
