/*
 * Holds one exam paper's data as a serializable bean: naming and classification, timing and money
 * values, a description, count and per-item score for each of five question kinds, state strings,
 * a linked User and three deprecated table-name strings. Every field has a getter and setter that
 * store and return the value unchanged, with no checks and no derived values. toString renders
 * every field in declaration order. Nothing in the class computes one field from another, so
 * keeping related values in step is up to callers.
 */
package com.common.korenpine.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the serialization runtime derives one from the class's
 * shape. Adding, removing or retyping fields or members makes streams written with the earlier
 * shape fail to deserialize.
 */
public class EduPaper implements Serializable {
	/**
	 * The int, float, double and long fields are primitives, so an unset paper reads as 0 or 0.0
	 * rather than null. The String fields and user start as null.
	 */
	private int id;
	private int creater;
	private String paperName;
	private int paperClassify;
	private String paperTag;
	private int testTime;
	/**
	 * scores is stored on its own. Nothing here checks it against the counts and per-item scores
	 * further down.
	 */
	private float scores;
	private double money;
	private int isBoutique;
	private int isAnalysis;
	private int isMarketable;
	/**
	 * createtime is a long here, while Exam keeps its createtime as a String, so a value moving
	 * between the two needs a conversion step.
	 */
	private long createtime;
	private String status;
	private String type;
	private String remark;
	private String paperDesc;
	private String year;
	private String area;
	private int browseNum;
	private String singleDesc;
	private String multipleDesc;
	private String judgeDesc;
	private String blankDesc;
	private int examid ;
	private String answerDesc;
	private int ppaperid;
	private int paperType;
	private int singleCount;
	private int multipleCount;
	private int judgeCount;
	private int blankCount;
	private int answerCount ;
	private String paperState;
	private String lowpro;
	private String midpro;
	private String heipro;
	private String save;
	private int paperCount;
	private float everysingleScore;
	private float everymultScore;
	private float everyjudgeScore;
	private float everyblankScore;
	private float everyansScore;
	

	/**
	 * Serializing an EduPaper also serializes the User it references. That User must itself be
	 * Serializable, or the write fails with NotSerializableException; a null user is written as
	 * null.
	 */
	private User user;
	
	@Deprecated
	private String paperTablename;
	@Deprecated
	private String quesTablename;
	@Deprecated
	private String tExamPaperIndex;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getCreater() {
		return creater;
	}
	public void setCreater(int creater) {
		this.creater = creater;
	}
	public String getPaperName() {
		return paperName;
	}
	public void setPaperName(String paperName) {
		this.paperName = paperName;
	}
	public int getPaperClassify() {
		return paperClassify;
	}
	public void setPaperClassify(int paperClassify) {
		this.paperClassify = paperClassify;
	}
	public String getPaperTag() {
		return paperTag;
	}
	public void setPaperTag(String paperTag) {
		this.paperTag = paperTag;
	}
	public int getTestTime() {
		return testTime;
	}
	public void setTestTime(int testTime) {
		this.testTime = testTime;
	}
	public float getScores() {
		return scores;
	}
	public void setScores(float scores) {
		this.scores = scores;
	}
	public double getMoney() {
		return money;
	}
	public void setMoney(double money) {
		this.money = money;
	}
	public int getIsBoutique() {
		return isBoutique;
	}
	public void setIsBoutique(int isBoutique) {
		this.isBoutique = isBoutique;
	}
	public int getIsAnalysis() {
		return isAnalysis;
	}
	public void setIsAnalysis(int isAnalysis) {
		this.isAnalysis = isAnalysis;
	}
	public int getIsMarketable() {
		return isMarketable;
	}
	public void setIsMarketable(int isMarketable) {
		this.isMarketable = isMarketable;
	}
	public long getCreatetime() {
		return createtime;
	}
	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getPaperDesc() {
		return paperDesc;
	}
	public void setPaperDesc(String paperDesc) {
		this.paperDesc = paperDesc;
	}
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public int getBrowseNum() {
		return browseNum;
	}
	public void setBrowseNum(int browseNum) {
		this.browseNum = browseNum;
	}
	public String getSingleDesc() {
		return singleDesc;
	}
	public void setSingleDesc(String singleDesc) {
		this.singleDesc = singleDesc;
	}
	public String getMultipleDesc() {
		return multipleDesc;
	}
	public void setMultipleDesc(String multipleDesc) {
		this.multipleDesc = multipleDesc;
	}
	public String getJudgeDesc() {
		return judgeDesc;
	}
	public void setJudgeDesc(String judgeDesc) {
		this.judgeDesc = judgeDesc;
	}
	public String getBlankDesc() {
		return blankDesc;
	}
	public void setBlankDesc(String blankDesc) {
		this.blankDesc = blankDesc;
	}
	public int getExamid() {
		return examid;
	}
	public void setExamid(int examid) {
		this.examid = examid;
	}
	public String getAnswerDesc() {
		return answerDesc;
	}
	public void setAnswerDesc(String answerDesc) {
		this.answerDesc = answerDesc;
	}
	public int getPpaperid() {
		return ppaperid;
	}
	public void setPpaperid(int ppaperid) {
		this.ppaperid = ppaperid;
	}
	public int getPaperType() {
		return paperType;
	}
	public void setPaperType(int paperType) {
		this.paperType = paperType;
	}
	public int getSingleCount() {
		return singleCount;
	}
	public void setSingleCount(int singleCount) {
		this.singleCount = singleCount;
	}
	public int getMultipleCount() {
		return multipleCount;
	}
	public void setMultipleCount(int multipleCount) {
		this.multipleCount = multipleCount;
	}
	public int getJudgeCount() {
		return judgeCount;
	}
	public void setJudgeCount(int judgeCount) {
		this.judgeCount = judgeCount;
	}
	public int getBlankCount() {
		return blankCount;
	}
	public void setBlankCount(int blankCount) {
		this.blankCount = blankCount;
	}
	public int getAnswerCount() {
		return answerCount;
	}
	public void setAnswerCount(int answerCount) {
		this.answerCount = answerCount;
	}
	public String getPaperState() {
		return paperState;
	}
	public void setPaperState(String paperState) {
		this.paperState = paperState;
	}
	public String getLowpro() {
		return lowpro;
	}
	public void setLowpro(String lowpro) {
		this.lowpro = lowpro;
	}
	public String getMidpro() {
		return midpro;
	}
	public void setMidpro(String midpro) {
		this.midpro = midpro;
	}
	public String getHeipro() {
		return heipro;
	}
	public void setHeipro(String heipro) {
		this.heipro = heipro;
	}
	public String getSave() {
		return save;
	}
	public void setSave(String save) {
		this.save = save;
	}
	public int getPaperCount() {
		return paperCount;
	}
	public void setPaperCount(int paperCount) {
		this.paperCount = paperCount;
	}
	public float getEverysingleScore() {
		return everysingleScore;
	}
	public void setEverysingleScore(float everysingleScore) {
		this.everysingleScore = everysingleScore;
	}
	public float getEverymultScore() {
		return everymultScore;
	}
	public void setEverymultScore(float everymultScore) {
		this.everymultScore = everymultScore;
	}
	public float getEveryjudgeScore() {
		return everyjudgeScore;
	}
	public void setEveryjudgeScore(float everyjudgeScore) {
		this.everyjudgeScore = everyjudgeScore;
	}
	public float getEveryblankScore() {
		return everyblankScore;
	}
	public void setEveryblankScore(float everyblankScore) {
		this.everyblankScore = everyblankScore;
	}
	public float getEveryansScore() {
		return everyansScore;
	}
	public void setEveryansScore(float everyansScore) {
		this.everyansScore = everyansScore;
	}
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
	
