/*
 * Builds a confirm dialog from the dialog_confirm layout in its constructor and sets its width in
 * onCreate. The title is hidden when empty, and button texts fall back to the af_cancel and
 * af_affirm strings. Callers supply a message or a custom view and must set a
 * DialogActionListener, which receives both button presses. The dialog does not dismiss itself, so
 * the listener decides whether it closes.
 */
package com.zenvono.pay.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenvono.pay.inter.DialogActionListener;
import com.zenvono.pay.utils.AppUtil;
import com.zenvono.pay.utils.ResourceUtil;

/**
 * 通用确认弹窗：标题、消息或自定义视图、取消与确认按钮。
 * 标题为空时不显示标题；按钮文字为空时用默认的“取消”“确定”。
 */
public class ConfirmDialog extends BaseDialog implements View.OnClickListener {

    private TextView titleText;
    private TextView messageText;
    private FrameLayout customLayout;
    private Button cancelButton;
    private Button confirmButton;
    private DialogActionListener actionListener;

    public ConfirmDialog(Context context, String title, String cancelText, String confirmText) {
        super(context);
        View rootView = ResourceUtil.inflateLayout(context, "dialog_confirm");
        titleText = (TextView) ResourceUtil.findViewByName(context, rootView, "tv_confirm_title");
        messageText = (TextView) ResourceUtil.findViewByName(context, rootView, "tv_confirm_msg");
        customLayout = (FrameLayout) ResourceUtil.findViewByName(context, rootView, "fl_confirm_custom");
        cancelButton = (Button) ResourceUtil.findViewByName(context, rootView, "btn_confirm_cancel");
        confirmButton = (Button) ResourceUtil.findViewByName(context, rootView, "btn_confirm_ok");
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        if (TextUtils.isEmpty(title)) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setText(title);
        }
        // A null or empty cancel text falls back to the af_cancel string; setConfirmText does the
        // same for the confirm button with af_affirm.
        cancelButton.setText(TextUtils.isEmpty(cancelText) ? getString("af_cancel") : cancelText);
        setConfirmText(confirmText);
        setContentView(rootView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setDialogWidth(getContext(), this);
    }

    /**
     * Can also be called after construction to relabel the confirm button; an empty text restores
     * the default.
     */
    public void setConfirmText(String text) {
        confirmButton.setText(TextUtils.isEmpty(text) ? getString("af_affirm") : text);
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    /**
     * 用自定义视图代替消息文字
     */
    public void setCustomView(View view) {
        // Each call adds another view to the frame, so two calls put both views in it; the message
        // text stays hidden afterwards, even if setMessage is called.
        messageText.setVisibility(View.GONE);
        customLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        customLayout.setVisibility(View.VISIBLE);
    }

    public void setActionListener(DialogActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Any click that is not on the cancel button counts as confirm; the listener is called
        // without a null check, so it must be set before the buttons can be pressed.
        if (v == cancelButton) {
            actionListener.OnCancelListener();
        } else {
            actionListener.OnAffirmListener();
        }
    }
}
