/*
 * Drives the game through GameHost and checks what ends up in SharedPreferences and in
 * MenuScreens' static tables. Scores live in scorePref under keys made of a fixed prefix, a mode
 * code (cl, sp, gm, ta1, ta5, ta10, ta30) and a row index. Saved games live in gameStatePref as a
 * mode's gamestate flag plus numbered game entries. Each test starts from launch, which resets the
 * shared static flags, waits out the intro and records the button font's texts.
 */
package com.ralrozo.swiped;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


// After a game: the name entry at game over, the local high-score tables, and saving a game to
// continue it later. Everything is reached from the launched game by tapping the drawn buttons.
@RunWith(RobolectricTestRunner.class)
public class AfterGameTest {

	private GameHost host;
	/** The texts the button font drew in the last frame run. */
	private List<String> drawn;

	@Before
	public void launch() {
		// These statics outlive a test in the same class loader, so each one is set to a known
		// value before the activity is built.
		GameRenderer.showMoreGamesBadge = true;
		GameRenderer.openOnlineLeaderboard = false;
		GameActivity.pauseSettingsOpen = false;
		GameActivity.inputHidden = false;
		GameActivity.dialogShowing = false;
		host = new GameHost().toMenu();
		drawn = host.recordButtonText();
	}

	private SharedPreferences prefs(String name) {
		return host.activity.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Swipes three gems of one ordinary type, each next to the one before, and lets the board settle. */
	private void swipeChain() {
		host.swipeChain();
		host.run(1500);
	}

	private void startTimeAttackOneMinute() {
		host.tap(GameRenderer.newGameButton);
		host.tap(GameRenderer.timeAttackButton);
		// The one-minute button is read from the renderer by field name, since no static reaches
		// it.
		host.tap(host.button("oneMinuteButton"));
		host.run(1500);
		// 9 is the gameMode this menu path sets; the restored-game tests check for the same value.
		assertEquals(9, GameBoard.gameMode);
	}

	private static int[][] board() {
		int[][] b = new int[8][8];
		// Copies the type ids, so a later comparison is made against values rather than against
		// the live cells, which keep changing.
		for (int r = 0; r < 8; r++)
			for (int c = 0; c < 8; c++) b[r][c] = GameBoard.cells[r][c].typeId;
		return b;
	}

	private String dialogText() {
		AlertDialog d = host.dialog();
		// android.R.id.message is the TextView in which AlertDialog shows its message.
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	/** From the main menu: High Scores, the local tables, then the given mode (and duration). */
	private void openLocalTable(MenuButton mode, MenuButton duration) {
		host.tap(GameRenderer.highScoresButton);
		host.tap(GameRenderer.localHighScoreButton);
		// State 5 is the local tables' mode choice; picking time attack then leads to state 9, the
		// durations.
		assertEquals(5, MenuScreens.getScreenState());
		host.tap(mode);
		if (duration != null) host.tap(duration);
	}

	@Test
	public void gameOverTakesANameOfEightCharactersIntoTheModesTableWithTheRankHeader() {
		startTimeAttackOneMinute();
		swipeChain();
		// 70 s covers the one-minute clock and the end-of-game steps; phase 5 is where the name
		// entry appears.
		host.playUntilPhase(5, 70_000);
		int score = GameBoard.score;
		assertTrue(score > 0);
		assertEquals(View.VISIBLE, GameActivity.nameEditText.getVisibility());
		host.type("Alexander9");
		// Ten characters typed and eight kept, so the edit text caps the name's length.
		assertEquals("Alexande", GameActivity.nameEditText.getText().toString());
		// A row above and a row equal to this result: the new row goes between them.
		prefs("scorePref").edit().putLong("Swipedv1.0.0_ta1score0", score + 100).putString("Swipedv1.0.0_ta1name0", "Above")
				.putLong("Swipedv1.0.0_ta1score1", score).putString("Swipedv1.0.0_ta1name1", "Equal").commit();

		host.tap(host.button("submitButton"));
		assertEquals(View.INVISIBLE, GameActivity.nameEditText.getVisibility());
		assertEquals("Alexande", prefs("scorePref").getString("Swipedv1.0.0_playername", null));

		host.tap(host.button("scoresButton"));
		// Scores goes straight to the local tables: the renderer is back on screen 0 and
		// MenuScreens is on 5.
		assertEquals(0, GameRenderer.getScreenState());
		assertEquals(5, MenuScreens.getScreenState());
		host.tap(GameRenderer.timeAttackButton);
		host.tap(host.button("oneMinuteButton"));
		assertEquals(10, MenuScreens.getScreenState());
		// One frame lets the table screen read its rows from scorePref.
		host.run(16);
		assertEquals("Above", MenuScreens.playerNames[0]);
		assertEquals("Alexande", MenuScreens.playerNames[1]);
		assertEquals(score, MenuScreens.playerScores[1]);
		// The stored row keeps a level as well, 1 for this game.
		assertEquals(1, MenuScreens.playerLevels[1]);
		assertEquals("Equal", MenuScreens.playerNames[2]);
		// The header ranks the table's top score against the 1-minute thresholds.
		assertTrue(drawn.toString(), drawn.contains("Your Current Rank is"));
		assertTrue(drawn.toString(), drawn.contains("Get Score 15000 to be promoted to"));
		assertTrue(drawn.toString(), drawn.contains("Amateur"));
	}

	@Test
	public void scorePanicRanksByBestBonusAndAFullTableDropsItsLastRow() {
		// saveScore is called directly, without the name entry, so it files the row under the
		// stored playername.
		SharedPreferences.Editor e = prefs("scorePref").edit().putString("Swipedv1.0.0_playername", "New");
		// Ten rows, from 1000 down to 100, fill the table.
		for (int i = 0; i < 10; i++)
			e.putLong("Swipedv1.0.0_spscore" + i, 1000 - 100 * i).putString("Swipedv1.0.0_spname" + i, "P" + i);
		e.commit();
		GameBoard.gameMode = 8;
		GameBoard.onlineScoreOn = false;
		GameBoard.score = 5000;
		// The row's value is peakScore (300), not score (5000).
		GameBoard.peakScore = 300;
		GameBoard.saveScore();
		SharedPreferences p = prefs("scorePref");
		String[] names = new String[10];
		long[] scores = new long[10];
		for (int i = 0; i < 10; i++) {
			names[i] = p.getString("Swipedv1.0.0_spname" + i, null);
			scores[i] = p.getLong("Swipedv1.0.0_spscore" + i, -1);
		}
		// A tie places the new row above the old one: New (300) lands before P7 (300), and P9
		// (100) drops off the end.
		assertArrayEquals(new String[] { "P0", "P1", "P2", "P3", "P4", "P5", "P6", "New", "P7", "P8" }, names);
		assertArrayEquals(new long[] { 1000, 900, 800, 700, 600, 500, 400, 300, 300, 200 }, scores);
	}

	@Test
	public void theLocalTablesShowTheTableOfTheModePicked() {
		// Each mode gets a row 0 worth 1000 times its position, so opening the wrong table shows
		// up as a wrong name and score.
		String[] prefixes = { "cl", "sp", "gm", "ta1", "ta5", "ta10", "ta30" };
		SharedPreferences.Editor e = prefs("scorePref").edit();
		for (int i = 0; i < prefixes.length; i++)
			e.putString("Swipedv1.0.0_" + prefixes[i] + "name0", prefixes[i]).putLong("Swipedv1.0.0_" + prefixes[i] + "score0", 1000 * (i + 1));
		e.commit();
		MenuButton[] modes = { GameRenderer.classicButton, GameRenderer.scorePanicButton, GameRenderer.gemmaniaButton };
		for (int i = 0; i < 3; i++) {
			openLocalTable(modes[i], null);
			host.run(16);
			assertEquals(prefixes[i], MenuScreens.playerNames[0]);
			assertEquals(1000 * (i + 1), MenuScreens.playerScores[0]);
			// Leaving takes the table's back button and then two system backs to reach menu state
			// 0.
			host.tap(GameRenderer.backButton);
			host.back();
			host.back();
			assertEquals(0, MenuScreens.getScreenState());
		}
		MenuButton[] durations = { host.button("oneMinuteButton"), GameRenderer.fiveMinutesButton, GameRenderer.tenMinutesButton,
				GameRenderer.thirtyMinutesButton };
		// Time attack opens the duration screen (9); each duration leads to 10 plus its index, and
		// back returns to 9.
		openLocalTable(GameRenderer.timeAttackButton, null);
		for (int i = 0; i < 4; i++) {
			assertEquals(9, MenuScreens.getScreenState());
			host.tap(durations[i]);
			assertEquals(10 + i, MenuScreens.getScreenState());
			host.run(16);
			assertEquals(prefixes[3 + i], MenuScreens.playerNames[0]);
			// The assertion requires GameActivity.topScore to hold the shown table's first score.
			assertEquals(GameActivity.topScore, MenuScreens.playerScores[0]);
			host.back();
		}
	}

	@Test
	public void optionMainMenuSavesTheGameAndYesContinuesIt() {
		startTimeAttackOneMinute();
		swipeChain();
		// 40 s into the one-minute game leaves about 20 s on the clock to finish the game after it
		// is restored.
		host.run(40_000);
		// A first-time hint may be waiting for a tap; a tap at the top centre dismisses it.
		if (GameBoard.displayed) host.tap(160, 20);
		host.run(500);
		int[][] board = board();
		int score = GameBoard.score;
		int seconds = GameBoard.seconds;
		assertTrue(score > 0);

		host.tap(GameRenderer.optionButton);
		// Phase 3 is the paused board on which the option menu opens.
		assertEquals(3, GameBoard.getPhase());
		host.tap(GameRenderer.mainMenuButton);
		assertEquals(0, GameRenderer.getScreenState());
		assertEquals(0, MenuScreens.getScreenState());
		// A gamestate of 1 under the tm code marks a saved time-attack game.
		assertEquals(1, prefs("gameStatePref").getInt("Swipedv1.0.0_tm_gamestate", 0));

		host.tap(GameRenderer.newGameButton);
		host.tap(GameRenderer.timeAttackButton);
		assertEquals("Do you want to Continue saved Game?", dialogText());
		host.press(AlertDialog.BUTTON_POSITIVE);
		host.run(32);
		assertEquals(1, GameRenderer.getScreenState());
		assertEquals(9, GameBoard.gameMode);
		assertArrayEquals(board, board());
		assertEquals(score, GameBoard.score);
		// One second of slack allows for the clock ticking once between the save and the check.
		assertTrue(GameBoard.seconds + " of " + seconds, GameBoard.seconds <= seconds && GameBoard.seconds >= seconds - 1);

		// The restored game runs out on the saved clock and its result goes into the 1-minute table.
		host.playUntilPhase(5, (seconds + 5) * 1000L);
		host.type("Resumed");
		host.tap(host.button("submitButton"));
		// On an empty 1-minute table the resumed game's score becomes row 0.
		assertEquals("Resumed", prefs("scorePref").getString("Swipedv1.0.0_ta1name0", null));
		assertEquals(score, prefs("scorePref").getLong("Swipedv1.0.0_ta1score0", 0));
	}

	@Test
	public void theQuitDialogSavesTheGameAndNoStartsAFreshOne() {
		host.tap(GameRenderer.newGameButton);
		host.tap(GameRenderer.classicButton);
		host.run(1500);
		swipeChain();
		host.run(3000); // the clock runs on past the save that follows each clear
		int[][] board = board();
		assertTrue(GameBoard.score > 0);
		int seconds = GameBoard.seconds;
		host.back();
		assertEquals("Do you want to quit current game?", dialogText());
		host.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, GameRenderer.getScreenState());
		SharedPreferences saved = prefs("gameStatePref");
		assertEquals(1, saved.getInt("Swipedv1.0.0_cl_gamestate", 0));
		// game2 holds the score; the cells follow from game5 onward, 8 per row.
		assertEquals(GameBoard.score, saved.getInt("Swipedv1.0.0_cl_game2", 0));
		assertEquals(seconds, saved.getInt("Swipedv1.0.0_cl_game147", 0)); // the clock, after the board and tile types

		host.tap(GameRenderer.newGameButton);
		host.tap(GameRenderer.classicButton);
		assertEquals("Do you want to Continue saved Game?", dialogText());
		host.press(AlertDialog.BUTTON_NEGATIVE);
		host.run(1500);
		assertEquals(1, GameRenderer.getScreenState());
		assertEquals(6, GameBoard.gameMode);
		assertEquals(0, GameBoard.score);
		assertEquals(1, GameBoard.level);
		// A fresh game deals a new board, so the old board must no longer match.
		assertFalse(java.util.Arrays.deepEquals(board, board()));
		// The fresh game has taken the saved game's place: its score and board are what a Yes
		// would now restore.
		assertEquals(0, saved.getInt("Swipedv1.0.0_cl_game2", -1));
		// Cell (r, c) is stored at game5 plus 8r plus c, so (7, 7) sits at game68.
		for (int r = 0; r < 8; r++)
			for (int c = 0; c < 8; c++)
				assertEquals(GameBoard.cells[r][c].typeId, saved.getInt("Swipedv1.0.0_cl_game" + (5 + r * 8 + c), -1));
	}

	@Test
	public void aGameContinuedAfterARestartPlaysLikeAFreshGameOfItsLevel() {
		host.tap(GameRenderer.newGameButton);
		host.tap(GameRenderer.classicButton);
		host.run(1500);
		swipeChain();
		// Left from the pause menu: the game is saved while paused, and continuing it takes swipes at once.
		host.play(100); // a first-time hint may wait for a tap
		host.tap(GameRenderer.pauseButton);
		assertEquals(3, GameBoard.getPhase());
		host.back();
		host.press(AlertDialog.BUTTON_POSITIVE);
		host.tap(GameRenderer.newGameButton);
		host.tap(GameRenderer.classicButton);
		host.press(AlertDialog.BUTTON_POSITIVE);
		host.play(100);
		int score = GameBoard.score;
		swipeChain();
		// The chain scores straight away, so the continued game accepts swipes without first
		// needing a tap.
		assertTrue(GameBoard.score > score);

		// After a restart the continued game plays with the settings and shows the level's target.
		score = GameBoard.score;
		quitRestartAndContinue(GameRenderer.classicButton);
		assertEquals(score, GameBoard.score);
		// After the restart, the game's own copies of the four settings must match the activity's
		// getters.
		assertEquals(java.util.Arrays.asList(GameActivity.isGameSoundOn(), GameActivity.isSpecialSoundOn(),
				GameActivity.isOnlineScoreOn(), GameActivity.isPlainModeOn()),
				java.util.Arrays.asList(GameBoard.gameSoundOn, GameBoard.specialSoundOn, GameBoard.onlineScoreOn, GameBoard.plainMode == 1));
		host.play(100); // a first-time hint may wait for a tap
		host.run(16);
		assertTrue(drawn.toString(), drawn.contains("20000"));
	}

	@Test
	public void aGemManiaGameContinuedAfterARestartKeepsItsGoalsProgress() {
		host.tap(GameRenderer.newGameButton);
		host.tap(GameRenderer.gemmaniaButton);
		host.run(1500);
		// Five gems of the first goal's type: 5 of the level's 60 goal gems fill one of the bar's 16 steps.
		for (int c = 0; c < 5; c++) GameBoard.cells[4][c].typeId = GameBoard.goals[0][0];
		host.swipe(20, 260, 180, 260);
		host.run(1500);
		// Compared with a delta of 0, so the width must be exactly one step, both before and after
		// the restart.
		assertEquals(11, GameBoard.progressBarWidth, 0);
		quitRestartAndContinue(GameRenderer.gemmaniaButton);
		assertEquals(11, GameBoard.progressBarWidth, 0);
	}

	/** Back and Yes save the game; the app starts again in a new process and the saved game is continued. */
	private void quitRestartAndContinue(MenuButton mode) {
		host.back();
		host.press(AlertDialog.BUTTON_POSITIVE);
		// restart resets only GameBoard's scalar statics, and launch rebuilds the activity;
		// SharedPreferences keep the saved game.
		GameHost.restart();
		launch();
		host.tap(GameRenderer.newGameButton);
		host.tap(mode);
		host.press(AlertDialog.BUTTON_POSITIVE);
		host.run(32);
	}

	@Test
	public void resetContinuousAsksAndYesPutsItBackToLevelOne() {
		// A continuous-mode save under the cn code: game0 holds level 5 and game2 holds 9000
		// points.
		prefs("gameStatePref").edit().putInt("Swipedv1.0.0_cn_game0", 5).putInt("Swipedv1.0.0_cn_game2", 9000).commit();
		host.tap(GameRenderer.newGameButton);
		host.tap(host.button("resetContinueButton"));
		assertEquals("Do you want to reset continous mode to Level 1?", dialogText());
		host.press(AlertDialog.BUTTON_NEGATIVE);
		// No leaves the saved level untouched.
		assertEquals(5, prefs("gameStatePref").getInt("Swipedv1.0.0_cn_game0", 0));
		host.tap(host.button("resetContinueButton"));
		host.press(AlertDialog.BUTTON_POSITIVE);
		// Yes resets the mode and returns to the new-game menu, state 1.
		assertEquals(1, MenuScreens.getScreenState());
		host.tap(GameRenderer.continuousButton);
		host.run(1500);
		assertEquals(10, GameBoard.gameMode);
		assertEquals(1, GameBoard.level);
		assertEquals(0, GameBoard.score);
	}
}
