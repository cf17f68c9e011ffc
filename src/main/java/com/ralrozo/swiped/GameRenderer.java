/*
 * Draws every frame of the game on an OpenGL surface and turns touches into menu navigation and
 * game input, all in a fixed 320 by 480 virtual screen. screenState chooses the top level (intro,
 * menu or game), and MenuScreens.getScreenState or GameBoard.getPhase chooses the screen within
 * it. drawMenu and drawGameUi draw each screen's buttons, and dispatchButtonEvent sends touches to
 * the same set of buttons. A pressed button calls onEvent with its id, which changes screen
 * states, GameBoard flags or GameActivity settings, or posts a message to the activity's handler.
 * onSurfaceCreated starts the intro, and the intro's first stage loads the atlases and builds the
 * buttons, so the buttons exist only after that frame has run.
 */
package com.ralrozo.swiped;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.Toast;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import n5.ScreenChangeHandler;
import render.SpriteDrawer;
import app.game.AppContext;
import app.game.FontManager;
import app.game.HudLayout;
import app.game.MoreGamesPanel;
import app.game.PrivacyPolicyPanel;
import app.game.ScreenImages;
import app.game.SoundManager;
import app.game.TouchListener;

// Renderer class is responsible for rendering our graphics
public class GameRenderer implements TouchListener, GLSurfaceView.Renderer {

	/**
	 * While true, the main menu animates the new badge every frame; the more games case in onEvent
	 * clears it after storing the time in preferences.
	 */
	public static boolean showMoreGamesBadge = true;
	/**
	 * Set by the two high score hub buttons before they open screen 5, and reset by initState; the
	 * mode and duration cases of onEvent read it.
	 */
	public static boolean openOnlineLeaderboard;
	// 0 = menu, 1 = game, 2 = intro
	static int screenState = 2;
	/**
	 * Index 0 to 8 of the chosen background, written only by the picker taps in handleTouch on
	 * menu screen 3; the start value 5 is row 1, column 2 under the picker's row * 3 + column
	 * rule.
	 */
	private static int selectedBackground = 5;
	/**
	 * One Bundle reused as the data of every message that onEvent posts to the activity's handler.
	 */
	Bundle extras;
	/**
	 * Raw pixel y, not virtual, of the last press or move on a menu screen; each move compares the
	 * new y with it to get the swipe size and direction.
	 */
	int lastTouchY = 0;
	/**
	 * Direction of the last help page move, read on release to choose the fling direction and its
	 * sign.
	 */
	private boolean scrollingUp = false;
	boolean scrolling = false;
	/**
	 * True selects monthly scores (fetchMonthlyScores); false selects weekly scores (fetchWeeklyScores).
	 */
	private boolean monthlySelected = false;
	public static double touchDownTime; // The time at which we first touched
										// the screen
	public static double touchMoveTime; // The time at which we first touched
										// the screen
	private float introProgress = 0;
	/**
	 * Drives the bouncing dot in intro stage 1; the intro moves on to the tutorial once its
	 * amplitude reaches 0.
	 */
	private final ProgressBar animator = new ProgressBar();
	HudLayout uiLayer;
	/**
	 * Step added to MenuScreens.helpScrollOffset on each help page move: -5 when the finger moves
	 * up, 5 when it moves down; each press resets it to 1.
	 */
	float scrollDelta;

	/**
	 * Copy of the game phase taken at the start of drawGameUi.
	 */
	private int activeTab;

	// Buttons for menu
	public static MenuButton newGameButton;
	public static MenuButton settingsButton;
	public static MenuButton highScoresButton;
	public static MenuButton moreGamesButton;
	public static MenuButton helpButton;
	public static MenuButton aboutButton;
	public static MenuButton achievementsButton;
	public static MenuButton leaderboardButton;
	public static MenuButton backButton;
	public static MenuButton classicButton;
	public static MenuButton scorePanicButton;
	public static MenuButton timeAttackButton;
	public static MenuButton gemmaniaButton;
	public static MenuButton continuousButton;
	private MenuButton oneMinuteButton;
	public static MenuButton fiveMinutesButton;
	public static MenuButton tenMinutesButton;
	public static MenuButton thirtyMinutesButton;
	public static MenuButton resumeButton;
	public static MenuButton mainMenuButton;
	public static MenuButton pauseSettingsButton;
	public static MenuButton localHighScoreButton;
	public static MenuButton pauseButton;
	public static MenuButton optionButton;
	public static MenuButton selectBgButton;
	public static MenuButton gameSoundToggle;
	public static MenuButton specialSoundToggle;
	public static MenuButton onlineScoreToggle;
	public static MenuButton myPhoneTab;
	public static MenuButton onlineTab;
	public static MenuButton plainModeToggle;
	public static MenuButton gameModeButton;
	public static MenuButton gameplayButton;
	public static MenuButton nextLevelButton;
	public static MenuButton retryButton;
	private MenuButton weeklyOnButton;
	private MenuButton monthlyOnButton;
	private MenuButton weeklyOffButton;
	private MenuButton monthlyOffButton;
	public static MenuButton rateButton;

	public static MenuButton hsAchievementsButton;
	public static MenuButton hsLeaderboardButton;

	// Exit dialog buttons
	public static MenuButton exitButton;
	public static MenuButton exitCancelButton;
	public static MenuButton moreIgtButton;

	private MenuButton resetContinueButton;
	private static MenuButton scoresButton;
	private static MenuButton submitButton;
	private static MenuButton privacyButton;

	/**
	 * Raised only while forwardGameTouch hands a touch to GameBoard; volatile so that the wait
	 * loop on the render thread in onDrawFrame sees it drop.
	 */
	public static volatile boolean inputLocked;

	/***** Touch variables *****/
	public static boolean touchJustPressed = false; // Check if we are touching the
												// screen
	public static boolean touchReleased = false;
	/**
	 * Initialised in onSurfaceCreated each time a surface is created.
	 */
	public static final ProgressBar textureLoader = new ProgressBar();

	/**
	 * Updated and drawn once per frame while the intro is at stage 2.
	 */
	private final Tutorial tutorial = new Tutorial();

	/***** OpenGL ES ******/
	private static GameActivity activity;
	boolean ready;
	/**
	 * Wall-clock milliseconds taken once at the start of each frame in onDrawFrame; handleTouch
	 * also uses it to stamp press times.
	 */
	static long frameTime;
	/**
	 * frameTime of the previous frame, copied at the end of updateFps; drawIntro and
	 * GameBoard.update take the gap between the two as the frame step.
	 */
	static long lastFrameTime;

	/**
	 * Start in milliseconds of the window that updateFps averages over; frameCount counts the
	 * frames drawn since then.
	 */
	private static long fpsWindowStart;
	private static int frameCount;
	/**
	 * Rate of the last closed window, truncated to two decimals; fps keeps only its integer part.
	 */
	private static double measuredFps;
	private static int fps;

	/**
	 * True from the start of frame work in onDrawFrame until SpriteDrawer.endFrame has returned.
	 */
	public static boolean drawing;
	private static boolean menuBusy;

	private MenuScreens menuScreens;
	/**
	 * Loaded from the app's assets once, in the constructor.
	 */
	public static Typeface poetsenTypeface;

	/**
	 * Step of the intro in drawIntro: 0 loads resources and builds buttons, 1 plays the logo
	 * animation, 2 runs the tutorial, 3 hands over to the menu.
	 */
	static int introStage;

	/**
	 * The latest message obtained from the activity's handler in onEvent; each one is filled and
	 * sent right away.
	 */
	private static Message pendingMessage;

	/**
	 * Counts frames and, once more than 1000 ms have passed since fpsWindowStart, turns the count
	 * into frames per second. For example 62 frames in a window that closes after 1032 ms give
	 * 62000 / 1032 = 60.077, truncated to 60.07, so fps becomes 60. The frame that closes a window
	 * counts toward the next one, because frameCount is reset before the increment. The method
	 * must run after frameTime is set, since it also copies frameTime into lastFrameTime.
	 */
	public static void updateFps() {
		if (frameTime - fpsWindowStart > 1000) {
			measuredFps = (double) (frameCount * 1000) / (frameTime - fpsWindowStart);
			frameCount = 0;
			fpsWindowStart = frameTime;
			// Multiplying by 100, casting to int and dividing by 100.0 keeps two decimals by
			// truncation rather than rounding.
			measuredFps = (int) (measuredFps * 100) / 100.0;
		}
		frameCount++;
		fps = (int) measuredFps;
		lastFrameTime = frameTime;
	}

	public static int getScreenState() {
		return screenState;
	}

	public static int getSelectedBackground() {
		return selectedBackground;
	}

	// Moves one menu screen back
	public static void handleBackNavigation() {
		// Acts only on the menu (screenState 0); the game and intro screens are left as they are.
		// The mapping matches the back case in onEvent and adds the background picker (3) going
		// back to the duration screen (2), but plays no click sound and makes no
		// ScreenChangeHandler calls. Screens it does not list, such as the main menu 0 and the
		// exit dialog 20, stay unchanged.
		int state = getScreenState();
		int menuState = MenuScreens.getScreenState();
		if (state == 0) {
			// The mode list 1, settings 4, high score hub 19, help menu 15 and about screen 18 all
			// return to the main menu 0; the other branches step back one level.
			if (menuState == 1 || menuState == 4 || menuState == 19 || menuState == 15 || menuState == 18) {
				MenuScreens.setScreenState(0);
			} else if (menuState == 16 || menuState == 17) {
				MenuScreens.setScreenState(15);
			} else if (menuState == 5) {
				MenuScreens.setScreenState(19);
			} else if (menuState == 9) {
				MenuScreens.setScreenState(5);
			} else if (menuState == 6 || menuState == 8 || menuState == 7) {
				MenuScreens.setScreenState(5);
			} else if (menuState == 10 || menuState == 11 || menuState == 12 || menuState == 13) {
				MenuScreens.setScreenState(9);
			} else if (menuState == 2) {
				MenuScreens.setScreenState(1);
			} else if (menuState == 3) {
				MenuScreens.setScreenState(2);
			}
		}
	}

	/**
	 * The context must be the GameActivity, because it is cast to that type. The constructor
	 * builds HudLayout and MenuScreens and loads the typeface, then initState resets the shared
	 * flags; no GL work happens here, since that waits for onSurfaceCreated.
	 */
	public GameRenderer(Context context) {
		activity = (GameActivity) context;
		uiLayer = new HudLayout(context);
		menuScreens = new MenuScreens(AppContext.getContext());
		ready = false;
		poetsenTypeface = Typeface.createFromAsset(AppContext.getContext().getAssets(), "Fonts/PoetsenOne.ttf");
		initState();
	}

	public static void setScreenState(int state) {
		screenState = state;
	}

	// Dispatch touch event to proper buttons so they can work

