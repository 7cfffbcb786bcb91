package ui.animation.callback;

/**
 * Told each new value of an animated progress property.
 */
public interface UpdateListener {
    void onProgressUpdate(float progress);
}
