/*
 * Course record stored in the local SQLite table t_course3 through afinal's annotations, with _ID
 * as the key column. It adds per-user progress and interaction state to the course data:
 * completion percent, mastered share, read flags, collect and support marks with their ids and
 * totals, and hot or new markers. Apart from toString, all members are plain accessors with no
 * checks, so stored values come back exactly as set.
 */
package com.common.korenpine.model;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 课程 表结构
 *
 *
 */
@Table(name = "t_course3")
public class Course3 implements Serializable {

    /**
     * Local row key, distinct from both uuid and id; the annotation names the column _ID
     * explicitly, matching the field.
     */
    @Id(column = "_ID")
    private int _ID;

    private String uuid;// 课程 ID
    /**
     * id is a String here, while Course keeps its id as an Integer, so values moved between the
     * two classes need conversion.
     */
    private String id;
    private String courseName;
    private String courseImg;
    private String courseDetail;
    /**
     * Times are kept both as strings (modifyTime, createTime) and as longs (modifyTimeLong,
     * createTimeLong); the setters do not convert between them, so each form must be filled on its
     * own.
     */
    private String modifyTime;
    /**
     * percent is a float; nothing here fixes its range, so whether it holds 0 to 1 or 0 to 100
     * depends on the caller that sets it.
     */
    private float percent;// 完成度
    private String linkUrl;// 课程链接
    private int classcount;// 课程下有效课时数目
    private int homeworkCount;// 课程下作业数
    private String createTime;
    private int userId;
    private String masterVal;// 已掌握百分比
    /**
     * isNew is a String, so the codes in its comment must be compared as text, for example
     * "2".equals(getIsNew()), which also copes with a null value without throwing.
     */
    private String isNew;// 1：正常课程；2：上新课程  3：下月上新；4、预约推荐

    private long createTimeLong;// 创建时间
    private long modifyTimeLong;// 修改时间

    /**
     * Boolean flag whose accessors are isReaded and setReaded, so bean tools see a property named
     * readed.
     */
    private boolean isReaded;// 标记是否已阅读

    /**
     * isCollect and collectId are set independently; nothing here ties a collected mark to a
     * nonzero id.
     */
    private int isCollect;// 是否收藏

    private int collectId;

    /**
     * updateTime is a long with no unit fixed here, and it is separate from modifyTimeLong.
     */
    private long updateTime;// 更新时间

    /**
     * viewed is an int kept apart from the boolean isReaded; setting one does not change the
     * other.
     */
    private int viewed;// 是否已读

    private int collectCount;// 收藏总数

    private int isHot;// 是否hot

    private int isSupport;// 是否赞过
    private int supportId;
    private int supportCount;// 赞数

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String coursename) {
        this.courseName = coursename;
    }

    public String getCourseImg() {
        return courseImg;
    }

    public void setCourseImg(String courseimg) {
        this.courseImg = courseimg;
    }

    public String getCourseDetail() {
        return courseDetail;
    }

    public void setCourseDetail(String coursedetail) {
        this.courseDetail = coursedetail;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getIsNew() {
        return isNew;
    }

    public void setIsNew(String isNew) {
        this.isNew = isNew;
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public int getClasscount() {
        return classcount;
    }

    public void setClasscount(int classcount) {
        this.classcount = classcount;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getMasterVal() {
        return masterVal;
    }

    public void setMasterVal(String masterVal) {
        this.masterVal = masterVal;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int get_ID() {
        return _ID;
    }

    public void set_ID(int _ID) {
        this._ID = _ID;
    }

    public long getCreateTimeLong() {
        return createTimeLong;
    }

    public void setCreateTimeLong(long createTimeLong) {
        this.createTimeLong = createTimeLong;
    }

    public long getModifyTimeLong() {
        return modifyTimeLong;
    }

    public void setModifyTimeLong(long modifyTimeLong) {
        this.modifyTimeLong = modifyTimeLong;
    }

    public boolean isReaded() {
        return isReaded;
    }

    public void setReaded(boolean isReaded) {
        this.isReaded = isReaded;
    }

    public int getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }

    public int getCollectId() {
        return collectId;
    }

    public void setCollectId(int collectId) {
        this.collectId = collectId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getHomeworkCount() {
        return homeworkCount;
    }

    public void setHomeworkCount(int homeworkCount) {
        this.homeworkCount = homeworkCount;
    }

    public int getViewed() {
        return viewed;
    }

    public void setViewed(int viewed) {
        this.viewed = viewed;
    }

    public int getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }

    public int getIsHot() {
        return isHot;
    }

    public void setIsHot(int isHot) {
        this.isHot = isHot;
    }

    public int getIsSupport() {
        return isSupport;
    }

    public void setIsSupport(int isSupport) {
        this.isSupport = isSupport;
    }

    public int getSupportId() {
        return supportId;
    }

    public void setSupportId(int supportId) {
        this.supportId = supportId;
    }

    public int getSupportCount() {
        return supportCount;
    }

    public void setSupportCount(int supportCount) {
        this.supportCount = supportCount;
    }

    /**
     * Lists every field in declaration order; a new field must be added here by hand to appear in
     * log output.
     */
    @Override
    public String toString() {
        return "Course3 [_ID=" + _ID + ", uuid=" + uuid + ", id=" + id + ", courseName=" + courseName + ", courseImg="
                + courseImg + ", courseDetail=" + courseDetail + ", modifyTime=" + modifyTime + ", percent=" + percent
                + ", linkUrl=" + linkUrl + ", classcount=" + classcount + ", homeworkCount=" + homeworkCount
                + ", createTime=" + createTime + ", userId=" + userId + ", masterVal=" + masterVal + ", isNew=" + isNew
                + ", createTimeLong=" + createTimeLong + ", modifyTimeLong=" + modifyTimeLong + ", isReaded=" + isReaded
                + ", isCollect=" + isCollect + ", collectId=" + collectId + ", updateTime=" + updateTime + ", viewed="
                + viewed + ", collectCount=" + collectCount + ", isHot=" + isHot + ", isSupport=" + isSupport
                + ", supportId=" + supportId + ", supportCount=" + supportCount + "]";
    }

}
