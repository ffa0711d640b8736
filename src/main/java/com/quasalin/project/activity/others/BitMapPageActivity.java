/*
 * Reuses the image pager but draws each page from an in-memory Bitmap.
 */
package com.quasalin.project.activity.others;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 查看大图（Bitmap）：IMGLIST 为图片列表，CHOOSEPOSITION 为打开时的位置，点击图片返回
 */
public class BitMapPageActivity extends ImagePagerActivity {

    @Override
    protected void showImage(ImageView imageView, int position) {
        // Every IMGLIST element must be a Bitmap for this cast to succeed when the page is built.
        imageView.setImageBitmap((Bitmap) urls.get(position));
    }
}
