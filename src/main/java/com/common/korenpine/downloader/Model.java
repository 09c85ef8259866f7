/*
 * Plain record of one download task with a getter and setter for each field and no logic of its
 * own.
 */
package com.common.korenpine.downloader;

/**
 * 下载任务模型，对应下载库 table_download_model 的一行
 * <p/>
 * status: -2 暂停，-1 失败，0 等待，1 下载中，2 完成；length 与 progress 为字节数
 */
public class Model {

    private int _id;// 下载任务id，即桥接表中的downloadId
    private String name;// 名称，也用作保存的文件名
    private String path;// 文件在手机中的本地路径
    /**
     * Meant to hold one of the codes in the class comment; setStatus accepts any int.
     */
    private int status;// 当前下载状态
    /**
     * A double holds byte counts exactly up to 2^53, far beyond the int range.
     */
    private double length;// 文件总长度
    private double progress;// 已下载长度
    private String url;// 下载地址
    /**
     * Only the codes 0 and 2 are named; setType accepts any int.
     */
    private int type;// 文件类型：0 视频，2 pdf

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getLength() {
        return length;
    }

    public void setLength(double length) {
        this.length = length;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Prints all eight fields in declaration order; name, path and url print as null when
        // unset.
        return "Model [_id=" + _id + ", name=" + name + ", path=" + path + ", status=" + status + ", length=" + length
                + ", progress=" + progress + ", url=" + url + ", type=" + type + "]";
    }
}
