/*
 * Tracks a cached course download as a group of tasks and rolls their per-task status records up
 * into counts, an average percentage and one group state. addToTaskList appends a task and then
 * recomputes from the status list passed in. setTaskList and the other setters only store values.
 * calculateData matches each task to its status through getStatusModel, a linear search on
 * download id, so the derived fields are only as current as the last addToTaskList call.
 */
package com.common.korenpine.model;

import com.common.korenpine.downloader.Model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * 选择课程下载后的缓存类
 * 
 */
public class HSCache implements Serializable {

    /**
     * These are the values calculateData writes into status; they are static but not final.
     */
    public static int              STATE_START      = 0;
    public static int              STATE_PAUSE      = 1;
    public static int              STATE_FINISH     = 2;

    private String                 categoryId;
    private String                 categoryName;
    private String                 ownerId;
    private String                 ownerName;
    private String                 imageUrl;
    private int                    totalNumber;
    private int                    finishNumber;
    private double                 progress;

    private List<DownloaderBridgeModel> taskList;
    private int                    status;

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public int getTotalNumber() {
        return totalNumber;
    }

    public void setTotalNumber(int totalNumber) {
        this.totalNumber = totalNumber;
    }

    public int getFinishNumber() {
        return finishNumber;
    }

    public void setFinishNumber(int finishNumber) {
        this.finishNumber = finishNumber;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public List<DownloaderBridgeModel> getTaskList() {
        return taskList;
    }

    /**
     * Replaces the list without calling calculateData, so the derived counts, progress and status
     * keep their old values until the next addToTaskList.
     */
    public void setTaskList(List<DownloaderBridgeModel> taskList) {
        this.taskList = taskList;
    }

    /**
     * Creates the list lazily on first use, then appends and recomputes; duplicates are not
     * checked, so adding the same task twice counts it twice.
     */
    public void addToTaskList(DownloaderBridgeModel task, List<Model> allStatuses) {
        if (this.taskList == null) {
            this.taskList = new ArrayList<DownloaderBridgeModel>();
        }
        this.taskList.add(task);
        calculateData(allStatuses);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * 更新totalNumber, finishNumber, progress, status
     */
    private void calculateData(List<Model> allStatuses) {
        this.totalNumber = taskList.size();
        if (totalNumber == 0) {
            return;
        }
        int mFinishCount = 0;
        double mProgress = 0.0;
        boolean isAllPause = true;
        boolean isAllFinish = true;

        // With no status records the method stops after updating totalNumber, leaving
        // finishNumber, progress and status at their previous values.
        if (allStatuses == null || allStatuses.size() == 0) {
            return;
        }

        // totalNumber, finishNumber, progress
        for (DownloaderBridgeModel task : taskList) {
            // getStatusModel returns null when no status matches the task's download id; such a
            // task counts as unfinished and adds no progress.
            Model taskStatus = getStatusModel(task, allStatuses);
            if (taskStatus == null) {
                isAllFinish = false;
                continue;
            }
            // Codes -2, -1 and 2 leave the group able to count as paused, and any other code
            // clears that flag; a task without a status record was skipped above, so it never
            // clears it.
            if (!(taskStatus.getStatus() == -2 || taskStatus.getStatus() == -1 || taskStatus
                    .getStatus() == 2)) {
                isAllPause = false;
            }
            if (taskStatus.getStatus() != 2) {
                isAllFinish = false;
            }
            if (taskStatus.getStatus() == 2) {
                mFinishCount++;
            }
            // A length of 0 or less is skipped, so there is no division by zero and that task adds
            // 0.
            if (taskStatus.getLength() > 0) {
                mProgress += (taskStatus.getProgress() / taskStatus.getLength()) * 100;
            }
        }
        this.finishNumber = mFinishCount;
        // The divisor is totalNumber, not the matched count: tasks at 100 and 0 percent plus one
        // with no status give 100 / 3, about 33.3.
        this.progress = mProgress / this.totalNumber;

        // status
        setStatus(STATE_START);
        // Order matters: if every task has status 2 the pause test passes too, and the finish
        // check below overrides it, so the group ends as STATE_FINISH.
        if (isAllPause) // 所有的任务都暂停了，才叫暂停
        {
            setStatus(STATE_PAUSE);
        }
        if (isAllFinish)// 所有的任务都下载完成，才叫下载完成
        {
            setStatus(STATE_FINISH);
        }
    }

    /**
     * Returns the first status whose _id equals the task's download id, or null if none does;
     * allStatuses must be non-null, which calculateData checks before calling.
     */
    public static Model getStatusModel(DownloaderBridgeModel task, List<Model> allStatuses) {
        Model taskStatus = null;
        Iterator<Model> it = allStatuses.iterator();
        while (it.hasNext()) {
            Model model = it.next();
            if (model.get_id() == task.getDownloadId()) {
                taskStatus = model;
                break;
            }
        }
        return taskStatus;
    }
}