	private void dispatchButtonEvent(float touchX, float touchY, int action) {
		// Every button of the screen now shown gets the same touch, and each one checks the touch
		// against its own bounds. The sets mirror what drawMenu and drawGameUi draw, so a button
		// added to a screen must be added in both places. Menu screen 3 has no branch; handleTouch
		// reads its taps directly, and touches on any other unlisted screen reach no button.
		if (getScreenState() == 0) {
			if (MenuScreens.getScreenState() == 0) {
				newGameButton.onTouch(touchX, touchY, action);
				settingsButton.onTouch(touchX, touchY, action);
				highScoresButton.onTouch(touchX, touchY, action);
				moreGamesButton.onTouch(touchX, touchY, action);
				helpButton.onTouch(touchX, touchY, action);
				aboutButton.onTouch(touchX, touchY, action);
				achievementsButton.onTouch(touchX, touchY, action);
				leaderboardButton.onTouch(touchX, touchY, action);
			} else if (MenuScreens.getScreenState() == 20) {
				// The exit dialog's buttons alone take touches here, even though the main menu
				// buttons are still drawn beneath it.
				exitButton.onTouch(touchX, touchY, action);
				exitCancelButton.onTouch(touchX, touchY, action);
				moreIgtButton.onTouch(touchX, touchY, action);
			} else if (MenuScreens.getScreenState() == 1) {
				rateButton.onTouch(touchX, touchY, action);
				classicButton.onTouch(touchX, touchY, action);
				gemmaniaButton.onTouch(touchX, touchY, action);
				scorePanicButton.onTouch(touchX, touchY, action);
				timeAttackButton.onTouch(touchX, touchY, action);
				continuousButton.onTouch(touchX, touchY, action);
				resetContinueButton.onTouch(touchX, touchY, action);
				backButton.onTouch(touchX, touchY, action);
			} else if (MenuScreens.getScreenState() == 2) {
				oneMinuteButton.onTouch(touchX, touchY, action);
				fiveMinutesButton.onTouch(touchX, touchY, action);
				tenMinutesButton.onTouch(touchX, touchY, action);
				thirtyMinutesButton.onTouch(touchX, touchY, action);
				selectBgButton.onTouch(touchX, touchY, action);
				backButton.onTouch(touchX, touchY, action);
			} else if (MenuScreens.getScreenState() == 15) {
				backButton.onTouch(touchX, touchY, action);
				gameModeButton.onTouch(touchX, touchY, action);
				gameplayButton.onTouch(touchX, touchY, action);
			} else if (MenuScreens.getScreenState() == 16) {
				backButton.onTouch(touchX, touchY, action);
			} else if (MenuScreens.getScreenState() == 17) {
				backButton.onTouch(touchX, touchY, action);
			} else if (MenuScreens.getScreenState() == 18) {
				privacyButton.onTouch(touchX, touchY, action);
				backButton.onTouch(touchX, touchY, action);
			} else if (MenuScreens.getScreenState() == 19) {
				hsLeaderboardButton.onTouch(touchX, touchY, action);
				hsAchievementsButton.onTouch(touchX, touchY, action);
				localHighScoreButton.onTouch(touchX, touchY, action);
				backButton.onTouch(touchX, touchY, action);
			} else if (MenuScreens.getScreenState() == 5) {
				backButton.onTouch(touchX, touchY, action);
				classicButton.onTouch(touchX, touchY, action);
				scorePanicButton.onTouch(touchX, touchY, action);
				timeAttackButton.onTouch(touchX, touchY, action);
				gemmaniaButton.onTouch(touchX, touchY, action);
			} else if (MenuScreens.getScreenState() == 9) {
				backButton.onTouch(touchX, touchY, action);
				oneMinuteButton.onTouch(touchX, touchY, action);
				fiveMinutesButton.onTouch(touchX, touchY, action);
				tenMinutesButton.onTouch(touchX, touchY, action);
				thirtyMinutesButton.onTouch(touchX, touchY, action);
			} else if ((MenuScreens.getScreenState() == 6) || (MenuScreens.getScreenState() == 8)
					|| (MenuScreens.getScreenState() == 7) || (MenuScreens.getScreenState() == 10)
					|| (MenuScreens.getScreenState() == 11) || (MenuScreens.getScreenState() == 12)
					|| (MenuScreens.getScreenState() == 13)) {
				backButton.onTouch(touchX, touchY, action);
				myPhoneTab.onTouch(touchX, touchY, action);
				onlineTab.onTouch(touchX, touchY, action);
				retryButton.onTouch(touchX, touchY, action);
				// Each on/off pair holds one highlight for the period shown and one button for the
				// other period. Only the button for the other period has a case in onEvent.
				// Like their drawing, they are left out while the my phone tab is on.
				if (!MenuScreens.localTab) {
					if (monthlySelected) {
						weeklyOffButton.onTouch(touchX, touchY, action);
						monthlyOnButton.onTouch(touchX, touchY, action);
					} else {
						weeklyOnButton.onTouch(touchX, touchY, action);
						monthlyOffButton.onTouch(touchX, touchY, action);
					}
				}
			} else if (MenuScreens.getScreenState() == 4) {
				backButton.onTouch(touchX, touchY, action);
				gameSoundToggle.onTouch(touchX, touchY, action);
				specialSoundToggle.onTouch(touchX, touchY, action);
				onlineScoreToggle.onTouch(touchX, touchY, action);
				plainModeToggle.onTouch(touchX, touchY, action);
			}

		} else if (getScreenState() == 1) {
			// Phase 4 offers next level, the playing phase offers pause and option, phase 5 is the
			// end of a game and phase 3 is the pause screen that pauseGame switches to.
			if (GameBoard.getPhase() == 4) {
				nextLevelButton.onTouch(touchX, touchY, action);
			} else if (GameBoard.getPhase() == GameBoard.PHASE_GAME) {
				pauseButton.onTouch(touchX, touchY, action);
				optionButton.onTouch(touchX, touchY, action);
			} else if (GameBoard.getPhase() == 5) {
				// Continuous games get neither a submit nor a scores button, only main menu.
				// Submit takes touches only while GameActivity.inputHidden is false.
				if (GameBoard.gameMode != GameBoard.MODE_CONTINUOUS) {
					if (GameBoard.awaitingPlayerName) {
						if (GameActivity.inputHidden == false) submitButton.onTouch(touchX, touchY, action);
					} else scoresButton.onTouch(touchX, touchY, action);
				}
				mainMenuButton.onTouch(touchX, touchY, action);
			} else if (GameBoard.getPhase() == 3) {
				// With pause settings open, the four toggles and back take touches, matching what
				// drawGameUi draws for this case.
				if (GameActivity.pauseSettingsOpen) {
					backButton.onTouch(touchX, touchY, action);
					gameSoundToggle.onTouch(touchX, touchY, action);
					specialSoundToggle.onTouch(touchX, touchY, action);
					onlineScoreToggle.onTouch(touchX, touchY, action);
					plainModeToggle.onTouch(touchX, touchY, action);
				} else {
					// The option button leaves paused false, which offers settings, main menu and
					// resume; the pause button sets it true, and then only resume responds.
					if (GameBoard.paused == false) {
						pauseSettingsButton.onTouch(touchX, touchY, action);
						mainMenuButton.onTouch(touchX, touchY, action);
						resumeButton.onTouch(touchX, touchY, action);
					} else {
						resumeButton.onTouch(touchX, touchY, action);
					}
				}
			}
		}
	}

