/*
 * Rolls a view out to the right, mirroring RollInLeftAnimator: it fades out, slides right by its
 * own width and turns 60 degrees clockwise.
 */
package com.youdao.cet.view.anim;

import android.view.View;

import com.youdao.animation.BaseViewAnimator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Define your own animation-effects by yourself.
 */
public class RolloutRightAnimator extends BaseViewAnimator {

    @Override
    public void prepare(View target) {
        // The slide distance is the width at prepare time; a width of 0 leaves only the fade and
        // the turn.
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "alpha", 1 ,0),
                ObjectAnimator.ofFloat(target, "translationX", 0, target.getWidth()),
                ObjectAnimator.ofFloat(target, "rotation", 0, 60)
        );
    }
}
