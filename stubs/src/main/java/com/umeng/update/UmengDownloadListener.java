// Stand-in for Umeng's update SDK UmengDownloadListener (no registry serves it): told how the
// download of a new version goes.
package com.umeng.update;

public interface UmengDownloadListener {
    void OnDownloadStart();

    void OnDownloadUpdate(int progress);

    void OnDownloadEnd(int result, String file);
}
