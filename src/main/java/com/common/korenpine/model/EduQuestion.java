/*
 * Holds one question mapped to table t_edu_question: its content and type, up to ten options A to
 * J, the answer, up to ten blank answers, an image source, analysis and description, plus exam,
 * flag, classify2 and totalAnsNum fields. Besides plain accessors, it converts to and from a
 * Question. getQuestion builds a Question from the fields once and caches it, while setQuestion
 * caches the given Question and copies its values back into the fields. After either copy the two
 * sides are not linked, so the order of calls decides which side holds the latest values.
 */
package com.common.korenpine.model;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "t_edu_question")
public class EduQuestion implements Serializable{
	/**
	 * id is a boxed Integer, so it stays null until set and getId returns that null. examId and
	 * flag are ints and default to 0.
	 */
	private Integer id ; 
	private String content ;
	private String quesType ;
	private String optA ;
	private String optB ;
	private String optC ;
	private String optD ;
	private String optE ;
	private String optF ;
	private String optG ;
	private String optH ;
	private String optI ;
	private String optJ ;
	/**
	 * answer feeds both the answer and the examinee answer of the Question built by getQuestion,
	 * and setQuestion writes it twice.
	 */
	private String answer ;
	private String blankAnswer1 ;
	private String blankAnswer2 ;
	private String blankAnswer3 ;
	private String blankAnswer4 ;
	private String blankAnswer5 ;
	private String blankAnswer6 ;
	private String blankAnswer7 ;
	private String blankAnswer8 ;
	private String blankAnswer9 ;
	private String blankAnswer10 ;
	private String imgSrc ;
	private String analysis ;
	private String description ;
	private int examId;
	private int flag ;
	private String classify2 ;
	private String totalAnsNum ;
	
	public int getExamId() {
		return examId;
	}

	public void setExamId(int examId) {
		this.examId = examId;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getClassify2() {
		return classify2;
	}

	public void setClassify2(String classify2) {
		this.classify2 = classify2;
	}

	public String getTotalAnsNum() {
		return totalAnsNum;
	}

	public void setTotalAnsNum(String totalAnsNum) {
		this.totalAnsNum = totalAnsNum;
	}

	public void setId(Integer id){
		this.id = id;
	}
	public Integer getId(){
		return this.id;
	}
	public void setContent(String content){
		this.content = content;
	}
	public String getContent(){
		return this.content;
	}
	public void setQuesType(String quesType) {
		this.quesType = quesType;
	}
	public String getQuesType() {
		return quesType;
	}

	public void setOptA(String optA){
		this.optA = optA;
	}
	public String getOptA(){
		return this.optA;
	}
	public void setOptB(String optB){
		this.optB = optB;
	}
	public String getOptB(){
		return this.optB;
	}
	public void setOptC(String optC){
		this.optC = optC;
	}
	public String getOptC(){
		return this.optC;
	}
	public void setOptD(String optD){
		this.optD = optD;
	}
	public String getOptD(){
		return this.optD;
	}
	public void setOptE(String optE){
		this.optE = optE;
	}
	public String getOptE(){
		return this.optE;
	}
	public void setOptF(String optF){
		this.optF = optF;
	}
	public String getOptF(){
		return this.optF;
	}
	public void setOptG(String optG){
		this.optG = optG;
	}
	public String getOptG(){
		return this.optG;
	}
	public void setOptH(String optH){
		this.optH = optH;
	}
	public String getOptH(){
		return this.optH;
	}
	public void setOptI(String optI){
		this.optI = optI;
	}
	public String getOptI(){
		return this.optI;
	}
	public void setOptJ(String optJ){
		this.optJ = optJ;
	}
	public String getOptJ(){
		return this.optJ;
	}
	public void setAnswer(String answer){
		this.answer = answer;
	}
	public String getAnswer(){
		return this.answer;
	}
	public void setBlankAnswer1(String blankAnswer1){
		this.blankAnswer1 = blankAnswer1;
	}
	public String getBlankAnswer1(){
		return this.blankAnswer1;
	}
	public void setBlankAnswer2(String blankAnswer2){
		this.blankAnswer2 = blankAnswer2;
	}
	public String getBlankAnswer2(){
		return this.blankAnswer2;
	}
	public void setBlankAnswer3(String blankAnswer3){
		this.blankAnswer3 = blankAnswer3;
	}
	public String getBlankAnswer3(){
		return this.blankAnswer3;
	}
	public void setBlankAnswer4(String blankAnswer4){
		this.blankAnswer4 = blankAnswer4;
	}
	public String getBlankAnswer4(){
		return this.blankAnswer4;
	}
	public void setBlankAnswer5(String blankAnswer5){
		this.blankAnswer5 = blankAnswer5;
	}
	public String getBlankAnswer5(){
		return this.blankAnswer5;
	}
	public void setBlankAnswer6(String blankAnswer6){
		this.blankAnswer6 = blankAnswer6;
	}
	public String getBlankAnswer6(){
		return this.blankAnswer6;
	}
	
	public void setBlankAnswer7(String blankAnswer7){
		this.blankAnswer7 = blankAnswer7;
	}
	public String getBlankAnswer7(){
		return this.blankAnswer7;
	}
	public void setBlankAnswer8(String blankAnswer8){
		this.blankAnswer8 = blankAnswer8;
	}
	public String getBlankAnswer8(){
		return this.blankAnswer8;
	}
	public void setBlankAnswer9(String blankAnswer9){
		this.blankAnswer9 = blankAnswer9;
	}
	public String getBlankAnswer9(){
		return this.blankAnswer9;
	}
	public void setBlankAnswer10(String blankAnswer10){
		this.blankAnswer10 = blankAnswer10;
	}
	public String getBlankAnswer10(){
		return this.blankAnswer10;
	}
	

	public String getImgSrc() {
		return imgSrc;
	}

	public void setImgSrc(String imgSrc) {
		this.imgSrc = imgSrc;
	}

	public String getAnalysis() {
		return analysis;
	}

	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}


	
	/**
	 * Cached Question view, built lazily by getQuestion or supplied by setQuestion. No field
	 * setter clears or updates it.
	 */
	private Question question;
	
