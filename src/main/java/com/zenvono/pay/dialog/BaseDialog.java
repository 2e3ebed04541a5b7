/*
 * Base class for the SDK's dialogs. show adds the dialog once to a static list of open dialogs,
 * dismiss removes it, and dismissAll closes every dialog in the list. It keeps the owning context
 * to look up strings by resource name and to check whether an owning activity is still alive.
 */
package com.zenvono.pay.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.zenvono.pay.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK弹窗基类：记录显示中的弹窗，dismissAll 时统一关闭。
 */
public class BaseDialog extends Dialog {

    // 显示中的SDK弹窗
    private static final List<BaseDialog> openDialogs = new ArrayList<>();

    private Context ownerContext;

    public BaseDialog(Context context) {
        super(context);
        ownerContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void show() {
        super.show();
        // The contains check keeps a dialog that is shown twice from being listed twice.
        if (!openDialogs.contains(this)) {
            openDialogs.add(this);
        }
    }

    @Override
    public void dismiss() {
        // Removed before the destroyed check, so a dialog whose activity is gone still leaves the
        // list.
        openDialogs.remove(this);
        // 所属页面已销毁时窗口已不存在，不再关闭
        if (ownerContext instanceof Activity && ((Activity) ownerContext).isDestroyed()) {
            return;
        }
        super.dismiss();
    }

    /**
     * 关闭所有显示中的SDK弹窗
     */
    public static void dismissAll() {
        // Iterates over a copy because each dismiss removes the dialog from openDialogs, which
        // would otherwise change the list during the loop.
        for (BaseDialog dialog : new ArrayList<>(openDialogs)) {
            dialog.dismiss();
        }
    }

    public String getDialogTag() {
        return getClass().getSimpleName();
    }

    /**
     * 弹窗所属的页面是否仍然有效
     */
    public boolean isActivityAlive() {
        if (ownerContext instanceof Activity) {
            Activity activity = (Activity) ownerContext;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        // An owner that is not an activity is always reported as alive.
        return true;
    }

    /**
     * 按名称取字符串资源
     */
    public String getString(String name) {
        return ownerContext.getString(ResourceUtil.getStringId(ownerContext, name));
    }
}
