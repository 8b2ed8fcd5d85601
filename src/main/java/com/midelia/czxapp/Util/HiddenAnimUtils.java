package com.midelia.czxapp.Util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Opens a view to the given height, or closes it when the height is 0 or it is already open.
 */
public class HiddenAnimUtils {
    private final View hideView;
    private final View down;
    private final int height;

    public static HiddenAnimUtils newInstance(Context context, View hideView, View down, int heightDp) {
        return new HiddenAnimUtils(hideView, down, DisplayUtils.dip2px(context, heightDp));
    }

    private HiddenAnimUtils(View hideView, View down, int height) {
        this.hideView = hideView;
        this.down = down;
        this.height = height;
    }

    public void toggle() {
        boolean open = height > 0 && hideView.getVisibility() != View.VISIBLE;
        if (open) {
            hideView.setVisibility(View.VISIBLE);
        }
        if (down != null) {
            down.setRotation(open ? 180 : 0);
        }
        ValueAnimator animator = ValueAnimator.ofInt(open ? 0 : hideView.getHeight(), open ? height : 0);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                ViewGroup.LayoutParams lp = hideView.getLayoutParams();
                lp.height = (Integer) a.getAnimatedValue();
                hideView.setLayoutParams(lp);
            }
        });
        if (!open) {
            hideView.setVisibility(View.GONE);
        }
        animator.start();
    }
}
