/*
 * Static helper that maps a value linearly between two ranges; never instantiated.
 */
package anim;

public final class Easing {
    private Easing() {
    }

    /** Maps x linearly from [x0 .. x1] to [y0 .. y1]. */
    public static float interpolate(int x0, int x1, float y0, float y1, float x) {
        return y0 + (x - x0) * (y1 - y0) / (x1 - x0);
    }
}
