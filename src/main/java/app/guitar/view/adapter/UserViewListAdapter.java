/*
 * Shows page visitors by mapping each visit record to its visiting user and a line of when they
 * came and how many times.
 */
package app.guitar.view.adapter;

import android.content.Context;

import com.garvorio.base.util.RelativeDateFormat;
import com.tallavia.guitarmusic.bean.User;
import com.tallavia.guitarmusic.bean.UserView;

import java.util.List;

/**
 * Visitors of a personal page: avatar, name, when they last came and how often. A tap opens the
 * visitor's page.
 */
public class UserViewListAdapter extends UserRowAdapter<UserView> {

    public UserViewListAdapter(Context context, List<UserView> userViews) {
        super(context, userViews);
    }

    @Override
    protected User user(UserView userView) {
        return userView.getViewUser();
    }

    @Override
    protected String desc(UserView userView) {
        // Without a date only the count part remains; for example, a view count of 3 gives "来访
        // 3次".
        return (userView.getCreateDate() == null ? "" : RelativeDateFormat.format(userView.getCreateDate()))
                + "来访 " + userView.getViewCount() + "次";
    }
}
