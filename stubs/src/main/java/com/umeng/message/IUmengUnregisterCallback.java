// Stand-in for Umeng push's IUmengUnregisterCallback (no registry serves it): told the device token
// once PushAgent.disable has switched push off.
package com.umeng.message;

public interface IUmengUnregisterCallback {
    void onUnregistered(String registrationId);
}
