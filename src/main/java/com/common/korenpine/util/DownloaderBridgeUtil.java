/*
 * A singleton that ties business download records, kept by DowloaderBridgeModelDBUtil, to
 * MultipleDownLoader tasks whose _id equals the record's downloadId. newInstance builds the
 * database helper, publishes the instance, then starts the downloader. add and delete keep records
 * and tasks in step under the instance lock. Progress events go to the single UI listener along
 * with the matching record. resetInstance drops the singleton and both helpers' instances so the
 * next newInstance starts fresh.
 */
package com.common.korenpine.util;

import com.common.korenpine.common.KorenpineApplication;
import com.common.korenpine.db.DowloaderBridgeModelDBUtil;
import com.common.korenpine.downloader.DownloadProgressListener;
import com.common.korenpine.downloader.Model;
import com.common.korenpine.downloader.MultipleDownLoader;
import com.common.korenpine.model.DownloaderBridgeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载桥梁类：界面通过它使用下载器MultipleDownLoader，并维护业务对象（DownloaderBridgeModel）与下载任务（Model）
 * 之间的对应关系（DownloaderBridgeModel.downloadId == Model._id）
 */
public class DownloaderBridgeUtil {
	private final String TAG = DownloaderBridgeUtil.class.getSimpleName();

	/**
	 * volatile, so threads that read instance outside the lock in newInstance see the assignment
	 * made inside it.
	 */
	private static volatile DownloaderBridgeUtil instance = null;

	private MultipleDownLoader downloader;
	private DowloaderBridgeModelDBUtil bridgeDB;
	/** 界面的进度监听器，同一时间只有一个 */
	private volatile DownloaderBridgeProgressListener listener = null;

	/**
	 * 下载进度监听器，回调时带上下载任务对应的桥接关系
	 */
	public interface DownloaderBridgeProgressListener {
		void onProgressUpdate(DownloaderBridgeModel bridge, Model model);
	}

	private DownloaderBridgeUtil(KorenpineApplication application) {
		bridgeDB = DowloaderBridgeModelDBUtil.newInstance(application);
	}

	/** 创建下载器：它恢复未完成的任务时会通过newInstance读取桥接关系，所以须在instance赋值之后调用 */
	private void startDownloader(KorenpineApplication application) {
		downloader = MultipleDownLoader.getInstance(application);
		downloader.setOnDownloadProgressListener(new DownloadProgressListener() {
			@Override
			public void onProgressUpdate(Model model) {
				// Reads the volatile field once, so a concurrent setListener(null) between the
				// check and the call can't cause a NullPointerException.
				DownloaderBridgeProgressListener l = listener;
				if (l != null) {
					// getBridge queries the database on every progress event and passes null when
					// no record matches.
					l.onProgressUpdate(getBridge(model), model);
				}
			}
		});
	}

	public static DownloaderBridgeUtil newInstance(KorenpineApplication application) {
		if (instance == null) {
			synchronized (DownloaderBridgeUtil.class) {
				// Checked again inside the lock so two threads racing here create only one
				// instance.
				if (instance == null) {
					instance = new DownloaderBridgeUtil(application);
					instance.startDownloader(application);
				}
			}
		}
		return instance;
	}

	/**
	 * 添加下载：保存桥接关系，生成下载任务并开始下载；同一课件已有下载任务时更新下载地址并继续该任务
	 *
	 * @return true:已加入下载
	 */
	public synchronized boolean add(DownloaderBridgeModel bridge) {
		if (bridge == null) {
			LogUtils.e(TAG + "--add--bridge为null");
			return false;
		}
		// A record for the same three ids takes the reuse path, which avoids creating a second
		// task for the same courseware.
		DownloaderBridgeModel old = bridgeDB.findByIds(bridge.getParent2Id(), bridge.getParent1Id(), bridge.getBusinessId());
		if (old != null) {
			Model model = downloader.getModel(old.getDownloadId());
			if (model != null) {
				// The stored record keeps its original downloadId and only takes the new URL and
				// its refresh time.
				old.setRealUrl(bridge.getRealUrl());
				old.setLastUpdateUrlTime(bridge.getLastUpdateUrlTime());
				bridgeDB.update(old);
				// Tasks with status 2 are left untouched. Tasks in any other state get the new URL
				// and are started again.
				if (model.getStatus() != 2) {
					model.setUrl(bridge.getRealUrl());
					downloader.start(model.get_id());
				}
				// Returns true even when nothing was restarted, since the courseware already has a
				// task.
				return true;
			}
			// 下载任务已不存在，删除失效的桥接关系后重新添加
			bridgeDB.deleteByDownloadId(old.getDownloadId());
		}
		// The caller's bridge is changed in place and carries the new downloadId afterwards, even
		// if adding then fails.
		bridge.setDownloadId(nextDownloadId());
		Model model = new Model();
		model.set_id(bridge.getDownloadId());
		model.setName(bridge.getName());
		model.setUrl(bridge.getRealUrl());
		model.setType(bridge.getType());
		model.setStatus(0);
		// On failure nothing has been saved yet, so no record without a task is left behind.
		if (!downloader.add(model)) {
			LogUtils.e(TAG + "--add--下载任务添加失败-->" + bridge);
			return false;
		}
		// 桥接关系须在开始下载前保存，下载器开始时要读取它
		bridgeDB.save(bridge);
		downloader.start(model.get_id());
		return true;
	}

