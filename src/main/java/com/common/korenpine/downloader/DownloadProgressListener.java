package com.common.korenpine.downloader;

/**
 * 下载进度监听器
 */
public interface DownloadProgressListener {

	/**
	 * 进度更新
	 */
	void onProgressUpdate(Model model);
}
