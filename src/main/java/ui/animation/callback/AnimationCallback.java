/*
 * Links a view that runs a LoadingAnimator to the animator's lifecycle events. There are two
 * adapters, one for the platform animator and one for nineoldandroids. Each adapter is both that
 * library's AnimatorListener and an UpdateListener. So one object can be registered on the
 * animator and also handed to a progress property, and each property step reaches the view as
 * onAnimationUpdate.
 */
package ui.animation.callback;

/**
 * The animated view's side of a LoadingAnimator run. The nested listeners adapt the platform and
 * the nineoldandroids animators to it.
 */
public interface AnimationCallback {

    void onAnimationPrepare();

    void onAnimationStart();

    void onAnimationUpdate();

    void onAnimationEnd();

    void onAnimationCancel();

    /** Platform animator listener (API 14 and up). */
    class NativeListener implements android.animation.Animator.AnimatorListener, UpdateListener {
        /**
         * The view that receives every forwarded event. It is fixed for the adapter's lifetime.
         */
        private final AnimationCallback backend;

        public NativeListener(AnimationCallback backend) {
            this.backend = backend;
        }

        @Override
        public void onAnimationStart(android.animation.Animator animation) {
            backend.onAnimationStart();
        }

        @Override
        public void onAnimationEnd(android.animation.Animator animation) {
            backend.onAnimationEnd();
        }

        @Override
        public void onAnimationCancel(android.animation.Animator animation) {
            backend.onAnimationCancel();
        }

        /**
         * Repeats are not forwarded, so a repeating animator gives the callback no event per
         * cycle.
         */
        @Override
        public void onAnimationRepeat(android.animation.Animator animation) {
        }

        /**
         * The progress value is dropped here; the callback only learns that a step happened and
         * must read any value it needs on its own.
         */
        @Override
        public void onProgressUpdate(float progress) {
            backend.onAnimationUpdate();
        }
    }

    /** nineoldandroids animator listener for releases without the platform animator. */
    class LegacyListener implements com.nineoldandroids.animation.Animator.AnimatorListener, UpdateListener {
        private final AnimationCallback backend;

        /**
         * Forwards the same start, end and cancel events as NativeListener, but takes the Animator
         * type from nineoldandroids.
         */
        public LegacyListener(AnimationCallback backend) {
            this.backend = backend;
        }

        @Override
        public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
            backend.onAnimationStart();
        }

        @Override
        public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
            backend.onAnimationEnd();
        }

        @Override
        public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
            backend.onAnimationCancel();
        }

        @Override
        public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
        }

        /**
         * Comes from a CompatProgressProperty step and turns it into onAnimationUpdate. The float
         * value is not passed on.
         */
        @Override
        public void onProgressUpdate(float progress) {
            backend.onAnimationUpdate();
        }
    }

    class Api14Listener extends LegacyListener {
        public Api14Listener(AnimationCallback backend) {
            super(backend);
        }
    }

    class Api18Listener extends Api14Listener {
        public Api18Listener(AnimationCallback backend) {
            super(backend);
        }
    }
}
