package com.youdao.animation;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;

/**
 * A view animation: subclasses put their animators into getAnimatorAgent() in prepare, and
 * animate plays them together on the target for the set duration.
 */
public abstract class BaseViewAnimator {
    public static final long DURATION = 1000;

    private AnimatorSet mAnimatorSet = new AnimatorSet();
    private long mDuration = DURATION;

    protected abstract void prepare(View target);

    public AnimatorSet getAnimatorAgent() {
        return mAnimatorSet;
    }

    public BaseViewAnimator addAnimatorListener(Animator.AnimatorListener l) {
        mAnimatorSet.addListener(l);
        return this;
    }

    public BaseViewAnimator setDuration(long duration) {
        mDuration = duration;
        return this;
    }

    public void animate(View target) {
        prepare(target);
        mAnimatorSet.setDuration(mDuration);
        mAnimatorSet.start();
    }
}
