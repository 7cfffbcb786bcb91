package com.jaldelor.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.jaldelor.R;

/**
 * ACC ProgressBar
 *
 */
public class ACCProgress extends ui.loading.LoadingView {

   /**
    * Set when GONE is requested before four steps have run; the step listener then runs the fade
    * instead.
    */
   private boolean pendingHide;

   private boolean animationStarted;

   /**
    * Steps still to pass after a hide request before the fade may start; reset to 1 on each
    * startLoading.
    */
   private int countdown = 1;

   private Animation hideAnimation;

   /**
    * Counts every step reported by the listener; setVisibility applies a direct GONE only once
    * this reaches 4 or the fade has run.
    */
   private int frameCount = 0;

   public ACCProgress(Context context) {
      super(context);
   }

   public ACCProgress(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public ACCProgress(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
   }

   /**
    * Resets the hide state, builds the fade-out and starts the animation, so calling it again
    * restarts cleanly.
    */
   public void startLoading(){

      this.pendingHide = false;
      this.animationStarted = false;
      this.countdown = 1;
      this.frameCount = 0;

      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
         setLayerType(View.LAYER_TYPE_SOFTWARE, null);

      // 350 ms fade from opaque to clear; only when it ends is the view really set to GONE.
      this.hideAnimation = new AlphaAnimation(1f, 0f);
      this.hideAnimation.setInterpolator(new AccelerateInterpolator());
      this.hideAnimation.setDuration(350);
      this.hideAnimation.setAnimationListener(new Animation.AnimationListener() {

         @Override
         public void onAnimationEnd(Animation animation) {
            // Calls the superclass setter so the deferral in this class's setVisibility is
            // skipped.
            ACCProgress.super.setVisibility(View.GONE);
         }

         @Override public void onAnimationRepeat(Animation animation) { }
         @Override public void onAnimationStart(Animation animation) { }
      });

      final int prim = Color.parseColor("#feaa18");
      final int sec = Color.parseColor("#ffffff");
      addStep(sec, R.drawable.ic_load_avatar1, 0);
      addStep(prim, R.drawable.ic_load_avatar2, 1);
      addStep(sec, R.drawable.ic_load_avatar2, 2);
      addStep(prim, R.drawable.ic_load_avatar3, 3);
      addStep(sec, R.drawable.ic_load_avatar3, 0);
      addStep(prim, R.drawable.ic_load_avatar4, 1);
      addStep(sec, R.drawable.ic_load_avatar4, 2);
      addStep(prim, R.drawable.ic_load_avatar5, 3);
      addStep(sec, R.drawable.ic_load_avatar5, 0);
      addStep(prim, R.drawable.ic_load_avatar6, 2);
      addStep(sec, R.drawable.ic_load_avatar6, 1);
      addStep(prim, R.drawable.ic_load_avatar1, 3);
      setRepeat(480);
      setDuration(400);

      setListener(new ui.loading.LoadingView.Listener(){

         @Override
         public void onStepRepeated(int step) {
            ACCProgress.this.frameCount++;
            // With a hide pending, the countdown drops once per step, so the fade starts on the
            // first even step after it reaches zero.
            if(ACCProgress.this.pendingHide){
               // Fade out only on an even step once the countdown has run out
               if( !ACCProgress.this.animationStarted
                      && ACCProgress.this.countdown <= 0 && step%2==0 ){
                  ACCProgress.this.animationStarted = true;
                  cancel();
                  ACCProgress.this.clearAnimation();
                  // Clears any running view animation first so the fade is not combined with it.
                  ACCProgress.this.setAnimation(hideAnimation);
               }

               ACCProgress.this.countdown--;
            }
         }

         @Override public void onStarted(int step) { }

         @Override public void onFinished(int step) { }
      });

      start();
   }

   /** Drops a pending hide and runs the animation again (the view is shown once more). */
   public void resumeLoading(){
      this.pendingHide = false;
      this.animationStarted = false;
      this.countdown = 1;
      start();
   }

   @Override
   public void setVisibility(final int visibility) {
      // Hiding too early is deferred until enough steps have been shown; once the fade has run,
      // no further step comes, so a later hide is applied at once
      if(this.frameCount<4 && visibility == View.GONE && !this.animationStarted){
         this.pendingHide = true;
      }else {
         if(visibility == View.VISIBLE){
            this.pendingHide = false;
         }
         super.setVisibility(visibility);
      }
   }
}
