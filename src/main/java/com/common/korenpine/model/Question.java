/*
 * Carries one question between layers as a Serializable bean: its text, up to ten choice options,
 * the reference answer and up to ten reference blank answers, an image path and analysis, plus the
 * examinee's own answer and up to ten blank answers, tied to exam, lesson and homework ids. Every
 * field is set and read through plain accessors. The exceptions are the getters for the analysis,
 * the examinee answer and the ten user blank answers, which turn the literal text "null" into an
 * empty string. A boolean flag starts false and changes only through setChanged.
 */
package com.common.korenpine.model;

import java.io.Serializable;

public class Question  implements Serializable {

	/**
	 * An int, so an unset exam id reads back as 0 rather than null, while the other ids here are
	 * Strings that default to null.
	 */
	private int examId; // 考试id
	private String lessonId;//章节id
	/**
	 * Kept as a String, so any count arithmetic needs the caller to parse it; null or non-numeric
	 * text is not checked here.
	 */
	private String totalAnsNum; // 提交答案总次数
	/**
	 * Free text: QuestionType in this package declares codes such as "single" and "blank", but
	 * this setter accepts any string without checking it against them.
	 */
	private String quesType; // 真题类型
	private String content; // 题目内容
	/**
	 * The ten option slots A to J are independent, so a question with four choices simply leaves
	 * optE through optJ null.
	 */
	private String optA; // 选项A
	private String optB; // 选项B
	private String optC; // 选项C
	private String optD; // 选项D
	private String optE; // 选项E
	private String optF; // 选项F
	private String optG; // 选项G
	private String optH; // 选项H
	private String optI; // 选项I
	private String optJ; // 选项J
	/**
	 * Stored and returned unchanged, with no format imposed here.
	 */
	private String answer; // 真题答案
	/**
	 * The reference blank answers have plain getters, unlike the user ones below, so a stored
	 * "null" text comes back as-is.
	 */
	private String blankAnswer1; // 填空1答案
	private String blankAnswer2; // 填空2答案
	private String blankAnswer3; // 填空3答案
	private String blankAnswer4; // 填空4答案
	private String blankAnswer5; // 填空5答案
	private String blankAnswer6; // 填空6答案
	private String blankAnswer7; // 填空7答案
	private String blankAnswer8; // 填空8答案
	private String blankAnswer9; // 填空9答案
	private String blankAnswer10; // 填空10答案
	private String imgSrc; //图片地址
	private String analysis; // 解析
	private String description;
	/**
	 * Read back through getExamineeAnswer, which maps the text "null" to "", but the field itself
	 * still holds "null" and is serialized that way.
	 */
	private String examineeAnswer;//用户答案

	private String userblankanswer1; // 用户填空1答案
	private String userblankanswer2; // 用户填空2答案
	private String userblankanswer3; // 用户填空3答案
	private String userblankanswer4; // 用户填空4答案
	private String userblankanswer5; // 用户填空5答案
	private String userblankanswer6; // 用户填空6答案
	private String userblankanswer7; // 用户填空7答案
	private String userblankanswer8; // 用户填空8答案
	private String userblankanswer9; // 用户填空9答案
	private String userblankanswer10; // 用户填空10答案

	private String homeWorkId; //作业id
	/**
	 * Named isChanged, so the accessors are isChanged() and setChanged(boolean), which gives a
	 * bean property called changed.
	 */
	private boolean isChanged = false; //是否被改变
	public int getExamId() {
		return examId;
	}

	public void setExamId(int examId) {
		this.examId = examId;
	}


	public  String getLessonId() {
		return lessonId;
	}

	public void setLessonId( String lessonId) {
		this.lessonId = lessonId;
	}

	public  String getTotalAnsNum() {
		return totalAnsNum;
	}

