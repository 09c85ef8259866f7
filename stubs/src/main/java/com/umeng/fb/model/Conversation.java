// Stand-in for Umeng's feedback SDK Conversation (the feedback service is not rebuilt here): the
// replies of the feedback conversation, stored as JSON in SharedPreferences. No developer answers
// arrive: sync marks the user's unsent replies as sent and reports no new developer reply.
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.fb.SyncListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Conversation {
    private static final String PREFS = "umeng_fb_conversation";
    private static final String KEY = "replies";
    private final SharedPreferences prefs;
    private final List<Reply> replies = new ArrayList<>();

    public Conversation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        try {
            JSONArray array = new JSONArray(prefs.getString(KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                Reply r = new Reply();
                r.reply_id = o.optString("reply_id");
                r.type = o.optString("type");
                r.content_type = o.optString("content_type");
                r.content = o.optString("content");
                r.status = o.optString("status");
                r.created_at = o.optLong("created_at");
                replies.add(r);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<Reply> getReplyList() {
        return replies;
    }

    /** Adds a text reply that the user typed; it is sent on the next sync. */
    public synchronized void addUserReply(String content) {
        Reply r = new Reply();
        r.reply_id = UUID.randomUUID().toString();
        r.type = "user_reply";
        r.content_type = "text_reply";
        r.content = content;
        r.status = "not_sent";
        r.created_at = System.currentTimeMillis();
        replies.add(r);
        save();
    }

    public void sync(final SyncListener listener) {
        final List<Reply> sent = new ArrayList<>();
        synchronized (this) {
            for (Reply r : replies) {
                if ("user_reply".equals(r.type) && !"sent".equals(r.status)) {
                    r.status = "sent";
                    sent.add(r);
                }
            }
            if (!sent.isEmpty()) save();
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                listener.onSendUserReply(sent);
                listener.onReceiveDevReply(new ArrayList<Reply>());
            });
        }
    }

    private void save() {
        JSONArray array = new JSONArray();
        try {
            for (Reply r : replies) {
                array.put(new JSONObject().put("reply_id", r.reply_id).put("type", r.type)
                        .put("content_type", r.content_type).put("content", r.content)
                        .put("status", r.status).put("created_at", r.created_at));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        prefs.edit().putString(KEY, array.toString()).apply();
    }
}
