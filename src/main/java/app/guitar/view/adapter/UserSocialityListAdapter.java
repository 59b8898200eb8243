/*
 * Shows the other side of each relation, the cared-for user or the fan, taken from
 * getRelationUser.
 */
package app.guitar.view.adapter;

import android.content.Context;

import com.tallavia.guitarmusic.bean.User;
import com.tallavia.guitarmusic.bean.UserSociality;

import java.util.List;

/**
 * The users a user cares for, or their fans: avatar, name, signature. A tap opens that user's page.
 */
public class UserSocialityListAdapter extends UserRowAdapter<UserSociality> {

    public UserSocialityListAdapter(Context context, List<UserSociality> socialities) {
        super(context, socialities);
    }

    @Override
    protected User user(UserSociality sociality) {
        // May be null; the base adapter then shows an empty row that does nothing on tap.
        return sociality.getRelationUser();
    }

    @Override
    protected String desc(UserSociality sociality) {
        User user = sociality.getRelationUser();
        // Both a missing relation user and a missing signature give empty text.
        return user == null || user.getDescription() == null ? "" : user.getDescription();
    }
}
