/*
 * Looks up resources by name at runtime in the app's own package, so code can refer to layouts,
 * ids, strings, drawables and arrays without generated R constants. Every lookup returns 0 when no
 * resource has that name and type.
 */
package com.zenvono.pay.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 按名字查找资源 id（getIdentifier，包名取 context.getPackageName()）
 */
public class ResourceUtil {

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getViewId(Context context, String name) {
        // Same lookup as getId; both search type id.
        return getIdentifier(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getArrayId(Context context, String name) {
        return getIdentifier(context, name, "array");
    }

    public static View inflateLayout(Context context, String name) {
        // An unknown layout name gives id 0, which makes inflate throw
        // Resources.NotFoundException. With a null root, the layout attributes of the layout's
        // root element are not applied.
        return LayoutInflater.from(context).inflate(getLayoutId(context, name), null);
    }

    public static View findViewByName(Context context, View parent, String name) {
        return parent.findViewById(getId(context, name));
    }
}
