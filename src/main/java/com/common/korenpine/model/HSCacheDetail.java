/*
 * Pairs one download task with a status Model through plain accessors, with no check that the two
 * belong to the same download.
 */
package com.common.korenpine.model;

import com.common.korenpine.downloader.Model;

/**
 * 
 * 选择课程下载后的缓存类
 * 
 */
public class HSCacheDetail {

    private DownloaderBridgeModel task;
    private Model     status;

    public DownloaderBridgeModel getTask() {
        return task;
    }

    public void setTask(DownloaderBridgeModel task) {
        this.task = task;
    }

    public Model getStatus() {
        return status;
    }

    public void setStatus(Model status) {
        this.status = status;
    }

}
