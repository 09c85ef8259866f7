/*
 * One answered exam question as stored in t_edu_exam_result_detail: question text and options,
 * correct answers, the examinee's answers and score, and the per-type point values of the paper.
 * getQuestion turns it into a Question that is built on the first call and cached in a transient
 * field. Because the cache is transient, it is not serialized and is rebuilt after
 * deserialization. Apart from id, examId and the per-type scores, fields are read through getters
 * only.
 */
package com.common.korenpine.model;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 考试结果详情：一道题的内容、正确答案、考生答案和得分，以及试卷每种题型的每题分值
 * <p/>
 * getBlankAnswer1至getBlankAnswer10须在本类中声明，结果页通过反射依次读取；卡片适配器通过反射读取
 * quesType、id、answer、examineeAnswer、quesScore和各题型分值字段
 */
@Table(name = "t_edu_exam_result_detail")
public class EduExamResultDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 本地主键，与服务端的id分开 */
	@Id(column = "mid")
	private Integer mid;
	/**
	 * The server's question id, separate from mid.
	 */
	private int id;// 试题id
	private Integer examId;// 考试id
	private String content;// 题目内容
	private String quesType;// 题型：single、multiple、judge、blank、answer
	/**
	 * optA to optJ hold up to ten choice texts, copied one-to-one into the Question.
	 */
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
	/**
	 * blankAnswerN is the correct answer for blank N, and userblankanswerN at the same N is the
	 * examinee's answer to that blank, up to ten blanks.
	 */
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
	private String examineeAnswer;// 考生答案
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
	private float quesScore;// 本题得分
	/**
	 * Points per question for each type on this paper; they have setters only in this class.
	 */
	private float everysingleScore;
	private float everymultScore;
	private float everyjudgeScore;
	private float everyblankScore;
	private float everyansScore;

	/**
	 * Transient, so Java serialization and Gson with default settings leave the cached Question
	 * out.
	 */
	private transient Question question;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Integer getExamId() {
		return examId;
	}

	public void setExamId(Integer examId) {
		this.examId = examId;
	}

	public String getQuesType() {
		return quesType;
	}

	public String getAnswer() {
		return answer;
	}

	public String getExamineeAnswer() {
		return examineeAnswer;
	}

	public String getAnalysis() {
		return analysis;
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

	public float getQuesScore() {
		return quesScore;
	}

	public void setEverysingleScore(float everysingleScore) {
		this.everysingleScore = everysingleScore;
	}

	public void setEverymultScore(float everymultScore) {
		this.everymultScore = everymultScore;
	}

	public void setEveryjudgeScore(float everyjudgeScore) {
		this.everyjudgeScore = everyjudgeScore;
	}

	public void setEveryblankScore(float everyblankScore) {
		this.everyblankScore = everyblankScore;
	}

	public void setEveryansScore(float everyansScore) {
		this.everyansScore = everyansScore;
	}

	/**
	 * 用于答题和显示的Question：answer、blankAnswerN为正确答案，examineeAnswer、userblankanswerN为用户的答案；
	 * 首次调用时生成并缓存
	 */
	public Question getQuestion() {
		// Built only while null, so later changes to this object's fields do not reach an
		// already-cached Question, and edits made to the returned Question persist for later
		// calls.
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
			// The Question gets no id and no score; those stay on this object only.
			question.setExamineeAnswer(examineeAnswer);
		}
		return question;
	}
}
