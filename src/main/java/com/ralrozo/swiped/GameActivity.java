/*
 * Hosts the game as a single full-screen activity that stacks a GL surface and a player-name box
 * in one RelativeLayout. Once the first layout pass has measured the screen, it posts message 1 to
 * mainHandler, which sets up game services, ads, panels, preferences, sound and settings in that
 * order. Much of its state is static and shared with the renderer, board and menu classes, such as
 * screen size, game type, the dialog flag and the preference editors. Back presses and lifecycle
 * callbacks freeze the board through GameBoard flags and open dialogs whose buttons clear those
 * flags or switch screens. Leaderboard rows come either from local preferences or from a
 * background HTTP fetch that reports progress through lastScoreStatus.
 */
package com.ralrozo.swiped;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.StringTokenizer;

import n5.AdManager;
import render.SpriteDrawer;
import s5.GameServicesHelper;
import app.game.AppContext;
import app.game.GameSurfaceView;
import app.game.HudLayout;
import app.game.MoreGamesPanel;
import app.game.PrivacyPolicyPanel;
import app.game.SoundManager;

/**
 * Serves as the touch listener for the name box and as the listener the game services helper calls
 * for achievements, leaderboards and sign-in changes.
 */
public class GameActivity extends Activity implements View.OnTouchListener, GameServicesHelper.Listener {

	public        RelativeLayout       rootLayout;
	public        GLSurfaceView        glView;
	/**
	 * Created in initPrefs, so it is null until message 1 has been handled.
	 */
	public static EditText             nameEditText;
	/**
	 * menuPrefs holds the settings flags and the more-games timestamp, gameStatePrefs the
	 * continuous-mode state, and scorePrefs the local ten-row tables; all three are opened in
	 * initPrefs.
	 */
	public static SharedPreferences    menuPrefs;
	public static SharedPreferences.Editor   menuEditor;
	public static SharedPreferences.Editor   gameStateEditor;
	static SharedPreferences    gameStatePrefs;
	private static SharedPreferences    scorePrefs;
	/**
	 * Pixel size of rootLayout, written by the first global layout pass; both are 0 before it, and
	 * then scaleWidth and scaleHeight return 0.
	 */
	public static int screenWidth;
	public static int screenHeight;
	public static GameRenderer gameEngine;
	public static GameServicesHelper gameServices;

	static int    timeAttackMinutes;
	static String playerName;
	/**
	 * Seconds since the epoch, read from the Swipedv1.0.0_cn_newtimeout key and compared with the
	 * current time in seconds when the badge is decided.
	 */
	static long   moreGamesPressedAt;
	static int    savedGameState;
	/**
	 * Set while one of this activity's dialogs is open, so messageHandler doesn't open a second
	 * alert on top.
	 */
	static boolean dialogShowing;
	static boolean paused;

	static boolean pauseSettingsOpen;
	/**
	 * Selects which local score table loadScores reads and which game_mode and sub_mode the online
	 * fetches send.
	 */
	static int gameType;
	/**
	 * inputHidden hides the name box even in phase 5; inputActive is cleared here whenever the box
	 * is hidden.
	 */
	static boolean inputHidden;
	public static boolean inputActive;
	/**
	 * -1 before any fetch, 0 while a fetch runs, 1 after it failed and 2 once the score arrays are
	 * filled; volatile because the fetch thread writes it while other threads read it.
	 */
	public static volatile int lastScoreStatus = -1;
	public static String lastResponse;
	/**
	 * Main-thread handler created at the end of onCreate; message 1 runs the deferred setup and
	 * message 3 finishes the activity.
	 */
	static Handler mainHandler;
	/**
	 * Level and score of slot 0 of the table that loadScores loaded last.
	 */
	static int bestLevel;
	static long topScore;
	/**
	 * False until message 1 has run initServices.
	 */
	static boolean initialized;
	/**
	 * 604800 seconds is 7 × 24 × 3600, compared against a time in seconds in mainHandler.
	 */
	final long moreGamesBadgeInterval = 604800;
	private static FirebaseAnalytics analytics;
	public        boolean            active       = true;
	private boolean pendingContinue = false;

	/**
	 * Loaded from menuPrefs by loadSettings and written back by saveSettings under the suffixes 0
	 * to 3.
	 */
	public static boolean gameSoundOn;
	public static boolean specialSoundOn;
	public static boolean onlineScoreOn;
	public static boolean plainModeOn;

