/*
 * Shows rows for any item type that maps to a user. Subclasses supply the user and the text line,
 * and this class does the inflating, avatar, name and tap handling. For each row, user(item) is
 * called once per bind and the result is shared by the name, the avatar and the click.
 */
package app.guitar.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.activity.PersonalActivity;
import com.tallavia.guitarmusic.bean.User;

import java.util.List;

import app.guitar.common.helper.AvatarLoader;

/**
 * Rows of users (user_list_item): avatar, name and a line of text. A tap opens the user's page.
 */
public abstract class UserRowAdapter<T> extends RecyclerView.Adapter<UserRowAdapter.Holder> {

    private final Context context;
    private final List<T> items;

    protected UserRowAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * The user shown in the row of item, or null.
     */
    protected abstract User user(T item);

    /**
     * The line of text under the name.
     */
    protected abstract String desc(T item);

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.user_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        T item = items.get(position);
        // Read once per bind, so the click opens the user this row currently shows.
        final User user = user(item);
        AvatarLoader.loadAvatar(context, user, holder.header);
        holder.nameTv.setText(user == null ? "" : user.getName());
        holder.descTv.setText(desc(item));
        // The listener is replaced on every bind, so a recycled row never opens its previous user.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user != null) {
                    // userId is sent as a primitive long, so a user without an id throws on tap.
                    context.startActivity(new Intent(context, PersonalActivity.class).putExtra("userId", user.getId().longValue()));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView header;
        final TextView nameTv;
        final TextView descTv;

        Holder(View itemView) {
            super(itemView);
            header = itemView.findViewById(R.id.header);
            nameTv = itemView.findViewById(R.id.nameTv);
            descTv = itemView.findViewById(R.id.descTv);
        }
    }
}
