package app.guitar.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvorio.base.util.RelativeDateFormat;
import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.activity.PersonalActivity;
import com.tallavia.guitarmusic.bean.User;
import com.tallavia.guitarmusic.bean.UserView;

import java.util.List;

import app.guitar.common.helper.AvatarLoader;

/**
 * Visitors of a personal page: avatar, name, when they last came and how often. A tap opens the
 * visitor's page.
 */
public class UserViewListAdapter extends RecyclerView.Adapter<UserViewListAdapter.Holder> {

    private final Context context;
    private final List<UserView> userViews;

    public UserViewListAdapter(Context context, List<UserView> userViews) {
        this.context = context;
        this.userViews = userViews;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.user_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        UserView userView = userViews.get(position);
        final User user = userView.getViewUser();
        AvatarLoader.loadAvatar(context, user, holder.header);
        holder.nameTv.setText(user == null ? "" : user.getName());
        holder.descTv.setText((userView.getCreateDate() == null ? "" : RelativeDateFormat.format(userView.getCreateDate()))
                + "来访 " + userView.getViewCount() + "次");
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
        return userViews.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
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
