/*
 * Shows searched users as rows by returning the item itself as the user and its description as the
 * line under the name.
 */
package app.guitar.view.adapter;

import android.content.Context;

import com.tallavia.guitarmusic.bean.User;

import java.util.List;

/**
 * Users found by a search: avatar, name, signature. A tap opens the user's page.
 */
public class UserListAdapter extends UserRowAdapter<User> {

    public UserListAdapter(Context context, List<User> users) {
        super(context, users);
    }

    @Override
    protected User user(User user) {
        return user;
    }

    @Override
    protected String desc(User user) {
        // A null description shows as empty text.
        return user.getDescription() == null ? "" : user.getDescription();
    }
}
