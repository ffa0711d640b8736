/*
 * Reports and clears Glide's disk image cache. getCacheSize sums the byte lengths of every file
 * under the cache folder with getFolderSize, then turns the total into a two-decimal string with
 * getFormatSize. clearImageDiskCache asks Glide itself to empty the cache, while deleteFolderFile
 * removes any path recursively.
 */
package com.quasalin.project.utils;

import android.content.Context;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskCache;

import java.io.File;
import java.math.BigDecimal;

/**
 * Glide磁盘缓存大小与清除
 */
public class GlideCacheUtil {

    private static GlideCacheUtil inst;

    public static GlideCacheUtil getInstance() {
        if (inst == null) {
            inst = new GlideCacheUtil();
        }
        return inst;
    }

    /**
     * 清除图片磁盘缓存
     */
    public void clearImageDiskCache(final Context context) {
        // Glide's clearDiskCache must run off the main thread, so a main-thread call starts a new
        // thread and returns before the clearing has finished.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Glide.get(context).clearDiskCache();
                }
            }).start();
        } else {
            Glide.get(context).clearDiskCache();
        }
    }

    /**
     * 获取Glide磁盘缓存大小
     */
    public String getCacheSize(Context context) {
        try {
            // The cache folder is the app cache directory joined with Glide's default disk cache
            // folder name. Any exception gives "" instead of a size.
            return getFormatSize(getFolderSize(new File(context.getCacheDir(), DiskCache.Factory.DEFAULT_DISK_CACHE_DIR)));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取文件夹大小
     */
    public long getFolderSize(File file) throws Exception {
        long size = 0;
        // listFiles returns null for a path that is missing or is not a directory, so such a path
        // adds 0 instead of failing.
        File[] fileList = file.listFiles();
        if (fileList != null) {
            for (File aFileList : fileList) {
                if (aFileList.isDirectory()) {
                    // Subfolders are summed recursively, so the result is the byte total of every
                    // file at any depth.
                    size = size + getFolderSize(aFileList);
                } else {
                    size = size + aFileList.length();
                }
            }
        }
        return size;
    }

    /**
     * 删除指定目录下的文件, deleteThisPath为true时连同目录一起删除
     */
    public void deleteFolderFile(String filePath, boolean deleteThisPath) {
        File file = new File(filePath);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    // Children are always deleted along with their own paths, so by the time the
                    // outer folder is deleted it is already empty. A plain file with
                    // deleteThisPath false is left untouched.
                    deleteFolderFile(f.getAbsolutePath(), true);
                }
            }
        }
        if (deleteThisPath) {
            file.delete();
        }
    }

    /**
     * 格式化单位
     */
    private static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return size + "Byte";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return new BigDecimal(kiloByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return new BigDecimal(megaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        return new BigDecimal(gigaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
    }
}
