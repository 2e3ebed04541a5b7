/*
 * Single callback run after an SDK dialog has closed.
 */
package com.zenvono.pay.inter;

/**
 * SDK 对话框关闭时的回调
 */
public interface DismissCallback {

    void onDismiss();
}
