/*
 * Holds one exam mapped to table t_edu_exam. It combines the exam's own fields, result fields, and
 * extra fields such as read state, cached start and end timestamps and a downloaded ExamPaper.
 * Several getters return a fixed value when their boxed field is null, so those getters never
 * return null. The two timestamp getters parse the string start and end times on first use and
 * keep the result. All other accessors store and return values unchanged.
 */
package com.common.korenpine.model;

import com.common.korenpine.util.AppHelper;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name= "t_edu_exam")
public class Exam implements Serializable{
	private Integer id ; 
	private Integer paperId ; 
	private Integer creater ; 
	private String  examName ; 
	private String  description ; 
	private String createtime ; 
	protected String startTime ; 
	protected String endTime ;
	@Id(column = "mid")
	private Integer mid;		//本地ID
	private String status ; 
	private String duration ;
	private String type ; 
	private String uuid; 
	private String createrName;
	private String typeName;
	private String statusName;
	
	private String examStatus;	//考试状态
	private Double score ;	//分数
	
	private Double results ;	//成绩
	private String examStartTime; //考试开始时间
	private String examEndTime;	//考试结束时间
	private Integer ranking;		//名次
	private String people;		//考试参考人数
	private Double grade;		//题总分
	private Double grade2;		//卷总分
	private Integer marked;	//阅卷标记
	
	//--------扩展字段
	private String userId; //考生的ID
	private Integer isRead;//考试窗口已读
	/**
	 * A value of 0 means the timestamp has not been computed yet, and the getters recompute it. If
	 * null is set here, the getter's comparison with 0 unboxes null and throws
	 * NullPointerException.
	 */
	private Long myStartTime=0l;
	private Long myEndTime=0l;
	private Long extime;//时间戳识别考试时间

	//下载试卷对象
	private ExamPaper examPaper;

	/**
	 * A null score reads as 1.0: the ternary unboxes score, widens the int 1 to double and boxes
	 * the result. The field itself stays null, since the default is applied on each read and never
	 * stored. The same holds for the defaults in getResults, getRanking, getPeople, getGrade,
	 * getGrade2 and getMarked.
	 */
	public Double getScore() {
		return score == null ? 1 : score;
	}

	public void setScore(Double score) {
		this.score = score;
	}
	

	public Double getResults() {
		return results == null ? 0 : results;
	}


	public void setResults(Double results) {
		this.results = results;
	}


	public Integer getRanking() {
		return ranking == null ? 0 : ranking;
	}


	public void setRanking(Integer ranking) {
		this.ranking = ranking;
	}


	/**
	 * A null people value reads as the String "1".
	 */
	public String getPeople() {
		return people == null ? "1" : people;
	}


	public void setPeople(String people) {
		this.people = people;
	}


	public Integer getIsRead() {
		return isRead;
	}

	public void setIsRead(Integer isRead) {
		this.isRead = isRead;
	}

	
	/**
	 * The first call with myStartTime at 0 parses startTime through AppHelper.StringToTimestamp
	 * and stores the result. Later calls return the stored value, so a setStartTime after that has
	 * no effect until setMyStartTime(0L) resets it. If the parse itself yields 0, every call
	 * parses again.
	 */
	public Long getMyStartTime() {
		if(myStartTime==0){
			this.myStartTime = AppHelper.StringToTimestamp(this.getStartTime());
		}
		return myStartTime;
	}

	public void setMyStartTime(Long myStartTime) {
		this.myStartTime = myStartTime;
	}

	/**
	 * Same lazy parse-and-keep rule as getMyStartTime, applied to endTime.
	 */
	public Long getMyEndTime() {
		if(myEndTime==0){
			this.myEndTime = AppHelper.StringToTimestamp(this.getEndTime());
		}
		return myEndTime;
	}

	public void setMyEndTime(Long myEndTime) {
		this.myEndTime = myEndTime;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Integer getMid() {
		return mid;
	}

	public void setMid(Integer mid) {
		this.mid = mid;
	}

	public String getCreaterName() {
		return createrName;
	}

	public void setCreaterName(String createrName) {
		this.createrName = createrName;
	}

	
	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public void setId(Integer id){
		this.id = id;
	}
	public Integer getId(){
		return this.id;
	}
	public void setType(String type){
		this.type = type;
	}
	public String getType(){
		return this.type;
	}
	public void setPaperId(Integer paperId){
		this.paperId = paperId;
	}
	public Integer getPaperId(){
		return this.paperId;
	}
	public void setCreater(Integer creater){
		this.creater = creater;
	}
	public Integer getCreater(){
		return this.creater;
	}
	public void setExamName(String examName){
		this.examName = examName;
	}
	public String getExamName(){
		return this.examName;
	}
	public void setDescription(String description){
		this.description = description;
	}
	public String getDescription(){
		return this.description;
	}

	public String getCreatetime() {
		return createtime;
	}


	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}


	public String getStartTime() {
		return startTime;
	}


	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}


	public String getEndTime() {
		return endTime;
	}


	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}


	public void setStatus(String status){
		this.status = status;
	}
	public String getStatus(){
		return this.status;
	}
	public void setDuration(String duration){
		this.duration = duration;
	}
	public String getDuration(){
		return this.duration;
	}


	
	public String getUuid() {
		return uuid;
	}


	public void setUuid(String uuid) {
		this.uuid = uuid;
	}


	public String getExamStatus() {
		return examStatus;
	}


	public void setExamStatus(String examStatus) {
		this.examStatus = examStatus;
	}


	public String getExamStartTime() {
		return examStartTime;
	}


	public void setExamStartTime(String examStartTime) {
		this.examStartTime = examStartTime;
	}


	public String getExamEndTime() {
		return examEndTime;
	}


	public void setExamEndTime(String examEndTime) {
		this.examEndTime = examEndTime;
	}


	public Double getGrade() {
		return grade == null ? 0 : grade;
	}


	public void setGrade(Double grade) {
		this.grade = grade;
	}


	public Double getGrade2() {
		return grade2 == null ? 0 : grade2;
	}


	public void setGrade2(Double grade2) {
		this.grade2 = grade2;
	}


	/**
	 * A null marked reads as -2, distinct from the 0 returned by the other numeric defaults.
	 */
	public Integer getMarked() {
		return marked == null ? -2 : marked;
	}


	public void setMarked(Integer marked) {
		this.marked = marked;
	}


	/**
	 * Unlike the defaulted getters, getExtime returns null when extime is unset, and unboxing that
	 * result throws.
	 */
	public Long getExtime() {
		return extime;
	}


	public void setExtime(Long extime) {
		this.extime = extime;
	}


	public ExamPaper getExamPaper() {
		return examPaper;
	}

	public void setExamPaper(ExamPaper examPaper) {
		this.examPaper = examPaper;
	}
}
