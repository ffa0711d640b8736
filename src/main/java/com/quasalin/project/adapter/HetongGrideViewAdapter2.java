/*
 * Builds the same picture grid as the bitmap version, but each entry is a path string that may
 * name a file on the device or an image on the server. Square cells show the entries in order,
 * followed by an add cell while fewer than nine are present. Taps on the add cell go to the
 * IcallImgChoose callback. Taps on a delete icon go to DeleteImageInter with the cell's position.
 * The list itself is never changed here, so the caller edits the list it passed in and refreshes
 * the adapter to see the change.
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

import java.io.File;
import java.util.List;

public class HetongGrideViewAdapter2 extends BaseAdapter {
    /**
     * Each entry is either a path on the device or a path relative to the image server; getView
     * tells them apart by checking whether the file exists.
     */
    private List<String> list;
    private Context context;
    /**
     * Screen width in pixels, captured once in the constructor for sizing cells.
     */
    private int width;
    private IcallImgChoose callImgChoose;           //点击添加按钮回调
   public DeleteImageInter deleteImageInter;
    public HetongGrideViewAdapter2(List<String> list, Context context) {
        this.list = list;
        this.context = context;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
    }

    public void myDeleteImage(DeleteImageInter deleteImageInter){
        this.deleteImageInter=deleteImageInter;
    }

    public interface DeleteImageInter{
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
        // One extra slot holds the add button below nine entries. For example, 5 paths give 6
        // cells with the add cell at index 5, and 9 paths give exactly 9 cells.
        return list.size() < 9 ? list.size() + 1 : list.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_shigong, null);
            viewHolder = new ViewHolder();
            viewHolder.delete = (ImageView) convertView.findViewById(R.id.item_shigong_delete);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.item_shigong_iv);
            // Square side is width / 4 - 15, e.g. 255 px on a 1080 px screen; it is set only on
            // inflation, and recycled views keep it.
            convertView.setLayoutParams(new AbsListView.LayoutParams(width / 4 - 15, width / 4 - 15));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (list.size() < 9) {                                                  //集合小于9
            if (position < list.size()) {                                       //position小于集合长度（正常添加图片样式）
                // Disabling stops a listener left from a time when this recycled view was the add
                // cell from firing, because disabled views skip their click listeners.
                viewHolder.imageView.setEnabled(false);                         //图片不可点击
                String url = list.get(position);
                // A file that exists on disk is loaded directly. Otherwise the string is appended
                // to HttpUrl.imgPort and loaded from that address, so a path not found on the
                // device is fetched remotely.
                File file1 = new File(url);
                if (file1.exists()){
                    Glide.with(context).load(file1).into(viewHolder.imageView);
                }else {
                    Glide.with(context).load(HttpUrl.imgPort+url).into(viewHolder.imageView);
                }
                viewHolder.delete.setVisibility(View.VISIBLE);                  //删除按钮显示
                // Rebound on each call so a recycled cell reports its current position.
                viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(deleteImageInter!=null){
                            deleteImageInter.mydelete(view,position);
                        }
                    }
                });
            } else {                                                            //添加按钮
                // Turned back on because a recycled image cell may have been disabled.
                viewHolder.imageView.setEnabled(true);                          //可点击
                Glide.with(context).load(R.mipmap.addpicture)
                        .into(viewHolder.imageView);                            //设置图片
                viewHolder.delete.setVisibility(View.GONE);                     //删除按钮隐藏
                // Only index list.size() reaches here, since getCount stops one past the last
                // entry.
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
            // Nine or more entries: there is no add cell, and each index is an image with a delete
            // icon.
            viewHolder.imageView.setEnabled(false);
            String url = list.get(position);
            viewHolder.delete.setVisibility(View.VISIBLE);
            // Uses the same local-or-server choice as above: a file on disk first, otherwise
            // HttpUrl.imgPort plus the path.
            File file1 = new File(url);
            if (file1.exists()){
                Glide.with(context).load(file1).into(viewHolder.imageView);
            }else {
                Glide.with(context).load(HttpUrl.imgPort+url).into(viewHolder.imageView);
            }
            viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteImageInter.mydelete(view,position);

                }
            });
        }

        return convertView;
    }


    /**
     * Keeps the cell's views in the tag of the inflated view so that recycling skips findViewById.
     */
    class ViewHolder {
        ImageView imageView, delete;
    }
}
