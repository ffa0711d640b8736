/*
 * Loads an image file at a reduced sampling rate close to the requested size.
 */
package com.quasalin.project.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtils {

    /**
     * 按目标尺寸压缩采样读取图片, 读取失败返回null
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only reads the image dimensions into options, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        // Doubles the sample size while the halved image would still be at least as large as the
        // request in both dimensions. For a 4000x3000 image and a 1000x1000 request, 2 passes
        // (2000x1500), but 4 fails (750 < 1000), so the image loads at about 2000x1500.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
