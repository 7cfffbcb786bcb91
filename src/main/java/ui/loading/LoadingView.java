/*
 * A floating action button that plays a sequence of colour steps, each sweeping a filled circle in
 * from one edge toward the centre. When a step ends, the button takes on that step's colour and
 * icon. Steps are stored with keys 0 to n-1, and start asks LoadingAnimator for a controller that
 * calls back into this view. onAnimationStart places the circle off the view and computes its
 * speed, each update moves it and redraws, and draw paints it clipped to the button.
 * onAnimationEnd advances the step index cyclically, then either restarts after 50 ms while
 * repeats remain or reports to the Listener.
 */
package ui.loading;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.jaldelor.R;
import ui.animation.LoadingAnimator;
import ui.animation.callback.AnimationCallback;
import ui.animation.controller.AnimationController;
import ui.loading.state.CircleState;

@SuppressWarnings("deprecation")
public class LoadingView extends com.melnykov.fab.FloatingActionButton implements AnimationCallback {
    /**
     * Before Lollipop, resetCircle corrects the circle's start and radius by the layout margins.
     */
    private static final boolean PRE_LOLLIPOP = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    private LoadingView.Listener listener;
    private AnimationController animator;
    private LoadingView.Step currentStep;
    private CircleState circle;
    private Path circlePath;
    private Paint paint;
    private Path clipPath;
    private Handler handler;
    private float speed;
    private Rect bounds;
    private float offset;
    private boolean clickToLoad;
    private int duration;
    private int repeat;
    private SparseArray<LoadingView.Step> steps;
    private boolean running;
    private boolean cancelled;
    /**
     * Counts down the runs left in the current cycle; it is refilled from repeat.
     */
    private int remainingRepeats;
    /**
     * Starts at 1 because addStep already shows step 0 as the button's initial look, so the first
     * animation shows step 1.
     */
    private int stepIndex;

