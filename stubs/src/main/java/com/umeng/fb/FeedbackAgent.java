// Stand-in for Umeng's feedback SDK FeedbackAgent (the feedback service is not rebuilt here): gives
// the device's one feedback conversation, kept in SharedPreferences.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {
    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The stored conversation, read afresh on each call. */
    public Conversation getDefaultConversation() {
        return new Conversation(context);
    }
}
