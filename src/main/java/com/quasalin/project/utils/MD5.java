/*
 * Computes the MD5 digest of a string's UTF-8 bytes with the standard MessageDigest.
 */
package com.quasalin.project.utils;

import java.security.MessageDigest;

public class MD5 {

    /**
     * 字符串的MD5值(32位小写十六进制)
     */
    public static String MD5Encode(String origin) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(origin.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff makes each byte unsigned, so -1 prints as "ff" and every byte
                // gives exactly two hex digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Every failure, including a null origin, is rethrown unchecked, so callers need no
            // try block.
            throw new RuntimeException(e);
        }
    }
}
