/*
 * RecyclerView adapter that inflates one row per Conversation and hands each conversation to its
 * holder, which fills in the preview, the unread badge, the name and the avatar.
 */
package com.garvorio.base.im.jpush.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.im.android.api.model.Conversation;

import com.garvorio.base.R;

import java.util.List;

public class JpushImConversationListAdapter extends RecyclerView.Adapter<JpushImConversationListItemHolder> {

    public Context context;
    public List<Conversation> conversationList;
    public JpushImConversationListAdapter(Context context ,List<Conversation> conversationList){
        super();
        this.context = context;
        this.conversationList = conversationList;
    }


    @Override
    public long getItemId(int position) {
        // Uses the position as the item id.
        return position;
    }

    @Override
    public int getItemCount() {
        // Reads the list it was given, not a copy.
        return conversationList.size();
    }



    @Override
    public void onBindViewHolder(JpushImConversationListItemHolder viewHolder, int position) {
        viewHolder.setData(conversationList.get(position));
    }


    @Override
    public JpushImConversationListItemHolder onCreateViewHolder(ViewGroup vg, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.jpush_im_conversation_list_item, vg, false);
        return new JpushImConversationListItemHolder(v,context);
    }
}
