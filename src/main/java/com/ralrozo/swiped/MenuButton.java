/*
 * A button keeps a drawn rectangle and a separate touch rectangle. setBounds writes both, and a
 * later setTouchBounds overrides only the touch area, so calling them in the other order loses the
 * custom area. onTouch turns a down and an up into one listener call, and draw reads the same
 * pressed state for its shrink effect.
 */
package com.ralrozo.swiped;

import android.view.MotionEvent;

import app.game.TouchListener;
import render.SpriteDrawer;

/**
 * A button of the menus and the game screen: an atlas frame drawn into its bounds, and a touch area
 * that fires the listener once for a press and release inside it. Coordinates are in the 320x480
 * virtual screen. Buttons start disabled; a disabled button ignores touches, and an invisible one
 * still takes them.
 */
public class MenuButton {

	private final int atlasId;
	private final int id;
	private final String frame;
	/**
	 * {left, top, width, height} of the drawn bounds.
	 */
	public float[] rect = new float[4];
	/**
	 * Same {left, top, width, height} layout as rect; onTouch counts points on its edges as
	 * inside.
	 */
	private final float[] touchRect = new float[4];
	private boolean visible;
	private boolean enabled;
	private boolean pressEffect;
	private boolean pressed;
	/**
	 * onTouch calls this without a null check, so an enabled button needs a listener before it can
	 * be released inside.
	 */
	private TouchListener listener;

	// The last argument is 0 at every call site and is not used.
	public MenuButton(int atlasId, int id, String frame, int unused) {
		this.atlasId = atlasId;
		this.id = id;
		this.frame = frame;
		this.visible = true;
	}

	// A button without an atlas frame: it only has a touch area and draws nothing.
	public MenuButton(int id, int unused) {
		// The frame is null here, so draw returns at once even if setVisible(true) is called
		// later.
		this(0, id, null, unused);
		this.visible = false;
	}

	/**
	 * (x, y) is the anchor; alignX and alignY are fractions of the size, as in Sprite.setPosition.
	 * The touch area follows the drawn bounds.
	 */
	public void setBounds(float x, float y, float w, float h, float alignX, float alignY) {
		place(rect, x, y, w, h, alignX, alignY);
		place(touchRect, x, y, w, h, alignX, alignY);
	}

	// The trailing flag is true at every call site and is not used.
	public void setTouchBounds(float x, float y, float w, float h, float alignX, float alignY, boolean unused) {
		place(touchRect, x, y, w, h, alignX, alignY);
	}

	private static void place(float[] r, float x, float y, float w, float h, float alignX, float alignY) {
		// Example: x 160, w 100 and alignX 0.5 give left 110, so the anchor is the centre; alignX
		// 0 makes x the left edge.
		r[0] = x - alignX * w;
		r[1] = y - alignY * h;
		r[2] = w;
		r[3] = h;
	}

	public void setPressEffect(boolean pressEffect) {
		this.pressEffect = pressEffect;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setListener(TouchListener listener) {
		this.listener = listener;
	}

	public int getId() {
		return id;
	}

	/**
	 * A press inside marks the button pressed; a release inside while pressed fires the listener
	 * once. Every release clears the press.
	 */
	public void onTouch(float x, float y, int action) {
		boolean inside = x >= touchRect[0] && x <= touchRect[0] + touchRect[2]
				&& y >= touchRect[1] && y <= touchRect[1] + touchRect[3];
		if (action == MotionEvent.ACTION_DOWN) {
			// A down outside, or on a disabled button, clears an earlier press. Actions other than
			// down and up change nothing.
			pressed = enabled && inside;
		} else if (action == MotionEvent.ACTION_UP) {
			// enabled is checked again at release, so disabling the button between down and up
			// cancels the click.
			boolean fire = enabled && pressed && inside;
			pressed = false;
			if (fire) listener.onEvent(this);
		}
	}

	// With the press effect, a pressed button is drawn at 90% of its size around the same centre.
	public void draw() {
		if (!visible || frame == null) return;
		float scale = (pressEffect && pressed) ? 0.9f : 1f;
		SpriteDrawer.drawFrame(atlasId, frame, false, rect[0] + rect[2] / 2, rect[1] + rect[3] / 2,
				rect[2] * scale, rect[3] * scale, 0.5f, 0.5f);
	}
}
