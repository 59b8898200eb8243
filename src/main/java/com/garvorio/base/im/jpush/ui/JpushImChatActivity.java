/*
 * onCreate reads the JpushImUser extra, opens the single conversation for that user name and app
 * key, copies its stored messages into messageList for the adapter, and registers this screen for
 * new messages; onDestroy removes the registration. Sending builds a text message on the
 * conversation, hands it to JMessageClient and appends it locally at once. Incoming messages
 * arrive on JMessage's thread and are appended after a hop to the UI thread. Every append goes
 * through addMessage, which tells the adapter about the new last row.
 */
package com.garvorio.base.im.jpush.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

import com.garvorio.base.R;
import com.garvorio.base.activity.BaseAppCompatActivity;
import com.garvorio.base.im.jpush.adapter.JpushImChatMessageAdapter;
import com.garvorio.base.im.jpush.entity.JpushImUser;
import com.garvorio.base.im.jpush.listener.OnJpushNewMessageArriveListener;
import com.garvorio.base.im.jpush.service.JpushImService;
import com.garvorio.base.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat with one user (extra "user", a JpushImUser): lists the conversation's messages and sends
 * a typed text. Opening it and messages arriving while it is open mark the conversation read.
 */
public class JpushImChatActivity extends BaseAppCompatActivity implements View.OnClickListener,
        OnJpushNewMessageArriveListener {
    public JpushImUser user;
    public Conversation conversation;
    public List<Message> messageList = new ArrayList<>();
    public JpushImChatMessageAdapter adapter;
    public RecyclerView recyclerView;
    public EditText inputEdit;
    public View backBtn;
    public View sendBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jpush_im_activity_chat);
        CommonUtil.setToolBarPaddingAndHeight(this, findViewById(R.id.toolbar));
        // The extra must be present, because user is used at once for the title and the
        // conversation.
        user = (JpushImUser) getIntent().getSerializableExtra("user");
        ((TextView) findViewById(R.id.titleTv)).setText(user.getNickName());
        backBtn = findViewById(R.id.backImage);
        backBtn.setOnClickListener(this);
        sendBtn = findViewById(R.id.sendBtn);
        sendBtn.setOnClickListener(this);
        inputEdit = findViewById(R.id.inputEdit);

        conversation = Conversation.createSingleConversation(user.getUserName(), user.getAppKey());
        messageList.addAll(conversation.getAllMessage());
        adapter = new JpushImChatMessageAdapter(this, messageList, JMessageClient.getMyInfo());
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(messageList.size() - 1);

        // Opening the chat sets this conversation's unread count to zero, and the service recounts
        // the total for its count listeners.
        JpushImService.getInstance(this).setConversationUnreadCount(conversation, 0);
        // Registered last, after the adapter and conversation exist, because onNewMessage uses
        // both.
        JpushImService.getInstance(this).addOnJpushNewMessageArriveListener(this);
    }

    @Override
    public void onDestroy() {
        // Removed before super.onDestroy, so the service no longer calls this screen once it is
        // gone.
        JpushImService.getInstance(this).removeOnJpushNewMessageArriveListener(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            finish();
        } else if (v == sendBtn) {
            String text = inputEdit.getText().toString();
            // Whitespace-only input is ignored, but other text is sent untrimmed: "  hi " is sent
            // exactly as typed.
            if (TextUtils.isEmpty(text.trim())) {
                return;
            }
            Message message = conversation.createSendMessage(new TextContent(text));
            // The message is added to the list right away, without waiting for a send result.
            JMessageClient.sendMessage(message);
            inputEdit.setText("");
            addMessage(message);
        }
    }

    /**
     * Called on JMessage's thread; only messages of this conversation are shown, and they are read
     * at once.
     */
    @Override
    public void onNewMessage(final Message message) {
        // messageList and the RecyclerView are changed only on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Messages from any other user are dropped, matched on user name alone; the app
                // key is not compared.
                UserInfo target = (UserInfo) message.getTargetInfo();
                if (!target.getUserName().equals(user.getUserName())) {
                    return;
                }
                addMessage(message);
                // The service counted this message as unread when it arrived, so the conversation
                // is zeroed again and the service's recount updates the count listeners.
                JpushImService.getInstance(JpushImChatActivity.this).setConversationUnreadCount(conversation, 0);
            }
        });
    }

    private void addMessage(Message message) {
        messageList.add(message);
        // Messages are always appended at the end, so only the last position is notified and
        // scrolled to.
        adapter.notifyItemInserted(messageList.size() - 1);
        recyclerView.scrollToPosition(messageList.size() - 1);
    }
}