	/** 新的下载任务id：比现有任务和桥接关系中最大的id大1，从1开始 */
	private int nextDownloadId() {
		// For example, tasks 1 and 4 plus a leftover record holding 6 give 7, and with no tasks or
		// records the result is 1. Each call reads every task and record.
		int max = 0;
		for (Model model : getAllModels()) {
			max = Math.max(max, model.get_id());
		}
		for (DownloaderBridgeModel bridge : getAllBridges()) {
			max = Math.max(max, bridge.getDownloadId());
		}
		return max + 1;
	}

	/** 下载任务对应的桥接关系，没有时为null */
	public DownloaderBridgeModel getBridge(Model model) {
		if (model == null) {
			return null;
		}
		// Matches on both id and type, so a record with the same downloadId but another type is
		// not returned.
		return bridgeDB.findByDownloadIdAndType(model.get_id(), model.getType());
	}

	/** 课程uuid、课程id和课件id对应的下载任务，没有时为null */
	public Model getModel(String parent2Id, String parent1Id, String businessId) {
		DownloaderBridgeModel bridge = bridgeDB.findByIds(parent2Id, parent1Id, businessId);
		if (bridge == null) {
			return null;
		}
		// Can still be null when a record exists but its task is gone.
		return downloader.getModel(bridge.getDownloadId());
	}

	public void updateBridge(DownloaderBridgeModel bridge) {
		// Writes the record only; the matching task is not touched.
		bridgeDB.update(bridge);
	}

	/** 所有桥接关系，没有时为空列表 */
	public List<DownloaderBridgeModel> getAllBridges() {
		List<DownloaderBridgeModel> list = bridgeDB.findAll();
		// Callers can iterate the result without a null check.
		return list == null ? new ArrayList<DownloaderBridgeModel>() : list;
	}

	/** 所有下载任务（新列表，元素与下载器中的是同一对象） */
	public List<Model> getAllModels() {
		List<Model> all = downloader.getAllModels();
		// The copy is taken under the list's own monitor, which only guards against writers that
		// lock the same list.
		synchronized (all) {
			return new ArrayList<Model>(all);
		}
	}

	public void start(Model model) {
		// A null model is ignored here, while stop passes its argument straight to the downloader.
		if (model != null) {
			downloader.start(model.get_id());
		}
	}

	public void stop(Model model) {
		downloader.stop(model);
	}

	/**
	 * 删除下载任务、已下载的文件及其桥接关系
	 *
	 * @return true:删除成功
	 */
	public synchronized boolean delete(int downloadId) {
		boolean result = downloader.delete(downloadId);
		// 下载任务已不存在时也删除桥接关系
		if (result || downloader.getModel(downloadId) == null) {
			bridgeDB.deleteByDownloadId(downloadId);
			result = true;
		}
		return result;
	}

	public void setListener(DownloaderBridgeProgressListener listener) {
		// Replaces any earlier listener; passing null stops progress delivery.
		this.listener = listener;
	}

	/** 暂停所有下载并关闭下载线程池 */
	public void shutDown() {
		// The instance stays set, so newInstance afterwards returns this object with the shut-down
		// downloader until resetInstance runs.
		downloader.shutDown();
	}

	/** 重置实例，下次newInstance时重新创建下载器 */
	public void resetInstance() {
		synchronized (DownloaderBridgeUtil.class) {
			// Runs under the class lock so newInstance can't create a new instance while the old
			// helpers are being reset.
			downloader.resetInstance();
			bridgeDB.resetInstance();
			instance = null;
		}
	}
}
