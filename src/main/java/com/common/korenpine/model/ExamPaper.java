/*
 * Holds one exam paper's data as a serializable bean: identity and authorship, name and
 * classification, timing, total score and price, per-type scores, counts and descriptions, and
 * per-question scores. Each field is private and has a paired getter and setter that store or
 * return the value with no check, conversion or derivation. Any link between totals, counts and
 * per-question scores is therefore kept by callers, not here. Every field except questCount is a
 * reference type and reads null until set. No serialVersionUID is declared, so Java derives one
 * from the class's shape, and adding, removing or retyping a field changes it.
 */
package com.common.korenpine.model;

import java.io.Serializable;

/**
 * 
 * 试卷实体类
 * 
 */
public class ExamPaper implements Serializable {

    /**
     * An Integer, so it stays null on a new instance until a setter fills it.
     */
    private Integer           id;
    /**
     * Integer like modifyuser; the two are set independently and nothing here copies one into the
     * other.
     */
    private Integer           creater;
    private String            paperName;                    // 试卷名称
    /**
     * Stored as a raw Integer code with no validation, so any value, including null, is accepted;
     * it is independent of paperClassify.
     */
    private Integer           paperType;                    // 考试分类
    private Integer           paperClassify;                // 试卷分类
    private String            paperTag;                     // 标签
    /**
     * No lower bound is checked, so zero, negatives and null all pass through unchanged.
     */
    private Integer           testTime;                     // 考试时长（单位 分）
    /**
     * Kept apart from the per-type scores below: setting singleScore, judgeScore or the others
     * never changes it, so a caller that edits those must also reset this if the total should
     * match.
     */
    private Float             scores;                       // 试卷总分
    /**
     * A Double, while scores is a Float, so the two hold different precision: about 16 significant
     * digits here against about 7 there.
     */
    private Double            money;                        // 试卷费用
    /**
     * These flag-like fields are Integers rather than booleans, so each may be null, 0, 1 or any
     * other number; no value is rejected.
     */
    private Integer           isBoutique;
    private Integer           isAnalysis;
    private Integer           isMarketable;
    /**
     * A Long with no unit applied or converted here; modifytime is a separate Long, and no setter
     * updates the two together.
     */
    private Long              createtime;
    /**
     * This String and the Integer paperState further down are unrelated fields: writing one leaves
     * the other untouched.
     */
    private String            status;                       // 试卷状态
    private Integer           modifyuser;
    private Long              modifytime;
    /**
     * Stored and returned as given; nothing here resolves or checks it.
     */
    private Integer           ppaperid;
    private String            area;
    /**
     * The class never increments this counter, so a change must be read, adjusted and written back
     * by the caller.
     */
    private Integer           browseNum;

    private String            type;
    private String            remark;
    private String            paperDesc;
    private Long              year;
    /**
     * Not computed from the per-type counts: setting singleCount to 10 and judgeCount to 5 leaves
     * smallCount at whatever was last set, not 15.
     */
    private Integer           bigCount;                     // 大题数量
    private Integer           smallCount;                   // 小题数量

    /**
     * Each question type has a total-score Float and a description String, set and read
     * independently of each other and of the count fields in the next block.
     */
    private Float             singleScore;
    private String            singleDesc;
    private Float             multipleScore;
    private String            multipleDesc;
    private Float             judgeScore;
    private String            judgeDesc;
    private Float             blankScore;
    private String            blankDesc;
    private Float             answerScore;
    private String            answerDesc;

    private Integer           singleCount;                  //单选题数量
    private Integer           multipleCount;                //多选题数量
    private Integer           judgeCount;                   //判断题数量
    private Integer           blankCount;                   //填空题数量
    private Integer           answerCount;                  //问答题数量
    private Integer           paperState;                   //试卷状态
    /**
     * Three Doubles stored and returned as set, with no range or sum check among them.
     */
    private Double            lowpro;
    private Double            midpro;
    private Double            heipro;
    /**
     * A boxed Integer that may be null, unlike the primitive questCount below.
     */
    private Integer           papercount;

    /**
     * No code here multiplies these by the matching counts: 5 judge questions at 2.0 each give a
     * judge total of 10.0 only if a caller computes it and calls setJudgeScore.
     */
    private Float              everysingScore;                // 每道单选题分数
    private Float              everymultScore;                // 每道多选题分数
    private Float              everyjudgeScore;               // 每道判断题分数
    private Float              everyansScore;                 // 每道问答题分数
    private Float              everyblankScore;               // 每道填空题分数
    /**
     * The only primitive field: it reads 0, not null, until set, so an unset count cannot be told
     * apart from a real zero.
     */
    private int               questCount;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getCreater() {
        return creater;
    }

    public void setCreater(Integer creater) {
        this.creater = creater;
    }

    public String getPaperName() {
        return paperName;
    }

    public void setPaperName(String paperName) {
        this.paperName = paperName;
    }

    public Integer getPaperClassify() {
        return paperClassify;
    }

    public void setPaperClassify(Integer paperClassify) {
        this.paperClassify = paperClassify;
    }

    public String getPaperTag() {
        return paperTag;
    }

    public void setPaperTag(String paperTag) {
        this.paperTag = paperTag;
    }

    public Integer getTestTime() {
        return testTime;
    }

    public void setTestTime(Integer testTime) {
        this.testTime = testTime;
    }

    public Float getScores() {
        return scores;
    }

    public void setScores(Float scores) {
        this.scores = scores;
    }

