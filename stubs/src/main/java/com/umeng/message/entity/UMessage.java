// Stand-in for Umeng push's UMessage (no registry serves it): one push message read from its JSON,
// {"msg_id":..., "body":{"title":..., "text":..., "custom":...}} (or those keys at the top level).
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {
    public String msg_id;
    public String title;
    public String text;
    public String custom;

    public UMessage(JSONObject json) {
        JSONObject body = json.optJSONObject("body");
        if (body == null) {
            body = json;
        }
        msg_id = json.optString("msg_id");
        title = body.optString("title");
        text = body.optString("text");
        custom = body.optString("custom");
    }
}
