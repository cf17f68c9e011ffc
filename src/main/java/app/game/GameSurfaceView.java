/*
 * Hosts the OpenGL ES 2.0 surface the game draws into. The constructor creates a GameRenderer,
 * stores it in the shared GameActivity.gameEngine field and renders continuously, and each touch
 * then goes to that renderer.
 */
package app.game;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.ralrozo.swiped.GameActivity;
import com.ralrozo.swiped.GameRenderer;

public class GameSurfaceView extends GLSurfaceView {

	private final GameActivity activity;

	public GameSurfaceView(GameActivity activity, Context context) {
		super(context);
		this.activity = activity;
		// Must come before setRenderer, which GLSurfaceView requires.
		setEGLContextClientVersion(2);

		GameActivity.gameEngine = new GameRenderer(context);
		setRenderer(GameActivity.gameEngine);
		setRenderMode(RENDERMODE_CONTINUOUSLY);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean returnValue = false;
		// An IllegalArgumentException thrown during dispatch is printed, and the event is reported
		// as not handled.
		try {
			returnValue = super.dispatchTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return returnValue;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		GameActivity.gameEngine.handleTouch(event);
		return true;

	}

}
