/*
 * Drives the menu screens the way a player would: each test launches a new GameHost on the main
 * menu, taps MenuButton rects or raw layout positions, and reads MenuScreens.getScreenState after
 * each step. The screen numbers the tests rely on include 0 for the main menu, 1 for the mode
 * list, 2 for the Time Attack durations, 3 for the background picker, 4 for settings, 19 for high
 * scores and 20 for the exit dialog.
 */
package com.ralrozo.swiped;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.game.MoreGamesPanel;
import app.game.PrivacyPolicyPanel;

// The menus, reached from the main menu by tapping the buttons where they are drawn. The activity
// is never destroyed here: GameActivity.onDestroy calls System.exit.
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private GameHost host;

	@Before
	public void launch() {
		// Menu statics that outlive a test in this class loader.
		GameRenderer.showMoreGamesBadge = true;
		// setStatic writes the field by name, which gives the picker a known starting choice of 5
		// before each test.
		GameHost.setStatic(GameRenderer.class, "selectedBackground", 5);
		GameActivity.pauseSettingsOpen = false;
		PrivacyPolicyPanel.isShowing = false;
		host = new GameHost().toMenu();
	}

	private static int menu() {
		return MenuScreens.getScreenState();
	}

	@Test
	public void newGameOpensTheModesAndTimeAttackItsDurations() {
		host.tap(GameRenderer.newGameButton);
		assertEquals(1, menu());
		host.tap(GameRenderer.timeAttackButton);
		assertEquals(0, GameRenderer.getScreenState());
		assertEquals(2, menu());
	}

	@Test
	public void theBackgroundPickedIsTheOneTheNextTimeAttackDraws() {
		host.tap(GameRenderer.newGameButton);
		host.tap(GameRenderer.timeAttackButton);
		host.tap(GameRenderer.selectBgButton);
		assertEquals(3, menu());
		// Frames are 88x123 at x 22/112/202 and y 47/171/296 (MenuScreens.drawSelectFrames): the
		// middle column's bottom cell is 7.
		host.tap(22 + 44, 47 + 61);
		assertEquals(0, GameRenderer.getSelectedBackground());
		host.tap(202 + 44, 171 + 61);
		assertEquals(5, GameRenderer.getSelectedBackground());
		host.tap(112 + 44, 296 + 61);
		assertEquals(7, GameRenderer.getSelectedBackground());
		host.back();
		assertEquals(2, menu());
		// Starting a five-minute game after going back shows the picked background reaching the
		// board as its layoutIndex.
		host.tap(GameRenderer.fiveMinutesButton);
		host.run(500);
		assertEquals(1, GameRenderer.getScreenState());
		assertEquals(7, GameBoard.layoutIndex);
	}

	@Test
	public void settingsToggleOnTapAndThePauseMenuSavesThemForTheNextLaunch() {
		host.tap(GameRenderer.settingsButton);
		assertEquals(4, menu());
		// The starting value is read rather than assumed, because a tap only flips it and two taps
		// must restore it.
		boolean sound = GameActivity.isGameSoundOn();
		// The toggles are invisible buttons over the on/off pictures drawn at x 225 (drawMenu).
		host.tap(225, 142);
		assertEquals(!sound, GameActivity.isGameSoundOn());
		host.tap(225, 142);
		assertEquals(sound, GameActivity.isGameSoundOn());
		host.tap(225, 319);
		assertTrue(GameActivity.isPlainModeOn());
		host.tap(GameRenderer.backButton);
		assertEquals(0, menu());

		// A classic game is started only to reach the pause menu: after 3000 the board is in play
		// (phase 2), and the option button pauses it (phase 3).
		host.tap(GameRenderer.newGameButton);
		host.tap(GameRenderer.classicButton);
		host.run(3000);
		assertEquals(1, GameRenderer.getScreenState());
		assertEquals(2, GameBoard.getPhase());
		host.tap(GameRenderer.optionButton);
		assertEquals(3, GameBoard.getPhase());
		host.tap(GameRenderer.pauseSettingsButton);
		assertTrue(GameActivity.pauseSettingsOpen);
		// These pause-menu toggles sit at the same x as on the settings screen, one tap each, and
		// both are expected off afterwards.
		host.tap(225, 201);
		host.tap(225, 261);
		assertFalse(GameActivity.isSpecialSoundOn());
		assertFalse(GameActivity.isOnlineScoreOn());
		host.tap(GameRenderer.backButton);
		assertFalse(GameActivity.pauseSettingsOpen);

		// A new launch reads the settings again at start-up, and all three must come back as they
		// were left.
		new GameHost().toMenu();
		assertFalse(GameActivity.isSpecialSoundOn());
		assertFalse(GameActivity.isOnlineScoreOn());
		assertTrue(GameActivity.isPlainModeOn());
	}

	@Test
	public void highScoresLeadToTheLocalTables() {
		host.tap(GameRenderer.highScoresButton);
		assertEquals(19, menu());
		host.tap(GameRenderer.localHighScoreButton);
		assertEquals(5, menu());
		// The three mode buttons open tables 6, 8 and 7 in that order and set gameType 0, 1 and 2,
		// so the table number does not follow the button order.
		MenuButton[] modes = { GameRenderer.classicButton, GameRenderer.scorePanicButton, GameRenderer.gemmaniaButton };
		int[] tables = { 6, 8, 7 };
		for (int i = 0; i < 3; i++) {
			host.tap(modes[i]);
			assertEquals(tables[i], menu());
			assertEquals(i, GameActivity.gameType);
			host.tap(GameRenderer.backButton);
			assertEquals(5, menu());
		}
		host.tap(GameRenderer.timeAttackButton);
		assertEquals(9, menu());
		// The durations open tables 10 to 13 and set gameType 3 to 6, both rising with the
		// duration.
		MenuButton[] durations = { host.button("oneMinuteButton"), GameRenderer.fiveMinutesButton, GameRenderer.tenMinutesButton,
				GameRenderer.thirtyMinutesButton };
		for (int i = 0; i < 4; i++) {
			host.tap(durations[i]);
			assertEquals(10 + i, menu());
			assertEquals(3 + i, GameActivity.gameType);
			host.tap(GameRenderer.backButton);
			assertEquals(9, menu());
		}
		// Two backs climb from the durations (9) to the mode list (5) and then to high scores
		// (19).
		host.tap(GameRenderer.backButton);
		host.tap(GameRenderer.backButton);
		assertEquals(19, menu());
	}

	@Test
	public void helpPagesScrollWithASwipeAndGlideOnRelease() {
		host.tap(GameRenderer.helpButton);
		assertEquals(15, menu());
		host.tap(GameRenderer.gameModeButton);
		assertEquals(16, menu());
		// Zeroing the offset gives the sign checks a known start, so an upward swipe of 100 must
		// leave it negative.
		MenuScreens.helpScrollOffset = 0;
		host.swipe(160, 300, 160, 200);
		float released = MenuScreens.helpScrollOffset;
		assertTrue(released < 0);
		// After release the page keeps gliding the same way and then slows to a stop; once it is
		// still, 200 more must leave it exactly unchanged.
		host.run(100);
		assertTrue(MenuScreens.helpScrollOffset < released);
		host.run(2000);
		float still = MenuScreens.helpScrollOffset;
		host.run(200);
		assertEquals(still, MenuScreens.helpScrollOffset, 0);
		host.tap(GameRenderer.backButton);
		host.tap(GameRenderer.gameplayButton);
		assertEquals(17, menu());
		// A downward swipe on the next page moves the offset up from where the last one stopped.
		host.swipe(160, 200, 160, 300);
		assertTrue(MenuScreens.helpScrollOffset > still);
	}

	@Test
	public void aboutScrollsByItselfAndPausesWhileTouched() {
		host.tap(GameRenderer.aboutButton);
		assertEquals(18, menu());
		// scrollY falls on its own while nothing touches the screen; a held finger freezes it, and
		// lifting the finger lets it fall again.
		float start = MenuScreens.scrollY;
		host.run(500);
		assertTrue(MenuScreens.scrollY < start);
		host.touch(MotionEvent.ACTION_DOWN, 160, 200);
		float held = MenuScreens.scrollY;
		host.run(500);
		assertEquals(held, MenuScreens.scrollY, 0);
		host.touch(MotionEvent.ACTION_UP, 160, 200);
		host.run(500);
		assertTrue(MenuScreens.scrollY < held);
	}

	@Test
	public void rateOpensTheStorePage() {
		host.tap(GameRenderer.newGameButton);
		// The rate banner (rate_hd.png at 45%: 270x72 from x 20, y 5) is drawn by drawMenu; the
		// invisible rate button covers its right end, x 221 to 290 of it.
		host.tap(255, 34);
		// Robolectric records the started intent instead of opening another app, so its action and
		// data can be read back.
		Intent store = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.ralrozo.an.swiped", store.getDataString());
	}

	@Test
	public void everyBackButtonAndTheBackKeyGoOneScreenUp() {
		// Each row: the buttons that lead from the main menu to a screen, the screen, the one
		// above it, and whether the screen draws a back button (the background picker has none).
		Object[][] rows = {
				{ new MenuButton[] { GameRenderer.newGameButton }, 1, 0, true },
				{ new MenuButton[] { GameRenderer.newGameButton, GameRenderer.timeAttackButton }, 2, 1, true },
				{ new MenuButton[] { GameRenderer.newGameButton, GameRenderer.timeAttackButton, GameRenderer.selectBgButton }, 3, 2, false },
				{ new MenuButton[] { GameRenderer.settingsButton }, 4, 0, true },
				{ new MenuButton[] { GameRenderer.highScoresButton }, 19, 0, true },
				{ new MenuButton[] { GameRenderer.highScoresButton, GameRenderer.localHighScoreButton }, 5, 19, true },
				{ new MenuButton[] { GameRenderer.highScoresButton, GameRenderer.localHighScoreButton, GameRenderer.classicButton }, 6, 5, true },
				{ new MenuButton[] { GameRenderer.highScoresButton, GameRenderer.localHighScoreButton, GameRenderer.timeAttackButton }, 9, 5, true },
				{ new MenuButton[] { GameRenderer.highScoresButton, GameRenderer.localHighScoreButton, GameRenderer.timeAttackButton,
						GameRenderer.tenMinutesButton }, 12, 9, true },
				{ new MenuButton[] { GameRenderer.helpButton }, 15, 0, true },
				{ new MenuButton[] { GameRenderer.helpButton, GameRenderer.gameModeButton }, 16, 15, true },
				{ new MenuButton[] { GameRenderer.helpButton, GameRenderer.gameplayButton }, 17, 15, true },
				{ new MenuButton[] { GameRenderer.aboutButton }, 18, 0, true },
		};
		for (Object[] row : rows) {
			MenuButton[] path = (MenuButton[]) row[0];
			int screen = (Integer) row[1], up = (Integer) row[2];
			// Screens with a back button are left both ways: viaKey 0 taps the button and 1
			// presses the back key. The picker row starts at 1, so only the key is tried there.
			for (int viaKey = (Boolean) row[3] ? 0 : 1; viaKey < 2; viaKey++) {
				for (MenuButton b : path) host.tap(b);
				assertEquals(screen, menu());
				if (viaKey == 1) host.back();
				else host.tap(GameRenderer.backButton);
				assertEquals("up from " + screen, up, menu());
				while (menu() != 0) host.back();
			}
		}
	}

	@Test
	public void theBackKeyOnTheMainMenuOpensTheExitDialog() {
		// The back key on the main menu opens the exit dialog (20) instead of leaving, and cancel
		// returns to the menu.
		host.back();
		assertEquals(20, menu());
		host.tap(GameRenderer.exitCancelButton);
		assertEquals(0, menu());
		host.back();
		host.tap(GameRenderer.moreIgtButton);
		assertTrue(MoreGamesPanel.isVisible());
		// An open panel takes the back key first.
		host.back();
		assertFalse(MoreGamesPanel.isVisible());
		assertEquals(20, menu());
		// Neither the back key nor the panel starts finishing the activity; only the exit button
		// does.
		assertFalse(host.activity.isFinishing());
		host.tap(GameRenderer.exitButton);
		assertTrue(host.activity.isFinishing());
	}
}
