/*
 * Plain data holder for one course: identity, category and class links, display text and image,
 * lesson and homework counts, creation and modification info, and collect and support counters.
 * Every field is reached only through its getter and setter, with no checks or derived values, so
 * whatever a caller sets is returned unchanged.
 */
package com.common.korenpine.model;

import java.util.Date;

/**
 * 课程实体
 * 
 * 
 */
public class Course {

    /**
     * 0 未发布；
     */
    public static final int COURSE_NOT_PUBLISHED = 0;
    /**
     * 已发布；也可以认为是正常的状态
     */
    public static final int COURSE_PUBLISHED = 1;

    /**
     * 填写 开通申请页面
     */
    public static final int COURSE_NOT_OPEN = 2;
    /**
     * 已经开通课程了
     */
    public static final int COURSE_OPEN = 1;

    private static final long serialVersionUID = 3358905447888444210L;

    /**
     * Most fields are boxed types that stay null until set, so a caller unboxing a getter result
     * such as getId() into an int throws NullPointerException when the source omitted that value.
     */
    private Integer id;

    private Integer categoryID;

    private Integer classid;

    private String coursename;

    private String courseimg;

    private String lecturer;

    /**
     * classcount and classnum are separate fields; neither setter updates the other.
     */
    private Integer classcount;

    private Integer classnum;// 课程下的总课时数目

    private Integer homeworknum;// 课程下作业数目

    /**
     * createtime and createtimeStr are stored separately; setting one leaves the other unchanged,
     * so a caller that fills only the string still gets null from getCreatetime().
     */
    private Date createtime;

    private String createtimeStr;

    private Integer createUser;

    private String coursedetail;

    private Float avgMd;

    /**
     * Same pairing as the creation time: modifyTime, modifyTimeStr and the separate modTime are
     * three independent fields with no conversion between them.
     */
    private Date modifyTime;

    private String modifyTimeStr;

    private Integer modifyUser;

    /**
     * status and type are Integer, so comparing them with an int constant unboxes them and throws
     * NullPointerException if they were never set.
     */
    private Integer status;

    private Integer type;

    private Integer viewed;
    private String uuid;
    /**
     * Field named getTime, which is why its accessors are getGetTime and setGetTime.
     */
    private String getTime;

    private String classname;
    private String classify;
    private String cost;
    private String modTime;

    private Integer collectCount;// 收藏人数

    private Integer supportCount;// 点赞人数

    /**
     * Held as a String rather than a number, so any arithmetic needs the caller to parse it first.
     */
    private String masterVal;// 已通过知识点

    public Integer getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(Integer collectCount) {
        this.collectCount = collectCount;
    }

    public String getModTime() {
        return modTime;
    }

    public void setModTime(String modTime) {
        this.modTime = modTime;
    }

    // -1：非最热；1：共同最热
    private int isHot;

    // -1:非最新；1：共同最新
    private int isNew;

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public Integer getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(Integer categoryID) {
        this.categoryID = categoryID;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getViewed() {
        return viewed;
    }

    public void setViewed(Integer viewed) {
        this.viewed = viewed;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Integer getClasscount() {
        return classcount;
    }

    public void setClasscount(Integer classcount) {
        this.classcount = classcount;
    }

    public String getGetTime() {
        return getTime;
    }

    public void setGetTime(String getTime) {
        this.getTime = getTime;
    }

    public Integer getCreateUser() {
        return createUser;
    }

    public void setCreateUser(Integer createUser) {
        this.createUser = createUser;
    }

    public Integer getModifyUser() {
        return modifyUser;
    }

    public void setModifyUser(Integer modifyUser) {
        this.modifyUser = modifyUser;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return this.id;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }

    public String getCoursename() {
        return this.coursename;
    }

    public void setClassid(Integer classid) {
        this.classid = classid;
    }

    public Integer getClassid() {
        return this.classid;
    }

    public void setCourseimg(String courseimg) {
        this.courseimg = courseimg;
    }

    public String getCourseimg() {
        return this.courseimg;
    }

    public void setLecturer(String lecturer) {
        this.lecturer = lecturer;
    }

    public String getLecturer() {
        return this.lecturer;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }

    public Date getCreatetime() {
        return this.createtime;
    }

    public void setCoursedetail(String coursedetail) {
        this.coursedetail = coursedetail;
    }

    public String getCoursedetail() {
        return this.coursedetail;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getStatus() {
        return this.status;
    }

    public Float getAvgMd() {
        return avgMd;
    }

    public void setAvgMd(Float avgMd) {
        this.avgMd = avgMd;
    }

    public String getCreatetimeStr() {
        return createtimeStr;
    }

    public void setCreatetimeStr(String createtimeStr) {
        this.createtimeStr = createtimeStr;
    }

    public String getModifyTimeStr() {
        return modifyTimeStr;
    }

    public void setModifyTimeStr(String modifyTimeStr) {
        this.modifyTimeStr = modifyTimeStr;
    }

    public Integer getClassnum() {
        return classnum;
    }

    public void setClassnum(Integer classnum) {
        this.classnum = classnum;
    }

    public Integer getHomeworknum() {
        return homeworknum;
    }

    public void setHomeworknum(Integer homeworknum) {
        this.homeworknum = homeworknum;
    }

    /**
     * isHot is a primitive int, so when never set it reads 0, matching neither -1 nor 1 from the
     * field comment; a check like isHot == 1 treats it as not hot, while isHot != -1 treats it as
     * hot.
     */
    public int getIsHot() {
        return isHot;
    }

    public void setIsHot(int isHot) {
        this.isHot = isHot;
    }

    /**
     * isNew behaves the same way: an unset value reads 0, so tests against 1 and against -1
     * disagree about it.
     */
    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    /**
     * supportCount is boxed like collectCount, so a missing count comes back as null rather than
     * 0.
     */
    public Integer getSupportCount() {
        return supportCount;
    }

    public void setSupportCount(Integer supportCount) {
        this.supportCount = supportCount;
    }

    public String getMasterVal() {
        return masterVal;
    }

    public void setMasterVal(String masterVal) {
        this.masterVal = masterVal;
    }

}
