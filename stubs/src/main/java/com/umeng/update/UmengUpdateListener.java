// Stand-in for Umeng's update SDK UmengUpdateListener (no registry serves it): told the result of
// UmengUpdateAgent.update (0 newer version, 1 none, 2 no Wi-Fi, 3 time-out).
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
