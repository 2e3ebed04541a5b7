/*
 * Shows a dialog with a spinner and a message. The message can be set before or after the dialog
 * is created. setLoadingText keeps the text in a field so that onCreate can apply it once the
 * TextView exists.
 */
package com.zenvono.pay.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvono.pay.dialog.BaseDialog;
import com.zenvono.pay.utils.ResourceUtil;

/**
 * 加载框：转圈加提示文字
 */
public class LoadingDialog extends BaseDialog {

    private TextView loadingText;
    private String text;

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = ResourceUtil.inflateLayout(getContext(), "dialog_loading");
        loadingText = (TextView) ResourceUtil.findViewByName(getContext(), rootView, "tv_loading_text");
        // Applies any text that setLoadingText stored before the layout was inflated.
        loadingText.setText(text);
        setContentView(rootView);
    }

    public void setLoadingText(String text) {
        this.text = text;
        // Before onCreate has run the view is null, so the text is only stored here and is applied
        // later in onCreate.
        if (loadingText != null) {
            loadingText.setText(text);
        }
    }

    /**
     * 同 setLoadingText
     */
    public void setMessage(String message) {
        setLoadingText(message);
    }
}
