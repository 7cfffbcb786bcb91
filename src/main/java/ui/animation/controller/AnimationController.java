package ui.animation.controller;

import android.view.animation.Interpolator;

/**
 * One animator run, whichever animator library drives it.
 */
public interface AnimationController {
    void setDuration(int duration);

    void setInterpolator(Interpolator interpolator);

    void start();
}