    public Double getMoney() {
        return money;
    }

    public void setMoney(Double money) {
        this.money = money;
    }

    public Integer getIsBoutique() {
        return isBoutique;
    }

    public void setIsBoutique(Integer isBoutique) {
        this.isBoutique = isBoutique;
    }

    public Integer getIsAnalysis() {
        return isAnalysis;
    }

    public void setIsAnalysis(Integer isAnalysis) {
        this.isAnalysis = isAnalysis;
    }

    public Integer getIsMarketable() {
        return isMarketable;
    }

    public void setIsMarketable(Integer isMarketable) {
        this.isMarketable = isMarketable;
    }

    public Long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Long createtime) {
        this.createtime = createtime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer getBigCount() {
        return bigCount;
    }

    public void setBigCount(Integer bigCount) {
        this.bigCount = bigCount;
    }

    public Integer getSmallCount() {
        return smallCount;
    }

    public void setSmallCount(Integer smallCount) {
        this.smallCount = smallCount;
    }

    public Float getSingleScore() {
        return singleScore;
    }

    public void setSingleScore(Float singleScore) {
        this.singleScore = singleScore;
    }

    public Float getMultipleScore() {
        return multipleScore;
    }

    public void setMultipleScore(Float multipleScore) {
        this.multipleScore = multipleScore;
    }

    public Float getJudgeScore() {
        return judgeScore;
    }

    public void setJudgeScore(Float judgeScore) {
        this.judgeScore = judgeScore;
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

    public Long getYear() {
        return year;
    }

    public void setYear(Long year) {
        this.year = year;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public Integer getBrowseNum() {
        return browseNum;
    }

    public void setBrowseNum(Integer browseNum) {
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

    public String getAnswerDesc() {
        return answerDesc;
    }

    public void setAnswerDesc(String answerDesc) {
        this.answerDesc = answerDesc;
    }

    public Float getBlankScore() {
        return blankScore;
    }

    public void setBlankScore(Float blankScore) {
        this.blankScore = blankScore;
    }

    public Float getAnswerScore() {
        return answerScore;
    }

    public void setAnswerScore(Float answerScore) {
        this.answerScore = answerScore;
    }

    public Integer getPaperType() {
        return paperType;
    }

    public void setPaperType(Integer paperType) {
        this.paperType = paperType;
    }

    public Integer getSingleCount() {
        return singleCount;
    }

    public void setSingleCount(Integer singleCount) {
        this.singleCount = singleCount;
    }

    public Integer getMultipleCount() {
        return multipleCount;
    }

    public void setMultipleCount(Integer multipleCount) {
        this.multipleCount = multipleCount;
    }

    public Integer getJudgeCount() {
        return judgeCount;
    }

    public void setJudgeCount(Integer judgeCount) {
        this.judgeCount = judgeCount;
    }

    public Integer getBlankCount() {
        return blankCount;
    }

    public void setBlankCount(Integer blankCount) {
        this.blankCount = blankCount;
    }

    public Integer getAnswerCount() {
        return answerCount;
    }

    public void setAnswerCount(Integer answerCount) {
        this.answerCount = answerCount;
    }

    public Integer getPaperState() {
        return paperState;
    }

    public void setPaperState(Integer paperState) {
        this.paperState = paperState;
    }

    public Integer getPpaperid() {
        return ppaperid;
    }

    public void setPpaperid(Integer ppaperid) {
        this.ppaperid = ppaperid;
    }

    public Double getLowpro() {
        return lowpro;
    }

    public void setLowpro(Double lowpro) {
        this.lowpro = lowpro;
    }

    public Double getMidpro() {
        return midpro;
    }

    public void setMidpro(Double midpro) {
        this.midpro = midpro;
    }

    public Double getHeipro() {
        return heipro;
    }

    public void setHeipro(Double heipro) {
        this.heipro = heipro;
    }

    public Integer getPapercount() {
        return papercount;
    }

    public void setPapercount(Integer papercount) {
        this.papercount = papercount;
    }

    public Float getEverysingScore() {
        return everysingScore;
    }

    public void setEverysingScore(Float everysingScore) {
        this.everysingScore = everysingScore;
    }

    public Float getEverymultScore() {
        return everymultScore;
    }

    public void setEverymultScore(Float everymultScore) {
        this.everymultScore = everymultScore;
    }

    public Float getEveryjudgeScore() {
        return everyjudgeScore;
    }

    public void setEveryjudgeScore(Float everyjudgeScore) {
        this.everyjudgeScore = everyjudgeScore;
    }

    public Float getEveryansScore() {
        return everyansScore;
    }

    public void setEveryansScore(Float everyansScore) {
        this.everyansScore = everyansScore;
    }

    public Float getEveryblankScore() {
        return everyblankScore;
    }

    public void setEveryblankScore(Float everyblankScore) {
        this.everyblankScore = everyblankScore;
    }

	/**
	 * Returns the stored Long as is; no setter here fills it with the current time.
	 */
	public Long getModifytime() {
		return modifytime;
	}

	public void setModifytime(Long modifytime) {
		this.modifytime = modifytime;
	}

	public Integer getModifyuser() {
		return modifyuser;
	}

	public void setModifyuser(Integer modifyuser) {
		this.modifyuser = modifyuser;
	}

	public int getQuestCount() {
		return questCount;
	}

	public void setQuestCount(int questCount) {
		this.questCount = questCount;
	}
}
