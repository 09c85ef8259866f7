/*
 * Shows and extends the feedback SDK's default conversation. A ReplyAdapter is built over the
 * conversation together with the launcher icon and the user's avatar URL. Sending adds the reply
 * locally, refreshes the list, then syncs with the server, and both sync callbacks refresh again.
 * Opening the screen clears the stored feedback notice flag and starts an initial sync.
 */
package com.common.korenpine.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.common.korenpine.R;
import com.common.korenpine.common.BaseActivity;
import com.common.korenpine.manager.SharedPreferencesForNotice;
import com.common.korenpine.view.NavBar;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.List;

/**
 * 意见反馈：显示反馈会话（ReplyAdapter），发送新的意见。打开后“我的”中的反馈提示清除。
 */
public class FeedbackActivity extends BaseActivity {

    private NavBar navBar;
    private ListView lvReply;
    private EditText etContent;
    private Button btnSend;

    private Conversation mConversation;
    private ReplyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        navBar = (NavBar) findViewById(R.id.nb_feedback);
        navBar.setLeftImage(R.drawable.nav_left_arraw);
        navBar.setTitle(R.string.title_activity_feedback);
        navBar.hideRight(true);
        lvReply = (ListView) findViewById(R.id.lv_feedback);
        etContent = (EditText) findViewById(R.id.et_feedback_content);
        btnSend = (Button) findViewById(R.id.btn_feedback_send);

        mConversation = new FeedbackAgent(this).getDefaultConversation();
        // Avatar URL = imageurl resource + the user's path + the icon_68 suffix resource.
        String userImgUrl = getString(R.string.imageurl) + application.getUser_2().getPath()
                + getString(R.string.icon_68);
        adapter = new ReplyAdapter(this, mConversation, R.drawable.ic_launcher, userImgUrl);
        lvReply.setAdapter(adapter);

        navBar.OnLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = etContent.getText().toString().trim();
                if (content.length() == 0) {
                    shortMessage(R.string.feedback_empty);
                    return;
                }
                // Added to the local conversation before syncing, so the new reply appears at once
                // without waiting for the server.
                mConversation.addUserReply(content);
                etContent.setText("");
                refresh();
                sync();
            }
        });

        // The notice flag is cleared as soon as the screen opens, whether or not the sync
        // succeeds.
        SharedPreferencesForNotice.getInstance(this).setExistFeedback(false);
        sync();
    }

    private void sync() {
        // Both new developer replies and confirmed user replies redraw the list, because the
        // adapter reads straight from mConversation.
        mConversation.sync(new SyncListener() {
            @Override
            public void onReceiveDevReply(List<Reply> replies) {
                refresh();
            }

            @Override
            public void onSendUserReply(List<Reply> replies) {
                refresh();
            }
        });
    }

    private void refresh() {
        adapter.notifyDataSetChanged();
        // Scrolls to the last reply. The guard skips setSelection on an empty list, where the
        // index would be -1.
        if (adapter.getCount() > 0) {
            lvReply.setSelection(adapter.getCount() - 1);
        }
    }
}
