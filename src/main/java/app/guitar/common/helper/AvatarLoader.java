/*
 * Chooses between a network image and the bundled default drawable for a user's avatar, so callers
 * can pass a null user or a user without a header.
 */
package app.guitar.common.helper;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.garvorio.base.util.ImageHelper;
import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.bean.User;

/**
 * Shows a user's avatar: the uploaded header or the QQ head (User.getUserHeaderUrl), else the
 * default header.
 */
public class AvatarLoader {

    public static void loadAvatar(Context context, User user, ImageView imageView) {
        // A null user is treated the same as a user without a header URL.
        String url = user == null ? null : user.getUserHeaderUrl();
        // isEmpty is true for both null and the empty string, so both show the default header.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.drawable.header_default);
        } else {
            ImageHelper.getInstance(context).displayNetImage(url, imageView);
        }
    }
}
