/*
 * Loads each server path, prefixed with HttpUrl.imgPort, into a square cell of item_shigong
 * through Glide, with the layout's delete mark hidden. The cell size comes from the screen width,
 * which is read once in the constructor.
 */
package com.quasalin.project.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quasalin.project.R;
import com.quasalin.project.http.HttpUrl;

import java.util.List;

/**
 * Read-only grid of server thumbnails: one cell per path, no add cell and no delete mark, so grid
 * position i is thumbnail i. Taps are left to the grid's OnItemClickListener.
 */
public class ProjectInfoPhotoAdapter extends BaseAdapter {
    private List<String> list;
    private Context context;
    /**
     * Display width in pixels as read at construction; every cell size is derived from this one
     * value.
     */
    private int width;

    public ProjectInfoPhotoAdapter(List<String> list, Context context) {
        this.list = list;
        this.context = context;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public String getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_shigong, null);
            // Hiding and sizing happen only for new cells; recycled cells were built here too, so
            // they already have both.
            convertView.findViewById(R.id.item_shigong_delete).setVisibility(View.GONE);
            // Each side is a quarter of the screen width minus 15 px, with integer division, e.g.
            // 1080 / 4 - 15 = 255 px.
            convertView.setLayoutParams(new AbsListView.LayoutParams(width / 4 - 15, width / 4 - 15));
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.item_shigong_iv);
        // The image is loaded on every bind, because a recycled cell may still show another
        // position's picture.
        Glide.with(context).load(HttpUrl.imgPort + list.get(position)).into(imageView);
        return convertView;
    }
}
