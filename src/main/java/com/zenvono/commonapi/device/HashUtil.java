/*
 * Returns the MD5 of a string's UTF-8 bytes as 32 uppercase hex characters.
 */
package com.zenvono.commonapi.device;

import java.security.MessageDigest;

/**
 * 摘要工具: 字符串的 MD5, 十六进制大写
 */
public class HashUtil {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String hash(String text) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] bytes = digest.digest(text.getBytes("UTF-8"));
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // High nibble first; masking with 0x0f drops the sign extension of negative bytes, so
            // -1 becomes FF.
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(out);
    }
}
