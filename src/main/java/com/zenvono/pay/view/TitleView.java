package com.zenvono.pay.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvono.pay.utils.ResourceUtil;

/**
 * 弹窗/页面标题栏：左侧返回，中间标题
 */
public class TitleView extends RelativeLayout implements View.OnClickListener {

    private ImageView backView;
    private TextView titleText;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View content = ResourceUtil.inflateLayout(context, "view_title");
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        backView = (ImageView) ResourceUtil.findViewByName(context, content, "iv_title_back");
        titleText = (TextView) ResourceUtil.findViewByName(context, content, "tv_title_text");
        backView.setOnClickListener(this);
    }

    public void setTitleText(int resId) {
        titleText.setText(resId);
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setIvBackGone(boolean gone) {
        backView.setVisibility(gone ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // 返回：交给所在页面处理
        if (v == backView && getContext() instanceof Activity) {
            ((Activity) getContext()).onBackPressed();
        }
    }
}
