/*
 * Rolls a view in from the left: it slides from one view width left of its place to its place,
 * turns from 300 to 360 degrees and fades in.
 */
package com.youdao.cet.view.anim;

import android.view.View;

import com.youdao.animation.BaseViewAnimator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Define your own animation-effects by yourself.
 */
public class RollInLeftAnimator extends BaseViewAnimator {

    @Override
    public void prepare(View target) {
        // The start offset is read from getWidth() when prepare runs, so a view with width 0 does
        // not slide.
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "alpha", 0, 1),
                ObjectAnimator.ofFloat(target, "translationX", -target.getWidth(), 0),
                ObjectAnimator.ofFloat(target, "rotation", 300, 360)
        );
    }
}