	public void setTotalAnsNum( String totalAnsNum) {
		this.totalAnsNum = totalAnsNum;
	}


	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return this.content;
	}

	public void setQuesType(String quesType) {
		this.quesType = quesType;
	}

	public String getQuesType() {
		return this.quesType;
	}

	public void setOptA(String optA) {
		this.optA = optA;
	}

	public String getOptA() {
		return this.optA;
	}

	public void setOptB(String optB) {
		this.optB = optB;
	}

	public String getOptB() {
		return this.optB;
	}

	public void setOptC(String optC) {
		this.optC = optC;
	}

	public String getOptC() {
		return this.optC;
	}

	public void setOptD(String optD) {
		this.optD = optD;
	}

	public String getOptD() {
		return this.optD;
	}

	public void setOptE(String optE) {
		this.optE = optE;
	}

	public String getOptE() {
		return this.optE;
	}

	public void setOptF(String optF) {
		this.optF = optF;
	}

	public String getOptF() {
		return this.optF;
	}

	public void setOptG(String optG) {
		this.optG = optG;
	}

	public String getOptG() {
		return this.optG;
	}

	public void setOptH(String optH) {
		this.optH = optH;
	}

	public String getOptH() {
		return this.optH;
	}

	public void setOptI(String optI) {
		this.optI = optI;
	}

	public String getOptI() {
		return this.optI;
	}

	public void setOptJ(String optJ) {
		this.optJ = optJ;
	}

	public String getOptJ() {
		return this.optJ;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getAnswer() {
		return this.answer;
	}

	public void setBlankAnswer1(String blankAnswer1) {
		this.blankAnswer1 = blankAnswer1;
	}

	public String getBlankAnswer1() {
		return this.blankAnswer1;
	}

	public void setBlankAnswer2(String blankAnswer2) {
		this.blankAnswer2 = blankAnswer2;
	}

	public String getBlankAnswer2() {
		return this.blankAnswer2;
	}

	public void setBlankAnswer3(String blankAnswer3) {
		this.blankAnswer3 = blankAnswer3;
	}

	public String getBlankAnswer3() {
		return this.blankAnswer3;
	}

	public void setBlankAnswer4(String blankAnswer4) {
		this.blankAnswer4 = blankAnswer4;
	}

	public String getBlankAnswer4() {
		return this.blankAnswer4;
	}

	public void setBlankAnswer5(String blankAnswer5) {
		this.blankAnswer5 = blankAnswer5;
	}

	public String getBlankAnswer5() {
		return this.blankAnswer5;
	}

	public void setBlankAnswer6(String blankAnswer6) {
		this.blankAnswer6 = blankAnswer6;
	}

	public String getBlankAnswer6() {
		return this.blankAnswer6;
	}

	public void setBlankAnswer7(String blankAnswer7) {
		this.blankAnswer7 = blankAnswer7;
	}

	public String getBlankAnswer7() {
		return this.blankAnswer7;
	}

	public void setBlankAnswer8(String blankAnswer8) {
		this.blankAnswer8 = blankAnswer8;
	}

	public String getBlankAnswer8() {
		return this.blankAnswer8;
	}

	public void setBlankAnswer9(String blankAnswer9) {
		this.blankAnswer9 = blankAnswer9;
	}

	public String getBlankAnswer9() {
		return this.blankAnswer9;
	}

	public void setBlankAnswer10(String blankAnswer10) {
		this.blankAnswer10 = blankAnswer10;
	}

	public String getBlankAnswer10() {
		return this.blankAnswer10;
	}

	public void setImgSrc(String imgSrc) {
		this.imgSrc = imgSrc;
	}

	public String getImgSrc() {
		return this.imgSrc;
	}

	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}

	public String getAnalysis() {
		// The null check must come first, because calling equals on a null field would throw
		// NullPointerException. Traced: null returns null, "null" returns "", and "Step 2" returns
		// "Step 2".
		if (this.analysis!=null&&this.analysis.equals("null")) {
			return "";
		}
		return this.analysis;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return this.description;
	}

	public String getExamineeAnswer() {
		// Same mapping as getAnalysis; a real null still comes back as null, so callers that need
		// a non-null value must check for it themselves.
		if(examineeAnswer!=null&&examineeAnswer.equals("null"))
			return "";
		return examineeAnswer;
	}

	public void setExamineeAnswer(String examineeAnswer) {
		this.examineeAnswer = examineeAnswer;
	}

	/**
	 * This getter and the nine after it repeat one pattern: only the exact lowercase text "null"
	 * becomes "", because equals is case-sensitive, so "NULL" or " null" pass through unchanged.
	 */
	public String getUserblankanswer1() {
		if(userblankanswer1!=null&&userblankanswer1.equals("null")) {
			return "";
		}
		return userblankanswer1;
	}

	/**
	 * Setters store the raw value; the "null" filtering happens only on read.
	 */
	public void setUserblankanswer1(String userblankanswer1) {
		this.userblankanswer1 = userblankanswer1;
	}
	public String getUserblankanswer2() {
		if(userblankanswer2!=null&&userblankanswer2.equals("null")) {
			return "";
		}
		return userblankanswer2;
	}

	public void setUserblankanswer2(String userblankanswer2) {
		this.userblankanswer2 = userblankanswer2;
	}
	public String getUserblankanswer3() {
		if(userblankanswer3!=null&&userblankanswer3.equals("null")) {
			return "";
		}
		return userblankanswer3;
	}

	public void setUserblankanswer3(String userblankanswer3) {
		this.userblankanswer3 = userblankanswer3;
	}
	public String getUserblankanswer4() {
		if(userblankanswer4!=null&&userblankanswer4.equals("null")) {
			return "";
		}
		return userblankanswer4;
	}

	public void setUserblankanswer4(String userblankanswer4) {
		this.userblankanswer4 = userblankanswer4;
	}
	public String getUserblankanswer5() {
		if(userblankanswer5!=null&&userblankanswer5.equals("null")) {
			return "";
		}
		return userblankanswer5;
	}

	public void setUserblankanswer5(String userblankanswer5) {
		this.userblankanswer5 = userblankanswer5;
	}
	public String getUserblankanswer6() {
		if(userblankanswer6!=null&&userblankanswer6.equals("null")) {
			return "";
		}
		return userblankanswer6;
	}

	public void setUserblankanswer6(String userblankanswer6) {
		this.userblankanswer6 = userblankanswer6;
	}
	public String getUserblankanswer7() {
		if(userblankanswer7!=null&&userblankanswer7.equals("null")) {
			return "";
		}
		return userblankanswer7;
	}

	public void setUserblankanswer7(String userblankanswer7) {
		this.userblankanswer7 = userblankanswer7;
	}
	public String getUserblankanswer8() {
		if(userblankanswer8!=null&&userblankanswer8.equals("null")) {
			return "";
		}
		return userblankanswer8;
	}

	public void setUserblankanswer8(String userblankanswer8) {
		this.userblankanswer8 = userblankanswer8;
	}
	public String getUserblankanswer9() {
		if(userblankanswer9!=null&&userblankanswer9.equals("null")) {
			return "";
		}
		return userblankanswer9;
	}

	public void setUserblankanswer9(String userblankanswer9) {
		this.userblankanswer9 = userblankanswer9;
	}
	public String getUserblankanswer10() {
		if(userblankanswer10!=null&&userblankanswer10.equals("null")) {
			return "";
		}
		return userblankanswer10;
	}

	public void setUserblankanswer10(String userblankanswer10) {
		this.userblankanswer10 = userblankanswer10;
	}

	public String getHomeWorkId() {
		return homeWorkId;
	}

	public void setHomeWorkId(String homeWorkId) {
		this.homeWorkId = homeWorkId;
	}

	/**
	 * Returns false until setChanged(true) is called, since nothing else in the class writes the
	 * flag.
	 */
	public boolean isChanged() {
		return isChanged;
	}

	/**
	 * Accepts either value, so a question can be marked unchanged again.
	 */
	public void setChanged(boolean changed) {
		isChanged = changed;
	}

}
