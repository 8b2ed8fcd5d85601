/*
 * Toggles a view between gone and an animated expansion. The height is converted from dp once,
 * when the instance is made. Each toggle either hides the view at once, or shows it and grows its
 * layout height from 0 to that height over 300 ms.
 */
package com.midelia.czxapp.Util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Opens a view by growing it to the given height, or closes it when the height is 0 or it is
 * already open.
 */
public class HiddenAnimUtils {
    private final View hideView;
    private final int height;

    public static HiddenAnimUtils newInstance(Context context, View hideView, View down, int heightDp) {
        return new HiddenAnimUtils(hideView, DisplayUtils.dip2px(context, heightDp));
    }

    private HiddenAnimUtils(View hideView, int height) {
        this.hideView = hideView;
        this.height = height;
    }

    public void toggle() {
        // Closing has no animation; a zero height never opens, since the view would stay 0 pixels
        // tall.
        if (height == 0 || hideView.getVisibility() == View.VISIBLE) {
            hideView.setVisibility(View.GONE);
            return;
        }
        hideView.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofInt(0, height);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                ViewGroup.LayoutParams lp = hideView.getLayoutParams();
                // Each frame writes the current height into the layout params and sets them again
                // so the view is laid out anew.
                lp.height = (Integer) a.getAnimatedValue();
                hideView.setLayoutParams(lp);
            }
        });
        animator.start();
    }
}
