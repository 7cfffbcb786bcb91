/*
 * Drives a nineoldandroids Animator through the AnimationController interface. Each call goes
 * straight to the animator, so the duration and interpolator must be set before start to affect
 * the run.
 */
package ui.animation.controller;

import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;

import ui.animation.callback.AnimationCallback;

/**
 * AnimationController over a nineoldandroids animator.
 */
public class CompatAnimationController implements AnimationController {
    private final Animator animator;
    private final AnimationCallback backend;

    public CompatAnimationController(Animator animator, AnimationCallback backend) {
        this.animator = animator;
        this.backend = backend;
    }

    @Override
    public void setDuration(int duration) {
        // The int duration is widened to the long milliseconds the animator takes.
        animator.setDuration(duration);
    }

    @Override
    public void setInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    @Override
    public void start() {
        animator.start();
    }
}