	/**
	 * A Question is built only while the cache is null, and later calls return the same object.
	 * Example: setContent("a"), then getQuestion() returns content "a". After setContent("b"),
	 * getQuestion().getContent() is still "a", because the cached view is never rebuilt.
	 */
	public Question getQuestion() {
		// id, examId, flag and classify2 are not copied into the Question; they exist only on
		// EduQuestion.
		if(question == null){
			question = new Question();
			question.setAnalysis(this.analysis);
			question.setAnswer(this.answer);
			// Each blankAnswerN goes to the Question's userblankanswerN setter with the same
			// index, 1 through 10.
			question.setUserblankanswer1(this.blankAnswer1);
			question.setUserblankanswer2(this.blankAnswer2);
			question.setUserblankanswer3(this.blankAnswer3);
			question.setUserblankanswer4(this.blankAnswer4);
			question.setUserblankanswer5(this.blankAnswer5);
			question.setUserblankanswer6(this.blankAnswer6);
			question.setUserblankanswer7(this.blankAnswer7);
			question.setUserblankanswer8(this.blankAnswer8);
			question.setUserblankanswer9(this.blankAnswer9);
			question.setUserblankanswer10(this.blankAnswer10);
			question.setContent(this.content);
			question.setDescription(this.description);
			// The examinee answer is seeded from the same answer value. A freshly built Question
			// therefore starts with both answers equal.
			question.setExamineeAnswer(this.answer);
			question.setImgSrc(this.imgSrc);
			question.setOptA(this.optA);
			question.setOptB(this.optB);
			question.setOptC(this.optC);
			question.setOptD(this.optD);
			question.setOptE(this.optE);
			question.setOptF(this.optF);
			question.setOptG(this.optG);
			question.setOptH(this.optH);
			question.setOptI(this.optI);
			question.setOptJ(this.optJ);
			question.setQuesType(this.quesType);
			question.setTotalAnsNum(this.totalAnsNum);
		}
		return question;
	}

	/**
	 * The argument is cached first and then each mapped field is overwritten from it. id, examId,
	 * flag and classify2 are left as they were. A null argument sets the cache to null and then
	 * throws NullPointerException at the first getter call, before any field changes.
	 */
	public void setQuestion(Question question) {
		this.question = question;
		this.analysis = question.getAnalysis();
		this.answer = question.getAnswer();
		this.blankAnswer1 = question.getUserblankanswer1();
		this.blankAnswer2 = question.getUserblankanswer2();
		this.blankAnswer3 = question.getUserblankanswer3();
		this.blankAnswer4 = question.getUserblankanswer4();
		this.blankAnswer5 = question.getUserblankanswer5();
		this.blankAnswer6 = question.getUserblankanswer6();
		this.blankAnswer7 = question.getUserblankanswer7();
		this.blankAnswer8 = question.getUserblankanswer8();
		this.blankAnswer9 = question.getUserblankanswer9();
		this.blankAnswer10 = question.getUserblankanswer10();
		this.content = question.getContent();
		this.description = question.getDescription();
		this.answer = question.getExamineeAnswer();
		this.imgSrc = question.getImgSrc();
		this.optA = question.getOptA();
		this.optB = question.getOptB();
		this.optC = question.getOptC();
		this.optD = question.getOptD();
		this.optE = question.getOptE();
		this.optF = question.getOptF();
		this.optG = question.getOptG();
		this.optH = question.getOptH();
		this.optI = question.getOptI();
		this.optJ = question.getOptJ();
		this.quesType = question.getQuesType();
		this.totalAnsNum = question.getTotalAnsNum();
	}
	
}
