package com.ralrozo.swiped;

/**
 * Swipe flags shared by GameBoard's touch handling.
 */
public class TouchHandler {
	/** Set when a finger goes down: the next board touch starts a new path. */
	public static boolean touchStarted;
	/** Set when the finger strays too far from the path's end cell; the next move reads it. */
	public static boolean touchLost;
}
