/*
 * Feeds a grid of up to nine in-memory Bitmaps plus a trailing add tile, shown while fewer than
 * nine are present. Cells are squares a quarter of the screen width less 15 pixels. Photo cells
 * offer only a delete callback, while the add tile calls the choose-image callback. The host owns
 * the bitmap list and must refresh the adapter after changing it.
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

public class ZhenggaiPhotoAdapter extends BaseAdapter {
    private List<Bitmap> list;// 数据的集合
    private Context context;// 上下文对象
    private int width;
    private IcallImgChoose callImgChoose;

    public ZhenggaiPhotoAdapter(List<Bitmap> list, Context context) {
        this.list = list;
        this.context = context;
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // Read once in pixels: a 1080 px wide screen gives cells of 1080 / 4 - 15 = 255 px per
        // side.
        width = wm.getDefaultDisplay().getWidth();
    }

    // 代理回调
    public DeleteImageInter deleteImageInter;

    public void myDeleteImage(DeleteImageInter deleteImageInter) {
        this.deleteImageInter = deleteImageInter;
    }

    public interface DeleteImageInter {
        public void mydelete(View view, int position);
    }

    public void setOnIcallImgChoose(IcallImgChoose callImgChoose) {
        this.callImgChoose = callImgChoose;
    }

    public interface IcallImgChoose {
        public void chooseImg();
    }

    @Override
    public int getCount() {
        // Adds the add tile slot only below nine bitmaps: 4 bitmaps give 5 cells, and 9 give 9.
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
            // 得到控件
            convertView = View.inflate(context, R.layout.item_shigong, null);
            viewHolder = new ViewHolder();
            viewHolder.delete = (ImageView) convertView
                    .findViewById(R.id.item_shigong_delete);
            viewHolder.imageView = (ImageView) convertView
                    .findViewById(R.id.item_shigong_iv);
            // 设置控件的大小
            convertView.setLayoutParams(new AbsListView.LayoutParams(width / 4 - 15,
                    width / 4 - 15));
            // 设置他的标签
            convertView.setTag(viewHolder);
        } else {
            // 得到他的标签
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 集合的长度小于9
        if (list.size() < 9) {
            if (position < list.size()) {
                // A recycled view that was once the add tile still holds the chooseImg click
                // listener. Disabling the ImageView keeps a tap on a photo from running it.
                viewHolder.imageView.setEnabled(false);
                Bitmap bitmap = list.get(position);
                // Bitmaps are set directly without Glide, so the list holds full images in memory.
                viewHolder.imageView.setImageBitmap(bitmap);
                // 显示删除图标
                viewHolder.delete.setVisibility(View.VISIBLE);
                // 设置删除的点击事件
                viewHolder.delete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The listener captures this row's final position, and the host uses it to
                        // find the bitmap to remove.
                        if (deleteImageInter != null) {
                            // 回调用
                            deleteImageInter.mydelete(v, position);
                        }
                    }
                });
            } else {
                // The add tile must be re-enabled, because this view may have been disabled while
                // it showed a photo.
                viewHolder.imageView.setEnabled(true);
                Glide.with(context).load(R.mipmap.addpicture).into(viewHolder.imageView);
                viewHolder.delete.setVisibility(View.GONE);

                // The else branch is reached only when position equals the list size, so this
                // check is always true here.
                if (position == list.size()) {
                    viewHolder.imageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            if (callImgChoose != null) {
                                callImgChoose.chooseImg();
                            }
                        }
                    });
                }

            }

        } else {
            // At nine bitmaps every cell is a disabled photo with a delete icon, and no add tile
            // exists.
            viewHolder.imageView.setEnabled(false);
            Bitmap bitmap = list.get(position);
            viewHolder.delete.setVisibility(View.VISIBLE);
            viewHolder.imageView.setImageBitmap(bitmap);

            viewHolder.delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    deleteImageInter.mydelete(v, position);
                }
            });
        }

        return convertView;
    }

    // 图片创建控件
    class ViewHolder {
        // 图片
        ImageView imageView;
        // 删除图标
        ImageView delete;
    }

}
