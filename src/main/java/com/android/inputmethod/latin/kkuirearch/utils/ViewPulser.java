/*
 * Starts a repeating pulse on a view, scaling it to 1.1 times its size and back twice in each 1200
 * ms cycle, and hands back the AnimatorSet.
 */
package com.android.inputmethod.latin.kkuirearch.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public final class ViewPulser {
    public static AnimatorSet pulse(final View view) {

        AnimatorSet set = new AnimatorSet();
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY",
                1f, 1.1f, 1f, 1.1f, 1f);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX",
                1f, 1.1f, 1f, 1.1f, 1f);
        set.playTogether(scaleYAnimator, scaleXAnimator);
        // Restarting the set when it ends makes the pulse loop, and each restart again waits the
        // 500 ms start delay.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                set.start();
            }
        });
        set.setDuration(1200);
        set.setStartDelay(500);
        set.start();

        return set;
    }
}
