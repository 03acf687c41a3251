/*
 * Plays a BaseViewAnimator on a view through a small builder. builder returns an AnimationComposer
 * that collects listeners and a duration. playOn then creates a new animator of the given class,
 * adds those listeners, sets the duration and starts it on the target.
 */
package com.youdao.animation;

import android.view.View;

import com.nineoldandroids.animation.Animator;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a BaseViewAnimator on a view:
 * YDAnimation.builder(SomeAnimator.class).addAnimatorListener(l).duration(600).playOn(view).
 */
public class YDAnimation {

    public static AnimationComposer builder(Class<? extends BaseViewAnimator> animatorClass) {
        return new AnimationComposer(animatorClass);
    }

    public static class AnimationComposer {
        private final Class<? extends BaseViewAnimator> animatorClass;
        private final List<Animator.AnimatorListener> listeners = new ArrayList<Animator.AnimatorListener>();
        /**
         * Stays at 1000 ms unless duration is called.
         */
        private long duration = BaseViewAnimator.DURATION;

        private AnimationComposer(Class<? extends BaseViewAnimator> animatorClass) {
            this.animatorClass = animatorClass;
        }

        public AnimationComposer addAnimatorListener(Animator.AnimatorListener l) {
            listeners.add(l);
            return this;
        }

        public AnimationComposer duration(long duration) {
            this.duration = duration;
            return this;
        }

        public void playOn(View target) {
            BaseViewAnimator animator;
            try {
                // The animator class needs a public no-argument constructor. Any failure is
                // rethrown as IllegalArgumentException naming the class. Because each play builds
                // a new animator, it also gets its own AnimatorSet.
                animator = animatorClass.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("cannot create " + animatorClass, e);
            }
            // Listeners are added before animate, because animate starts the set right away.
            for (Animator.AnimatorListener l : listeners) {
                animator.addAnimatorListener(l);
            }
            animator.setDuration(duration).animate(target);
        }
    }
}
