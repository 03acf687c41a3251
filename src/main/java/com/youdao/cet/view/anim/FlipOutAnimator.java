/*
 * Runs the reverse of FlipBackAnimator: the view turns from 0 to 180 degrees about its vertical
 * axis while fading from opaque to transparent.
 */
package com.youdao.cet.view.anim;

import android.view.View;

import com.youdao.animation.BaseViewAnimator;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Define your own animation-effects by yourself.
 *
 */
public class FlipOutAnimator extends BaseViewAnimator {

    @Override
    public void prepare(View target) {
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "rotationY", 0, 180),
                ObjectAnimator.ofFloat(target, "alpha", 1, 0)
        );
    }

    /**
     * Only hands the listener to the base class and returns the base result unchanged.
     */
    @Override
    public BaseViewAnimator addAnimatorListener(Animator.AnimatorListener l) {
        return super.addAnimatorListener(l);
    }
}
