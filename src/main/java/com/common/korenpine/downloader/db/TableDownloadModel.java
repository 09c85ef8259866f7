/*
 * Names the table_download_model table and its columns for a downloaded file: name, type, local
 * path, url, status, total length and progress. Each getter returns its own literal rather than
 * the matching private field.
 */
package com.common.korenpine.downloader.db;

public class TableDownloadModel {

    /**
     * No getter reads these fields, so changing a column name also means editing the getter's
     * literal.
     */
    private final String TB_NAME = "table_download_model";
    private final String _ID = "_id";
    private final String NAME = "name"; //名称
    private final String TYPE = "type"; //类型
    private final String PATH = "path"; //在手机中保存的本地路径
    private final String URL = "url";   //下载地址
    private final String STATUS = "status"; //当前下载状态
    private final String LENGTH = "length"; //文件的总长度
    private final String PROGRESS = "progress";//当前下载的进度


    /**
     * 获取table表名:table_download_model
     */
    public String getTB_NAME() {
        return "table_download_model";
    }

    /**
     * 获取主键自增所在列的列名:_id
     */
    public String get_ID() {
        return "_id";
    }

    /**
     * 获取模型名称表所在列的列名:name
     */
    public String getNAME() {
        return "name";
    }

    /**
     * 获取文件保存在手机中的地址，即本地地址所在列的列名:path
     */
    public String getPATH() {
        return "path";
    }

    /**
     * 获取文件当前下载状态所在列的列名:status
     */
    public String getSTATUS() {
        return "status";
    }

    /**
     * 获取文件总长度所在列的列名:length
     */
    public String getLENGTH() {
        return "length";
    }

    /**
     * 获取文件当前已下载进度所在列的列名:progress
     */
    public String getPROGRESS() {
        return "progress";
    }

    /**
     * 获取文件下载地址所在列的列名:url
     */
    public String getURL() {
        return "url";
    }

    /**
     * 获取文件类型所在列的名:type
     */
    public String getTYPE() {
        return "type";
    }
}
