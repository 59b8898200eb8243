/*
 * RecyclerView adapter that inflates one chat-message row per Message and binds each message
 * together with the message before it, so the holder can decide whether the row shows a timestamp.
 */
package com.garvorio.base.im.jpush.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

import com.garvorio.base.R;

import java.util.List;

public class JpushImChatMessageAdapter extends RecyclerView.Adapter<JpushImChatMessageItemHolder> {

    public Context context;
    public List<Message> messageList;
    public UserInfo myInfo;
    public JpushImChatMessageAdapter(Context context, List<Message> messages, UserInfo myInfo) {
        super();
        this.context = context;
        this.messageList = messages;
        this.myInfo = myInfo;
    }

    @Override
    public int getItemCount() {
        // Reads the list it was given, not a copy.
        return messageList.size();
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 for every position, so item ids don't tell rows apart.
        return 0;
    }


    @Override
    public void onBindViewHolder(JpushImChatMessageItemHolder viewHolder, int position) {
        // The first row gets a null predecessor, which makes the holder always show its time.
        if (position == 0) {
            viewHolder.setData(messageList.get(position), myInfo, null);
        } else {
            viewHolder.setData(messageList.get(position), myInfo, messageList.get(position - 1));
        }
    }


    @Override
    public JpushImChatMessageItemHolder onCreateViewHolder(ViewGroup vg, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.jpush_im_chat_message_list_item, vg, false);
        return new JpushImChatMessageItemHolder(v, context);
    }

}