	public String getPaperTablename() {
		return paperTablename;
	}
	public void setPaperTablename(String paperTablename) {
		this.paperTablename = paperTablename;
	}
	public String getQuesTablename() {
		return quesTablename;
	}
	public void setQuesTablename(String quesTablename) {
		this.quesTablename = quesTablename;
	}
	/**
	 * The accessor names keep the field's lowercase t right after get and set. Bean introspection
	 * strips get, leaves tExamPaperIndex unchanged because only its first letter is lowercase, and
	 * so matches the field. A getter named getTExamPaperIndex would instead yield the property
	 * TExamPaperIndex, since its first two letters would both be uppercase.
	 */
	public String gettExamPaperIndex() {
		return tExamPaperIndex;
	}
	public void settExamPaperIndex(String tExamPaperIndex) {
		this.tExamPaperIndex = tExamPaperIndex;
	}
	@Override
	public String toString() {
		// String concatenation prints null Strings and a null user as the text null, and a
		// non-null user through its own toString. A fresh new EduPaper() therefore renders as
		// "EduPaper [id=0, creater=0, paperName=null, ..." with the float and double fields shown
		// as 0.0.
		return "EduPaper [id=" + id + ", creater=" + creater + ", paperName="
				+ paperName + ", paperClassify=" + paperClassify
				+ ", paperTag=" + paperTag + ", testTime=" + testTime
				+ ", scores=" + scores + ", money=" + money + ", isBoutique="
				+ isBoutique + ", isAnalysis=" + isAnalysis + ", isMarketable="
				+ isMarketable + ", createtime=" + createtime + ", status="
				+ status + ", type=" + type + ", remark=" + remark
				+ ", paperDesc=" + paperDesc + ", year=" + year + ", area="
				+ area + ", browseNum=" + browseNum + ", singleDesc="
				+ singleDesc + ", multipleDesc=" + multipleDesc + ", judgeDesc="
				+ judgeDesc + ", blankDesc=" + blankDesc + ", examid="
				+ examid + ", answerDesc=" + answerDesc + ", ppaperid="
				+ ppaperid + ", paperType=" + paperType + ", singleCount="
				+ singleCount + ", multipleCount=" + multipleCount
				+ ", judgeCount=" + judgeCount + ", blankCount=" + blankCount
				+ ", answerCount=" + answerCount + ", paperState=" + paperState
				+ ", lowpro=" + lowpro + ", midpro=" + midpro + ", heipro="
				+ heipro + ", save=" + save + ", paperCount=" + paperCount
				+ ", everysingleScore=" + everysingleScore
				+ ", everymultScore=" + everymultScore + ", everyjudgeScore="
				+ everyjudgeScore + ", everyblankScore=" + everyblankScore
				+ ", everyansScore=" + everyansScore + ", user=" + user
				+ ", paperTablename=" + paperTablename + ", quesTablename="
				+ quesTablename + ", tExamPaperIndex=" + tExamPaperIndex + "]";
	}
	
}
