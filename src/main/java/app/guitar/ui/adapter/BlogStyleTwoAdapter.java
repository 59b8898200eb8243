/*
 * Renders style-two rows with the blog_style_two_item layout. It binds the title, the author's
 * name, the cover and the score through BlogAdapter's Holder.
 */
package app.guitar.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tallavia.guitarmusic.R;
import com.tallavia.guitarmusic.bean.Blog;

import java.util.List;

/**
 * Topic style 2 and the hot sing list: a large cover (the first image, else the video's frame)
 * with the title, the author's name and the score.
 */
public class BlogStyleTwoAdapter extends BlogAdapter {

    public BlogStyleTwoAdapter(Context context, List<Blog> blogs) {
        super(context, blogs);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.blog_style_two_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Blog blog = blogs.get(position);
        holder.titleTv.setText(blog.getTitle());
        // Only the name is set here because bindUser is not called, so no avatar, date or author
        // block visibility is touched.
        holder.nameTv.setText(blog.getUser() == null ? "" : blog.getUser().getName());
        // bindCover also sets holder.blog, which the row, praise and score clicks rely on.
        holder.bindCover(context, blog);
        // scoreTv is used without a null check, so this layout must contain it.
        holder.scoreTv.setText(blog.getScore() + "分");
        holder.praiseTv.setText("赞 " + blog.getPraiseCount());
    }
}
