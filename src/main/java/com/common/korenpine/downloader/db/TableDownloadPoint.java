/*
 * Names the table_download_point table and its columns; each row holds how much one thread of one
 * download model has fetched.
 */
package com.common.korenpine.downloader.db;

public class TableDownloadPoint {
    /**
     * The getters return their own literals, and DBDownloadPointManager writes these names
     * straight into its SQL, so a rename must match in both places.
     */
    private final String TB_NAME = "table_download_point";
    private final String _ID = "_id";       // 主键
    private final String MODEL_ID = "modelid";  // 模型主键id
    private final String THREAD_ID = "threadid";    // 开启线程id
    private final String DOWNLOADED_LENGTH = "downloadedlength"; // 已下载进度

    /**
     * 获取table表名:table_download_point
     */
    public String getTB_NAME() {
        return "table_download_point";
    }

    /**
     * 获取主键自增所在列的列名:_id
     */
    public String get_ID() {
        return "_id";
    }

    /**
     * 获取线程id表所在列的列名:threadid
     */
    public String getTHREAD_ID() {
        return "threadid";
    }

    /**
     * 获取模型表格id表所在列的列名:modelid
     */
    public String getMODEL_ID() {
        return "modelid";
    }

    /**
     * 获取已下载进度所在列的列名:downloadedlength
     */
    public String getDOWNLOADED_LENGTH() {
        return "downloadedlength";
    }
}