	// Initialization of our game buttons
	public void createButtons() {
		// Each sprite button follows one pattern: read its frame size from the atlas, scale it,
		// set bounds, turn on the press effect and register this object as listener so that
		// onEvent receives the button's id. Scales are 0.48 for the main menu and mode buttons,
		// 0.5 for the pause menu and help buttons, 0.35 for the in-game corner buttons and 0.45
		// for most others. The ids are the case labels in onEvent, so a changed id must change in
		// both places. This runs in intro stage 0 right after loadTextures, which loads the
		// atlases the frame sizes are read from.
		newGameButton = new MenuButton(-1743015364, 234856050, "sw_newgame.png", 0);
		float[] wh = SpriteDrawer.getFrameSize(-1743015364, "sw_newgame.png");
		float wdth = wh[0];
		float hght = wh[1];
		float w = wdth * 0.48f;
		float h = hght * 0.48f;
		newGameButton.setBounds(126, 183, w, h, 0.5f, 0.5f);
		newGameButton.setPressEffect(true);
		newGameButton.setEnabled(true);
		newGameButton.setListener(this);

		settingsButton = new MenuButton(-1743015364, -32412711, "sw_settings.png", 0);
		wh = SpriteDrawer.getFrameSize(-1743015364, "sw_settings.png");
		wdth = wh[0];
		hght = wh[1];
		w = wdth * 0.48f;
		h = hght * 0.48f;
		settingsButton.setBounds(126, 238, w, h, 0.5f, 0.5f);
		settingsButton.setPressEffect(true);
		settingsButton.setEnabled(true);
		settingsButton.setListener(this);

		highScoresButton = new MenuButton(-1743015364, -98222791, "sw_highscores.png", 0);
		wh = SpriteDrawer.getFrameSize(-1743015364, "sw_highscores.png");
		wdth = wh[0];
		hght = wh[1];
		w = wdth * 0.48f;
		h = hght * 0.48f;
		highScoresButton.setBounds(248, 288, w, h, 0.5f, 0.5f);
		highScoresButton.setPressEffect(true);
		highScoresButton.setEnabled(true);
		highScoresButton.setListener(this);

		moreGamesButton = new MenuButton(-1743015364, -1172628692, "sw_moregames.png", 0);
		wh = SpriteDrawer.getFrameSize(-1743015364, "sw_moregames.png");
		wdth = wh[0];
		hght = wh[1];
		w = wdth * 0.48f;
		h = hght * 0.48f;
		moreGamesButton.setBounds(126, 338, w, h, 0.5f, 0.5f);
		moreGamesButton.setPressEffect(true);
		moreGamesButton.setEnabled(true);
		moreGamesButton.setListener(this);

		helpButton = new MenuButton(-1743015364, 1193342327, "sw_help.png", 0);
		wh = SpriteDrawer.getFrameSize(-1743015364, "sw_help.png");
		wdth = wh[0];
		hght = wh[1];
		w = wdth * 0.48f;
		h = hght * 0.48f;
		helpButton.setBounds(186, 388, w, h, 0.5f, 0.5f);
		helpButton.setPressEffect(true);
		helpButton.setEnabled(true);
		helpButton.setListener(this);

		aboutButton = new MenuButton(-1743015364, 41061421, "sw_about.png", 0);
		wh = SpriteDrawer.getFrameSize(-1743015364, "sw_about.png");
		wdth = wh[0];
		hght = wh[1];
		w = wdth * 0.48f;
		h = hght * 0.48f;
		aboutButton.setBounds(268, 388, w, h, 0.5f, 0.5f);
		aboutButton.setPressEffect(true);
		aboutButton.setEnabled(true);
		aboutButton.setListener(this);

		achievementsButton = new MenuButton(-1743015364, -221302514, "btn_mm_achievement.png", 0);
		wh = SpriteDrawer.getFrameSize(-1743015364, "btn_mm_achievement.png");
		wdth = wh[0];
		hght = wh[1];
		w = wdth * 0.48f;
		h = hght * 0.48f;
		achievementsButton.setBounds(26, 190, w, h, 0.5f, 0.5f);
		achievementsButton.setPressEffect(true);
		achievementsButton.setEnabled(true);
		achievementsButton.setListener(this);

		leaderboardButton = new MenuButton(-1743015364, 1527984732, "btn_mm_leaderboard.png", 0);
		wh = SpriteDrawer.getFrameSize(-1743015364, "btn_mm_leaderboard.png");
		wdth = wh[0];
		hght = wh[1];
		w = wdth * 0.48f;
		h = hght * 0.48f;
		leaderboardButton.setBounds(26, 258, w, h, 0.5f, 0.5f);
		leaderboardButton.setPressEffect(true);
		leaderboardButton.setEnabled(true);
		leaderboardButton.setListener(this);

		backButton = new MenuButton(-1743015364, -190912483, "sw_back.png", 0);
		wh = SpriteDrawer.getFrameSize(-1743015364, "sw_back.png");
		wdth = wh[0];
		hght = wh[1];
		w = wdth * 0.45f;
		h = hght * 0.45f;
		backButton.setBounds(110, 385, w, h, 0.5f, 0.5f);
		backButton.setPressEffect(true);
		backButton.setEnabled(true);
		backButton.setListener(this);

		// The five mode buttons share x 323 and sit 63 apart (y 100, 163, 226, 289, 352), using
		// the atlas loaded from Game/game.png.
		classicButton = new MenuButton(-1770283475, 672870770, "sw_classic.png", 0);
		wh = SpriteDrawer.getFrameSize(-1770283475, "sw_classic.png");
		wdth = wh[0];
		hght = wh[1];
		w = wdth * 0.48f;
		h = hght * 0.48f;
		int x = 323;
		int y = 100;
		classicButton.setBounds(x, y, w, h, 1.0f, 0.5f);
		classicButton.setPressEffect(true);
		classicButton.setEnabled(true);
		classicButton.setListener(this);

		gemmaniaButton = new MenuButton(-1770283475, -1455477319, "sw_gemmania.png", 0);
		wh = SpriteDrawer.getFrameSize(-1770283475, "sw_gemmania.png");
		wdth = wh[0];
		hght = wh[1];
		w = wdth * 0.48f;
		h = hght * 0.48f;
		x = 323;
		y = 163;
		gemmaniaButton.setBounds(x, y, w, h, 1f, 0.5f);
		gemmaniaButton.setPressEffect(true);
		gemmaniaButton.setEnabled(true);
		gemmaniaButton.setListener(this);

		scorePanicButton = new MenuButton(-1770283475, -711662821, "sw_scorepanic.png", 0);
		wh = SpriteDrawer.getFrameSize(-1770283475, "sw_scorepanic.png");
		wdth = wh[0];
		hght = wh[1];
		w = wdth * 0.48f;
		h = hght * 0.48f;
		x = 323;
		y = 226;
		scorePanicButton.setBounds(x, y, w, h, 1f, 0.5f);
		scorePanicButton.setPressEffect(true);
		scorePanicButton.setEnabled(true);
		scorePanicButton.setListener(this);

		timeAttackButton = new MenuButton(-1770283475, 732522315, "sw_timeattack.png", 0);
		wh = SpriteDrawer.getFrameSize(-1770283475, "sw_timeattack.png");
		wdth = wh[0];
		hght = wh[1];
		w = wdth * 0.48f;
		h = hght * 0.48f;
		x = 323;
		y = 289;
		timeAttackButton.setBounds(x, y, w, h, 1f, 0.5f);
		timeAttackButton.setPressEffect(true);
		timeAttackButton.setEnabled(true);
		timeAttackButton.setListener(this);

		continuousButton = new MenuButton(-1770283475, 409639429, "sw_continuous.png", 0);
		wh = SpriteDrawer.getFrameSize(-1770283475, "sw_continuous.png");
		wdth = wh[0];
		hght = wh[1];
		w = wdth * 0.48f;
		h = hght * 0.48f;
		x = 323;
		y = 352;
		continuousButton.setBounds(x, y, w, h, 1f, 0.5f);
		continuousButton.setPressEffect(true);
		continuousButton.setEnabled(true);
		continuousButton.setListener(this);

		resetContinueButton = new MenuButton(-1743015364, 2064687393, "sw_resetcont.png", 0);
		wh = SpriteDrawer.getFrameSize(-1743015364, "sw_resetcont.png");
		wdth = wh[0];
		hght = wh[1];
		w = wdth * 0.45f;
		h = hght * 0.45f;
		resetContinueButton.setBounds(70, 310, w, h, 0.5f, 0.5f);
		resetContinueButton.setPressEffect(true);
		resetContinueButton.setEnabled(true);
		resetContinueButton.setListener(this);

		// The three high score hub buttons share x 322 and sit 70 apart at y 157, 227 and 297.
		hsAchievementsButton = new MenuButton(-1743015364, 31240880, "btn_hs_achievements.png", 0);
		wh = SpriteDrawer.getFrameSize(-1743015364, "btn_hs_achievements.png");
		wdth = wh[0];
		hght = wh[1];
		w = wdth * 0.45f;
		h = hght * 0.45f;
		x = 322;
		y = 157;
		hsAchievementsButton.setBounds(x, y, w, h, 1f, 0.5f);
		hsAchievementsButton.setPressEffect(true);
		hsAchievementsButton.setEnabled(true);
		hsAchievementsButton.setListener(this);

		hsLeaderboardButton = new MenuButton(-1743015364, 1748302791, "btn_hs_leaderboard.png", 0);
		wh = SpriteDrawer.getFrameSize(-1743015364, "btn_hs_leaderboard.png");
		wdth = wh[0];
		hght = wh[1];
		w = wdth * 0.45f;
		h = hght * 0.45f;
		x = 322;
		y = 227;
		hsLeaderboardButton.setBounds(x, y, w, h, 1f, 0.5f);
		hsLeaderboardButton.setPressEffect(true);
		hsLeaderboardButton.setEnabled(true);
		hsLeaderboardButton.setListener(this);

		localHighScoreButton = new MenuButton(-1743015364, -784296549, "sw_localhighscore.png", 0);
		wh = SpriteDrawer.getFrameSize(-1743015364, "sw_localhighscore.png");
		wdth = wh[0];
		hght = wh[1];
		w = wdth * 0.45f;
		h = hght * 0.45f;
		x = 322;
		y = 297;
		localHighScoreButton.setBounds(x, y, w, h, 1f, 0.5f);
		localHighScoreButton.setPressEffect(true);
		localHighScoreButton.setEnabled(true);
		localHighScoreButton.setListener(this);

		// The duration buttons also step 70 in y, from 112 to 322; the same four buttons serve the
		// start screen 2 and the score screen 9.
		oneMinuteButton = new MenuButton(-1743015364, 522536165, "sw_1minute.png", 0);
		wh = SpriteDrawer.getFrameSize(-1743015364, "sw_1minute.png");
		wdth = wh[0];
		hght = wh[1];
		w = wdth * 0.45f;
		h = hght * 0.45f;
		x = 322;
		y = 112;
		oneMinuteButton.setBounds(x, y, w, h, 1f, 0.5f);
		oneMinuteButton.setPressEffect(true);
		oneMinuteButton.setEnabled(true);
		oneMinuteButton.setListener(this);

		fiveMinutesButton = new MenuButton(-1743015364, -403158208, "sw_5minutes.png", 0);
		wh = SpriteDrawer.getFrameSize(-1743015364, "sw_5minutes.png");
		wdth = wh[0];
		hght = wh[1];
		w = wdth * 0.45f;
		h = hght * 0.45f;
		x = 322;
		y = 182;
		fiveMinutesButton.setBounds(x, y, w, h, 1f, 0.5f);
		fiveMinutesButton.setPressEffect(true);
		fiveMinutesButton.setEnabled(true);
		fiveMinutesButton.setListener(this);

		tenMinutesButton = new MenuButton(-1743015364, 1964921472, "sw_10minutes.png", 0);
		wh = SpriteDrawer.getFrameSize(-1743015364, "sw_10minutes.png");
		wdth = wh[0];
		hght = wh[1];
		w = wdth * 0.45f;
		h = hght * 0.45f;
		x = 322;
		y = 252;
		tenMinutesButton.setBounds(x, y, w, h, 1f, 0.5f);
		tenMinutesButton.setPressEffect(true);
		tenMinutesButton.setEnabled(true);
		tenMinutesButton.setListener(this);

		thirtyMinutesButton = new MenuButton(-1743015364, 1378115458, "sw_30minutes.png", 0);
		wh = SpriteDrawer.getFrameSize(-1743015364, "sw_30minutes.png");
		wdth = wh[0];
		hght = wh[1];
		w = wdth * 0.45f;
		h = hght * 0.45f;
		x = 322;
		y = 322;
		thirtyMinutesButton.setBounds(x, y, w, h, 1f, 0.5f);
		thirtyMinutesButton.setPressEffect(true);
		thirtyMinutesButton.setEnabled(true);
		thirtyMinutesButton.setListener(this);

		selectBgButton = new MenuButton(-1743015364, 327203860, "sw_selectbg_btn.png", 0);
		wh = SpriteDrawer.getFrameSize(-1743015364, "sw_selectbg_btn.png");
		wdth = wh[0];
		hght = wh[1];
		w = wdth * 0.45f;
		h = hght * 0.45f;
		selectBgButton.setBounds(70, 320, w, h, 0.5f, 0.5f);
		selectBgButton.setPressEffect(true);
		selectBgButton.setEnabled(true);
		selectBgButton.setListener(this);

		// The pause menu stacks settings at y 140, resume at 217 and main menu at 290, all at x
		// 232; drawGameUi rewrites mainMenuButton's bounds before each draw.
		resumeButton = new MenuButton(-1743015364, -670521949, "sw_resume.png", 0);
		wh = SpriteDrawer.getFrameSize(-1743015364, "sw_resume.png");
		wdth = wh[0];
		hght = wh[1];
		w = wdth * 0.5f;
		h = hght * 0.5f;
		resumeButton.setBounds(232, 217, w, h, 0.5f, 0.5f);
		resumeButton.setPressEffect(true);
		resumeButton.setEnabled(true);
		resumeButton.setListener(this);

		mainMenuButton = new MenuButton(-1743015364, 1393361870, "sw_mainmenu.png", 0);
		wh = SpriteDrawer.getFrameSize(-1743015364, "sw_mainmenu.png");
		wdth = wh[0];
		hght = wh[1];
		w = wdth * 0.5f;
		h = hght * 0.5f;
		mainMenuButton.setBounds(232, 290, w, h, 0.5f, 0.5f);
		mainMenuButton.setPressEffect(true);
		mainMenuButton.setEnabled(true);
		mainMenuButton.setListener(this);

		pauseSettingsButton = new MenuButton(-1743015364, -1003063921, "sw_settings2.png", 0);
		wh = SpriteDrawer.getFrameSize(-1743015364, "sw_settings2.png");
		wdth = wh[0];
		hght = wh[1];
		w = wdth * 0.5f;
		h = hght * 0.5f;
		pauseSettingsButton.setBounds(232, 140, w, h, 0.5f, 0.5f);
		pauseSettingsButton.setPressEffect(true);
		pauseSettingsButton.setEnabled(true);
		pauseSettingsButton.setListener(this);

		pauseButton = new MenuButton(-1743015364, -2084818410, "sw_pause.png", 0);
		wh = SpriteDrawer.getFrameSize(-1743015364, "sw_pause.png");
		wdth = wh[0];
		hght = wh[1];
		w = wdth * 0.35f;
		h = hght * 0.35f;
		// fitRect returns four values that are used as x, y, width and height, truncated to int
		// before setBounds.
		float[] whPos = SpriteDrawer.fitRect(true, 36, 415, w, h, 0, 0);
		pauseButton.setBounds((int) whPos[0], (int) whPos[1], (int) whPos[2], (int) whPos[3], 0.5f, 0.5f);
		pauseButton.setEnabled(true);
		pauseButton.setListener(this);

		optionButton = new MenuButton(-1743015364, 1260126699, "sw_option.png", 0);
		wh = SpriteDrawer.getFrameSize(-1743015364, "sw_option.png");
		wdth = wh[0];
		hght = wh[1];
		w = wdth * 0.35f;
		h = hght * 0.35f;
		whPos = SpriteDrawer.fitRect(true, 287, 415, w, h, 0, 0);
		optionButton.setBounds((int) whPos[0], (int) whPos[1], (int) whPos[2], (int) whPos[3], 0.5f, 0.5f);
		optionButton.setEnabled(true);
		optionButton.setListener(this);

		gameModeButton = new MenuButton(-1743015364, -1095933109, "sw_gamemode.png", 0);
		wh = SpriteDrawer.getFrameSize(-1743015364, "sw_gamemode.png");
		wdth = wh[0];
		hght = wh[1];
		w = wdth * 0.5f;
		h = hght * 0.5f;
		x = 322;
		y = 184;
		gameModeButton.setBounds(x, y, w, h, 1f, 0.5f);
		gameModeButton.setPressEffect(true);
		gameModeButton.setEnabled(true);
		gameModeButton.setListener(this);

		gameplayButton = new MenuButton(-1743015364, 1402569820, "sw_gameplay.png", 0);
		wh = SpriteDrawer.getFrameSize(-1743015364, "sw_gameplay.png");
		wdth = wh[0];
		hght = wh[1];
		w = wdth * 0.5f;
		h = hght * 0.5f;
		x = 322;
		y = 260;
		gameplayButton.setBounds(x, y, w, h, 1f, 0.5f);
		gameplayButton.setPressEffect(true);
		gameplayButton.setEnabled(true);
		gameplayButton.setListener(this);

		nextLevelButton = new MenuButton(-1743015364, -1981297519, "sw_nextlevel.png", 0);
		wh = SpriteDrawer.getFrameSize(-1743015364, "sw_nextlevel.png");
		wdth = wh[0];
		hght = wh[1];
		w = wdth * 0.5f;
		h = hght * 0.5f;
		nextLevelButton.setBounds(245, 300, w, h, 0.5f, 0.5f);
		nextLevelButton.setPressEffect(true);
		nextLevelButton.setEnabled(true);
		nextLevelButton.setListener(this);

		submitButton = new MenuButton(-1743015364, 2104700942, "sw_submit.png", 0);
		wh = SpriteDrawer.getFrameSize(-1743015364, "sw_submit.png");
		wdth = wh[0];
		hght = wh[1];
		w = wdth * 0.45f;
		h = hght * 0.45f;
		submitButton.setBounds(270, 220, w, h, 0.5f, 0.5f);
		submitButton.setPressEffect(true);
		submitButton.setEnabled(true);
		submitButton.setListener(this);

		privacyButton = new MenuButton(-1743015364, 1866591584, "btn_privacy.png", 0);
		wh = SpriteDrawer.getFrameSize(-1743015364, "btn_privacy.png");
		wdth = wh[0];
		hght = wh[1];
		w = wdth * 0.5f;
		h = hght * 0.5f;
		privacyButton.setBounds(160, 362, w, h, 0.5f, 0.5f);
		privacyButton.setPressEffect(true);
		privacyButton.setEnabled(true);
		privacyButton.setListener(this);

		scoresButton = new MenuButton(-1743015364, 1426999381, "sw_score1.png", 0);
		wh = SpriteDrawer.getFrameSize(-1743015364, "sw_score1.png");
		wdth = wh[0];
		hght = wh[1];
		w = wdth * 0.45f;
		h = hght * 0.45f;
		scoresButton.setBounds(270, 240, w, h, 0.5f, 0.5f);
		scoresButton.setPressEffect(true);
		scoresButton.setEnabled(true);
		scoresButton.setListener(this);

		// The two tabs use fixed 160 by 50 areas side by side at y 88 (x 8 and 168) with zero for
		// the last two arguments, not sizes read from a frame.
		myPhoneTab = new MenuButton(-1770283475, 40427214, "myphonetab.png", 0);
		w = 160;
		h = 50;
		x = 8;
		y = 88;
		myPhoneTab.setBounds(x, y, w, h, 0, 0);
		myPhoneTab.setEnabled(true);
		myPhoneTab.setListener(this);

		onlineTab = new MenuButton(-1770283475, 273850013, "onlinetab.png", 0);
		w = 160;
		h = 50;
		x = 168;
		y = 88;
		onlineTab.setBounds(x, y, w, h, 0, 0);
		onlineTab.setEnabled(true);
		onlineTab.setListener(this);

		// The on and off button of each period share one position (weekly at x 88, monthly at x
		// 232, both at y 157); monthlySelected decides which pair is drawn and touched.
		weeklyOnButton = new MenuButton(-1743015364, -868828392, "weekly_on.png", 0);
		wh = SpriteDrawer.getFrameSize(-1743015364, "weekly_on.png");
		wdth = wh[0];
		hght = wh[1];
		w = wdth * 0.45f;
		h = hght * 0.45f;
		x = 88;
		y = 157;
		weeklyOnButton.setBounds(x, y, w, h, 0.5f, 0.5f);
		weeklyOnButton.setPressEffect(true);
		weeklyOnButton.setEnabled(true);
		weeklyOnButton.setListener(this);

		monthlyOnButton = new MenuButton(-1743015364, -1521068532, "monthly_on.png", 0);
		wh = SpriteDrawer.getFrameSize(-1743015364, "monthly_on.png");
		wdth = wh[0];
		hght = wh[1];
		w = wdth * 0.45f;
		h = hght * 0.45f;
		x = 232;
		y = 157;
		monthlyOnButton.setBounds(x, y, w, h, 0.5f, 0.5f);
		monthlyOnButton.setPressEffect(true);
		monthlyOnButton.setEnabled(true);
		monthlyOnButton.setListener(this);

		weeklyOffButton = new MenuButton(-1743015364, -1343156372, "weekly_off.png", 0);
		wh = SpriteDrawer.getFrameSize(-1743015364, "weekly_off.png");
		wdth = wh[0];
		hght = wh[1];
		w = wdth * 0.45f;
		h = hght * 0.45f;
		x = 88;
		y = 157;
		weeklyOffButton.setBounds(x, y, w, h, 0.5f, 0.5f);
		weeklyOffButton.setPressEffect(true);
		weeklyOffButton.setEnabled(true);
		weeklyOffButton.setListener(this);

		monthlyOffButton = new MenuButton(-1743015364, -87764232, "monthly_off.png", 0);
		wh = SpriteDrawer.getFrameSize(-1743015364, "monthly_off.png");
		wdth = wh[0];
		hght = wh[1];
		w = wdth * 0.45f;
		h = hght * 0.45f;
		x = 232;
		y = 157;
		monthlyOffButton.setBounds(x, y, w, h, 0.5f, 0.5f);
		monthlyOffButton.setPressEffect(true);
		monthlyOffButton.setEnabled(true);
		monthlyOffButton.setListener(this);

		// Retry gets no setEnabled call here; drawMenu enables it only while
		// MenuScreens.connectionFailed is set.
		retryButton = new MenuButton(-1743015364, 373851592, "sw_retry.png", 0);
		wh = SpriteDrawer.getFrameSize(-1743015364, "sw_retry.png");
		wdth = wh[0];
		hght = wh[1];
		w = wdth * 0.5f;
		h = hght * 0.5f;
		retryButton.setBounds(160, 315, w, h, 0.5f, 0.5f);
		retryButton.setPressEffect(true);
		retryButton.setListener(this);

		// This one is invisible
		rateButton = new MenuButton(1004, 0);
		// The rate button is built from an id only, with a 100 by 58 touch area at (221, 5);
		// drawMenu draws the rate sprite separately.
		w = 100;
		h = 58;
		rateButton.setTouchBounds(221, 5, w, h, 0, 0, true);
		rateButton.setPressEffect(true);
		rateButton.setEnabled(true);
		rateButton.setListener(this);

		// The four settings toggles have only touch areas, each 45 by 45 and centred at x 225 and
		// y 142, 201, 261 and 319. Their ids 1000 to 1003 flip the matching GameActivity setting
		// in onEvent, and the on and off sprites are drawn separately at the same centres.
		gameSoundToggle = new MenuButton(1000, 0);
		gameSoundToggle.setTouchBounds(225, 142, 45, 45, 0.5f, 0.5f, true);
		gameSoundToggle.setPressEffect(true);
		gameSoundToggle.setEnabled(true);
		gameSoundToggle.setListener(this);

		specialSoundToggle = new MenuButton(1001, 0);
		specialSoundToggle.setTouchBounds(225, 201, 45, 45, 0.5f, 0.5f, true);
		specialSoundToggle.setPressEffect(true);
		specialSoundToggle.setEnabled(true);
		specialSoundToggle.setListener(this);

		onlineScoreToggle = new MenuButton(1002, 0);
		onlineScoreToggle.setTouchBounds(225, 261, 45, 45, 0.5f, 0.5f, true);
		onlineScoreToggle.setPressEffect(true);
		onlineScoreToggle.setEnabled(true);
		onlineScoreToggle.setListener(this);

		plainModeToggle = new MenuButton(1003, 0);
		plainModeToggle.setTouchBounds(225, 319, 45, 45, 0.5f, 0.5f, true);
		plainModeToggle.setPressEffect(true);
		plainModeToggle.setEnabled(true);
		plainModeToggle.setListener(this);

		exitButton = new MenuButton(-1770283475, -402739236, "btn_exit.png", 0);
		exitButton.setEnabled(true);

		exitCancelButton = new MenuButton(-1770283475, 198530198, "btn_exitcancel.png", 0);
		exitCancelButton.setEnabled(true);

		moreIgtButton = new MenuButton(R.drawable.btn_moreigt, 0);
		moreIgtButton.setEnabled(true);

		// The exit dialog buttons use their own listeners instead of onEvent, and their click
		// sound follows GameBoard.gameSoundOn. The exit message is sent only if the main handler
		// exists.
		exitButton.setListener(new TouchListener() {
			@Override
			public void onEvent(MenuButton button) {
				if (GameBoard.gameSoundOn) SoundManager.playSound(R.raw.button_sud);
				Handler handler = GameActivity.mainHandler;
				if (handler != null) handler.sendEmptyMessage(3);
			}
		});

		exitCancelButton.setListener(new TouchListener() {
			@Override
			public void onEvent(MenuButton button) {
				if (GameBoard.gameSoundOn) SoundManager.playSound(R.raw.button_sud);
				MenuScreens.setScreenState(0);
			}
		});

		moreIgtButton.setListener(new TouchListener() {
			@Override
			public void onEvent(MenuButton button) {
				if (GameBoard.gameSoundOn) SoundManager.playSound(R.raw.button_sud);
				MoreGamesPanel.show();
			}
		});

	}

