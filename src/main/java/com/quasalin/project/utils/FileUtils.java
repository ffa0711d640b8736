/*
 * Saves a string to a file in the app's private storage and reads it back. Both methods use UTF-8,
 * so text written by savaData comes back unchanged through readData. Failures are printed rather
 * than thrown, so callers learn of a failed read only through a null result and never learn of a
 * failed write.
 */
package com.quasalin.project.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 在应用私有目录中保存和读取文本文件.
 */
public class FileUtils {

    public void savaData(String data, Context context, String fileName) {
        FileOutputStream out = null;
        try {
            // MODE_PRIVATE without MODE_APPEND replaces any existing content with the new data.
            out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            // A null data argument throws a NullPointerException here, which the IOException
            // handler does not catch.
            out.write(data.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 文件不存在时返回null
     */
    public String readData(String fileName, Context context) {
        FileInputStream in = null;
        try {
            in = context.openFileInput(fileName);
            // Bytes are gathered in full before decoding, so a multi-byte UTF-8 character split
            // across two 1024-byte reads still decodes correctly.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            // An existing but empty file yields "" rather than null.
            return bos.toString("UTF-8");
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
