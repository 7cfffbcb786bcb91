/*
 * Builds the progress animation that drives an AnimationCallback, using the platform
 * ObjectAnimator on API 14 and above and the nineoldandroids animator below that. animate first
 * lets the callback prepare, then animates a float property from a single value of 0. The same
 * listener object is attached for lifecycle events and passed to the property as its update
 * listener. The result is wrapped in a controller with the given duration and an
 * accelerate-decelerate interpolator; the caller must start it.
 */
package ui.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.nineoldandroids.animation.ValueAnimator;

import ui.animation.callback.AnimationCallback;
import ui.animation.callback.UpdateListener;
import ui.animation.controller.AnimationController;
import ui.animation.controller.CompatAnimationController;
import ui.animation.controller.NativeAnimationController;
import ui.animation.property.CompatProgressProperty;
import ui.animation.property.NativeProgressProperty;

public class LoadingAnimator {
    // platform ObjectAnimator from API 14, the compat animator below that
    private static boolean HAS_OBJECT_ANIMATOR;

    public static AnimationController animate(AnimationCallback backend, int duration) {
        AnimationController animator = createAnimator(backend);
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        return animator;
    }

    private static com.nineoldandroids.animation.Animator.AnimatorListener createBackend(AnimationCallback backend) {
        // Picks the listener by SDK level: 18 and above Api18Listener, 14 to 17 Api14Listener,
        // otherwise LegacyListener. It is only reached when the SDK is below 14, so there it
        // yields LegacyListener.
        return (com.nineoldandroids.animation.Animator.AnimatorListener)(Build.VERSION.SDK_INT >= 18 ? new AnimationCallback.Api18Listener(backend) : (Build.VERSION.SDK_INT >= 14 ? new AnimationCallback.Api14Listener(backend) : new AnimationCallback.LegacyListener(backend)));
    }

    private static Animator.AnimatorListener createListener(AnimationCallback backend) {
        return new AnimationCallback.NativeListener(backend);
    }

    private static AnimationController createAnimator(AnimationCallback backend) {
        backend.onAnimationPrepare();
        float[] arg = new float[]{0.0F};
        if(HAS_OBJECT_ANIMATOR) {
            Animator.AnimatorListener listener = createListener(backend);
            // The listener is cast to UpdateListener, so NativeListener must implement it as well;
            // the same object then gets both per-frame updates and lifecycle events.
            ObjectAnimator animator = ObjectAnimator.ofFloat(backend, new NativeProgressProperty((UpdateListener)listener), arg);
            animator.addListener(listener);
            return new NativeAnimationController(animator, backend);
        } else {
            com.nineoldandroids.animation.Animator.AnimatorListener listener1 = createBackend(backend);
            com.nineoldandroids.animation.Animator animator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(backend, new CompatProgressProperty((UpdateListener)listener1), arg);
            animator.addListener(listener1);
            return new CompatAnimationController(animator, backend);
        }
    }

    static {
        // Set once at class load; decides which animator branch createAnimator takes.
        HAS_OBJECT_ANIMATOR = Build.VERSION.SDK_INT >= 14;
    }
}
