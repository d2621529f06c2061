/*
 * Adapts an array of File objects to a list view. Each row shows the file name, plus an arrow icon
 * that appears only for directories. Rows are reused through a holder stored in the view tag, so
 * child views are looked up once per inflated row.
 */
package com.obbelix.bangbang.setting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelix.bangbang.R;
import com.obbelix.comm.ObbelixApplication;

import java.io.File;

/**
 * 文件列表适配器
 */
public class FileListAdapter extends BaseAdapter {
    /**
     * Backing array, held as given; getCount reads its length and getView indexes it, so it must
     * not be null.
     */
    private File[] files;

    public FileListAdapter(File[] files) {
        this.files = files;
    }

    @Override
    public int getCount() {
        return files.length;
    }

    @Override
    public Object getItem(int position) {
        return files[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class FileViewHolder {
        TextView nameView;
        ImageView arrowView;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        FileViewHolder holder;
        // A fresh row is inflated against the parent without attaching it, and its two child views
        // are cached in the tag. A recycled row gets its holder back from that tag.
        if (contentView == null) {
            holder = new FileViewHolder();
            contentView = LayoutInflater.from(ObbelixApplication.getInstance()).inflate(R.layout.developer_file_item, parent, false);
            holder.nameView = (TextView) contentView.findViewById(R.id.developer_file_Info);
            holder.arrowView = (ImageView) contentView.findViewById(R.id.developer_file_arrow);
            contentView.setTag(holder);
        } else {
            holder = (FileViewHolder) contentView.getTag();
        }
        holder.nameView.setText(files[position].getName());
        // Visibility is set in both branches because a recycled row may still carry the arrow
        // state of the file it showed before.
        if (files[position].isDirectory()) {
            holder.arrowView.setVisibility(View.VISIBLE);
        } else {
            holder.arrowView.setVisibility(View.GONE);
        }
        return contentView;
    }
}
