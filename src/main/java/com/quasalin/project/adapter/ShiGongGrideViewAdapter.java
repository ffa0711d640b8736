/*
 * Feeds a grid of up to nine photo bitmaps with a trailing add tile while fewer than nine are
 * held. Three host callbacks carry taps out: a delete badge goes to DeleteImageInter, a photo to
 * IcallImgclick, and the add tile to IcallImgChoose. The adapter itself never edits the list, so
 * the host updates it and refreshes the grid.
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

public class ShiGongGrideViewAdapter extends BaseAdapter {

    private List<Bitmap> list;
    private Context context;
    private int width;
    public DeleteImageInter deleteImageInter;
    private IcallImgclick icallImgclick;
    private IcallImgChoose callImgChoose;
    public ShiGongGrideViewAdapter(List<Bitmap> list, Context context) {
        this.list = list;
        this.context = context;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Screen width in pixels, read once and used to size each cell.
        width = wm.getDefaultDisplay().getWidth();
    }

    public void myDeleteImage(DeleteImageInter deleteImageInter) {
        this.deleteImageInter = deleteImageInter;
    }

    public void setOnIcallImgChoose(IcallImgChoose icallImgChoose){
        this.callImgChoose = icallImgChoose;
    }

    public void setIcallImgclick(IcallImgclick icallImgclick) {
        this.icallImgclick = icallImgclick;
    }

    @Override
    public int getCount() {
        // Adds one cell for the add tile below nine bitmaps: 8 bitmaps make 9 cells with the add
        // tile at position 8, and 9 bitmaps make 9 photo cells.
        return list.size()<9?list.size()+1:list.size();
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
            // Square cells of width / 4 - 15 pixels, so a 720-pixel screen gives 165 by 165.
            convertView.setLayoutParams(new AbsListView.LayoutParams(width / 4-15, width / 4-15)); //设置gridview的宽度，间距，每行显示的个数
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //总数未到9的情况
        if (list.size()<9) {//总数没有超过9
            if (position<list.size()) {  //position < list.size() （表示该区域是图片）
                Bitmap bitmap = list.get(position);
                viewHolder.imageView.setImageBitmap(bitmap);
                viewHolder.delete.setVisibility(View.VISIBLE);
                viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (deleteImageInter != null) {
                            deleteImageInter.mydelete(v, position);
                        }
                    }
                });

                // Every branch sets the image's click listener, so a recycled view swaps the
                // add-tile chooser for the photo callback and back.
                viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (icallImgclick!=null){
                            // position is this bitmap's index in the held list, fixed when the
                            // cell was bound.
                            icallImgclick.callImgClick(position);
                        }
                    }
                });
            } else { //表示该区域要添加图片
                Glide.with(context).load(R.mipmap.addpicture).into(viewHolder.imageView);
                viewHolder.delete.setVisibility(View.GONE);
                // With getCount as above, the only position reaching this branch is list.size(),
                // so the test always holds.
                if (position==list.size()){
                    viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callImgChoose!=null){
                                callImgChoose.chooseImg();
                            }
                        }
                    });
                }
            }
        } else {        //总数超过了9
            // At nine or more bitmaps every cell is a photo; tapping the image reports its index,
            // and tapping the badge asks for its removal.
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (icallImgclick!=null){
                        icallImgclick.callImgClick(position);
                    }
                }
            });
            Bitmap bitmap = list.get(position);
            viewHolder.delete.setVisibility(View.VISIBLE);
            viewHolder.imageView.setImageBitmap(bitmap);
            viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteImageInter.mydelete(v,position);
                }
            });
        }
        return convertView;
    }

    /**
     * Reports which photo was tapped, by index into the held list.
     */
    public interface IcallImgclick{
        void callImgClick(int position);
    }

    /**
     * Gets the tapped badge view and the index of the bitmap to remove.
     */
    public interface DeleteImageInter{
        void mydelete(View view,int position);
    }

    /**
     * Called with no arguments when the add tile is tapped.
     */
    public interface IcallImgChoose{
        void chooseImg();
    }

    /**
     * Holds the two child views found once per inflated cell.
     */
    class ViewHolder {
        ImageView delete;
        ImageView imageView;
    }

}
