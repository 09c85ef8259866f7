/*
 * One practice question, parsed by Gson and also stored as a row of t_practice_question2 keyed by
 * mid. It links to its practice through _qId for local sessions and practiceId for server
 * sessions. getQuestion builds a Question copy used for answering and display and caches it.
 * setQuestion takes the answered copy back and copies its examinee answer into examineeAnswer,
 * which getUserAnswer and the serialized userAnswer then return.
 */
package com.common.korenpine.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 练习题：题目、正确答案和用户答案
 * <p/>
 * 公益练习保存在本地库中，_qId关联所属练习Practice3的_id；自主练习的practiceId为服务端的练习id。
 * 卡片适配器通过反射读取quesType、id、answer、examineeAnswer、quesScore和everyansScore字段
 */
@Table(name = "t_practice_question2")
public class PracticeQuestion2 implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 本地主键 */
	@Id(column = "mid")
	private Integer mid;
	private int id;// 试题id
	private int _qId;// 本地练习Practice3的_id，0表示未保存
	private String practiceId;// 服务端练习id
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
	/**
	 * 用户答案：json中为userAnswer；字段名为examineeAnswer，是卡片适配器反射读取的名称
	 */
	@SerializedName(value = "userAnswer", alternate = {"examineeAnswer"})
	private String examineeAnswer;
	/** 得分，练习不计分，卡片适配器读取 */
	private float quesScore;
	private float everyansScore;

	/**
	 * transient, so Java serialization and Gson's default rules skip it. After deserialization it
	 * is null, and getQuestion rebuilds it from the stored fields.
	 */
	private transient Question question;

	public int getId() {
		return id;
	}

	public int get_qId() {
		return _qId;
	}

	public void set_qId(int _qId) {
		this._qId = _qId;
	}

	public String getPracticeId() {
		return practiceId;
	}

	public void setPracticeId(String practiceId) {
		this.practiceId = practiceId;
	}

	public String getContent() {
		return content;
	}

	public String getQuesType() {
		return quesType;
	}

	public String getAnswer() {
		return answer;
	}

	public String getUserAnswer() {
		return examineeAnswer;
	}

	/**
	 * Changes only the field. A Question already cached by getQuestion keeps its previous examinee
	 * answer.
	 */
	public void setUserAnswer(String userAnswer) {
		this.examineeAnswer = userAnswer;
	}

	/**
	 * 用于答题和显示的Question：answer、blankAnswerN为正确答案，examineeAnswer、userblankanswerN为用户的答案；
	 * 首次调用时生成并缓存
	 */
	public Question getQuestion() {
		// The copy is made once, on the first call, from the fields as they are at that moment.
		// Later field changes reach the caller only through setQuestion.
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
			// Only the single examinee answer is copied here. No blank-answer fields are set by
			// this method.
			question.setExamineeAnswer(examineeAnswer);
		}
		return question;
	}

	/**
	 * 保存答题后的Question，并取回用户的答案
	 */
	public void setQuestion(Question question) {
		// Replaces the cache too, so the next getQuestion returns this same object rather than a
		// rebuilt one.
		this.question = question;
		// Requires a non-null question. The copy keeps getUserAnswer and the serialized userAnswer
		// in step with the answered Question.
		this.examineeAnswer = question.getExamineeAnswer();
	}
}
