/*
 * Computes a decaying bounce height from elapsed time. init puts the animation back into its
 * not-started state. Each animate call advances the time and returns the current height.
 * getAmplitude reaching exactly 0 tells the caller the dot has come to rest.
 */
package com.ralrozo.swiped;

/**
 * The bouncing dot of the intro logo. Each bounce is half a sine wave. At every landing the height
 * is multiplied by the bounce factor and the bounce time by the speed-up factor; once the height
 * is below one unit it becomes exactly 0, which ends the animation. With the intro's values (50,
 * 0.7, 0.9) that takes eleven bounces, about 4 s of animation time.
 */
public class ProgressBar {

	// Length of the first bounce, in seconds of animation time
	private static final float FIRST_BOUNCE = 0.6f;

	// A negative amplitude means the animation has not started; the first animate call starts it.
	private float amplitude = -1;
	private float period;
	/**
	 * Time into the current bounce; while the dot still bounces it stays below period after each
	 * animate call.
	 */
	private float phase;

	public void init() {
		amplitude = -1;
	}

	/**
	 * Advances by dt seconds and returns the dot's height above its resting place.
	 */
	public float animate(float dt, float height, float bounce, float speedUp) {
		if (amplitude < 0) {
			amplitude = height;
			period = FIRST_BOUNCE;
			phase = 0;
		}
		phase += dt;
		// A large dt can cover several landings, so whole bounces are consumed in a loop; once the
		// amplitude is 0 the loop stops and phase just keeps growing, which no longer matters.
		while (amplitude > 0 && phase >= period) {
			phase -= period;
			amplitude *= bounce;
			period *= speedUp;
			if (amplitude < 1) amplitude = 0;
		}
		// With amplitude 0 the result is 0 whatever the phase.
		return amplitude * (float) Math.sin(Math.PI * phase / period);
	}

	public float getAmplitude() {
		return amplitude;
	}
}
