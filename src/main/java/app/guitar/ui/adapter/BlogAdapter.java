/*
 * Binds a list of Blog to RecyclerView rows and holds the shared helpers for blog items and file
 * URLs. The nested Holder owns the row clicks: a row tap opens the blog's content, the praise
 * count opens its praisers and the score opens the score dialog. Each click reads the blog that
 * bindCover last set on the holder. Subclasses change only the layout and which fields they bind.
 * A long press can delete the user's own blog after a server call, and the listener then updates
 * the list.
 */
package app.guitar.ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvorio.base.audioplayer.Audio;
import com.garvorio.base.audioplayer.AudioPlayer;
import com.garvorio.base.util.ConstantManager;
import com.garvorio.base.util.ImageHelper;
import com.tallavia.guitarmusic.activity.BlogPraiseUserActivity;
import com.tallavia.guitarmusic.activity.GtpWebViewActivity;
import com.tallavia.guitarmusic.activity.ImageTabWebViewActivity;
import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.api.ApiHandleUtil;
import com.tallavia.guitarmusic.api.ApiManager;
import com.tallavia.guitarmusic.bean.Blog;
import com.tallavia.guitarmusic.bean.BlogItem;
import com.tallavia.guitarmusic.bean.User;
import com.tallavia.guitarmusic.login.LoginGuard;
import com.tallavia.guitarmusic.view.SetScoreDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.guitar.common.helper.AvatarLoader;
import rx.Subscriber;

/**
 * Blog rows: the author (unless showUser is false, as on one user's own lists), the title, the
 * text, the cover (the first image, else the first video's frame) and the type with the counts.
 */
public class BlogAdapter extends RecyclerView.Adapter<BlogAdapter.Holder> {

    /**
     * Told when a blog is taken off the list.
     */
    public interface OnBlogRemoveListener {
        void onBlogRemoved(Blog blog);
    }

    final Context context;
    /**
     * The caller's list, read at bind time; removals after onBlogRemoved are left to the
     * listener's owner.
     */
    final List<Blog> blogs;
    final boolean showUser;
    OnBlogRemoveListener onBlogRemoveListener;

    public BlogAdapter(Context context, List<Blog> blogs) {
        // Author rows are shown by default.
        this(context, blogs, true);
    }

    public BlogAdapter(Context context, List<Blog> blogs, boolean showUser) {
        this.context = context;
        this.blogs = blogs;
        this.showUser = showUser;
    }