    public LoadingView(Context context) {
        this(context, null);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Defaults: no click-to-load, 400 ms duration and one repeat; the TypedArray is recycled
        // in finally even if a read throws.
        TypedArray type = context.obtainStyledAttributes(attrs, R.styleable.LoadingView, 0, 0);

        try {
            if (type != null) {
                this.clickToLoad = type.getBoolean(R.styleable.LoadingView_mfl_onclickLoading, false);
                this.duration = type.getInt(R.styleable.LoadingView_mfl_duration, 400);
                this.repeat = type.getInt(R.styleable.LoadingView_mfl_repeat, 1);
                this.remainingRepeats = this.repeat;
            }
        } finally {
            if (type != null) {
                type.recycle();
            }

        }

        // paint must already exist here, which is why the constructor creates it before calling
        // this method.
        this.paint.setAntiAlias(true);
        if (this.clickToLoad) {
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoadingView.this.start();
                }
            });
        }

    }

    /**
     * Only steps with an icon get a clip path; it follows the circle's current position, so the
     * icon shows only inside the moving circle.
     */
    private void buildClipPath() {
        if (this.currentStep.drawableRes != 0) {
            this.clipPath = new Path();
            this.clipPath.addCircle(this.circle.x, this.circle.y, this.circle.radius, Path.Direction.CW);
        }

    }

    private void moveCircle() {
        // speed is in pixels per second, so each update moves by a fixed 0.01666 s worth, whatever
        // the real frame time. Radius 60 and duration 400 give speed 300 and 5 px per update.
        float moveTo = this.speed * 0.01666F;
        // Direction 0 moves right, 1 down, 2 left and 3 up; motion stops once the centre crosses
        // the middle of the view, and any other value never moves.
        switch (this.currentStep.direction) {
            case 0:
                if (this.circle.x < (float) this.getWidth() * 0.5F) {
                    CircleState state = this.circle;
                    state.x += moveTo;
                }
                break;
            case 1:
                if (this.circle.y < (float) this.getHeight() * 0.5F) {
                    CircleState state = this.circle;
                    state.y += moveTo;
                }
                break;
            case 2:
                if (this.circle.x > (float) this.getWidth() * 0.5F) {
                    CircleState state = this.circle;
                    state.x -= moveTo;
                }
                break;
            case 3:
                if (this.circle.y > (float) this.getHeight() * 0.5F) {
                    CircleState state = this.circle;
                    state.y -= moveTo;
                }
        }

    }

    private void resetCircle() {
        this.offset = 0.0F;
        if (PRE_LOLLIPOP) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
            // Half of the combined horizontal margins; it shifts the start inward and shrinks the
            // radius.
            this.offset = (float) Math.abs(lp.leftMargin + lp.rightMargin) * 0.5F;
        }

        float x = (float) this.getWidth() * 0.5F;
        float y = (float) this.getHeight() * 0.5F;
        // the circle starts outside the view on the side given by the step's direction
        switch (this.currentStep.direction) {
            case 0:
                // For a 100 px wide view and offset 0, direction 0 starts the centre at x = -50,
                // half a width left of the view.
                this.circle.x = -x + this.offset;
                this.circle.y = y;
                break;
            case 1:
                this.circle.x = x;
                this.circle.y = -y + this.offset;
                break;
            case 2:
                this.circle.x = (float) this.getWidth() + x - this.offset;
                this.circle.y = y;
                break;
            case 3:
                this.circle.x = x;
                this.circle.y = (float) this.getHeight() + y - this.offset;
        }

        // With a 100 x 100 view and offset 0 the radius is 58, so even at its start the circle
        // reaches 8 px into the view.
        this.circle.radius = Math.max(x, y) - this.offset + 8.0F;
        this.circlePath.reset();
        // The clip circle sits at the view centre, 7 px smaller than the moving circle; draw uses
        // it to keep painting inside the button.
        this.circlePath.addCircle((float) this.getWidth() * 0.5F, (float) this.getHeight() * 0.5F, this.circle.radius - 7.0F, Path.Direction.CW);
        this.paint.setColor(this.currentStep.color);
    }

    @Override
    public void onAnimationCancel() {
        // A cancelled animation is handled like a finished one, so the step still advances and the
        // repeat logic runs.
        this.onAnimationEnd();
    }

    @Override
    public void onAnimationEnd() {
        this.running = false;
        // Wraps cyclically: with 3 steps, index 2 becomes 0. The colours applied below come from
        // currentStep, the step that just ran.
        this.stepIndex = (this.stepIndex + 1) % this.steps.size();
        this.setColorNormal(this.currentStep.color);
        this.setColorPressed(this.currentStep.color);
        if (this.currentStep.drawable != null) {
            this.setImageDrawable(this.currentStep.drawable);
        }

        // Each run that ends with more than one repeat left counts down and restarts. When one is
        // left and repeat > 1, the count is refilled and onStepRepeated fires, but nothing
        // restarts. With repeat 3, three runs play before the cycle stops; with repeat 1, every
        // run ends in onFinished.
        if (this.remainingRepeats > 1) {
            --this.remainingRepeats;
            if (this.listener != null) {
                this.listener.onStepRepeated(this.stepIndex);
            }

            // running is already false, so the delayed start passes its guard.
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LoadingView.this.start();
                }
            }, 50L);
        } else if (this.remainingRepeats == 1 && this.repeat > 1) {
            this.remainingRepeats = this.repeat;
            if (this.listener != null) {
                this.listener.onStepRepeated(this.stepIndex);
            }
        } else if (this.listener != null) {
            this.listener.onFinished(this.stepIndex);
        }

    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (this.running) {
            // The button clip is applied before the save count is read, so restoreToCount later
            // removes only the icon clip.
            canvas.clipPath(this.circlePath);
            int id = canvas.getSaveCount();
            canvas.drawCircle(this.circle.x, this.circle.y, this.circle.radius, this.paint);
            canvas.save();
            if (this.currentStep.drawable != null) {
                // The icon is drawn only inside the moving circle.
                canvas.clipPath(this.clipPath);
                this.currentStep.drawable.draw(canvas);
            }

            canvas.restoreToCount(id);
        }

    }

    @Override
    public void onAnimationUpdate() {
        // Moves first so the icon clip is rebuilt at the new position before the redraw.
        this.moveCircle();
        this.buildClipPath();
        this.invalidate();
    }

    public void cancel() {
        // Only blocks later calls to start; a running animation is not stopped, and nothing in
        // this class clears the flag.
        this.cancelled = true;
    }

    public void start() {
        // Needs at least two steps, no run in progress and no prior cancel.
        if (!this.running && this.steps.size() > 1 && !this.cancelled) {
            this.animator = LoadingAnimator.animate(this, this.duration);
            this.animator.start();
        }
    }

    public int getDuration() {
        return this.duration;
    }

    public int getRepeat() {
        return this.repeat;
    }

    public void setDuration(int duration) {
        this.duration = duration;
        // Builds a controller without starting it; start creates a fresh one anyway.
        this.animator = LoadingAnimator.animate(this, duration);
    }

    public void setRepeat(int repeat) {
        // Also refills the countdown, so a new value takes effect at once.
        this.remainingRepeats = repeat;
        this.repeat = repeat;
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.handler = new Handler();
        this.clickToLoad = false;
        this.duration = 0;
        this.repeat = 1;
        this.steps = new SparseArray<>();
        this.running = false;
        this.cancelled = false;
        this.remainingRepeats = 1;
        this.stepIndex = 1;
        this.circle = new CircleState();
        this.circlePath = new Path();
        this.paint = new Paint();
        this.offset = 0.0F;
        // Runs last, after paint exists, because readAttributes uses it.
        this.readAttributes(context, attrs);
    }

    public LoadingView addStep(int color, int icon, int direction) {
        if (!this.running) {
            // The first step is applied at once as the button's resting look, with the ripple
            // colour set to 0.
            if (this.steps.size() == 0) {
                if (icon != 0) {
                    this.setImageDrawable(this.getResources().getDrawable(icon));
                }

                this.setColorNormal(color);
                this.setColorPressed(color);
                this.setColorRipple(0);
            }

            // Using the current size as key keeps the keys dense from 0, matching the modulo in
            // onAnimationEnd; steps added while running are ignored.
            this.steps.put(this.steps.size(), new LoadingView.Step(color, icon, direction));
        }

        return this;
    }

    public void setListener(LoadingView.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onAnimationStart() {
        this.running = true;
        this.currentStep = this.steps.get(this.stepIndex);
        this.circle.reset();
        this.resetCircle();
        // Diameter divided by duration in seconds, so a duration of 0 gives an infinite speed.
        this.speed = this.circle.radius * 2.0F / ((float) this.duration / 1000.0F);
        if (this.currentStep.drawableRes != 0) {
            this.bounds = new Rect(0, 0, this.getWidth(), this.getHeight());
            // The drawable is loaded once and cached on the Step for later runs.
            if (this.currentStep.drawable == null) {
                this.currentStep.drawable = this.getResources().getDrawable(this.currentStep.drawableRes);
            }

            if (this.currentStep.drawable != null) {
                this.currentStep.drawable.setBounds(this.bounds);
            }
        }

        if (this.listener != null) {
            this.listener.onStarted(this.stepIndex);
        }

    }

    @Override
    @Deprecated
    public void onAnimationPrepare() {
    }

    /**
     * One animation step; drawable caches the resource named by drawableRes once loaded.
     */
    public static class Step {
        public int color;
        public int drawableRes;
        public int direction;
        public Drawable drawable = null;

        public Step(int color, int drawableRes, int direction) {
            this.color = color;
            this.drawableRes = drawableRes;
            this.direction = direction;
        }
    }

    /**
     * onStarted gets the index of the step starting; the other two get the index already advanced
     * past the step that ended.
     */
    public interface Listener {
        void onStepRepeated(int stepIndex);

        void onStarted(int stepIndex);

        void onFinished(int stepIndex);
    }
}
