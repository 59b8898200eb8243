/*
 * Feeds BlogPraise rows to UserRowAdapter, which takes each row's user from user() and its caption
 * from desc().
 */
package com.guitarmusic.ui.adapter;

import android.content.Context;

import com.tallavia.guitarmusic.bean.BlogPraise;
import com.tallavia.guitarmusic.bean.User;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import app.guitar.view.adapter.UserRowAdapter;

/**
 * The users who praised a blog: avatar, name and when. A tap opens the user's page.
 */
public class BlogPraiseAdapter extends UserRowAdapter<BlogPraise> {

    public BlogPraiseAdapter(Context context, List<BlogPraise> praises) {
        super(context, praises);
    }

    @Override
    protected User user(BlogPraise praise) {
        return praise.getUser();
    }

    @Override
    protected String desc(BlogPraise praise) {
        // A praise with no date gets the bare caption; otherwise the time is formatted as
        // yyyy-MM-dd HH:mm in 24-hour form, dropping seconds, ahead of the same words.
        return praise.getCreateDate() == null ? "赞了"
                : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(praise.getCreateDate()) + " 赞了";
    }
}
