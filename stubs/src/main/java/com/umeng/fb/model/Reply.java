// Stand-in for Umeng's feedback SDK Reply (no registry serves it): one message of a feedback
// conversation, from the user ("user_reply") or the developer ("dev_reply").
package com.umeng.fb.model;

public class Reply {
    public String reply_id;
    public String type;
    public String content_type;
    public String content;
    public String status;
    public long created_at;
}
