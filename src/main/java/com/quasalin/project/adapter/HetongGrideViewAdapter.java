/*
 * Shows picked bitmaps as a grid of square cells, with one extra "add" cell after them while fewer
 * than nine are present. The caller owns the list and both callbacks. setOnIcallImgChoose receives
 * taps on the add cell. myDeleteImage receives taps on an image's delete icon, together with that
 * cell's position. Nothing here adds to or removes from the list, so a bitmap added or removed
 * elsewhere shows up only after the caller changes that same list and the adapter is refreshed.
 */
package com.quasalin.project.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quasalin.project.R;

import java.util.List;

public class HetongGrideViewAdapter extends BaseAdapter {
    /**
     * Held by reference, so whatever the caller has put in this list is what the grid draws on the
     * next refresh.
     */
    private List<Bitmap> list;
    private Context context;
    /**
     * Screen width in pixels, read once in the constructor and used to size every cell.
     */
    private int width;
    private IcallImgChoose callImgChoose;           //点击添加按钮回调
    /**
     * Receives the tapped delete icon and the position of its cell; it can be assigned directly or
     * through myDeleteImage.
     */
    public DeleteImageInter deleteImageInter;

    public HetongGrideViewAdapter(List<Bitmap> list, Context context) {
        this.list = list;
        this.context = context;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
    }

    public void myDeleteImage(DeleteImageInter deleteImageInter) {
        this.deleteImageInter = deleteImageInter;
    }

    public interface DeleteImageInter {
        public void mydelete(View view, int position);
    }

    //图片选择回调
    public interface IcallImgChoose {
        void chooseImg();
    }

    //选择图片回调初始化
    public void setOnIcallImgChoose(IcallImgChoose callImgChoose) {
        this.callImgChoose = callImgChoose;
    }

    @Override
    public int getCount() {
        // Adds one cell for the add button while under nine images. For example, 3 bitmaps give 4
        // cells with the add cell at index 3, while 9 bitmaps give 9 cells and no add cell.
        return list.size() < 9 ? list.size() + 1 : list.size();
    }

    @Override
    public Bitmap getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_shigong, null);
            viewHolder = new ViewHolder();
            viewHolder.delete = (ImageView) convertView.findViewById(R.id.item_shigong_delete);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.item_shigong_iv);
            // Cells are square, a quarter of the screen width less 15 px; on a 1080 px wide screen
            // that is 1080 / 4 - 15 = 255 px per side. This is only set on newly inflated views,
            // which keep it when recycled.
            convertView.setLayoutParams(new AbsListView.LayoutParams(width / 4 - 15, width / 4 - 15));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (list.size() < 9) {                                                  //集合小于9
            if (position < list.size()) {                                       //position小于集合长度（正常添加图片样式）
                // Disabling the image matters because an ImageView that served as the add cell
                // before being recycled still carries its add listener, and a disabled view does
                // not run click listeners.
                viewHolder.imageView.setEnabled(false);                         //图片不可点击
                Bitmap bitmap = list.get(position);
                viewHolder.imageView.setImageBitmap(bitmap);
                viewHolder.delete.setVisibility(View.VISIBLE);                  //删除按钮显示
                // A fresh listener is bound on every call so that a recycled cell reports the
                // position it now shows, not the one it was first created for.
                viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (deleteImageInter != null) {
                            deleteImageInter.mydelete(view, position);
                        }
                    }
                });
            } else {                                                            //添加按钮
                // Re-enabled because a recycled image cell may arrive here disabled.
                viewHolder.imageView.setEnabled(true);                          //可点击
                Glide.with(context).load(R.mipmap.addpicture)
                        .into(viewHolder.imageView);                            //设置图片
                viewHolder.delete.setVisibility(View.GONE);                     //删除按钮隐藏
                // The add cell is the one index equal to list.size(), given the count above.
                if (position == list.size()) {                                  //点击添加钮
                    viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callImgChoose != null) {
                                callImgChoose.chooseImg();
                            }
                        }
                    });

                }
            }
        } else {
            // With nine or more bitmaps every index maps to a bitmap and there is no add cell, so
            // each cell is drawn as an image with its delete icon.
            viewHolder.imageView.setEnabled(false);
            Bitmap bitmap = list.get(position);
            viewHolder.delete.setVisibility(View.VISIBLE);
            viewHolder.imageView.setImageBitmap(bitmap);
            viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteImageInter.mydelete(view, position);

                }
            });
        }

        return convertView;
    }


    /**
     * Caches the cell's two views in the inflated view's tag so that recycled cells skip
     * findViewById.
     */
    class ViewHolder {
        ImageView imageView, delete;
    }
}
