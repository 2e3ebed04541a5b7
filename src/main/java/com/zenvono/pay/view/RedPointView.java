/*
 * Draws a small red circle in the same parent layout as a given ImageView. It stays hidden until
 * show is called. The constructor pins it to the parent's top-right corner. setTipLayoutParams
 * later swaps it to the top corner on the side away from where the ball is docked.
 */
package com.zenvono.pay.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenvono.pay.FloatBallManager;
import com.zenvono.pay.utils.DensityUtil;

/**
 * 悬浮球上的红点：放在悬浮球所在布局里，靠边一侧的对面上角
 */
public class RedPointView extends View {

    public RedPointView(Activity activity, ImageView target) {
        super(activity);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        setBackgroundDrawable(dot);
        // Starts as GONE, so the dot takes no space until show() is called.
        setVisibility(View.GONE);

        // The same 8dp pixel value is used for width and height, which makes the oval shape a
        // circle.
        int size = DensityUtil.dpToPx(activity, 8.0F);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The target's parent must be a ViewGroup, and these rules only take effect when it is a
        // RelativeLayout. The default corner matches the left-docked case.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((ViewGroup) target.getParent()).addView(this, params);
    }

    /**
     * 悬浮球靠左时红点在右上角，靠右时在左上角
     */
    public void setTipLayoutParams(FloatBallManager.DockSide side) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        if (side == FloatBallManager.DockSide.left) {
            // Giving a rule the subject 0 removes it, so the opposite side's alignment is cleared
            // first and the two side rules are never active together.
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        // Re-applying the params makes the parent lay out the dot again in its new corner.
        setLayoutParams(params);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
