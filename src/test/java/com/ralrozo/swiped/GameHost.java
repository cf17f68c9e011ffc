/*
 * Keeps one GameActivity and its renderer in step with the main looper. Each frame calls
 * onDrawFrame and then lets 16 ms of looper time pass, and every touch, back press, dialog press
 * or typed text runs one frame so the game handles it before the next call. Tests build a host,
 * call toMenu, and then mix input with run, play or playUntilPhase. Static helpers reset
 * GameBoard's statics, copy SharedPreferences to and from files, and redirect score requests to a
 * local port.
 */
package com.ralrozo.swiped;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.game.FontManager;
import app.text.TextPainter;

/**
 * Plays the host's part under Robolectric, which never runs GLSurfaceView's GL thread: builds
 * GameActivity, calls the renderer's callbacks as that thread would (one frame every 16 ms of the
 * main looper's clock), and turns a player's input at 320x480 game coordinates into MotionEvents on
 * the GL view. Used by the tests and by the start command (PlayScript).
 */
public class GameHost {

	/** GameBoard's scalar statics as first found in this class loader: what a new process starts with. */
	private static final Map<Field, Object> FRESH_BOARD = new HashMap<>();

	static {
		// The snapshot is taken once, at class loading, before any host runs the game.
		try {
			for (Field f : GameBoard.class.getDeclaredFields()) {
				int m = f.getModifiers();
				// Finals are skipped because set cannot change them, and arrays and other objects
				// are left out, so restart never touches them.
				if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.isSynthetic()
						&& (f.getType().isPrimitive() || f.getType() == String.class)) {
					f.setAccessible(true);
					FRESH_BOARD.put(f, f.get(null));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public final GameActivity activity;
	public final GameRenderer renderer;
	/**
	 * The uptime of the last ACTION_DOWN; every event of that gesture carries it, as MotionEvent
	 * expects.
	 */
	private long downTime;
	/** The texts the recording fonts drew in the last frame run (see recordText). */
	private final List<String> drawn = new ArrayList<>();
	/** The game's storage: the names it opens its SharedPreferences by. */
	static final String[] PREFERENCES = { "menuPref", "gameStatePref", "scorePref" };

	public GameHost() {
		// The game keeps its state in statics, which outlive one test in the same class loader.
		setStatic(app.game.AppContext.class, "instance", null);
		// Stage 0 makes the new renderer play the intro from its start, which toMenu then waits
		// out.
		GameRenderer.introStage = 0;
		// A device's clock reads the date; Robolectric's starts near 0.
		if (SystemClock.uptimeMillis() < 1_000_000_000L) idle(java.time.Instant.now().toEpochMilli());
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		// idle(0) runs whatever setup posted to the looper without moving the clock.
		idle(0);
		renderer = GameActivity.gameEngine;
		// No GL context exists, so the GL10 and EGLConfig arguments are null; this works only
		// while those callbacks leave them unused.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, GameActivity.screenWidth, GameActivity.screenHeight);
	}

	/** Lets the game run for the given time: a frame every 16 ms, the main looper in between. */
	public void run(long millis) {
		for (long t = 0; t < millis; t += 16) {
			// Clearing before each frame means a check after run sees only the last frame's texts.
			drawn.clear();
			renderer.onDrawFrame(null);
			// The frame is drawn first and the looper runs after it, so messages posted during a
			// frame are handled before the next one.
			idle(16);
		}
	}

	void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Like run, with a player who taps away each first-time hint: the board waits for a tap. */
	public void play(long millis) {
		for (long t = 0; t < millis; t += 16) {
			// (160, 20) is the top centre of the 320x480 game area.
			if (GameBoard.displayed) tap(160, 20);
			run(16);
		}
	}

	/** Plays until the board reaches the phase, or fails after the given time. */
	public void playUntilPhase(int phase, long millis) {
		// Each play(16) draws one frame, tapping away a hint first, and the phase is checked
		// between frames.
		for (long t = 0; t < millis && GameBoard.getPhase() != phase; t += 16) play(16);
		if (GameBoard.getPhase() != phase) throw new AssertionError("phase " + GameBoard.getPhase() + ", not " + phase);
	}

	/** Runs until the intro has handed over to the main menu, or fails after ten seconds. */
	public GameHost toMenu() {
		// 625 frames of 16 ms make 10 s.
		for (int i = 0; i < 625 && GameRenderer.getScreenState() != 0; i++) run(16);
		if (GameRenderer.getScreenState() != 0) throw new AssertionError("intro did not end");
		// Two more frames let the menu draw, so its buttons have rects to tap.
		run(32);
		return this;
	}

	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) downTime = now;
		// Game coordinates scale to the screen: x 160 on a screen 720 pixels wide becomes 360.
		MotionEvent event = MotionEvent.obtain(downTime, now, action, x * GameActivity.screenWidth / 320f,
				y * GameActivity.screenHeight / 480f, 0);
		activity.glView.dispatchTouchEvent(event);
		event.recycle();
		// Each event is followed by one frame, so the game handles it before the next event
		// arrives.
		run(16);
	}

	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** From now on, the button font keeps each text it draws in the last frame run in the list returned. */
	public List<String> recordButtonText() {
		FontManager.buttonFont = recording(FontManager.buttonFont);
		return drawn;
	}

	/**
	 * From now on, FontManager's four fonts (all the game draws text with, made by initFonts in the
	 * intro's first frame) keep each text they draw in the last frame run in the list returned.
	 */
	public List<String> recordText() {
		FontManager.titleFont = recording(FontManager.titleFont);
		FontManager.settingsFont = recording(FontManager.settingsFont);
		FontManager.textFont = recording(FontManager.textFont);
		return recordButtonText();
	}

	private TextPainter recording(TextPainter font) {
		// Wrapping a font that already records would record every text twice.
		return font instanceof Recording ? font : new Recording(font);
	}

	/** Keeps each text in drawn and draws it with the font it wraps, which keeps what load() did. */
	private class Recording extends TextPainter {
		private final TextPainter font;

		Recording(TextPainter font) {
			this.font = font;
		}

		@Override
		public void drawText(int id, String text, float x, float y, float w, float h, float scale, float spacing,
				int color, float alpha, int align) {
			drawn.add(text);
			font.drawText(id, text, x, y, w, h, scale, spacing, color, alpha, align);
		}
	}

	/** Taps the centre of a button where it was last drawn. */
	public void tap(MenuButton button) {
		// rect is read as x, y, width, height, and the tap goes to x + w/2, y + h/2.
		tap(button.rect[0] + button.rect[2] / 2, button.rect[1] + button.rect[3] / 2);
	}

	/** A button of the renderer by field name (some are private, some not static). */
	public MenuButton button(String name) {
		try {
			Field f = GameRenderer.class.getDeclaredField(name);
			f.setAccessible(true);
			// get with an instance also reads static fields; the instance is then ignored.
			return (MenuButton) f.get(renderer);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Swipes through the given points (x, y pairs), moving in steps of at most 5 units. */
	public void swipe(float... xy) {
		touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2) {
			float x0 = xy[i - 2], y0 = xy[i - 1];
			// Moving 33 across and 10 down takes ceil(33 / 5) = 7 steps of at most 5 units.
			int steps = (int) Math.ceil(Math.max(Math.abs(xy[i] - x0), Math.abs(xy[i + 1] - y0)) / 5f);
			for (int s = 1; s <= steps; s++)
				touch(MotionEvent.ACTION_MOVE, x0 + (xy[i] - x0) * s / steps, y0 + (xy[i + 1] - y0) * s / steps);
		}
		// With a single point no moves are sent, so the swipe becomes a tap.
		touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
	}

	/**
	 * Three cells {row, col} of one ordinary gem type (the given type, or any with -1), each next to
	 * the one before (diagonals too), or null.
	 */
	public static int[][] findChain(int type) {
		for (int r = 0; r < 8; r++)
			for (int c = 0; c < 8; c++) {
				int t = GameBoard.cells[r][c].typeId;
				// Only type ids 0 to 14 count as ordinary gems; every other cell is skipped.
				if (t < 0 || t >= 15 || type != -1 && t != type) continue;
				// d may not be the start cell again; b differs from the start and d from b as
				// neighbours, so the three cells are distinct.
				for (int[] b : neighbours(r, c))
					for (int[] d : neighbours(b[0], b[1]))
						if ((d[0] != r || d[1] != c) && GameBoard.cells[b[0]][b[1]].typeId == t
								&& GameBoard.cells[d[0]][d[1]].typeId == t)
							return new int[][] { { r, c }, b, d };
			}
		return null;
	}

	/** The cells {row, col} next to a cell of the board, diagonals too. */
	public static List<int[]> neighbours(int r, int c) {
		List<int[]> list = new ArrayList<>();
		// Bounds keep the neighbours on the 8x8 board: a corner has 3, an edge cell 5 and an inner
		// cell 8.
		for (int dr = -1; dr <= 1; dr++)
			for (int dc = -1; dc <= 1; dc++)
				if ((dr != 0 || dc != 0) && r + dr >= 0 && r + dr < 8 && c + dc >= 0 && c + dc < 8)
					list.add(new int[] { r + dr, c + dc });
		return list;
	}

	/** Swipes through the centres of the given cells {row, col}. */
	public void swipeCells(int[]... cells) {
		float[] xy = new float[2 * cells.length];
		for (int i = 0; i < cells.length; i++) {
			// x comes from the cell's column and y from its row.
			xy[2 * i] = GameBoard.columnCenter(cells[i][1]);
			xy[2 * i + 1] = GameBoard.rowCenterY(cells[i][0]);
		}
		swipe(xy);
	}

	/** Swipes a chain of three gems of one ordinary type found on the board. */
	public void swipeChain() {
		int[][] chain = findChain(-1);
		if (chain == null) throw new AssertionError("no chain of three on the board");
		swipeCells(chain);
	}

	public void back() {
		// onBackPressed is called directly, and then one frame runs.
		activity.onBackPressed();
		run(16);
	}

	/** The dialog on screen, or null. */
	public AlertDialog dialog() {
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		// Only a showing AlertDialog counts; otherwise the result is null, and press then fails
		// with a NullPointerException.
		return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
	}

	/** Presses a button of the dialog on screen: AlertDialog.BUTTON_POSITIVE, _NEGATIVE or _NEUTRAL. */
	public void press(int which) {
		dialog().getButton(which).performClick();
		run(16);
	}

	public void type(String text) {
		// setText passes through the edit text's input filters, so a length limit applies just as
		// with typing.
		GameActivity.nameEditText.setText(text);
		run(16);
	}

	/**
	 * Sends the game's requests to the score host (https://games.example/...) to a stand-in at
	 * http://127.0.0.1:port; other https hosts keep the JDK's handler. The factory is set once per JVM
	 * and reads the port from a system property, so each call may name another port.
	 */
	public static void routeScores(int port) {
		// The port is set on every call, so a later call changes it even though the factory is
		// already in place.
		System.setProperty("swiped.scorePort", String.valueOf(port));
		// URL.setURLStreamHandlerFactory may be called only once per JVM and throws an Error on a
		// second call, so a system property guards it.
		if (System.getProperty("swiped.scoresRouted") != null) return;
		System.setProperty("swiped.scoresRouted", "true");
		final URL jdkHttps;
		try {
			jdkHttps = new URL("https://games.example/"); // made before the factory: holds the JDK's handler
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e);
		}
		// Returning null for every other protocol leaves those protocols to the JDK's own
		// handlers.
		URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL u) throws IOException {
				// A URL built with jdkHttps as its context uses that URL's handler, so this does
				// not loop back into the factory.
				if (!u.getHost().equals("games.example")) return new URL(jdkHttps, u.toExternalForm()).openConnection();
				// The path and query from getFile are kept; only the scheme, host and port change.
				return new URL("http", "127.0.0.1", Integer.getInteger("swiped.scorePort"), u.getFile()).openConnection();
			}
		});
	}

	/** As if the app were started again in a new process: GameBoard's scalar statics take their first values. */
	public static void restart() {
		try {
			// Array and object statics keep whatever the last game left in them.
			for (Map.Entry<Field, Object> e : FRESH_BOARD.entrySet()) e.getKey().set(null, e.getValue());
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Loads the game's storage from dir, as a device keeps it between launches: each preferences
	 * name's entries from dir/NAME.properties, a line "key=TYPE VALUE" an entry (TYPE int, long,
	 * float, boolean or String). Call it before new GameHost(); a file not there leaves that storage empty.
	 */
	public static void loadStorage(File dir) throws IOException {
		for (String name : PREFERENCES) {
			File file = new File(dir, name + ".properties");
			if (!file.isFile()) continue;
			Properties entries = new Properties();
			try (Reader in = Files.newBufferedReader(file.toPath())) {
				entries.load(in);
			}
			SharedPreferences.Editor editor = RuntimeEnvironment.getApplication().getSharedPreferences(name, 0).edit();
			for (String key : entries.stringPropertyNames()) {
				// A limit of 2 keeps spaces inside a value: "String a b" gives the type String and
				// the value "a b"; a value with no space fails at value[1].
				String[] value = entries.getProperty(key).split(" ", 2);
				switch (value[0]) {
					case "int": editor.putInt(key, Integer.parseInt(value[1])); break;
					case "long": editor.putLong(key, Long.parseLong(value[1])); break;
					case "float": editor.putFloat(key, Float.parseFloat(value[1])); break;
					case "boolean": editor.putBoolean(key, Boolean.parseBoolean(value[1])); break;
					// Any type word other than the four listed is stored as a String.
					default: editor.putString(key, value[1]);
				}
			}
			// commit writes synchronously, so the game's first read sees these entries.
			editor.commit();
		}
	}

	/** Writes the game's storage to dir, in the files loadStorage reads. */
	public static void saveStorage(File dir) throws IOException {
		dir.mkdirs();
		for (String name : PREFERENCES) {
			Properties entries = new Properties();
			for (Map.Entry<String, ?> e : RuntimeEnvironment.getApplication().getSharedPreferences(name, 0).getAll().entrySet()) {
				Object value = e.getValue();
				// Values of any other type, such as string sets, are written through toString
				// under the String tag.
				String type = value instanceof Integer ? "int" : value instanceof Long ? "long" : value instanceof Float ? "float"
						: value instanceof Boolean ? "boolean" : "String";
				entries.setProperty(e.getKey(), type + " " + value);
			}
			try (Writer out = Files.newBufferedWriter(new File(dir, name + ".properties").toPath())) {
				entries.store(out, "the game's SharedPreferences \"" + name + "\"");
			}
		}
	}

	static void setStatic(Class<?> type, String name, Object value) {
		try {
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			// Passing null as the instance works only for static fields; a final one throws
			// IllegalAccessException, which is wrapped here.
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
