/*
 * Turns a view about its vertical axis from 180 to 360 degrees while fading it from transparent to
 * opaque, so it ends face-up and fully visible.
 */
package com.youdao.cet.view.anim;

import android.view.View;

import com.youdao.animation.BaseViewAnimator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Define your own animation-effects by yourself.
 */
public class FlipBackAnimator extends BaseViewAnimator {

    @Override
    public void prepare(View target) {
        // Both animators go into one set and start together.
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "rotationY", 180, 360),
                ObjectAnimator.ofFloat(target, "alpha", 0, 1)
        );
    }
}
