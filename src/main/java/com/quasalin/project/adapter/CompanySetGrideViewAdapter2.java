/*
 * Shows up to nine images in a grid, plus a trailing add tile while fewer than nine are present.
 * Each string loads through Glide from the local file when one exists at that path, otherwise from
 * HttpUrl.imgPort followed by the string. Deleting and picking happen outside: the delete badge
 * and add tile call back through DeleteImageInter and IcallImgChoose, and the owner changes the
 * list and refreshes.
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

public class CompanySetGrideViewAdapter2 extends BaseAdapter {

    private List<String> list;
    private Context context;
    private int width;//手机屏幕宽度

    public CompanySetGrideViewAdapter2(List<String> list, Context context) {
        this.list = list;
        this.context = context;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);//获得WindowManager对象
        // Screen width in pixels; each new tile is made a square a quarter of this width minus 15
        // pixels.
        width = wm.getDefaultDisplay().getWidth();
    }


    public DeleteImageInter deleteImageInter;

    public void myDeleteImage(CompanySetGrideViewAdapter2.DeleteImageInter deleteImageInter) {
        this.deleteImageInter = deleteImageInter;
    }
    public interface DeleteImageInter {//删除的接口
        void mydelete(View view, int position);
    }

    private IcallImgChoose callImgChoose;
    public void setOnIcallImgChoose(IcallImgChoose callImgChoose) {
        this.callImgChoose = callImgChoose;
    }
    public interface IcallImgChoose {//选择图片的接口
        void chooseImg();
    }

    @Override
    public int getCount() {
        // One extra cell for the add tile below nine images: 4 images give 5 cells, 9 images give
        // 9.
        return list.size()<9?list.size()+1:list.size();
    }

    @Override
    public String getItem(int position) {
        // Valid only for image positions; the add tile's position has no item in the list.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView==null){
            convertView = View.inflate(context ,R.layout.item_shigong,null);
            viewHolder = new ViewHolder();
            viewHolder.delete = (ImageView) convertView.findViewById(R.id.item_shigong_delete);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.item_shigong_iv);
            // Size is set only when a row is inflated, since recycled rows keep their layout
            // params.
            convertView.setLayoutParams(new AbsListView.LayoutParams(width/4-15,width/4-15));
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Below nine, positions under list.size() are images and the last is the add tile; at nine
        // every cell is an image.
        if (list.size()<9){
            if (position<list.size()){
                // Image cells disable their image view and the add tile enables it, because a
                // recycled view can serve either role.
                viewHolder.imageView.setEnabled(false);
                String url = list.get(position);
                File file = new File(url);
                if (file.exists()){
                    Glide.with(context).load(file).into(viewHolder.imageView);
                }else {
                    Glide.with(context).load(HttpUrl.imgPort+url).into(viewHolder.imageView);
                }
                viewHolder.delete.setVisibility(View.VISIBLE);
                // The listener captures this position, so it is rebound on every bind to match the
                // recycled view's new position.
                viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (deleteImageInter!=null)
                            deleteImageInter.mydelete(v,position);
                    }
                });
            }else {
                viewHolder.imageView.setEnabled(true);
                Glide.with(context).load(R.mipmap.addpicture).into(viewHolder.imageView);
                viewHolder.delete.setVisibility(View.GONE);
                // By getCount this branch only reaches position list.size(), so the check limits
                // the picker listener to the add tile.
                if (position==list.size()){
                    viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callImgChoose!=null)
                                callImgChoose.chooseImg();
                        }
                    });
                }
            }
        }else {
            viewHolder.imageView.setEnabled(false);
            String url = list.get(position);
            viewHolder.delete.setVisibility(View.VISIBLE);
            File file = new File(url);
            if (file.exists()){
                Glide.with(context).load(file).into(viewHolder.imageView);
            }else {
                Glide.with(context).load(HttpUrl.imgPort+url).into(viewHolder.imageView);
            }
            // Here deleteImageInter is called without a null check, so myDeleteImage must be set
            // before the list reaches nine.
            viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteImageInter.mydelete(v,position);
                }
            });
        }
       return convertView;
    }

    class ViewHolder{
        ImageView imageView;
        ImageView delete;
    }

}
