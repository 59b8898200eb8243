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
import com.tallavia.guitarmusic.bean.UserSociality;

import java.util.List;

import app.guitar.common.helper.AvatarLoader;

/**
 * The users a user cares for, or their fans: avatar, name, signature. A tap opens that user's page.
 */
public class UserSocialityListAdapter extends RecyclerView.Adapter<UserViewListAdapter.Holder> {

    private final Context context;
    private final List<UserSociality> socialities;

    public UserSocialityListAdapter(Context context, List<UserSociality> socialities) {
        this.context = context;
        this.socialities = socialities;
    }

    @Override
    public UserViewListAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserViewListAdapter.Holder(LayoutInflater.from(context).inflate(R.layout.user_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(UserViewListAdapter.Holder holder, int position) {
        final User user = socialities.get(position).getRelationUser();
        AvatarLoader.loadAvatar(context, user, holder.header);
        holder.nameTv.setText(user == null ? "" : user.getName());
        holder.descTv.setText(user == null || user.getDescription() == null ? "" : user.getDescription());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user != null) {
                    context.startActivity(new Intent(context, PersonalActivity.class).putExtra("userId", user.getId().longValue()));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return socialities.size();
    }
}
