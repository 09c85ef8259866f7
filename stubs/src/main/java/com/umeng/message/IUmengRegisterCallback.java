// Stand-in for Umeng push's IUmengRegisterCallback (no registry serves it): told the device token
// once PushAgent.enable has registered.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onRegistered(String registrationId);
}
