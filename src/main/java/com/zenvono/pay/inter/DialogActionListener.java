/*
 * Two callbacks a dialog calls for its cancel and confirm buttons.
 */
package com.zenvono.pay.inter;

/**
 * 对话框按钮回调: 取消与确认
 */
public interface DialogActionListener {

    void OnCancelListener();

    void OnAffirmListener();
}
