/*
 * Feeds a grid of up to nine photo bitmaps, each with a delete badge, followed by an add-picture
 * tile while fewer than nine are held. The adapter never changes the list itself. A tap on a badge
 * goes to the DeleteImageInter set through myDeleteImage, and a tap on the add tile goes to the
 * IcallImgChoose set through setOnIcallImgChoose, so the host updates the list and refreshes the
 * grid.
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

public class ProjectdetailPhotoAdapter extends BaseAdapter {

    private List<Bitmap> list;
    private Context context;
    private int width;
    public DeleteImageInter deleteImageInter;
    private IcallImgChoose callImgChoose;

    public ProjectdetailPhotoAdapter(List<Bitmap> list, Context context) {
        this.list = list;
        this.context = context;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Screen width in pixels, read once here and used to size each square cell.
        width = wm.getDefaultDisplay().getWidth();
    }

    public void myDeleteImage(DeleteImageInter deleteImageInter) {
        this.deleteImageInter = deleteImageInter;
    }

    public void setOnIcallImgChoose(IcallImgChoose icallImgChoose) {
        this.callImgChoose = icallImgChoose;
    }


    @Override
    public int getCount() {
        // The extra cell is the add tile: with 3 bitmaps the grid shows 4 cells and position 3 is
        // the add tile, while at 9 or more there is no add tile.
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
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_shigong, null);
            viewHolder = new ViewHolder();
            viewHolder.delete = (ImageView) convertView.findViewById(R.id.item_shigong_delete);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.item_shigong_iv);
            // Each cell is a square a quarter of the screen width less 15 pixels, so a 1080-pixel
            // screen gives 255 by 255.
            convertView.setLayoutParams(new AbsListView.LayoutParams(width / 4 - 15, width / 4 - 15)); //设置gridview的宽度，间距，每行显示的个数
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (list.size() < 9) {  //总数没有超过9
            if (position < list.size()) {  //position < list.size() （表示该区域是图片）
                // Disabling the image on photo cells keeps a click listener left from an add tile,
                // when this view is recycled, from firing.
                viewHolder.imageView.setEnabled(false);
                Bitmap bitmap = list.get(position);
                viewHolder.imageView.setImageBitmap(bitmap);
                viewHolder.delete.setVisibility(View.VISIBLE);
                viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (deleteImageInter != null) {
                            // position is the bitmap's index in the held list, captured when this
                            // cell was bound.
                            deleteImageInter.mydelete(v, position);
                        }
                    }
                });

            } else { //表示该区域要添加图片
                viewHolder.imageView.setEnabled(true);
                Glide.with(context).load(R.mipmap.addpicture).into(viewHolder.imageView);
                viewHolder.delete.setVisibility(View.GONE);
                // Given getCount, position here can only equal list.size(), the single add tile.
                if (position == list.size()) {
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
        } else { //总数超过了9
            // At nine or more bitmaps every position is a photo, so the cell is bound the same way
            // as a photo cell above.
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

    /**
     * Receives the tapped badge view and the index of the bitmap to remove.
     */
    public interface DeleteImageInter {
        void mydelete(View view, int position);
    }

    /**
     * Called with no arguments when the add tile is tapped.
     */
    public interface IcallImgChoose {
        void chooseImg();
    }

    class ViewHolder {
        ImageView delete;
        ImageView imageView;
    }

}
