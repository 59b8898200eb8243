/*
 * Backs a grid widget with a list of picked images, one item per QiniuFile, in list order. Every
 * row is the file's own prebuilt layout rather than an inflated or recycled view, so an image
 * keeps its upload progress view wherever it is shown.
 */
package app.guitar.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tallavia.guitarmusic.bean.QiniuFile;

import java.util.List;

/**
 * The editor's image grid: each picked image shows as its own item layout (QiniuFile.getLayout()),
 * which holds the image and its upload progress, in the list's order.
 */
public class BlogImageAdapter extends BaseAdapter {

    /**
     * The list is held by reference, so changes the caller makes show up only after
     * notifyDataSetChanged.
     */
    private final List<QiniuFile> files;

    public BlogImageAdapter(Context context, List<QiniuFile> files) {
        this.files = files;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is the id; ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and each file returns its own layout, so a row never shows
        // another file's progress.
        return files.get(position).getLayout();
    }
}
