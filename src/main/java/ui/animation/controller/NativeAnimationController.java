/*
 * Drives a platform ObjectAnimator through the AnimationController interface, in the same way as
 * the compat controller. Duration and interpolator are passed straight through and take effect
 * only when set before start.
 */
package ui.animation.controller;

import android.animation.ObjectAnimator;
import android.view.animation.Interpolator;

import ui.animation.callback.AnimationCallback;

/**
 * AnimationController over the platform ObjectAnimator.
 */
public class NativeAnimationController implements AnimationController {
    private final ObjectAnimator animator;
    private final AnimationCallback backend;

    public NativeAnimationController(ObjectAnimator animator, AnimationCallback backend) {
        this.animator = animator;
        this.backend = backend;
    }

    @Override
    public void setDuration(int duration) {
        animator.setDuration(duration);
    }

    @Override
    public void setInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    @Override
    public void start() {
        // Starts the run; the listeners attached to the animator report it back to the callback.
        animator.start();
    }
}