	// Initialize required classes or elements at start for first time use
	public void initState() {
		// Called by the constructor. Gives extras a fresh Bundle and clears the menu, touch and
		// leaderboard flags, then asks MenuScreens and GameBoard to initialise their data.
		extras = new Bundle();
		GameRenderer.menuBusy = false;
		GameRenderer.touchJustPressed = false;
		GameRenderer.openOnlineLeaderboard = false;
		MenuScreens.initData();
		GameBoard.initGame();
	}

	// Open the given URL in an external app
	public void openUrl(String url) {
		// Starts whichever activity handles ACTION_VIEW for the parsed URI; when none does,
		// startActivity throws, and the rate case in onEvent catches that.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		AppContext.getContext().startActivity(i);
	}

	// This is main method responsible for handling all touch events like player
	// move and player controls, menu control etc.
	public boolean handleTouch(MotionEvent event) {

		// Touches are swallowed while the more games panel is visible or the intro runs
		// (screenState 2); every path returns true, so the event always counts as consumed.
		if (MoreGamesPanel.isVisible()) return true;
		if (getScreenState() == 2) return true;

		// Button hits, game touches and the background picker use virtual 320 by 480 coordinates,
		// while the help and about scrolling below uses raw pixel y from event.getY.
		float virtualX = SpriteDrawer.toVirtualX(event.getX());
		float virtualY = SpriteDrawer.toVirtualY(event.getY());
		int menuState = MenuScreens.getScreenState();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			MenuScreens.helpScrollVelocity = -1;
			scrollDelta = 1;
			dispatchButtonEvent(virtualX, virtualY, MotionEvent.ACTION_DOWN); // dispatch the
																// event to
																// buttons/panels
																// as needed
			GameRenderer.touchJustPressed = true;
			GameRenderer.touchReleased = false;
			touchMoveTime = touchDownTime = GameRenderer.frameTime; // record
																	// when we
																	// first
																	// touched
																	// the
																	// screen
			if ((screenState == 1)) {
				// While GameBoard.displayed is set, a tap only clears it and unpauses the board;
				// the game never receives that tap.
				if (GameBoard.displayed == true) {
					GameBoard.setPaused(false);
					GameBoard.displayed = false;
				} else forwardGameTouch((int) virtualX, (int) virtualY, event);
			}
			if ((screenState == 0)) {

				// In the background picker, three columns by three rows give selectedBackground = row *
				// 3 + column. The left column has its own row bands (47-161, 171-286, 296-385),
				// while the other two share 90-200, 220-300 and 320-460. For example, a tap at
				// (150, 250) lands in the middle column and middle row and selects 4. A tap in a
				// gap keeps the previous selection.
				if (menuState == 3) {
					// For example a tap at (60, 200) falls in the left column's second band and
					// selects 3, while (60, 165) falls in the gap between bands and changes
					// nothing.
					if ((virtualX >= 23) && (virtualX <= 105)) {
						if ((virtualY >= 47) && (virtualY <= 161)) selectedBackground = 0;
						if ((virtualY >= 171) && (virtualY <= 286)) selectedBackground = 3;
						if ((virtualY >= 296) && (virtualY <= 385)) selectedBackground = 6;
					} else if ((virtualX >= 115) && (virtualX <= 196)) {
						if ((virtualY >= 90) && (virtualY <= 200)) selectedBackground = 1;
						if ((virtualY >= 220) && (virtualY <= 300)) selectedBackground = 4;
						if ((virtualY >= 320) && (virtualY <= 460)) selectedBackground = 7;
					} else if ((virtualX >= 206) && (virtualX <= 298)) {
						if ((virtualY >= 90) && (virtualY <= 200)) selectedBackground = 2;
						if ((virtualY >= 220) && (virtualY <= 300)) selectedBackground = 5;
						if ((virtualY >= 320) && (virtualY <= 460)) selectedBackground = 8;
					}
				}

				// Holding a finger on the about screen stops its scroll until release.
				if (menuState == 18) {
					MenuScreens.scrollPaused = true;
				}
				// On the help pages the press position becomes the start point of the swipe.
				if ((menuState == 16) || (menuState == 17)) {
					lastTouchY = (int) event.getY();
				}
			}
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// touchJustPressed is true only from ACTION_DOWN until the first move.
			GameRenderer.touchJustPressed = false;
			if ((screenState == 1)) forwardGameTouch((int) virtualX, (int) virtualY, event);

			int y;
			if ((screenState == 0)) {

				// vertical swipe scrolls the about and help screens
				y = (int) event.getY();
				// dy is the absolute change in raw y since the last event, and moves of 2 pixels
				// or less pause the scroll. For example lastTouchY 500 and y 490 give dy 10, an
				// upward swipe.
				int dy = 0;
				if (lastTouchY >= y) dy = lastTouchY - y;
				else dy = y - lastTouchY;

				if (dy <= 2) {
					MenuScreens.scrollPaused = true;
				} else {
					// On the about screen each move shifts scrollY by 4, downward in value when
					// the finger moves up. Leaving the range -420 to 308 in either direction
					// resets it to 308, the value the about button starts from; for example 306 +
					// 4 = 310 resets to 308.
					if (menuState == 18) {
						if (lastTouchY > y) {
							MenuScreens.scrollY = MenuScreens.scrollY - 4;
						} else {
							MenuScreens.scrollY = MenuScreens.scrollY + 4;
						}
						if ((MenuScreens.scrollY < -420) || (MenuScreens.scrollY > 308)) {
							MenuScreens.scrollY = 308;
						}
					}
					// On the help pages each move adds -5 (finger up) or 5 to helpScrollOffset and
					// records the direction for the fling on release.
					if ((menuState == 16) || (menuState == 17)) {
						MenuScreens.scrollPaused = false;
						if (lastTouchY > y) {
							scrollingUp = true;
							scrollDelta = -5;
						} else {
							scrollingUp = false;
							scrollDelta = 5;
						}
						MenuScreens.helpScrollOffset += scrollDelta;
					}
				}
			} else {
				// Outside the menu lastTouchY becomes 0.
				y = 0;
			}
			// Saved on every move, so the next move is measured against this one.
			lastTouchY = y;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GameRenderer.touchReleased = true;
			dispatchButtonEvent(virtualX, virtualY, MotionEvent.ACTION_UP); // dispatch the
																// event to
																// buttons/panels
																// as needed
			if ((screenState == 1)) {
				if (GameBoard.displayed == true) {
					GameBoard.setPaused(false);
					GameBoard.displayed = false;
				} else forwardGameTouch((int) virtualX, (int) virtualY, event);
			}

			if ((screenState == 0)) {
				if (menuState == 18) {
					// Releasing on the about screen lets its scroll resume.
					MenuScreens.scrollPaused = false;
				}
				if ((menuState == 16) || (menuState == 17)) {
					// On release the help page keeps moving: direction 0 with velocity -7.5 after
					// an upward swipe, direction 1 with 7.5 otherwise. A tap with no move reuses
					// the scrollingUp value of the previous swipe.
					if (scrollingUp) {
						MenuScreens.helpScrollDir = 0;
						MenuScreens.helpScrollVelocity = -7.5f;
					} else {
						MenuScreens.helpScrollDir = 1;
						MenuScreens.helpScrollVelocity = 7.5f;
					}
				}
			}
		}
		return true;
	}

	// Freezes the game clock and switches the board to the pause phase
	public void pauseGame() {

		// lastTick stores how far GameBoard.now is past deadline, and deadline and lastFrameTime2
		// are set to now minus that gap. For example now 5000 and deadline 3000 give lastTick
		// 2000, deadline 3000 and lastFrameTime2 3000. clockHeld and suspended then hold the board
		// while phase 3 shows the pause screen; the resume case in onEvent clears both.
		GameBoard.lastTick = GameBoard.now - GameBoard.deadline;
		GameBoard.deadline = GameBoard.now - GameBoard.lastTick;
		GameBoard.lastFrameTime2 = GameBoard.now - GameBoard.lastTick;
		GameBoard.clockHeld = true;
		GameBoard.suspended = true;
		GameBoard.setPhase(3);
	}

	/**
	 * Called from handleTouch for presses, moves and releases on the game screen, with coordinates
	 * already in virtual units and truncated to int.
	 */
	synchronized void forwardGameTouch(int x, int y, MotionEvent event) {
		inputLocked = true;
		GameBoard.onTouch(x, y);
		inputLocked = false;
	}

	public void drawGameUi() {
		// Draws the buttons for the current game phase over the board, after GameBoard.drawFrame
		// in the same frame. retryButton is disabled first, so it takes no touches while the game
		// screen is up.
		retryButton.setEnabled(false);
		int phase = GameBoard.getPhase();
		activeTab = phase;

		if (screenState == 1) {
			switch (phase) {
				case 4: {
					nextLevelButton.draw();
					break;
				}
				case 2: {
					if (!GameBoard.displayed) {
						pauseButton.draw();
						optionButton.draw();
					}
					break;
				}
				case 5: {
					// The end screen reuses mainMenuButton at (270, 300) with scale 0.45, while
					// the pause screen puts it at (232, 290) with scale 0.5, so bounds are set
					// before every draw. Touches use whichever bounds the last frame set.
					float[] whMain = SpriteDrawer.getFrameSize(-1743015364, "sw_mainmenu.png");
					mainMenuButton.setBounds(270, 300, whMain[0] * 0.45f, whMain[1] * 0.45f, 0.5f, 0.5f);
					mainMenuButton.draw();

					if (GameBoard.gameMode != GameBoard.MODE_CONTINUOUS) {
						if (GameBoard.awaitingPlayerName) {
							// submitButton is enabled only while the name input is showing, but it
							// is drawn either way.
							if (GameActivity.inputHidden == false) submitButton.setEnabled(true);
							submitButton.draw();
						} else {
							scoresButton.draw();
						}
					}
					break;
				}
				case 3: {
					if (GameActivity.pauseSettingsOpen) {
						// Pause settings move the shared backButton to (70, 385) before drawing
						// it.
						float[] wh = SpriteDrawer.getFrameSize(-1743015364, "sw_back.png");
						backButton.setBounds(70, 385, wh[0] * 0.45f, wh[1] * 0.45f, 0.5f, 0.5f);
						backButton.draw();
						float[] wh2 = SpriteDrawer.scaleSize(40.0f, 40.0f);
						// The on/off sprites sit at x 225 and y 142, 201, 261 and 319, the same
						// centres as the touch areas of gameSoundToggle to Four; move them
						// together. The off sprites are drawn one unit higher.
						if (GameActivity.isGameSoundOn()) SpriteDrawer.drawFrame(-1743015364, "sw_on.png", false, 225, 142, wh2[0], wh2[1], 0.5f, 0.5f);
						else SpriteDrawer.drawFrame(-1743015364, "sw_off.png", false, 225, 141, wh2[0], wh2[1], 0.5f, 0.5f);
						if (GameActivity.isSpecialSoundOn()) SpriteDrawer.drawFrame(-1743015364, "sw_on.png", false, 225, 201, wh2[0], wh2[1], 0.5f, 0.5f);
						else SpriteDrawer.drawFrame(-1743015364, "sw_off.png", false, 225, 200, wh2[0], wh2[1], 0.5f, 0.5f);
						if (GameActivity.isOnlineScoreOn()) SpriteDrawer.drawFrame(-1743015364, "sw_on.png", false, 225, 261, wh2[0], wh2[1], 0.5f, 0.5f);
						else SpriteDrawer.drawFrame(-1743015364, "sw_off.png", false, 225, 260, wh2[0], wh2[1], 0.5f, 0.5f);
						if (GameActivity.isPlainModeOn()) SpriteDrawer.drawFrame(-1743015364, "sw_on.png", false, 225, 319, wh2[0], wh2[1], 0.5f, 0.5f);
						else SpriteDrawer.drawFrame(-1743015364, "sw_off.png", false, 225, 318, wh2[0], wh2[1], 0.5f, 0.5f);
					} else if (GameBoard.paused == false) {
						// This is the menu opened by the option button: settings, resume and main
						// menu. After the pause button, paused is true and only resume is drawn.
						pauseSettingsButton.draw();
						resumeButton.draw();

						float[] whMain = SpriteDrawer.getFrameSize(-1743015364, "sw_mainmenu.png");
						mainMenuButton.setBounds(232, 290, whMain[0] * 0.5f, whMain[1] * 0.5f, 0.5f, 0.5f);
						mainMenuButton.draw();
					} else {
						resumeButton.draw();
					}
					break;
				}

				default:
					break;
			}
		}

	}

	// Our OpenGL ES draw call which will be automatically called every frame so
	// we can draw our game on each frame
	/****************************************/
	/**** FRAME RENDER FUNCTION ************/
	/**************************************/
	@Override
	public synchronized void onDrawFrame(GL10 gl) {
		// A frame and forwardGameTouch hold the renderer's lock, so GameBoard.update and
		// GameBoard.drawFrame do not run in the middle of GameBoard.onTouch. A frame does not
		// start while startGame holds inputLocked: the loop polls every 2 ms until the flag
		// drops, and an interrupted sleep is only printed before the wait goes on.
		while (inputLocked) {
			try {
				Thread.sleep(2);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		drawing = true;
		// frameTime is read once, so all the code run in this frame works with the same time.
		frameTime = System.currentTimeMillis();
		SpriteDrawer.beginFrame();

		switch (screenState) {

		case 0:
			// Menu order: background and screen content, then this class's buttons, then the badge
			// on the main menu, and the exit dialog last so that it covers the buttons beneath it.
			menuScreens.draw();
			drawMenu();
			if (showMoreGamesBadge && (MenuScreens.getScreenState() == 0)) menuScreens.animateNewBadge();
			if (MenuScreens.getScreenState() == 20) MenuScreens.drawExitDialog();

			break;
		case 2:
			drawIntro();
			break;
		case 1:
			// GameBoard.update runs only in phases above 1, so phases 0 and 1 are drawn without
			// advancing; it receives the current and previous frame times.
			if (GameBoard.getPhase() > 1) GameBoard.update(frameTime, lastFrameTime);
			GameBoard.drawFrame();
			drawGameUi();
			break;
		default:
			break;
		}

		SpriteDrawer.endFrame();

		drawing = false;
		// updateFps runs after the frame has ended, so lastFrameTime becomes this frame's time for
		// the next one.
		updateFps();
	}

	// This is used to set the perspective. Also balance the positioning and
	// scaling of our game objects across various screen sizes
	/***************************************/
	/**** FRAME RENDER SETUP FUNCTION *****/
	/*************************************/
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// The viewport covers the whole surface, while all drawing and touch coordinates in this
		// class stay in the fixed 320 by 480 virtual space that SpriteDrawer converts to and from.
		GLES20.glViewport(0, 0, width, height);
		// Setup the virtual screen size for the sprite drawer
		SpriteDrawer.setVirtualSize(320, 480);
	}

	// This is called at start to setup our OpenGL ES view
	/*******************************************/
	/**** FRAME RENDER START-UP FUNCTION *****/
	/*****************************************/
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Runs on the GL thread whenever a surface is created. It sets up SpriteDrawer with the
		// activity's view and screen size, creates one texture name and loads only the intro
		// background, since the atlases wait for intro stage 0. Setting screenState to 2 sends the
		// next frames to drawIntro.
		int[] backgroundTexture = new int[1];
		backgroundTexture[0] = 8000;

		SpriteDrawer.init(AppContext.getContext(), activity.glView, GameActivity.screenWidth, GameActivity.screenHeight);
		SpriteDrawer.createTextures(1, backgroundTexture);

		ScreenImages.initImages();
		MenuScreens.updateScreenMetrics();
		loadBlueScreen();
		textureLoader.init();
		screenState = 2;
	}

	private void drawIntro() {
		float dx, dy;
		// dt is the frame step in seconds, and speed is 15 units per second scaled by it; the
		// full-view blue background is drawn under every stage.
		float dt = (frameTime - lastFrameTime) / 1000.0f;
		float speed = 15.0f * dt;
		SpriteDrawer.drawTexture(1067923257, 0, 0, 320, 480, MenuScreens.bgLeft, MenuScreens.bgTop, MenuScreens.bgRight, MenuScreens.bgBottom);
		ScreenImages.emptyImage.setPosition(160, 240, 0.5f, 0.5f);

		switch ((GameRenderer.introStage)) {
		case 0:

			// Stage 0 does all the loading in one frame: logo textures and atlases, then the
			// buttons (which read frame sizes from those atlases), fonts and menu resources. It
			// then draws the logo with its dot and moves to stage 1.
			loadTextures();
			createButtons();
			FontManager.initFonts();
			MenuScreens.loadResources();
			GameRenderer.introStage = 1;
			SpriteDrawer.drawTexture(1563879923, ScreenImages.emptyImage.screenX(130), ScreenImages.emptyImage.screenY(90),
					ScreenImages.emptyImage.scaledWidth(160), ScreenImages.emptyImage.scaledHeight(105), 0, 0, 1, 1, 0.5f, 0.5f);
			break;

		case 1:
			// The tag bar grows by speed / 10, which is 1.5 per second. At 60 fps dt is about
			// 0.0167, so each frame adds about 0.025 and the bar is full after about 40 frames,
			// then stays capped at 1.
			introProgress += speed / 10.0f;
			if (introProgress >= 1.0f) {
				introProgress = 1.0f;
			}
			// The dot animation runs at double speed, and the offset it returns lifts the dot;
			// once the amplitude has died to 0 the intro moves on to the tutorial.
			dt = 2.0f * dt;
			float offset = animator.animate(dt, 50.0f, 0.7f, 0.9f);
			if (animator.getAmplitude() == 0) {
				GameRenderer.introStage = 2;
			}
			float[] destTmp = SpriteDrawer.drawImage(488198588, false, ScreenImages.emptyImage.screenX(130),
					ScreenImages.emptyImage.screenY(90), ScreenImages.emptyImage.scaledWidth(160), ScreenImages.emptyImage.scaledHeight(105), 0, 0, 1, 1, 0.5f, 0.5f);
			// The dot's x is the first value returned by drawImage plus 6.8% of the third, and its
			// y is the second value plus 40% of the fourth; the tag bar sits at 90%. For example
			// 50 and 200 put the dot at 50 + 13.6 = 63.6.
			dx = destTmp[0] + 0.068f * destTmp[2];
			dy = destTmp[1] + 0.4f * destTmp[3];
			float dy2 = destTmp[1] + 0.9f * destTmp[3];

			SpriteDrawer.drawImage(1842500612, true, dx, dy - offset, 12, 12, 0.5f, 1.0f);
			SpriteDrawer.drawImage(-1550123563, false, ScreenImages.emptyImage.screenX(130), dy2, ScreenImages.emptyImage.scaledWidth(160),
					ScreenImages.emptyImage.scaledHeight(16), 0, 0, 1, 1, introProgress, 0.5f, 0.5f);
			break;
		case 2:
			tutorial.update();
			tutorial.draw();

			break;
		case 3:
			// Stage 3 switches to the menu, so the next frame draws menuScreens instead.
			GameRenderer.screenState = 0;
			break;
		default:
			break;
		}

	}

	// Load the intro background
	private void loadBlueScreen() {
		SpriteDrawer.loadTexture(1067923257, "Logo/bluescreen.jpg", false);
	}

	// Load the logo images and the texture atlases
	private void loadTextures() {

		// LOAD LOGO TO DRAW IN FRAME
		SpriteDrawer.loadTexture(-1550123563, "Logo/tag.png", false);
		SpriteDrawer.loadTexture(488198588, "Logo/logonotdot.png", false);
		SpriteDrawer.loadTexture(1563879923, "Logo/logowithdot.png", false);
		SpriteDrawer.loadTexture(1842500612, "Logo/dot.png", false);

		// Each atlas pairs an image with a JSON frame list; the frame names that createButtons,
		// drawMenu and drawGameUi use with these ids must exist in the matching JSON.
		SpriteDrawer.loadAtlas(-1770283475, "Game/game.png", "Game/game_Json.json");
		SpriteDrawer.loadAtlas(1936530002, "Common/alerts.png", "Common/alerts_Json.json");
		SpriteDrawer.loadAtlas(-1743015364, "Common/buttons.png", "Common/buttons_Json.json");
	}

	// This is our menu to screen draw function responsible for showing
	// Main Menu, Score screen and Option Screen
	public void drawMenu() {
		// Draws the buttons of the current menu screen over what menuScreens.draw has drawn.
		// Several screens share backButton, so most of them set its bounds before drawing it.
		// Because touches hit the last bounds set, the back button's touch area follows the screen
		// drawn last, and screen 2 keeps the bounds of the screen before it.
		int state = MenuScreens.getScreenState();
		// retryButton is disabled each frame and enabled again only on a score screen after a
		// failed connection, so it takes touches only while it is drawn.
		retryButton.setEnabled(false);

		if (screenState == 0) {
			// The exit dialog (20) is drawn over the main menu, so the main buttons stay visible
			// beneath it.
			if ((state == 0) || (state == 20)) {
				newGameButton.draw();
				helpButton.draw();
				aboutButton.draw();
				achievementsButton.draw();
				leaderboardButton.draw();
				highScoresButton.draw();
				settingsButton.draw();
				moreGamesButton.draw();
			}

			if (state == 1) {
				// The rate header comes from the alerts atlas at 0.45 scale, placed at x 155 and y
				// 5; the invisible rateButton takes the taps in that area.
				float[] wh = SpriteDrawer.getSpriteSize(1936530002, "rate_hd.png");
				SpriteDrawer.drawFrame(1936530002, "rate_hd.png", false, 155, 5, wh[0] * 0.45f, wh[1] * 0.45f, 0.5f, 0.0f);

				classicButton.draw();
				gemmaniaButton.draw();
				scorePanicButton.draw();
				timeAttackButton.draw();
				continuousButton.draw();
				resetContinueButton.draw();
				float[] wh2 = SpriteDrawer.getFrameSize(-1743015364, "sw_back.png");

				backButton.setBounds(110, 385, wh2[0] * 0.45f, wh2[1] * 0.45f, 0.5f, 0.5f);
				backButton.draw();
			}

			if (state == 2) {
				selectBgButton.draw();
				backButton.draw();
				oneMinuteButton.draw();
				fiveMinutesButton.draw();
				tenMinutesButton.draw();
				thirtyMinutesButton.draw();
			}

			if (state == 5) {
				float[] wh = SpriteDrawer.getFrameSize(-1743015364, "sw_back.png");
				backButton.setBounds(110, 385, wh[0] * 0.45f, wh[1] * 0.45f, 0.5f, 0.5f);
				backButton.draw();
				classicButton.draw();
				scorePanicButton.draw();
				timeAttackButton.draw();
				gemmaniaButton.draw();
			}
			if (state == 19) {
				hsLeaderboardButton.draw();
				hsAchievementsButton.draw();
				localHighScoreButton.draw();
				float[] wh = SpriteDrawer.getFrameSize(-1743015364, "sw_back.png");
				backButton.setBounds(110, 385, wh[0] * 0.45f, wh[1] * 0.45f, 0.5f, 0.5f);
				backButton.draw();
			}

			if ((state == 6) || (state == 8) || (state == 7) || (state == 10) || (state == 11) || (state == 12)
					|| (state == 13)) {
				float[] wh = SpriteDrawer.getFrameSize(-1743015364, "sw_back.png");
				// Score screens place back lower, at (162, 412), to leave room for the score list.
				backButton.setBounds(162, 412, wh[0] * 0.45f, wh[1] * 0.45f, 0.5f, 0.5f);
				backButton.draw();

				// The weekly and monthly buttons are hidden while MenuScreens.localTab is set,
				// which the my phone tab turns on.
				if (!MenuScreens.localTab) {
					if (monthlySelected) {
						weeklyOffButton.draw();
						monthlyOnButton.draw();
					} else {
						weeklyOnButton.draw();
						monthlyOffButton.draw();
					}
				}
				// The two tabs are enabled again on every frame that shows a score screen.
				myPhoneTab.setEnabled(true);
				onlineTab.setEnabled(true);
				if (MenuScreens.connectionFailed) {
					retryButton.setEnabled(true);
					retryButton.draw();
				}
			}

			if (state == 4) {
				// The settings screen uses the same toggle sprite layout as the pause settings in
				// drawGameUi.
				float[] w1 = SpriteDrawer.getFrameSize(-1743015364, "sw_back.png");
				backButton.setBounds(70, 385, w1[0] * 0.45f, w1[1] * 0.45f, 0.5f, 0.5f);
				backButton.draw();
				float[] wh = SpriteDrawer.scaleSize(40.0f, 40.0f);
				if (GameActivity.isGameSoundOn()) SpriteDrawer.drawFrame(-1743015364, "sw_on.png", false, 225, 142, wh[0], wh[1], 0.5f, 0.5f);
				else SpriteDrawer.drawFrame(-1743015364, "sw_off.png", false, 225, 141, wh[0], wh[1], 0.5f, 0.5f);

				if (GameActivity.isSpecialSoundOn()) SpriteDrawer.drawFrame(-1743015364, "sw_on.png", false, 225, 201, wh[0], wh[1], 0.5f, 0.5f);
				else SpriteDrawer.drawFrame(-1743015364, "sw_off.png", false, 225, 200, wh[0], wh[1], 0.5f, 0.5f);

				if (GameActivity.isOnlineScoreOn()) SpriteDrawer.drawFrame(-1743015364, "sw_on.png", false, 225, 261, wh[0], wh[1], 0.5f, 0.5f);
				else SpriteDrawer.drawFrame(-1743015364, "sw_off.png", false, 225, 260, wh[0], wh[1], 0.5f, 0.5f);

				if (GameActivity.isPlainModeOn()) SpriteDrawer.drawFrame(-1743015364, "sw_on.png", false, 225, 319, wh[0], wh[1], 0.5f, 0.5f);
				else SpriteDrawer.drawFrame(-1743015364, "sw_off.png", false, 225, 318, wh[0], wh[1], 0.5f, 0.5f);
			}

			if (state == 9) {
				float[] wh = SpriteDrawer.getFrameSize(-1743015364, "sw_back.png");
				backButton.setBounds(110, 385, wh[0] * 0.45f, wh[1] * 0.45f, 0.5f, 0.5f);
				backButton.draw();

				oneMinuteButton.draw();
				fiveMinutesButton.draw();
				tenMinutesButton.draw();
				thirtyMinutesButton.draw();
			}

			if (state == 15) {
				float[] wh = SpriteDrawer.getFrameSize(-1743015364, "sw_back.png");
				backButton.setBounds(110, 385, wh[0] * 0.45f, wh[1] * 0.45f, 0.5f, 0.5f);
				backButton.draw();
				gameModeButton.draw();
				gameplayButton.draw();
			}
			if ((state == 16) || (state == 17)) {
				float[] wh = SpriteDrawer.getFrameSize(-1743015364, "sw_back.png");
				backButton.setBounds(32, 400, wh[0] * 0.35f, wh[1] * 0.35f, 0.5f, 0.5f);
				backButton.draw();
			}

			if (state == 18) {
				float[] wh = SpriteDrawer.getFrameSize(-1743015364, "sw_back.png");
				backButton.setBounds(160, 405, wh[0] * 0.45f, wh[1] * 0.45f, 0.5f, 0.5f);
				backButton.draw();
				privacyButton.draw();
			}
		}
	}

	/**
	 * Sets localTab, clears connectionFailed and reloads scores. It runs when a score screen
	 * opens, and the my phone tab does the same steps.
	 */
	public void showLocalScores() {

		MenuScreens.localTab = true;
		MenuScreens.connectionFailed = false;

		GameActivity.loadScores();

	}

	@Override
	public void onEvent(MenuButton button) {

		// Receives each button press by id from the buttons registered in createButtons; the exit
		// dialog buttons have their own listeners. The click sound here follows
		// GameActivity.gameSoundOn.
		if (GameActivity.gameSoundOn) SoundManager.playSound(R.raw.button_sud);
		int event = button.getId();
		switch (event) {
		case 1866591584: // privacy
			PrivacyPolicyPanel.show();
			break;
		// The four toggle ids flip the matching GameActivity setting. The resume case copies them
		// into GameBoard, and back from pause settings saves them.
		case 1000:
			if (GameActivity.isGameSoundOn() == false) GameActivity.gameSoundOn = true;
			else GameActivity.gameSoundOn = false;
			break;
		case 1001:
			if (GameActivity.isSpecialSoundOn() == false) GameActivity.specialSoundOn = true;
			else GameActivity.specialSoundOn = false;
			break;
		case 1002:
			if (GameActivity.isOnlineScoreOn() == false) GameActivity.onlineScoreOn = true;
			else GameActivity.onlineScoreOn = false;
			break;
		case 1003:
			if (GameActivity.isPlainModeOn() == false) GameActivity.plainModeOn = true;
			else GameActivity.plainModeOn = false;
			break;
		case -1003063921: // settings inside the pause menu
			GameActivity.pauseSettingsOpen = true;
			break;
		case -32412711: // main menu settings
			MenuScreens.setScreenState(4);
			break;
		case 1004: // rate
			try {
				// Opens the store page through a market URI; when no activity handles it, the
				// toast says whether the Play Store app is installed.
				String appPkg = "com.ralrozo.an.swiped";
				openUrl("market://details?id=" + appPkg);
			} catch (Exception anfe) {
				if (GameActivity.isPlayStoreInstalled(AppContext.getContext())) {
					Toast.makeText(AppContext.getContext(), "Can't open Playstore", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(AppContext.getContext(), "Playstore not Installed", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case 373851592: // retry
			// Retry resubmits for the period already selected: monthly when monthlySelected is set,
			// weekly otherwise.
			GameActivity.lastScoreStatus = 0;
			if (monthlySelected == false) {
				GameActivity.fetchWeeklyScores();
			} else {
				GameActivity.fetchMonthlyScores();
			}
			retryButton.setEnabled(false);
			break;
		// FROM MAIN MENU
		case 234856050: // new game
			// New game opens the mode list (screen 1).
			MenuScreens.setScreenState(1);
			break;

		case 41061421: { // about
			// The about screen starts unpaused at scrollY 308, the same value handleTouch resets
			// to.
			MenuScreens.scrollPaused = false;
			MenuScreens.scrollY = 308;
			MenuScreens.setScreenState(18);
			break;
		}

		case -221302514: // achievements
			if (GameActivity.getGameServices() != null) GameActivity.getGameServices().showAchievements();
			break;

		case 1527984732: // leaderboard
			if (GameActivity.getGameServices() != null) GameActivity.getGameServices().showLeaderboard();
			break;
		case 672870770: { // classic
			// On the mode list (1), classic starts at once unless the saved classic state in
			// preferences is nonzero; in that case it posts alert 6 with "decide" = "alert" to the
			// activity's handler and stays on the menu. On the high score mode list (5) it opens
			// score screen 6 with gameType 0, or the online leaderboard.
			int menuState = MenuScreens.getScreenState();
			if (menuState == 1) {
				GameActivity.savedGameState = GameActivity.gameStatePrefs.getInt("Swipedv1.0.0_cl_gamestate", 0);
				if (GameActivity.savedGameState != 0) {
					// a saved game exists, ask whether to continue it
					setScreenState(0);
					pendingMessage = AppContext.getActivity().getMessageHandler().obtainMessage();
					extras.putString("decide", "alert");
					extras.putInt("alert", 6);
					pendingMessage.setData(extras);
					AppContext.getActivity().getMessageHandler().sendMessage(pendingMessage);
				} else {
					GameBoard.setMode(GameBoard.MODE_CLASSIC, true);
					setScreenState(1);
					GameBoard.setPhase(0);
				}
			}
			// On the mode list for high scores, openOnlineLeaderboard chooses the local score screen (false)
			// or the online leaderboard (true). The break leaves the switch before the leaderboard
			// call.
			if (menuState == 5) {
				if (!openOnlineLeaderboard) {
					setScreenState(0);
					MenuScreens.setScreenState(6);
					GameActivity.gameType = 0;
					showLocalScores();
					break;
				}
				GameActivity.getGameServices().showLeaderboard();
			}
			break;
		}
		case -711662821: { // score panic
			// Same flow as classic with its own preference key and alert 8; this message also
			// carries "ads" = false. Its score screen is 8 and its gameType 1.
			int menuState = MenuScreens.getScreenState();
			if (menuState == 1) {
				GameActivity.savedGameState = GameActivity.gameStatePrefs.getInt("Swipedv1.0.0_sp_gamestate", 0);
				if (GameActivity.savedGameState != 0) {
					setScreenState(0);
					pendingMessage = AppContext.getActivity().getMessageHandler().obtainMessage();
					extras.putString("decide", "alert");
					extras.putBoolean("ads", false);
					extras.putInt("alert", 8);
					pendingMessage.setData(extras);
					AppContext.getActivity().getMessageHandler().sendMessage(pendingMessage);
				} else {
					GameBoard.setMode(GameBoard.MODE_SCORE_PANIC, true);
					setScreenState(1);
					GameBoard.setPhase(0);
				}
			}
			if (menuState == 5) {
				if (!openOnlineLeaderboard) {
					setScreenState(0);
					MenuScreens.setScreenState(8);
					GameActivity.gameType = 1;
					showLocalScores();
					break;
				}
				GameActivity.getGameServices().showLeaderboard();
			}
			break;
		}
		case 732522315: { // time attack
			// Without a saved game, time attack does not start at once but opens screen 2 to pick
			// a duration; with one it posts alert 9. On the high score list it opens the duration
			// list 9 without reading openOnlineLeaderboard, and the duration cases show the scores
			// from there.
			int menuState = MenuScreens.getScreenState();
			if (menuState == 1) {
				GameActivity.savedGameState = GameActivity.gameStatePrefs.getInt("Swipedv1.0.0_tm_gamestate", 0);
				if (GameActivity.savedGameState != 0) {
					setScreenState(0);
					pendingMessage = AppContext.getActivity().getMessageHandler().obtainMessage();
					extras.putString("decide", "alert");
					extras.putInt("alert", 9);
					pendingMessage.setData(extras);
					AppContext.getActivity().getMessageHandler().sendMessage(pendingMessage);
				} else {
					setScreenState(0);
					MenuScreens.setScreenState(2);
				}
			}
			if (menuState == 5) {
				setScreenState(0);
				MenuScreens.setScreenState(9);
			}
			break;
		}
		case -1455477319: { // gemmania
			// Same flow as classic with its own preference key and alert 7; its score screen is 7
			// and its gameType 2.
			int menuState = MenuScreens.getScreenState();
			if (menuState == 1) {
				GameActivity.savedGameState = GameActivity.gameStatePrefs.getInt("Swipedv1.0.0_gm_gamestate", 0);
				if (GameActivity.savedGameState != 0) {
					setScreenState(0);
					pendingMessage = AppContext.getActivity().getMessageHandler().obtainMessage();
					extras.putString("decide", "alert");
					extras.putInt("alert", 7);
					pendingMessage.setData(extras);
					AppContext.getActivity().getMessageHandler().sendMessage(pendingMessage);
				} else {
					GameBoard.setMode(GameBoard.MODE_GEM_MANIA, true);
					setScreenState(1);
					GameBoard.setPhase(0);
				}
			}
			if (menuState == 5) {
				if (!openOnlineLeaderboard) {
					setScreenState(0);
					MenuScreens.setScreenState(7);
					GameActivity.gameType = 2;
					showLocalScores();
					break;
				}
				GameActivity.getGameServices().showLeaderboard();
			}
			break;
		}
		case 409639429: // continuous
			// Continuous starts right away without a saved game check, and only from the mode
			// list.
			if (MenuScreens.getScreenState() == 1) {
				GameBoard.setMode(GameBoard.MODE_CONTINUOUS, true);
				setScreenState(1);
				GameBoard.setPhase(0);
			}
			break;
		case -1095933109: // game mode help
			MenuScreens.setScreenState(16);
			break;
		case 1402569820: // gameplay help
			MenuScreens.setScreenState(17);
			break;
		case 31240880: // high score screen achievements
			if (GameActivity.getGameServices() != null) GameActivity.getGameServices().showAchievements();
			break;
		case 1748302791: // high score screen leaderboard
			MenuScreens.setScreenState(5);
			// openOnlineLeaderboard tells the mode buttons on screen 5 whether to open the online leaderboard
			// or the local scores.
			openOnlineLeaderboard = true;
			break;
		case -784296549: // local high scores
			MenuScreens.setScreenState(5);
			openOnlineLeaderboard = false;
			break;
		case -1172628692: // more games
			if (showMoreGamesBadge) {
				// The time is stored in whole seconds since the epoch. Clearing showMoreGamesBadge also
				// removes the badge from the main menu.
				GameActivity.menuEditor.putLong("Swipedv1.0.0_cn_newtimeout", System.currentTimeMillis() / 1000);
				GameActivity.menuEditor.commit();
				showMoreGamesBadge = false;
			}
			if (!MoreGamesPanel.isVisible()) MoreGamesPanel.show();
			break;
		case 1193342327: // help
			MenuScreens.setScreenState(15);
			break;
		case -190912483: { // back
			// On the menu this mirrors handleBackNavigation, and it calls
			// ScreenChangeHandler.onScreenChange on the returns to the main menu, to the help menu
			// and from a score screen to the mode list. In the game it only closes pause settings
			// and saves the settings under the given key.
			int state = getScreenState();
			int menuState = MenuScreens.getScreenState();

			if (state == 0) {
				if ((menuState == 1) || (menuState == 4) || (menuState == 19) || (menuState == 15) || (menuState == 18)) {
					ScreenChangeHandler.onScreenChange(AppContext.getContext());
					MenuScreens.setScreenState(0);
				} else if ((menuState == 16) || (menuState == 17)) {
					ScreenChangeHandler.onScreenChange(AppContext.getContext());
					MenuScreens.setScreenState(15);
				} else if (menuState == 5) {
					MenuScreens.setScreenState(19);
				} else if (menuState == 9) {
					MenuScreens.setScreenState(5);
				} else if ((menuState == 6) || (menuState == 8) || (menuState == 7)) {
					ScreenChangeHandler.onScreenChange(AppContext.getContext());
					MenuScreens.setScreenState(5);
				} else if ((menuState == 10) || (menuState == 11) || (menuState == 12) || (menuState == 13)) {
					MenuScreens.setScreenState(9);
				} else if (menuState == 2) {
					MenuScreens.setScreenState(1);
				}
				break;
			}
			if (state == 1 && GameActivity.pauseSettingsOpen) {
				GameActivity.pauseSettingsOpen = false;
				GameActivity.saveSettings("Swipedv1.0.0_settings");
			}
			break;
		}
		case -98222791: // high scores
			MenuScreens.setScreenState(19);
			break;
		case 40427214: // my phone tab
			// Same steps as showLocalScores.
			MenuScreens.localTab = true;
			MenuScreens.connectionFailed = false;
			GameActivity.loadScores();
			break;
		case 273850013: // online tab
			// Switching to the online tab always starts on weekly: it clears monthlySelected, sets
			// the status to -1 and fetches weekly scores.
			MenuScreens.localTab = false;
			monthlySelected = false;
			GameActivity.lastScoreStatus = -1;
			GameActivity.fetchWeeklyScores();
			break;
		case -1343156372: // weekly
			monthlySelected = false;
			GameActivity.lastScoreStatus = -1;
			GameActivity.fetchWeeklyScores();
			break;
		case -87764232: // monthly
			monthlySelected = true;
			GameActivity.lastScoreStatus = -1;
			GameActivity.fetchMonthlyScores();
			break;

		case -670521949: { // resume
			// Restores play: phase 2, setMode with false for the current mode, and the holds set
			// by pauseGame cleared. The current sound and online settings are copied into
			// GameBoard, so changes made in pause settings take effect.
			int mode = GameBoard.getGameMode();
			GameBoard.setPhase(2);
			GameBoard.paused = false;
			GameBoard.setMode(mode, false);
			GameBoard.suspended = false;
			GameBoard.clockHeld = false;
			GameBoard.gameSoundOn = GameActivity.isGameSoundOn();
			GameBoard.onlineScoreOn = GameActivity.isOnlineScoreOn();
			GameBoard.specialSoundOn = GameActivity.isSpecialSoundOn();
			break;
		}
		case 2064687393: // reset continuous
			// Only posts alert 1 to the activity's handler; nothing is reset here.
			pendingMessage = AppContext.getActivity().getMessageHandler().obtainMessage();
			extras.putString("decide", "alert");
			extras.putInt("alert", 1);
			pendingMessage.setData(extras);
			AppContext.getActivity().getMessageHandler().sendMessage(pendingMessage);
			break;
		case 327203860: // select background
			MenuScreens.setScreenState(3);
			break;
		case 522536165: { // 1 minute
			int menuState = MenuScreens.getScreenState();
			// timeAttackMinutes holds the chosen duration in minutes (1, 5, 10 or 30). It is set before
			// the screen check, so it changes on both the start screen and the score screen.
			GameActivity.timeAttackMinutes = 1;
			if (menuState == 2) {
				GameBoard.setMode(GameBoard.MODE_TIME_ATTACK, true);
				setScreenState(1);
				GameBoard.setPhase(0);
			}
			// Score screens 10 to 13 and gameType 3 to 6 go with 1, 5, 10 and 30 minutes, in that
			// order.
			if (menuState == 9) {
				if (!openOnlineLeaderboard) {
					setScreenState(0);
					MenuScreens.setScreenState(10);
					GameActivity.gameType = 3;
					showLocalScores();
					break;
				}
				GameActivity.getGameServices().showLeaderboard();
			}
			break;
		}
		case -403158208: { // 5 minutes
			int menuState = MenuScreens.getScreenState();
			GameActivity.timeAttackMinutes = 5;
			if (menuState == 2) {
				GameBoard.setMode(GameBoard.MODE_TIME_ATTACK, true);
				setScreenState(1);
				GameBoard.setPhase(0);
			}
			if (menuState == 9) {
				if (!openOnlineLeaderboard) {
					setScreenState(0);
					MenuScreens.setScreenState(11);
					GameActivity.gameType = 4;
					showLocalScores();
					break;
				}
				GameActivity.getGameServices().showLeaderboard();
			}
			break;
		}
		case 1964921472: { // 10 minutes
			int menuState = MenuScreens.getScreenState();
			GameActivity.timeAttackMinutes = 10;
			if (menuState == 2) {
				GameBoard.setMode(GameBoard.MODE_TIME_ATTACK, true);
				setScreenState(1);
				GameBoard.setPhase(0);
			}
			if (menuState == 9) {
				if (!openOnlineLeaderboard) {
					setScreenState(0);
					MenuScreens.setScreenState(12);
					GameActivity.gameType = 5;
					showLocalScores();
					break;
				}
				GameActivity.getGameServices().showLeaderboard();
			}
			break;
		}
		case 1378115458: { // 30 minutes
			int menuState = MenuScreens.getScreenState();
			GameActivity.timeAttackMinutes = 30;
			if (menuState == 2) {
				GameBoard.setMode(GameBoard.MODE_TIME_ATTACK, true);
				setScreenState(1);
				GameBoard.setPhase(0);
			}
			if (menuState == 9) {
				if (!openOnlineLeaderboard) {
					setScreenState(0);
					MenuScreens.setScreenState(13);
					GameActivity.gameType = 6;
					showLocalScores();
					break;
				}
				GameActivity.getGameServices().showLeaderboard();
			}
			break;
		}
		case 1393361870: // main menu
			// Leaves the game for the main menu: clears the name input flags, sets phase 2 and
			// posts "decide" = "game" to the activity's handler.
			GameActivity.inputHidden = false;
			GameBoard.playerNameSaved = false;
			setScreenState(0);
			MenuScreens.setScreenState(0);
			GameBoard.setPhase(2);

			// gameState 12 also clears awaitingPlayerName, so a later game does not open in the name
			// entry state.
			if (GameBoard.gameState == 12) GameBoard.awaitingPlayerName = false;
			pendingMessage = AppContext.getActivity().getMessageHandler().obtainMessage();
			extras.putString("decide", "game");
			pendingMessage.setData(extras);
			AppContext.getActivity().getMessageHandler().sendMessage(pendingMessage);
			ScreenChangeHandler.onScreenChange(AppContext.getContext());
			break;
		case -1981297519: // next level
			// The score reached so far is kept in levelStartScore before the board resets for the
			// next level.
			GameBoard.levelStartScore = GameBoard.score;
			setScreenState(1);
			GameBoard.setPhase(2);
			GameBoard.startRound(false);
			break;
		case 1260126699: { // option
			// Ignored while any board animation or freeze flag is set or the player name has been
			// saved. Non-continuous games save their progress first, and paused stays false so the
			// full pause menu shows.
			if (!GameBoard.gemsFlyingIn && !GameBoard.gameOverPending && !GameBoard.clearing && !GameBoard.isFrozen && !GameBoard.cascading && !GameBoard.settling && !GameBoard.areaBlastAnimating && !GameBoard.lineBlastAnimating && !GameBoard.playerNameSaved
					&& !GameBoard.frozen) {
				if (GameBoard.gameMode != GameBoard.MODE_CONTINUOUS) GameBoard.saveProgress();
				pauseGame();
			}
			break;
		}
		case -2084818410: { // pause
			// Same guard as option, but it sets paused so that only resume is offered, and no
			// progress is saved.
			if (!GameBoard.gemsFlyingIn && !GameBoard.gameOverPending && !GameBoard.clearing && !GameBoard.isFrozen && !GameBoard.cascading && !GameBoard.settling && !GameBoard.areaBlastAnimating && !GameBoard.lineBlastAnimating && !GameBoard.playerNameSaved
					&& !GameBoard.frozen) {
				GameBoard.paused = true;
				pauseGame();
			}

			break;
		}
		case 2104700942: { // submit
			// Hides the name input, which also stops submitButton from taking touches, posts
			// "decide" = "game" and then saves the player name.
			GameActivity.inputHidden = true;
			Message msg = AppContext.getActivity().getMessageHandler().obtainMessage();
			extras.putString("decide", "game");
			msg.setData(extras);
			AppContext.getActivity().getMessageHandler().sendMessage(msg);
			GameBoard.savePlayerName();
			ScreenChangeHandler.onScreenChange(AppContext.getContext());
			break;
		}
		case 1426999381: { // score
			// Goes from the end screen to the high score mode list 5; openOnlineLeaderboard keeps
			// its last value there.
			GameActivity.inputHidden = false;
			GameRenderer.setScreenState(0);
			MenuScreens.setScreenState(5);
			GameBoard.setPhase(2);
			if (GameBoard.gameState == 12) GameBoard.awaitingPlayerName = false;
			ScreenChangeHandler.onScreenChange(AppContext.getContext());

			break;
		}
		default:
			break;
		}

	}
}
