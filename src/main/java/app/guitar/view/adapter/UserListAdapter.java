package app.guitar.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.activity.PersonalActivity;
import com.tallavia.guitarmusic.bean.User;

import java.util.List;

import app.guitar.common.helper.AvatarLoader;

/**
 * Users found by a search: avatar, name, signature. A tap opens the user's page.
 */
public class UserListAdapter extends RecyclerView.Adapter<UserViewListAdapter.Holder> {

    private final Context context;
    private final List<User> users;

    public UserListAdapter(Context context, List<User> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public UserViewListAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserViewListAdapter.Holder(LayoutInflater.from(context).inflate(R.layout.user_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(UserViewListAdapter.Holder holder, int position) {
        final User user = users.get(position);
        AvatarLoader.loadAvatar(context, user, holder.header);
        holder.nameTv.setText(user.getName());
        holder.descTv.setText(user.getDescription() == null ? "" : user.getDescription());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, PersonalActivity.class).putExtra("userId", user.getId().longValue()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }
}
