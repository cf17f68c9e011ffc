/*
 * Times the logo's hold from the frame time of the first update. It hands over to the menu only
 * when both the second has passed and setup has run. draw paints the logo texture and nothing
 * else.
 */
package com.ralrozo.swiped;

import app.game.ScreenImages;
import render.SpriteDrawer;

/**
 * Intro stage 2: shows the finished logo for a second, then moves the intro to stage 3 (the menu).
 * It waits until the activity's setup has run (GameActivity.initialized), since the menu reads the
 * preferences that setup loads.
 */
public class Tutorial {

	private static final long DURATION = 1000; // ms
	private long startTime;

	void update() {
		// A startTime of 0 means not yet started, so the first update records the frame time.
		if (startTime == 0) startTime = GameRenderer.frameTime;
		if (GameRenderer.frameTime - startTime >= DURATION && GameActivity.initialized) {
			GameRenderer.introStage = 3;
		}
	}

	void draw() {
		SpriteDrawer.drawTexture(1563879923, ScreenImages.emptyImage.screenX(130), ScreenImages.emptyImage.screenY(90),
				ScreenImages.emptyImage.scaledWidth(160), ScreenImages.emptyImage.scaledHeight(105), 0, 0, 1, 1, 0.5f, 0.5f);
	}
}
