package com.zenvono.pay.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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
        showText();
        setContentView(rootView);
    }

    public void setLoadingText(String text) {
        this.text = text;
        showText();
    }

    /**
     * 同 setLoadingText
     */
    public void setMessage(String message) {
        setLoadingText(message);
    }

    private void showText() {
        if (loadingText == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            loadingText.setVisibility(View.GONE);
        } else {
            loadingText.setText(text);
            loadingText.setVisibility(View.VISIBLE);
        }
    }
}
