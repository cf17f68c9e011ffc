/*
 * The frame counter is the only state. setRunning picks the direction and rewinds the counter, and
 * animate reads the counter before any step, so the first call after a restart returns the value
 * for frame 0.
 */
package com.ralrozo.swiped;

/**
 * Frame counter for the hint overlay's fade. setRunning(true) starts the opening, setRunning(false)
 * the closing; both restart the count at frame 0. animate gives the value for the current frame:
 * 'from' up to startFrame, then a straight line to 'to' at endFrame, and 'to' after it. While
 * opening, each animate call moves one frame on; while closing, advance does.
 */
public class Animator {
	private boolean running;
	private int frame;

	public void setRunning(boolean running) {
		this.running = running;
		frame = 0;
	}

	public boolean isOpening() {
		return running;
	}

	/**
	 * @param id the caller's animation id; one Animator runs one animation, so it picks nothing
	 */
	public float animate(int id, int from, int to, int startFrame, int endFrame) {
		float value;
		if (frame <= startFrame) {
			value = from;
		} else if (frame >= endFrame) {
			value = to;
		} else {
			// This line is only reached when startFrame < frame < endFrame, so the divisor is
			// positive. Example: 0 to 255 over frames 10 to 20 gives 127.5 at frame 15.
			value = from + (float) (to - from) * (frame - startFrame) / (endFrame - startFrame);
		}
		if (running) {
			advance();
		}
		return value;
	}

	public void advance() {
		frame++;
	}
}
