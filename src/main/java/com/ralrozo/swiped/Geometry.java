/*
 * Two static helpers that compute Euclidean lengths in float from int coordinates, with Math.sqrt
 * as the last step of each.
 */
package com.ralrozo.swiped;

/**
 * Distances in screen pixels, used by the swipe rules.
 */
public class Geometry {

	/** Distance between the points (x1,y1) and (x2,y2). */
	public static float distance(int x1, int y1, int x2, int y2) {
		float dx = x2 - x1;
		float dy = y2 - y1;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Distance of the point (px,py) from the segment that starts at (sx,sy) and runs along the
	 * direction (x1,y1)→(x2,y2) for that direction's length. With (sx,sy) equal to (x1,y1) this is
	 * the segment (x1,y1)→(x2,y2).
	 */
	public static float distanceToSegment(int x1, int y1, int x2, int y2, int sx, int sy, int px, int py) {
		float dx = x2 - x1;
		float dy = y2 - y1;
		float lengthSq = dx * dx + dy * dy;
		float t = 0.0F;
		// A zero-length direction keeps t at 0, giving the distance to (sx,sy); otherwise t is
		// clamped to 0..1. Example: s (0,0), direction (0,0)→(10,0) and point (15,3) give t 1.5,
		// clamped to 1, so the distance is taken from (10,0) and is sqrt(34), about 5.83.
		if (lengthSq > 0.0F) {
			t = ((px - sx) * dx + (py - sy) * dy) / lengthSq;
			t = Math.max(0.0F, Math.min(1.0F, t));
		}
		float nx = sx + t * dx - px;
		float ny = sy + t * dy - py;
		return (float) Math.sqrt(nx * nx + ny * ny);
	}
}
