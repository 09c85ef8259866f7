/*
 * One homework question with its correct answers, the user's answers and the score. getQuestion
 * builds a Question for the answering and display widgets and caches it. setQuestion takes an
 * answered Question back and copies the user's answers into this object's own flat fields, which
 * are the ones that get serialized. Together the two convert in both directions, with userAnswer
 * mapped to the Question's examineeAnswer.
 */
package com.common.korenpine.model;

import java.io.Serializable;

/**
 * 课时作业的一道题：题目、正确答案、用户答案和得分；作业提交时整个列表以json发送
 * <p/>
 * getBlankAnswer1至getBlankAnswer10须在本类中声明，作业结果页通过反射依次读取
 */
public class Homework implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;// 试题id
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
	private String blankAnswer1;
	private String blankAnswer2;
	private String blankAnswer3;
	private String blankAnswer4;
	private String blankAnswer5;
	private String blankAnswer6;
	private String blankAnswer7;
	private String blankAnswer8;
	private String blankAnswer9;
	private String blankAnswer10;
	private String imgSrc;// 图片地址
	private String analysis;// 解析
	private String description;
	/**
	 * Stored under this name here but exposed on Question as examineeAnswer.
	 */
	private String userAnswer;// 用户答案
	private String userblankanswer1;
	private String userblankanswer2;
	private String userblankanswer3;
	private String userblankanswer4;
	private String userblankanswer5;
	private String userblankanswer6;
	private String userblankanswer7;
	private String userblankanswer8;
	private String userblankanswer9;
	private String userblankanswer10;
	/**
	 * Read-only in this class; it only arrives with the loaded data.
	 */
	private float quesScore;// 本题得分

	/**
	 * Transient, so Java serialization and Gson's default rules skip it and only the flat answer
	 * fields are written.
	 */
	private transient Question question;

	public String getQuesType() {
		return quesType;
	}

	public String getAnswer() {
		return answer;
	}

	public String getUserAnswer() {
		return userAnswer;
	}

	public float getQuesScore() {
		return quesScore;
	}

	public String getBlankAnswer1() {
		return blankAnswer1;
	}

	public String getBlankAnswer2() {
		return blankAnswer2;
	}

	public String getBlankAnswer3() {
		return blankAnswer3;
	}

	public String getBlankAnswer4() {
		return blankAnswer4;
	}

	public String getBlankAnswer5() {
		return blankAnswer5;
	}

	public String getBlankAnswer6() {
		return blankAnswer6;
	}

	public String getBlankAnswer7() {
		return blankAnswer7;
	}

	public String getBlankAnswer8() {
		return blankAnswer8;
	}

	public String getBlankAnswer9() {
		return blankAnswer9;
	}

	public String getBlankAnswer10() {
		return blankAnswer10;
	}

	public String getAnalysis() {
		return analysis;
	}

	/**
	 * 用于答题和显示的Question：answer、blankAnswerN为正确答案，examineeAnswer、userblankanswerN为用户的答案；
	 * 首次调用时生成并缓存
	 */
	public Question getQuestion() {
		// Built once; a later setQuestion replaces the cache, so getQuestion then returns the
		// answered object.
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
			question.setBlankAnswer1(blankAnswer1);
			question.setBlankAnswer2(blankAnswer2);
			question.setBlankAnswer3(blankAnswer3);
			question.setBlankAnswer4(blankAnswer4);
			question.setBlankAnswer5(blankAnswer5);
			question.setBlankAnswer6(blankAnswer6);
			question.setBlankAnswer7(blankAnswer7);
			question.setBlankAnswer8(blankAnswer8);
			question.setBlankAnswer9(blankAnswer9);
			question.setBlankAnswer10(blankAnswer10);
			question.setUserblankanswer1(userblankanswer1);
			question.setUserblankanswer2(userblankanswer2);
			question.setUserblankanswer3(userblankanswer3);
			question.setUserblankanswer4(userblankanswer4);
			question.setUserblankanswer5(userblankanswer5);
			question.setUserblankanswer6(userblankanswer6);
			question.setUserblankanswer7(userblankanswer7);
			question.setUserblankanswer8(userblankanswer8);
			question.setUserblankanswer9(userblankanswer9);
			question.setUserblankanswer10(userblankanswer10);
			question.setImgSrc(imgSrc);
			question.setAnalysis(analysis);
			question.setDescription(description);
			// userAnswer is handed over as examineeAnswer, the name Question uses for the user's
			// answer.
			question.setExamineeAnswer(userAnswer);
		}
		return question;
	}

	/**
	 * 保存答题后的Question，并取回用户的答案
	 */
	public void setQuestion(Question question) {
		// question must not be null, since its answers are read right after.
		this.question = question;
		// Only the user's answers are copied back; this object's content, correct answers and
		// score stay as they were even if the Question holds other values.
		this.userAnswer = question.getExamineeAnswer();
		this.userblankanswer1 = question.getUserblankanswer1();
		this.userblankanswer2 = question.getUserblankanswer2();
		this.userblankanswer3 = question.getUserblankanswer3();
		this.userblankanswer4 = question.getUserblankanswer4();
		this.userblankanswer5 = question.getUserblankanswer5();
		this.userblankanswer6 = question.getUserblankanswer6();
		this.userblankanswer7 = question.getUserblankanswer7();
		this.userblankanswer8 = question.getUserblankanswer8();
		this.userblankanswer9 = question.getUserblankanswer9();
		this.userblankanswer10 = question.getUserblankanswer10();
	}
}