    /**
     * With a listener set, a long press on one of the logged-in user's own blogs offers to delete it.
     */
    public void setOnBlogRemoveListener(OnBlogRemoveListener onBlogRemoveListener) {
        this.onBlogRemoveListener = onBlogRemoveListener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Holder holder = new Holder(LayoutInflater.from(context).inflate(R.layout.blog_list_item, parent, false));
        // The listener is attached once per holder and reads holder.blog when pressed, so it
        // always acts on the row's current blog.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                User me = LoginGuard.getInstance(context).getUser();
                // Returning false leaves the long press unhandled when no listener is set, no one
                // is logged in, the blog has no author, or the author's id differs from the
                // logged-in user's.
                if (onBlogRemoveListener == null || me == null || holder.blog.getUser() == null
                        || !me.getId().equals(holder.blog.getUser().getId())) {
                    return false;
                }
                confirmDelete(holder.blog);
                return true;
            }
        });
        return holder;
    }

    void confirmDelete(final Blog blog) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("删除");
        builder.setMessage("确定要删除这条内容吗？");
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The blog is removed from the list only after the server confirms the delete.
                ApiManager.getInstance(context).deleteBlog(blog.getId(), new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the error goes to the shared API error handler and the list
                        // is left unchanged.
                        ApiHandleUtil.httpException(e, context, true);
                    }

                    @Override
                    public void onNext(String s) {
                        // The listener is read when the reply arrives; the long press only offers
                        // the delete when it is set.
                        onBlogRemoveListener.onBlogRemoved(blog);
                    }
                });
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Blog blog = blogs.get(position);
        holder.bindUser(context, blog, showUser);
        holder.titleTv.setText(blog.getTitle());
        holder.contentTv.setText(blog.getContent());
        // The text line is hidden when the content is null or empty, so the row does not show an
        // empty gap.
        holder.contentTv.setVisibility(TextUtils.isEmpty(blog.getContent()) ? View.GONE : View.VISIBLE);
        holder.bindCover(context, blog);
        // For example, a blog with no type, 3 comments and 10 views reads "评论 3 · 浏览 10"; with a
        // type, its name and " · " come first.
        holder.infoTv.setText((blog.getType() == null ? "" : blog.getType().getName() + " · ")
                + "评论 " + blog.getCommentCount() + " · 浏览 " + blog.getViewCount());
        holder.praiseTv.setText("赞 " + blog.getPraiseCount());
    }

    @Override
    public int getItemCount() {
        return blogs.size();
    }

    /**
     * The Qiniu key of the blog's first item of type t (1 image, 2 video), or null.
     */
    static String firstItem(Blog blog, int t) {
        // Searches the items, or the outline when items are null, and the first match in list
        // order wins.
        List<BlogItem> items = items(blog);
        if (items != null) {
            for (BlogItem item : items) {
                if (item.getT() == t) {
                    // c is the stored key or URL of the item.
                    return item.c;
                }
            }
        }
        return null;
    }

    /**
     * Opens a blog's content: its GTP file in the tab player, else its images in the image tab
     * viewer, else its audio in the audio player (shown by the screen's player bar).
     */
    static void open(Context context, Blog blog) {
        // The GTP item (type 4) takes priority over everything else.
        String gtp = firstItem(blog, 4);
        if (gtp != null) {
            GtpWebViewActivity.start(context, blog, gtp);
            return;
        }
        List<BlogItem> items = items(blog);
        ArrayList<String> images = new ArrayList<>();
        // Every image item (type 1) is collected in order and turned into a full URL for the
        // viewer.
        for (int i = 0; items != null && i < items.size(); i++) {
            if (items.get(i).getT() == 1) {
                images.add(fileUrl(items.get(i).c));
            }
        }
        String audio = firstItem(blog, 3);
        // Audio (type 3) plays only when there are no images; a blog with none of these types
        // opens nothing.
        if (!images.isEmpty()) {
            ImageTabWebViewActivity.start(context, blog, images);
        } else if (audio != null) {
            AudioPlayer.getInstance(context).play(new Audio(fileUrl(audio), blog.getTitle()));
        }
    }

    /**
     * The blog's items, or its outline when the items were not sent.
     */
    public static List<BlogItem> items(Blog blog) {
        // Null when both are null; firstItem and open check for that.
        return blog.getItems() != null ? blog.getItems() : blog.getOutline();
    }

    /**
     * The URL of a file: a key that isn't already a URL is read from the Qiniu file store.
     */
    public static String fileUrl(String key) {
        // Anything starting with http, which covers https, is returned unchanged. Otherwise the
        // key is appended to the file base URL, so "a.jpg" becomes the base URL followed by
        // "a.jpg".
        return key.startsWith("http") ? key : ConstantManager.getInstance().getQiniuFileBaseUrl() + key;
    }

    /**
     * Row views shared by the blog adapters; a layout may leave some of them out. The praise count
     * opens the users who praised the blog, the score (where a row shows it) the dialog that sets it.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final View userLayout;
        final ImageView header;
        final TextView nameTv;
        final TextView timeTv;
        final TextView titleTv;
        final TextView contentTv;
        final ImageView coverImage;
        final TextView infoTv;
        final TextView praiseTv;
        final TextView scoreTv;
        /**
         * The blog shown by this row. It is set by bindCover and read by all the row's click
         * listeners.
         */
        Blog blog;

        Holder(View itemView) {
            super(itemView);
            userLayout = itemView.findViewById(R.id.userLayout);
            header = itemView.findViewById(R.id.header);
            nameTv = itemView.findViewById(R.id.nameTv);
            timeTv = itemView.findViewById(R.id.timeTv);
            titleTv = itemView.findViewById(R.id.titleTv);
            contentTv = itemView.findViewById(R.id.contentTv);
            coverImage = itemView.findViewById(R.id.coverImage);
            infoTv = itemView.findViewById(R.id.infoTv);
            praiseTv = itemView.findViewById(R.id.praiseTv);
            scoreTv = itemView.findViewById(R.id.scoreTv);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    open(v.getContext(), blog);
                }
            });
            praiseTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // blog.getId() is unboxed, so a blog without an id throws here.
                    v.getContext().startActivity(new Intent(v.getContext(), BlogPraiseUserActivity.class)
                            .putExtra("blogId", blog.getId().longValue()));
                }
            });
            if (scoreTv != null) {
                scoreTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When the user is not logged in, checkLogin returns false and the dialog
                        // does not open.
                        if (!LoginGuard.getInstance(v.getContext()).checkLogin()) {
                            return;
                        }
                        // The scored blog is captured so the result goes to the blog the dialog
                        // was opened for, even if the row is rebound meanwhile.
                        final Blog scored = blog;
                        // The row's context must be an Activity, or the cast throws.
                        new SetScoreDialog((Activity) v.getContext(), scored, new SetScoreDialog.ScoreSetListener() {
                            @Override
                            public void onScoreSet(int score) {
                                scored.setScore(score);
                                // The text changes only if the row still shows the same blog; a
                                // recycled row keeps its new blog's score.
                                if (blog == scored) {
                                    scoreTv.setText(score + "分");
                                }
                            }
                        }).show();
                    }
                });
            }
        }

        void bindUser(Context context, Blog blog, boolean showUser) {
            // The author block is hidden when showUser is false or the blog has no author, but the
            // date is always set.
            userLayout.setVisibility(showUser && blog.getUser() != null ? View.VISIBLE : View.GONE);
            if (showUser && blog.getUser() != null) {
                AvatarLoader.loadAvatar(context, blog.getUser(), header);
                nameTv.setText(blog.getUser().getName());
            }
            // A missing date shows as empty text instead of throwing in format.
            timeTv.setText(blog.getCreateDate() == null ? ""
                    : new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(blog.getCreateDate()));
        }

        void bindCover(Context context, Blog blog) {
            this.blog = blog; // every row binds its cover: the row click opens this blog
            // An explicit cover wins over the first image item, and a video frame is used only
            // when neither exists; with none of them the cover view is hidden.
            String image = !TextUtils.isEmpty(blog.getCover()) ? blog.getCover() : firstItem(blog, 1);
            String video = firstItem(blog, 2);
            coverImage.setVisibility(image != null || video != null ? View.VISIBLE : View.GONE);
            if (image != null) {
                ImageHelper.getInstance(context).disPlayQiniuImage(image, coverImage);
            } else if (video != null) {
                ImageHelper.getInstance(context).disPlayQiniuVidoImage(video, coverImage);
            }
        }
    }
}
