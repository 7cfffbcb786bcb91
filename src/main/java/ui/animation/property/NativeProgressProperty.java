package ui.animation.property;

import android.util.Property;

import ui.animation.callback.AnimationCallback;
import ui.animation.callback.UpdateListener;

/**
 * The run's progress, from 1 down to 0, as a platform Property; each new value goes to the listener.
 */
public class NativeProgressProperty extends Property<AnimationCallback, Float> {
    private final UpdateListener listener;
    private float progress = 1f;

    public NativeProgressProperty(UpdateListener listener) {
        super(Float.class, "progress");
        this.listener = listener;
    }

    @Override
    public Float get(AnimationCallback object) {
        return progress;
    }

    @Override
    public void set(AnimationCallback object, Float value) {
        progress = value;
        listener.onProgressUpdate(value);
    }
}