	// shows the requested alert or toggles the player name input on the main thread
	Handler messageHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message message) {
			// The message Bundle carries a decide key that picks the action; alert messages also
			// carry an int alert, which is passed to showAlert as its mode.
			String decide = message.getData().getString("decide");
			if (decide.equals("alert")) {
				int alert = message.getData().getInt("alert");
				if (!dialogShowing) {
					showAlert(alert);
				}
			} else if (decide.equals("game")) {
				// The name box is shown only on renderer screen 1, in board phase 5, with
				// inputHidden false; every other case hides it and clears inputActive.
				if (GameRenderer.getScreenState() == 1) {
					if (GameBoard.getPhase() == 5) {
						if (!inputHidden) {
							// bringToFront keeps the box above the GL surface that was added
							// earlier to the same layout.
							nameEditText.bringToFront();
							nameEditText.setCursorVisible(true);
							nameEditText.setVisibility(View.VISIBLE);
						} else {
							nameEditText.setVisibility(View.INVISIBLE);
							inputActive = false;
						}
					}
				} else {
					nameEditText.setVisibility(View.INVISIBLE);
					inputActive = false;
				}
			}
		}
	};

	/**
	 * Looks the package up by name; a missing package throws NameNotFoundException, which is
	 * swallowed so that the method answers false.
	 */
	public static boolean isPlayStoreInstalled(Context current) {
		try {
			PackageManager pm = current.getPackageManager();
			pm.getPackageInfo(
					"com.android.vending", 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e) { }
		return false;
	}

	public static boolean isGameSoundOn() {
		return gameSoundOn;
	}

	public static boolean isOnlineScoreOn() {
		return onlineScoreOn;
	}

	public static boolean isSpecialSoundOn() {
		return specialSoundOn;
	}

	public static boolean isPlainModeOn() {
		return plainModeOn;
	}

	/**
	 * The default uncaught handler is process-wide, so setting it from a throwaway thread still
	 * affects every thread. This is called from mainHandler right after initServices, so it wraps
	 * the handler initAds installed, and each exception passes through two identical filters
	 * before it reaches the previous one.
	 */
	private void installUncaughtHandler() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
				Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
					public void uncaughtException(Thread t, Throwable e) {
						// Exceptions from threads whose names start with AdWorker are logged and
						// dropped rather than crashing the process. Others go to the previous
						// handler, and if there is none, a RuntimeException is thrown on the
						// failing thread.
						if (t.getName().startsWith("AdWorker")) {
							Log.w("ADMOB", "AdWorker thread thrown an exception.", e);
						} else {
							if (previousHandler == null) {
								throw new RuntimeException("No default uncaught exception handler.", e);
							} else {
								previousHandler.uncaughtException(t, e);
							}
						}
					}
				});

			}
		});
		t.start();
	}
	/**
	 * Runs from message 1, after layout, because both panels are sized from screenWidth and
	 * screenHeight. Ads are initialized and then disabled in the same step.
	 */
	private void initServices()
	{
		gameServices = new GameServicesHelper(this);
		gameServices.setup(gameServices, 3, true, true, "");
		gameServices.setListener(this);
		initAds();
		AdManager.setEnabled(false);
		MoreGamesPanel.create(this, R.drawable.btn_close, R.drawable.moregame_title, rootLayout, screenWidth, screenHeight);
		PrivacyPolicyPanel.create(this, rootLayout, screenWidth, screenHeight);
	}
	public static void saveSettings(String keyPrefix) {
		if (keyPrefix != "Swipedv1.0.0_version") {
			// Writes four flags under keyPrefix + "0" to "3". loadSettings reads them back only
			// under the "Swipedv1.0.0_settings" prefix.
			menuEditor.putBoolean(keyPrefix + String.valueOf(0), isGameSoundOn());
			menuEditor.putBoolean(keyPrefix + String.valueOf(1), isSpecialSoundOn());
			menuEditor.putBoolean(keyPrefix + String.valueOf(2), isOnlineScoreOn());
			menuEditor.putBoolean(keyPrefix + String.valueOf(3), isPlainModeOn());
		}
		// commit runs in every case, writes synchronously and also flushes any edits other code
		// has queued on the shared menuEditor.
		menuEditor.commit();
	}
	/**
	 * Logs a Swiped event with a single Menu parameter; analytics is set in initAds, so this must
	 * not run before initServices.
	 */
	public static void logMenuEvent(String event) {
		Bundle params = new Bundle();
		params.putString("Menu",event);
		analytics.logEvent("Swiped",params);
	}
	/**
	 * Blocks on the network, so the main thread goes through fetchScoresAsync. The ten slots are
	 * reset to Player, 0 and level 1 first, so a local request shows placeholder rows, and so does
	 * a failure before parsing starts.
	 */
	public static void fetchScores(String requestUrl, boolean local)
	{
		lastScoreStatus = 0;
		for (int i=0;i<10;++i)
		{
			MenuScreens.playerNames[i] = "Player";
			MenuScreens.playerScores[i] = (long)0;
			MenuScreens.playerLevels[i] = 1;
		}
		if (local) {
			// Local mode fetches nothing and reports done at once.
			lastScoreStatus = 2;
			return;
		}
		HttpURLConnection connection = null;
		try {
			URL url = new URL(requestUrl);
			connection = (HttpURLConnection) url.openConnection();
			// The query string carries every parameter, and no request body is written; the
			// connect timeout is 10000 ms.
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(10000);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String temp;
			StringBuilder response = new StringBuilder();
			// Rebuilds the body with a newline after every line so the tokenizer below can split
			// on newlines.
			while((temp = in.readLine()) != null)
			{
				response.append(temp).append("\n");
			}
			lastResponse =  response.toString();
			if (lastResponse.length()>0) {lastScoreStatus = 0;}
			int counter = 0;
			// The body is read as repeating triples of lines: name, score, level, and
			// StringTokenizer skips empty lines. For example, six lines Ann, 120, 3, Bob, 90, 2
			// fill slots 0 and 1 and leave the rest at the reset values.
			StringTokenizer tokenizer = new StringTokenizer(lastResponse, "\n");
			while (tokenizer.hasMoreTokens())
			{
				MenuScreens.playerNames[counter] = tokenizer.nextToken();
				// A non-numeric score or level, or a body that ends partway through a triple,
				// throws here and lands in the catch with status 1.
				MenuScreens.playerScores[counter] = Long.valueOf(tokenizer.nextToken());
				MenuScreens.playerLevels[counter] = Integer.valueOf(tokenizer.nextToken());
				counter++;
			}
			// Set only after parsing has finished, so a reader that sees 2 gets complete arrays.
			lastScoreStatus = 2;

		}
		catch (Exception e)
		{
			e.printStackTrace();
			lastScoreStatus = 1;
		}
		finally {
			// Disconnects on both the success and the failure path.
			if (connection != null)
			{
				connection.disconnect();
			}
		}
	}
	/**
	 * Each call starts a new thread; callers learn the outcome by polling lastScoreStatus, as
	 * there is no callback.
	 */
	public static void fetchScoresAsync(final String requestUrl, final boolean local)
	{
		new Thread(new Runnable() {
			public void run()
			{
				fetchScores(requestUrl, local);
			}
		}).start();
	}
	public static void fetchMonthlyScores()
	{
		// These starting values are overwritten by every branch of the switch.
		int mode = 1;
		int type = 2;
		// Maps gameType to the server's game_mode and sub_mode. E.g. gameType 5 sends
		// game_mode=1&sub_mode=1, and 0 or any unlisted mode sends 0 and 0.
		switch (gameType) {
			case 2:
				mode = 3;
				type = 0;
				break;
			case 1:
				mode = 2;
				type = 0;
				break;
			case 4:
				mode = 1;
				type = 0;
				break;
			case 5:
				mode = 1;
				type = 1;
				break;
			case 6:
				mode = 1;
				type = 2;
				break;
			case 3:
				mode = 1;
				type = 3;
				break;

			default:
				mode = 0;
				type = 0;
				break;

		}
		// count is fixed at 10 rows, matching the ten slots that fetchScores resets.
		fetchScoresAsync("https://games.example/scores/gamescore_swp_an_v1.php?update=0&game_id=200007&game_type=2&game_mode=" + mode + "&sub_mode=" + type + "&count=" + 10 + "&type=" + 1, false);

	}

	public static void fetchWeeklyScores()
	{
		int mode = 1;
		int type = 2;
		switch (gameType) {
			case 2:
				mode = 3;
				type = 0;
				break;
			case 1:
				mode = 2;
				type = 0;
				break;
			case 4:
				mode = 1;
				type = 0;
				break;
			case 5:
				mode = 1;
				type = 1;
				break;
			case 6:
				mode = 1;
				type = 2;
				break;
			case 3:
				mode = 1;
				type = 3;
				break;

			default:
				mode = 0;
				type = 0;
				break;

		}
		// Same mapping as fetchMonthlyScores; only the trailing type parameter differs (2 instead of 1).
		fetchScoresAsync("https://games.example/scores/gamescore_swp_an_v1.php?update=0&game_id=200007&game_type=2&game_mode=" + mode + "&sub_mode=" + type + "&count=" + 10 + "&type=" + 2, false);
	}

	/**
	 * Maps a coordinate on a 320 by 480 design screen to pixels, rounding to nearest by adding 0.5
	 * before truncating. On a 1080-wide screen, scaleWidth(40) is 40 × 1080 / 320 = 135; on a
	 * 1920-high screen, scaleHeight(200) is 800.
	 */
	public static int scaleWidth(int value) {
		return (int) (0.5f + (float)(value*screenWidth)/320.0f);
	}
	public static int scaleHeight(int value) {
		return (int) (0.5f + (float)(value*screenHeight)/480.0f);
	}
	/**
	 * Adler-32 style sum over UTF-16 chars rather than bytes: a adds each char to a start of 1, b
	 * adds each running a, both mod 65521, and b goes in the high 16 bits. For "a", a = 98 and b =
	 * 98, giving 98 × 65536 + 98 = 6422626.
	 */
	static int checksum( String buf ) {
		final int MOD_ADLER = 65521;
		int a = 1, b = 0;
		int n = buf.length();
		for (int i = 0; i < n; i++) {
			a = (a + buf.charAt(i)) % MOD_ADLER;
			b = (b + a) % MOD_ADLER;
		}
		return (b << 16) | a;
	}

	/**
	 * Installs the first of the two chained AdWorker filters, then creates the analytics instance
	 * before logMenuEvent uses it for the MAINMENU event.
	 */
	private void initAds() {
		AdManager.init(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", "https://games.example/mobileads/php/intadinfo_an_swp_v2.php");
		final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				if (t.getName().startsWith("AdWorker")) {
					Log.w("ADMOB", "AdWorker thread thrown an exception.", e);
				} else {
					if (previousHandler == null) {
						throw new RuntimeException("No default uncaught exception handler.", e);
					} else {
						previousHandler.uncaughtException(t,e);
					}
				}
			}
		});
		analytics = FirebaseAnalytics.getInstance(this);
		AdManager.setContext(AppContext.getContext());
		logMenuEvent("MAINMENU");

	}

	public static GameServicesHelper getGameServices() {
		return gameServices;
	}

	/**
	 * Copies one of seven ten-row tables from scorePrefs into the MenuScreens arrays, with
	 * gameType picking the key prefix; gameType 4, for example, reads Swipedv1.0.0_ta5name0
	 * through ta5name9. Missing keys fall back to Player, 0 and level 1. An unlisted gameType
	 * leaves the arrays and the cached bests unchanged.
	 */
	public static void loadScores() {
		// scoresReady is set only after initPrefs in message 1, so scorePrefs is non-null past
		// this check.
		if (!MenuScreens.scoresReady) return;
		switch (gameType) {
			case 2:
				for (int i=0;i<10;++i) {
					MenuScreens.playerNames[i] = scorePrefs.getString("Swipedv1.0.0_gmname"+i, "Player");
					MenuScreens.playerScores[i] = scorePrefs.getLong("Swipedv1.0.0_gmscore"+i, 0);
					MenuScreens.playerLevels[i] = scorePrefs.getInt("Swipedv1.0.0_gmlevel"+i, 1);
					if (i==0)
					{
						// Slot 0 is the top row, so its level and score are cached as the bests
						// for the current type.
						bestLevel = scorePrefs.getInt("Swipedv1.0.0_gmlevel"+i, 1);
						topScore = scorePrefs.getLong("Swipedv1.0.0_gmscore"+i, 0);
					}
				}
				break;
			case 0:
				for (int i=0;i<10;++i) {
					MenuScreens.playerNames[i] = scorePrefs.getString("Swipedv1.0.0_clname"+i, "Player");
					MenuScreens.playerScores[i] = scorePrefs.getLong("Swipedv1.0.0_clscore"+i, 0);
					MenuScreens.playerLevels[i] = scorePrefs.getInt("Swipedv1.0.0_cllevel"+i, 1);
					if (i==0)
					{
						bestLevel = scorePrefs.getInt("Swipedv1.0.0_cllevel"+i, 1);
						topScore = scorePrefs.getLong("Swipedv1.0.0_clscore"+i, 0);
					}
				}
				break;
			case 1:
				for (int i=0;i<10;++i) {
					MenuScreens.playerNames[i] = scorePrefs.getString("Swipedv1.0.0_spname"+i, "Player");
					MenuScreens.playerScores[i] = scorePrefs.getLong("Swipedv1.0.0_spscore"+i, 0);
					MenuScreens.playerLevels[i] = scorePrefs.getInt("Swipedv1.0.0_splevel"+i, 1);
					if (i==0)
					{
						bestLevel = scorePrefs.getInt("Swipedv1.0.0_splevel"+i, 1);
						topScore = scorePrefs.getLong("Swipedv1.0.0_spscore"+i, 0);
					}
				}
				break;
			case 3:
				for (int i=0;i<10;++i) {
					MenuScreens.playerNames[i] = scorePrefs.getString("Swipedv1.0.0_ta1name"+i, "Player");
					MenuScreens.playerScores[i] = scorePrefs.getLong("Swipedv1.0.0_ta1score"+i, 0);
					MenuScreens.playerLevels[i] = scorePrefs.getInt("Swipedv1.0.0_ta1level"+i, 1);
					if (i==0)
					{
						bestLevel = scorePrefs.getInt("Swipedv1.0.0_ta1level"+i, 1);
						topScore = scorePrefs.getLong("Swipedv1.0.0_ta1score"+i, 0);
					}
				}
				break;
			case 4:
				for (int i=0;i<10;++i) {
					MenuScreens.playerNames[i] = scorePrefs.getString("Swipedv1.0.0_ta5name"+i, "Player");
					MenuScreens.playerScores[i] = scorePrefs.getLong("Swipedv1.0.0_ta5score"+i, 0);
					MenuScreens.playerLevels[i] = scorePrefs.getInt("Swipedv1.0.0_ta5level"+i, 1);
					if (i==0)
					{
						bestLevel = scorePrefs.getInt("Swipedv1.0.0_ta5level"+i, 1);
						topScore = scorePrefs.getLong("Swipedv1.0.0_ta5score"+i, 0);
					}
				}
				break;
			case 5:
				for (int i=0;i<10;++i) {
					MenuScreens.playerNames[i] = scorePrefs.getString("Swipedv1.0.0_ta10name"+i, "Player");
					MenuScreens.playerScores[i] = scorePrefs.getLong("Swipedv1.0.0_ta10score"+i, 0);
					MenuScreens.playerLevels[i] = scorePrefs.getInt("Swipedv1.0.0_ta10level"+i, 1);
					if (i==0)
					{
						bestLevel = scorePrefs.getInt("Swipedv1.0.0_ta10level"+i, 1);
						topScore = scorePrefs.getLong("Swipedv1.0.0_ta10score"+i, 0);
					}
				}
				break;
			case 6:
				for (int i=0;i<10;++i) {
					MenuScreens.playerNames[i] = scorePrefs.getString("Swipedv1.0.0_ta30name"+i, "Player");
					MenuScreens.playerScores[i] = scorePrefs.getLong("Swipedv1.0.0_ta30score"+i, 0);
					MenuScreens.playerLevels[i] = scorePrefs.getInt("Swipedv1.0.0_ta30level"+i, 1);
					if (i==0)
					{
						bestLevel = scorePrefs.getInt("Swipedv1.0.0_ta30level"+i, 1);
						topScore = scorePrefs.getLong("Swipedv1.0.0_ta30score"+i, 0);
					}
				}
				break;
		}
	}
	/**
	 * The defaults apply on first launch: both sound flags and online scores on, plain mode off.
	 * This reads menuPrefs, so initPrefs must have run first.
	 */
	public static void loadSettings() {
		gameSoundOn = menuPrefs.getBoolean("Swipedv1.0.0_settings"+String.valueOf(0), true);
		specialSoundOn = menuPrefs.getBoolean("Swipedv1.0.0_settings"+String.valueOf(1), true);
		onlineScoreOn = menuPrefs.getBoolean("Swipedv1.0.0_settings"+String.valueOf(2), true);
		plainModeOn = menuPrefs.getBoolean("Swipedv1.0.0_settings"+String.valueOf(3), false);
	}
	public static int getGameType() {
		return gameType;
	}

	/**
	 * Mode 1 asks whether to reset continuous mode, mode 0 is the pause box, and any other value
	 * is taken as a game mode whose saved game can be resumed. Each branch sets dialogShowing, and
	 * every button and cancel path clears it.
	 */
	public void showAlert(final int mode) {
		if (mode == 1)
		{
			dialogShowing = true;
			new AlertDialog.Builder(GameActivity.this)
					.setMessage("Do you want to reset continous mode to Level 1?")
					.setPositiveButton("Yes", new OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Stores 1, 0 and 0 under the three cn_game keys and commits
							// synchronously before switching to menu screen 1.
							GameActivity.gameStateEditor.putInt("Swipedv1.0.0_cn_game0", 1);
							GameActivity.gameStateEditor.putInt("Swipedv1.0.0_cn_game1", 0);
							GameActivity.gameStateEditor.putInt("Swipedv1.0.0_cn_game2", 0);
							GameActivity.gameStateEditor.commit();
							MenuScreens.setScreenState(1);
							dialogShowing = false;
						}
					}).setNegativeButton("No", new OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialogShowing = false;
						}
					}).setOnCancelListener(new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							dialogShowing = false;
						}

					})
					.setTitle("Swiped")
					.setIcon(R.drawable.icon9_50x50)
					.show();
		}
		else
		if (mode == 0)
		{
			dialogShowing = true;
			new AlertDialog.Builder(GameActivity.this)
					.setMessage("Game Paused")
					.setPositiveButton("Resume", new OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Clearing both flags lets the board run and take input again after
							// the pause.
							GameBoard.suspended = false;
							GameBoard.clockHeld = false;
							dialogShowing = false;
						}
					})
					.setOnCancelListener(new OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
							GameBoard.suspended = false;
							GameBoard.clockHeld = false;
							dialogShowing = false;
						}
					})
					.setTitle("Swiped")
					.setIcon(R.drawable.icon9_50x50)
					.show();
		}
		else
		{
		dialogShowing = true;
		new AlertDialog.Builder(GameActivity.this)
				.setMessage("Do you want to Continue saved Game?")
				.setPositiveButton("Yes", new OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// startFresh false makes GameBoard.setMode restore the saved state rather
						// than start anew.
						startGame(mode, false);
						dialogShowing = false;
					}
				}).setNegativeButton("No", new OnClickListener() {
			    	public void onClick(DialogInterface dialog, int which) {
						dialogShowing = false;
						// The No button leads to one of two outcomes. Mode 9 goes back to menu
						// screen 2 instead of starting fresh, and any other mode starts a fresh
						// game with savedGameState reset.
						if (!pendingContinue) {
							pendingContinue = false;
							if (mode != GameBoard.MODE_TIME_ATTACK) {
								startGame(mode, true);
								savedGameState = 0;
							} else
								MenuScreens.setScreenState(2);
						} else {
							GameRenderer.setScreenState(0);
							MenuScreens.setScreenState(0);
							pendingContinue = false;
						}

			    	}
			    }).setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling this dialog starts nothing; it only unfreezes the board and
						// leaves the current screen as it is.
						dialogShowing = false;
						GameBoard.suspended = false;
						GameBoard.clockHeld = false;
					}

				})
			.setTitle("Swiped")
			.setIcon(R.drawable.icon9_50x50)
			.show();
		}
	}

	@Override
	public void showAchievements() {
		// Fetches the intent asynchronously for the last signed-in account; the result returns to
		// onActivityResult with request code 5000.
		if(gameServices != null){
			Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
					.getAchievementsIntent()
					.addOnSuccessListener(new OnSuccessListener<Intent>() {
						@Override
						public void onSuccess(Intent intent) {
							startActivityForResult(intent, 5000);
						}
					});
		}
	}

	@Override
	public void showLeaderboards() {
		// Same flow as showAchievements, with the all-leaderboards intent and the same request
		// code 5000.
		if(gameServices != null){
			Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
					.getAllLeaderboardsIntent()
					.addOnSuccessListener(new OnSuccessListener<Intent>() {
						@Override
						public void onSuccess(Intent intent) {
							startActivityForResult(intent, 5000);
						}
					});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {


		// Results go to the helper only while signed in; super runs either way.
		if (GameServicesHelper.isSignedIn() && getGameServices() != null) {
			getGameServices().onActivityResult(requestCode, resultCode, data);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSignInStateChanged() {

	}

	@Override
	public void onBackPressed() {
		// Returns at once on renderer screen 2. After that, an ad, the more-games panel and then
		// the privacy panel each get the chance to consume the press before the game does.
		if (GameRenderer.getScreenState() == 2) return;
		if (AdManager.handleBackPressed()) return;
		if (MoreGamesPanel.isVisible()) {
			MoreGamesPanel.hide();
			return;
		}
		if (PrivacyPolicyPanel.isShowing) {
			PrivacyPolicyPanel.hide();
			return;
		}
		// Before any dialog opens, suspended and clockHeld are set so the board stops taking
		// input. Each dialog path that returns to play clears them again.
		GameBoard.lastTick = GameBoard.now - GameBoard.deadline;
		GameBoard.deadline = GameBoard.now - GameBoard.lastTick;
		GameBoard.lastFrameTime2 = GameBoard.now - GameBoard.lastTick;
		GameBoard.clockHeld = true;
		GameBoard.suspended = true;

		if (GameRenderer.getScreenState() == 2) {
			new AlertDialog.Builder(GameActivity.this)
					.setMessage("Do you want to exit Swiped?")
					.setPositiveButton("Yes", new OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setNegativeButton("No", new OnClickListener() {
						public void onClick(DialogInterface dialog,
											int which) {
							dialog.dismiss();
						}
					}).setOnCancelListener(new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
						}
					}).show();
		}
		else if (GameRenderer.getScreenState() == 0)
		{
			// On the top menu the press moves to menu state 20; deeper menus are handed to the
			// renderer's own back navigation.
			if (MenuScreens.getScreenState() == 0) {
				MenuScreens.setScreenState(20);
			} else {
				GameRenderer.handleBackNavigation();
			}
		}
		else if (GameBoard.getPhase() == 5 || GameBoard.getPhase() == 4)
		{
			// In phases 4 and 5 the press goes straight to the menu and hides the name box, with
			// no dialog.
			GameRenderer.setScreenState(0);
			MenuScreens.setScreenState(0);
			nameEditText.setVisibility(View.INVISIBLE);
			inputActive = false;

		}
		else if (!GameBoard.gemsFlyingIn && !GameBoard.frozen && !GameBoard.gameOverPending && !GameBoard.clearing && !GameBoard.isFrozen && !GameBoard.cascading && !GameBoard.settling && !GameBoard.areaBlastAnimating && !GameBoard.lineBlastAnimating && !GameBoard.playerNameSaved)
		{
		// The quit dialog opens only when none of the board's animation or pending-state flags is
		// set; otherwise the press does nothing beyond the suspend above.
		dialogShowing = true;
		AlertDialog.Builder dialog = new AlertDialog.Builder(GameActivity.this);
		dialog
				.setMessage("Do you want to quit current game?")
				.setPositiveButton("Yes", new OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialogShowing = false;
						dialog.dismiss();
						GameRenderer.setScreenState(0);
						MenuScreens.setScreenState(0);
						// Phase 2 is set after switching to the menu, and saveProgress runs for
						// every mode except continuous.
						GameBoard.setPhase(2);
						if (GameBoard.gameMode != GameBoard.MODE_CONTINUOUS) GameBoard.saveProgress();
					}

				}).setNegativeButton("No", new OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialogShowing = false;
						dialog.dismiss();
						GameBoard.suspended = false;
						GameBoard.clockHeld = false;
					}
				}).setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialogShowing = false;
						GameBoard.suspended = false;
						GameBoard.clockHeld = false;
					}

				})
				.setTitle("Swiped")
				.setIcon(R.drawable.icon9_50x50);
		AlertDialog alert = dialog.create();
		alert.show();
		// The size is applied after show(), once the dialog window and its attributes exist; the
		// width is 90% of the measured width, for example 972 px on a 1080 px screen.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(alert.getWindow().getAttributes());
		params.width = (int)(screenWidth *0.9f);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		alert.getWindow().setAttributes(params);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// initialize singletons
		AppContext.getInstance(this);
		// Set back to true only by message 1, after the first layout pass.
		initialized = false;
		// Hide the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

			final View decorView = getWindow().getDecorView();
			// The immersive sticky flags hide the status and navigation bars and lay the content
			// out beneath them; on Android P and later, cutout mode NEVER keeps content out of the
			// cutout area.
			int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				final Window window = getWindow();
				final WindowManager.LayoutParams attributes = window.getAttributes();
				attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
				window.setAttributes(attributes);
			}

			decorView.setSystemUiVisibility(uiOptions);
		}
		else {
			// requestWindowFeature has to run before setContentView, and it does so here.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		// clear the dialog status flag
		dialogShowing = false;
		// make sure when the user presses the volume key control the game volume
		// rather than the ringer volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		rootLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams layoutp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutp.addRule(RelativeLayout.CENTER_VERTICAL);
		rootLayout.setLayoutParams(layoutp);
		// The listener removes itself on its first call so the measure-and-init work runs once;
		// removeGlobalOnLayoutListener is the pre-API-16 name of the same call.
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT < 16) {
					rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				screenHeight = rootLayout.getMeasuredHeight();
				screenWidth = rootLayout.getMeasuredWidth();
				SpriteDrawer.setScreenSize(screenWidth, screenHeight, 0.0f);
				HudLayout.initUvRegions();
				// mainHandler is assigned later in onCreate, but the layout pass happens only
				// after onCreate returns, so it is set by the time this line runs.
				mainHandler.sendEmptyMessage(1);
			}
		}
		);
		// create a GLSurfaceView instance and set it
		// as the ContentView for this Activity

		glView = new GameSurfaceView(this, this);
		// Keeps the EGL context across onPause where the device allows it, so GL resources need
		// not be rebuilt on resume.
		glView.setPreserveEGLContextOnPause(true);
		rootLayout.addView(glView);

		setContentView(rootLayout);
		mainHandler = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message inputMessage)
			{
				// The order matters: initServices needs the measured size, initPrefs must come
				// before scoresReady and loadSettings because both read its preferences, and
				// initPrefs loads moreGamesPressedAt before the badge test.
				if (inputMessage.what == 1)
				{
					initServices();
					initialized = true;
					installUncaughtHandler();
					initPrefs(GameActivity.this);
					MenuScreens.scoresReady = true;
					SoundManager.initSoundPool();
					loadSettings();
					// The more games badge stays hidden for moreGamesBadgeInterval seconds after that button was pressed.
					GameRenderer.showMoreGamesBadge = System.currentTimeMillis() / 1000 - moreGamesPressedAt > moreGamesBadgeInterval;
				}
				if (inputMessage.what == 3)
				{
					finish();
				}
			}
		};
	}
	/**
	 * The main activity is being destroyed.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// After the main activity is destroyed, terminate its Java process.
		System.exit(0);
	}

	/**
	 * The main activity has been paused.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		paused = true;
		// Only a game screen in the active play phase is paused; menus and other phases are left
		// running.
		if (GameRenderer.getScreenState() == 1)
			{
				if (GameBoard.getPhase() == GameBoard.PHASE_GAME) {
					GameBoard.paused = true;
					gameEngine.pauseGame();
				}
			}
	}

	/**
	 * The main activity has been resumed.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * The main activity has been started.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
	}

	/**
	 * The main activity has been stopped.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The "Enter here" placeholder is cleared on touch, and any other text is selected so that
		// typing replaces it. Returning false lets the EditText still handle the touch and take
		// focus as usual.
		if (nameEditText.getText().toString().equals("Enter here")) nameEditText.setText("");
		else
			nameEditText.selectAll();
		return false;
	}
	@Override
	public void onWindowFocusChanged (boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Immersive mode can be dropped while focus is elsewhere, for example behind a dialog, so
		// the flags are applied again when focus returns; on API 17 and 18 the value stays 0 and
		// no flags are set.
		if (hasFocus)
		{
			int sdk = android.os.Build.VERSION.SDK_INT;
			if(sdk >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {

				// Hide the status bar.
				final View decorView = getWindow().getDecorView();

				int sys_ui_version = 0;
				if (Build.VERSION.SDK_INT >= 19) {
					sys_ui_version |= View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
				}

				decorView.setSystemUiVisibility(sys_ui_version);
			}
		}
	}

	/**
	 * Starts the game in the given mode.
	 *
	 * @param gameMode
	 *            the game mode to start
	 * @param startFresh
	 *            flag indicating whether restore saved game or start fresh.
	 */
	public void startGame(int gameMode, boolean startFresh) {
		// inputLocked brackets the mode switch so the renderer ignores input while the board is
		// rebuilt; phase 0 is set after the screen change.
		GameRenderer.inputLocked = true;
		GameBoard.setMode(gameMode, startFresh);
		GameRenderer.setScreenState(1);
		GameBoard.setPhase(0);
		GameRenderer.inputLocked = false;
	}

	public Handler getMessageHandler()
	{
		return messageHandler;
	}

	/**
	 * Runs on the main thread from message 1, after layout, because the name box is sized with
	 * scaleWidth and scaleHeight. Mode 0 opens each preferences file as private to the app.
	 */
	public void initPrefs(Context theContext) {
		menuPrefs = theContext
				.getSharedPreferences("menuPref", 0);
		menuEditor = menuPrefs.edit();
		gameStatePrefs = theContext.getSharedPreferences(
				"gameStatePref", 0);
		gameStateEditor = gameStatePrefs.edit();
		scorePrefs = theContext.getSharedPreferences("scorePref", 0);
		playerName = scorePrefs.getString("Swipedv1.0.0_playername", "Player");
		moreGamesPressedAt = menuPrefs.getLong("Swipedv1.0.0_cn_newtimeout", 0);
		// The box is 160 by 40 design units placed at 40, 200; on a 1080 by 1920 screen that is
		// 540 by 160 px at 135, 800. It starts hidden, and messageHandler shows it in phase 5.
		GameActivity.nameEditText = new EditText(this);
		nameEditText.setId(0);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				GameActivity.scaleWidth(160), GameActivity.scaleHeight(40));
		params1.leftMargin = GameActivity.scaleWidth(40);
		params1.topMargin = GameActivity.scaleHeight(200);
		nameEditText.setLayoutParams(params1);
		nameEditText.setVisibility(View.INVISIBLE);
		nameEditText.setMaxLines(1);
		nameEditText.setSingleLine();
		nameEditText.setTextSize(24);
		nameEditText.setTypeface(GameRenderer.poetsenTypeface);
		nameEditText.setTextColor(Color.BLACK);
		nameEditText.setGravity(Gravity.CENTER);
		nameEditText.setText(playerName);
		nameEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		nameEditText.setOnTouchListener(this);
		// Limits the name to 8 characters; single-line mode and IME_ACTION_DONE keep entry to one
		// line ended by the Done key.
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(8);
		nameEditText.setFilters(FilterArray);
		nameEditText.setInputType(nameEditText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		// Added after glView, so it is drawn above the GL surface.
		rootLayout.addView(nameEditText);
	}
}
