/*
 * Mutable circle position and radius; reset sets all three to zero.
 */
package ui.loading.state;

public class CircleState {
    public float x;
    public float y;
    public float radius;

    public void reset() {
        this.x = 0.0F;
        this.y = 0.0F;
        this.radius = 0.0F;
    }
}
