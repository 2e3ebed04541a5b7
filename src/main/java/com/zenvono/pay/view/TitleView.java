/*
 * A title bar that inflates its own layout, looked up by name, into itself. It keeps the back icon
 * and the title text, lets callers set the title from a string resource, and hides or shows the
 * back icon.
 */
package com.zenvono.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvono.pay.utils.ResourceUtil;

/**
 * 弹窗标题栏：左侧返回图标，中间标题
 */
public class TitleView extends RelativeLayout {

    private ImageView backView;
    private TextView titleText;

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View content = ResourceUtil.inflateLayout(context, "view_title");
        // Fills the bar's width while the height follows the inflated content.
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        backView = (ImageView) ResourceUtil.findViewByName(context, content, "iv_title_back");
        titleText = (TextView) ResourceUtil.findViewByName(context, content, "tv_title_text");
    }

    public void setTitleText(int resId) {
        titleText.setText(resId);
    }

    public void setIvBackGone(boolean gone) {
        // true hides the icon and frees its space; false shows it again.
        backView.setVisibility(gone ? View.GONE : View.VISIBLE);
    }
}
