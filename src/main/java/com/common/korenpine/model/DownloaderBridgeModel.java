/*
 * Row of table t_downloader_bridge, mapped by afinal's annotations, that ties one download task to
 * the course and courseware it belongs to. Besides the ids, it keeps display data (course name,
 * course image, courseware name), the course object as json, and both the relative URL and the
 * resolved real URL together with the time the real URL was last updated. Fields are plain get/set
 * pairs; createTime has only a setter, and toString prints only the identifying fields.
 */
package com.common.korenpine.model;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 下载桥接关系：把业务对象（课程下的课件、文件）和下载器中的下载任务（downloader.Model，_id即downloadId）对应起来
 * <p/>
 * parent2Id：课程uuid；parent1Id：课程id；businessId：课件id
 */
@Table(name = "t_downloader_bridge")
public class DownloaderBridgeModel implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable across builds as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/** 本地主键 */
	@Id(column = "_ID")
	private int _ID;

	private int downloadId;// 下载任务id，对应downloader.Model的_id
	private String parent2Id;// 课程uuid
	private String parent1Id;// 课程id
	private String parent1Name;// 课程名称
	private float serialNum;// 在课程阶段中的序号，如2.3表示第2阶段第3项，小于1表示未设置
	private String imageUrl;// 课程图片
	private String businessId;// 课件id
	private int type;// 课件类型：0 视频，2 pdf
	private String name;// 课件名称
	private String relativeUrl;// 课件的相对地址，用来重新请求真实下载地址
	private String realUrl;// 真实下载地址
	private String extra;// 课程对象的json
	private long lastUpdateUrlTime;// 真实下载地址的更新时间
	private long createTime;// 创建时间

	public int getDownloadId() {
		return downloadId;
	}

	public void setDownloadId(int downloadId) {
		this.downloadId = downloadId;
	}

	public String getParent2Id() {
		return parent2Id;
	}

	public void setParent2Id(String parent2Id) {
		this.parent2Id = parent2Id;
	}

	public String getParent1Id() {
		return parent1Id;
	}

	public void setParent1Id(String parent1Id) {
		this.parent1Id = parent1Id;
	}

	public String getParent1Name() {
		return parent1Name;
	}

	public void setParent1Name(String parent1Name) {
		this.parent1Name = parent1Name;
	}

	public float getSerialNum() {
		return serialNum;
	}

	public void setSerialNum(float serialNum) {
		this.serialNum = serialNum;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRelativeUrl() {
		return relativeUrl;
	}

	public void setRelativeUrl(String relativeUrl) {
		this.relativeUrl = relativeUrl;
	}

	public String getRealUrl() {
		return realUrl;
	}

	public void setRealUrl(String realUrl) {
		this.realUrl = realUrl;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public long getLastUpdateUrlTime() {
		return lastUpdateUrlTime;
	}

	public void setLastUpdateUrlTime(long lastUpdateUrlTime) {
		this.lastUpdateUrlTime = lastUpdateUrlTime;
	}

	/**
	 * createTime can be written through this class but not read.
	 */
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	@Override
	public String toString() {
		// Leaves out the URLs, image, times and extra, so log lines stay short.
		return "DownloaderBridgeModel [downloadId=" + downloadId + ", parent2Id=" + parent2Id + ", parent1Id="
				+ parent1Id + ", businessId=" + businessId + ", type=" + type + ", name=" + name + "]";
	}
}
