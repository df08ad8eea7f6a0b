/*
 * Converts dp to pixels for the current display, and animates a view's height by rewriting its
 * layout params on every frame.
 */
package com.zalratia.StandardsApp.helper;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

public class DisplayHelper {

    private static final int ANIMATION_DURATION = 300;

    public static int convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before truncation rounds to the nearest pixel: 3dp at density 1.5 is 4.5,
        // giving 5; at density 2.0 it gives 6.
        return (int) (dp * metrics.density + 0.5f);
    }

    /**
     * Animates the layout height of the view from one pixel height to another.
     */
    public static void animateViewHeight(final View view, int fromHeight, int toHeight) {
        ValueAnimator animator = ValueAnimator.ofInt(fromHeight, toHeight);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The view must already have layout params, as it does once it has been added to a
                // parent.
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = (Integer) animation.getAnimatedValue();
                // Setting the params back requests a new layout; changing the height field alone
                // would not.
                view.setLayoutParams(params);
            }
        });
        animator.start();
    }
}
