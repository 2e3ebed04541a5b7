/*
 * Turns a byte count into short text with two decimals.
 */
package com.zenvono.pay.utils;

import java.util.Locale;

/**
 * 格式化
 */
public class FormatUtil {

    /** 字节数转成 B/KB/MB/GB */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size;
        int unit = -1;
        // Divides until the value is below 1024 or GB is reached, so 1536 gives 1.50KB and sizes
        // past 1024 GB stay in GB. Because size is at least 1024 here, the loop runs at least once
        // and unit is never -1.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }
}
