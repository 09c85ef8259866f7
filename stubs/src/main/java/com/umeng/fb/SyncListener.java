// Stand-in for Umeng's feedback SDK SyncListener (no registry serves it): told, after
// Conversation.sync, which user replies went out and which developer replies came in.
package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

public interface SyncListener {
    void onReceiveDevReply(List<Reply> replies);

    void onSendUserReply(List<Reply> replies);
}
