/*
 * Feeds a grid of up to nine image thumbnails plus a trailing add tile, shown while fewer than
 * nine images are present. Each image string is loaded as a local file if one exists at that path,
 * or otherwise as a server path. getView makes every cell square at a quarter of the screen width
 * less 15 pixels and sends taps to three optional listeners set by the host: delete, image click
 * and choose-new-image. The host owns the list, and changes to it show only after
 * notifyDataSetChanged.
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

public class ShiGongGrideViewAdapter2 extends BaseAdapter {
	private List<String> list;// 数据的集合
	private Context context;// 上下文对象
	private int width;
	private IcallImgChoose callImgChoose;

	public ShiGongGrideViewAdapter2(List<String> list, Context context) {
		this.list = list;
		this.context = context;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Read once here in pixels, this width sets each cell's size: a 1080 px wide screen gives
		// 1080 / 4 - 15 = 255 px per side.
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

	private IcallImgclick icallImgclick;

	public void setIcallImgclick(IcallImgclick icallImgclick) {
		this.icallImgclick = icallImgclick;
	}

	public interface IcallImgclick {

		void callImgClick(int position);
	}

	@Override
	public int getCount() {
        // One extra slot is added for the add tile until nine images exist: 3 images give 4 cells
        // with the add tile at position 3, and 9 images give 9 cells and no add tile.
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
			// Positions below the list size are images, and position == size is the add tile.
			if (position < list.size()) {

				String url = list.get(position);
				File file = new File(url);
				// An existing local file is loaded directly. Any other string is treated as
				// relative to HttpUrl.imgPort and fetched from there.
				if(file.exists()){
					Glide.with(context).load(file).into(viewHolder.imageView);
				} else{
					Glide.with(context).load(HttpUrl.imgPort + url)
							.into(viewHolder.imageView);
				}
				// 显示删除图标
				viewHolder.delete.setVisibility(View.VISIBLE);
				// 设置删除的点击事件
				viewHolder.delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (deleteImageInter != null) {
							// 回调用
							deleteImageInter.mydelete(view, position);
						}
					}
				});
				viewHolder.imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (icallImgclick != null) {
							icallImgclick.callImgClick(position);
						}
					}
				});
			} else {
				// The add tile shows the placeholder image and hides the delete icon.
				Glide.with(context).load(R.mipmap.addpicture).into(viewHolder.imageView);
				viewHolder.delete.setVisibility(View.GONE);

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
			// At nine images every cell is an image, so no add tile branch is needed here.
			viewHolder.imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (icallImgclick != null) {
						icallImgclick.callImgClick(position);
					}
				}
			});
			String url = list.get(position);
			viewHolder.delete.setVisibility(View.VISIBLE);
			File file = new File(url);
			if (file.exists()) {
				Glide.with(context).load(file).into(viewHolder.imageView);
			} else {
				Glide.with(context).load(HttpUrl.imgPort + url)
						.into(viewHolder.imageView);
			}
			viewHolder.delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					deleteImageInter.mydelete(view, position);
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
