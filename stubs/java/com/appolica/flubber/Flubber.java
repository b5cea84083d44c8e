// Stand-in for Flubber (com.appolica.flubber), written for this app, with only the members the app
// calls. The presets are framework ObjectAnimators: SLIDE_UP comes in from below and SLIDE_DOWN from
// above (translationY, by the view's height or 100dp before it is laid out), ALPHA fades in (a null view
// is let through: its animator has nothing to set).
package com.appolica.flubber;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public class Flubber {

    public interface AnimationProvider {
        Animator createAnimationFor(View view);
    }

    public enum AnimationPreset implements AnimationProvider {
        SLIDE_UP, SLIDE_DOWN, ALPHA;

        @Override
        public Animator createAnimationFor(View view) {
            if (this == ALPHA)
                return ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
            float d = view.getHeight() > 0 ? view.getHeight() : 100 * view.getResources().getDisplayMetrics().density;
            return ObjectAnimator.ofFloat(view, "translationY", this == SLIDE_UP ? d : -d, 0f);
        }
    }

    public static Builder with() {
        return new Builder();
    }

    public static class Builder {
        private AnimationProvider animation;
        private int repeatCount;
        private long duration = 1000;
        private Animator.AnimatorListener listener;

        public Builder animation(AnimationProvider animation) {
            this.animation = animation;
            return this;
        }

        public Builder repeatCount(int repeatCount) {
            this.repeatCount = repeatCount;
            return this;
        }

        public Builder duration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder listener(Animator.AnimatorListener listener) {
            this.listener = listener;
            return this;
        }

        public Animator createFor(View view) {
            ObjectAnimator animator = (ObjectAnimator) animation.createAnimationFor(view);
            animator.setDuration(duration);
            animator.setRepeatCount(repeatCount);
            if (listener != null)
                animator.addListener(listener);
            return animator;
        }
    }
}
