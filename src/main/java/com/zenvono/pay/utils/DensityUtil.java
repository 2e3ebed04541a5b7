/*
 * Size helpers: dp to pixel conversion, the 4:3 notice image ratio in both directions, and setting
 * a view's top margin.
 */
package com.zenvono.pay.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 尺寸换算
 */
public class DensityUtil {

    // 图片公告的设计尺寸（宽:高 = 4:3）
    private static final int NOTICE_IMAGE_WIDTH = 4;
    private static final int NOTICE_IMAGE_HEIGHT = 3;

    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 15dp at density 1.5 is 22.5 +
        // 0.5 = 23 px.
        return (int) (dp * scale + 0.5f);
    }

    /** 按公告图片比例由高求宽 */
    public static int getWidthByHeight(int height) {
        // Integer math truncates: height 301 gives 1204 / 3 = 401.
        return height * NOTICE_IMAGE_WIDTH / NOTICE_IMAGE_HEIGHT;
    }

    /** 按公告图片比例由宽求高 */
    public static int getHeightByWidth(int width) {
        // Width 401 gives 1203 / 4 = 300, so converting back and forth can lose a pixel.
        return width * NOTICE_IMAGE_HEIGHT / NOTICE_IMAGE_WIDTH;
    }

    public static void setTopMargin(View view, int topMargin) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Params without margins are left untouched. setLayoutParams is called again so the new
        // margin triggers a relayout.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin = topMargin;
            view.setLayoutParams(params);
        }
    }
}
