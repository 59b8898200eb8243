/*
 * Binds each Message in the caller's list to a row built from message_list_item, with its view
 * lookups cached in Holder. Rows are recycled, so onBindViewHolder sets every field on each bind.
 */
package lib.guitar.common.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvorio.base.util.RelativeDateFormat;
import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.bean.Message;
import com.tallavia.guitarmusic.bean.User;

import java.util.List;

import app.guitar.common.helper.AvatarLoader;

/**
 * Rows of the message list: the sender's avatar and name (system messages have none), the text
 * and when it was sent.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.Holder> {

    private final Context context;
    /**
     * Held by reference, not copied: when the caller changes the list, it must notify the adapter.
     */
    private final List<Message> messages;

    public MessageAdapter(Context context, List<Message> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.message_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Message message = messages.get(position);
        User from = message.getFromUser();
        // The sender may be null here (system messages), and it is passed on to the loader as it
        // is.
        AvatarLoader.loadAvatar(context, from, holder.header);
        // A null sender shows the fixed fallback name instead of a user name.
        holder.nameTv.setText(from == null ? "系统消息" : from.getName());
        holder.contentTv.setText(message.getContent());
        // A missing date shows as empty text, so a recycled row never keeps an older row's time.
        holder.timeTv.setText(message.getCreateDate() == null ? "" : RelativeDateFormat.format(message.getCreateDate()));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView header;
        final TextView nameTv;
        final TextView contentTv;
        final TextView timeTv;

        Holder(View itemView) {
            super(itemView);
            header = itemView.findViewById(R.id.header);
            nameTv = itemView.findViewById(R.id.nameTv);
            contentTv = itemView.findViewById(R.id.contentTv);
            timeTv = itemView.findViewById(R.id.timeTv);
        }
    }
}
