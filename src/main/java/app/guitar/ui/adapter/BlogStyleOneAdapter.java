/*
 * Renders topic style 1 rows with the blog_style_one_item layout. It reuses BlogAdapter's Holder
 * and binding helpers but fills fewer views.
 */
package app.guitar.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.bean.Blog;

import java.util.List;

/**
 * Topic style 1: posts led by their author, the text first and the cover below it, with the
 * praise and comment counts.
 */
public class BlogStyleOneAdapter extends BlogAdapter {

    public BlogStyleOneAdapter(Context context, List<Blog> blogs) {
        super(context, blogs);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Overriding creation without adding the long-press listener means these rows never offer
        // a delete.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.blog_style_one_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Blog blog = blogs.get(position);
        // The author is always shown here, whatever showUser is.
        holder.bindUser(context, blog, true);
        // A blog with no text shows its title in the text slot instead.
        holder.contentTv.setText(TextUtils.isEmpty(blog.getContent()) ? blog.getTitle() : blog.getContent());
        holder.bindCover(context, blog);
        holder.praiseTv.setText("赞 " + blog.getPraiseCount());
        // The info line holds only the comment count, with no type or views.
        holder.infoTv.setText("评论 " + blog.getCommentCount());
    }
}
