// Stand-in for Baidu push's PushConstants (the push service is not rebuilt here): the login type
// that PushManager.startWork takes when the app signs in with its api key.
package com.baidu.android.pushservice;

public class PushConstants {
    public static final int LOGIN_TYPE_API_KEY = 0;
}
