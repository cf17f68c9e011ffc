/*
 * Plays a Classic game (mode 6), started from a fresh launch and run for 3 s until the board is in
 * phase 2. Input goes through GameHost touches, and exact boards are set up by writing GameBoard's
 * static cells and counters directly. x and y turn a cell into the point the tests touch for it on
 * the 320x480 screen, and boardFull counts a cell as empty when its type is negative or 20.
 */
package com.ralrozo.swiped;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.game.PrivacyPolicyPanel;

// Play in a Classic game started from the main menu: swipes, scoring, special gems, pause and quit.
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	private GameHost host;

	@Before
	public void launch() {
		GameRenderer.showMoreGamesBadge = true;
		// Cleared because the pause test leaves the settings flag set.
		GameActivity.pauseSettingsOpen = false;
		PrivacyPolicyPanel.isShowing = false;
		host = new GameHost().toMenu();
		host.tap(GameRenderer.newGameButton);
		host.tap(GameRenderer.classicButton);
		host.run(3000);
		assertEquals(2, GameBoard.getPhase());
		assertEquals(6, GameBoard.gameMode);
	}

	private static float x(int col) {
		// Columns are 40 units wide from x 0, so column 3 maps to 140 and column 7 to 300.
		return col * 40 + 20;
	}

	private static float y(int row) {
		// Rows are 40 units tall from y 100, so row 0 maps to 100 and row 7 to 380.
		return row * 40 + 100;
	}

	private static int type(int row, int col) {
		return GameBoard.cells[row][col].typeId;
	}

	private static boolean boardFull() {
		for (int r = 0; r < 8; r++)
			for (int c = 0; c < 8; c++)
				if (type(r, c) < 0 || type(r, c) == 20) return false;
		return true;
	}

	@Test
	public void aChainOfThreeClearsScoresAndTheBoardRefills() {
		int[][] chain = GameHost.findChain(-1);
		assertNotNull(chain);
		int score = GameBoard.score;
		host.swipeCells(chain);
		// 3 gems x 100 x 0.5
		assertEquals(score + 150, GameBoard.score);
		// 1.5 s lets the cleared cells fall and the board refill before the full-board check.
		host.run(1500);
		assertTrue(boardFull());
		assertFalse(GameBoard.cascading || GameBoard.settling);
	}

	@Test
	public void aSingleGemOrAPathWithAGapClearsNothing() {
		int score = GameBoard.score;
		// A different gem between two of one type: the path stops at the first.
		GameBoard.cells[4][0].typeId = GameBoard.cells[4][2].typeId = GameBoard.tileTypes[0];
		GameBoard.cells[4][1].typeId = GameBoard.tileTypes[1];
		int before = type(4, 0), moves = GameBoard.gemsCleared;
		host.swipeCells(new int[] { 4, 0 }, new int[] { 4, 1 }, new int[] { 4, 2 });
		host.tap(x(6), y(6));
		host.run(500);
		assertEquals(score, GameBoard.score);
		assertEquals(before, type(4, 0));
		assertEquals(before, type(4, 2));
		// An unchanged gemsCleared shows that no move was counted, not just that no score was
		// added.
		assertEquals(moves, GameBoard.gemsCleared);
	}

	@Test
	public void aChainThroughALineGemBlastsItsRowAndColumnAndScoresItsBonus() {
		// As spawnBonusGem makes one: type 15 (line), tick 2, kind = cells the chain must exceed.
		GameBoard.cells[3][1].typeId = GameBoard.cells[3][2].typeId = GameBoard.tileTypes[0];
		GameBoard.cells[3][3].typeId = 15;
		GameBoard.cells[3][3].tick = 2;
		GameBoard.cells[3][3].kind = 2;
		int score = GameBoard.score;
		host.swipeCells(new int[] { 3, 1 }, new int[] { 3, 2 }, new int[] { 3, 3 });
		// The whole chain lies on the blast's row: it scores as length 1 (100 x 1.0) plus 1500.
		assertEquals(score + 1600, GameBoard.score);
		boolean[][] emptied = new boolean[8][8];
		boolean popup = false;
		// Runs up to 250 frames of 16 ms (4 s) and records every cell ever seen empty. It stops
		// once the board is full again and the top cell of column 3 has been emptied, which shows
		// that the blast's column reached row 0.
		for (int i = 0; i < 250 && !(boardFull() && emptied[0][3]); i++) {
			host.run(16);
			for (int r = 0; r < 8; r++)
				for (int c = 0; c < 8; c++)
					emptied[r][c] |= type(r, c) < 0 || type(r, c) == 20;
			// The popup only has to reach index 4 on some frame, since it may be gone by the time
			// the loop ends.
			popup |= GameBoard.popupIndex == 4;
		}
		assertTrue(boardFull());
		for (int i = 0; i < 8; i++) {
			assertTrue("row 3 col " + i, emptied[3][i]);
			assertTrue("row " + i + " col 3", emptied[i][3]);
			// Row 6 is well away from the blast row, so only its column 3 cell may have emptied;
			// any other empty cell there would mean a wider blast.
			if (i != 3) assertFalse("below the row, col " + i, emptied[6][i]);
		}
		// The blast's 16 cells make the largest combo popup.
		assertTrue(popup);
	}

	@Test
	public void pauseAndOptionFreezeTheClockAndResumeCopiesTheSettingsIn() {
		// The first-time hint: after 7 s without a fall the board pauses until a tap.
		host.run(4500);
		// The 4.5 s here plus the 3 s in launch passes the 7 s without a fall that brings up the
		// hint.
		assertTrue(GameBoard.displayed);
		int seconds = GameBoard.seconds;
		host.run(2000);
		assertEquals(seconds, GameBoard.seconds);
		host.tap(x(7), y(7));
		assertFalse(GameBoard.displayed);
		host.run(2000);
		// The clock counts down, so a running clock leaves fewer seconds.
		assertTrue(GameBoard.seconds < seconds);

		host.tap(GameRenderer.optionButton);
		assertEquals(3, GameBoard.getPhase());
		host.run(16);
		host.tap(GameRenderer.pauseSettingsButton);
		assertTrue(GameActivity.pauseSettingsOpen);
		boolean sound = GameActivity.isGameSoundOn();
		// (225, 142) is the top settings row, game sound, as the gameSoundOn check after resume
		// shows.
		host.tap(225, 142);
		host.tap(GameRenderer.backButton);
		seconds = GameBoard.seconds;
		host.run(2000);
		assertEquals(seconds, GameBoard.seconds);
		host.tap(GameRenderer.resumeButton);
		assertEquals(2, GameBoard.getPhase());
		// Resume copies the toggled setting into the board's own gameSoundOn flag.
		assertEquals(!sound, GameBoard.gameSoundOn);

		host.tap(GameRenderer.pauseButton);
		assertEquals(3, GameBoard.getPhase());
		seconds = GameBoard.seconds;
		host.run(2000);
		// Pause offers only Resume.
		host.tap(GameRenderer.pauseSettingsButton);
		assertFalse(GameActivity.pauseSettingsOpen);
		assertEquals(seconds, GameBoard.seconds);
		host.tap(GameRenderer.resumeButton);
		assertEquals(2, GameBoard.getPhase());
		host.run(2000);
		assertTrue(GameBoard.seconds < seconds);
	}

	@Test
	public void backAsksBeforeQuittingAndYesSavesTheGame() {
		host.back();
		assertEquals("Do you want to quit current game?",
				org.robolectric.Shadows.shadowOf(host.dialog()).getMessage().toString());
		host.press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(null, host.dialog());
		int seconds = GameBoard.seconds;
		host.run(2000);
		assertTrue(GameBoard.seconds < seconds);
		int[][] chain = GameHost.findChain(-1);
		int score = GameBoard.score;
		host.swipeCells(chain);
		assertEquals(score + 150, GameBoard.score);
		host.run(1500);

		// The saved-game flag is zeroed first, so the 1 read afterwards can only come from this
		// quit.
		GameActivity.gameStatePrefs.edit().putInt("Swipedv1.0.0_cl_gamestate", 0).commit();
		host.back();
		host.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, GameRenderer.getScreenState());
		assertEquals(0, MenuScreens.getScreenState());
		assertEquals(1, GameActivity.gameStatePrefs.getInt("Swipedv1.0.0_cl_gamestate", 0));
	}

	@Test
	public void refillsSpawnSpecialGemsExceptInPlainMode() {
		assertTrue(specialsIn1000Refills() > 0);
		GameBoard.plainMode = 1; // PLAIN MODE, as a new game reads it from setting 3
		assertEquals(0, specialsIn1000Refills());
	}

	/** Empties the top-left cell of the refill board 1000 times and counts the special gems put there. */
	private static int specialsIn1000Refills() {
		int specials = 0;
		for (int i = 0; i < 1000; i++) {
			for (int r = 0; r < 8; r++)
				for (int c = 0; c < 8; c++)
					if (GameBoard.backupTiles[r][c].typeId >= 15) GameBoard.backupTiles[r][c].typeId = GameBoard.tileTypes[0];
			// -1 marks the cell empty, and settleGems refills it.
			GameBoard.backupTiles[0][0].typeId = -1;
			GameBoard.settleGems();
			// 15 is the line gem the blast test builds; 21 is the other special counted.
			if (GameBoard.backupTiles[0][0].typeId == 15 || GameBoard.backupTiles[0][0].typeId == 21) specials++;
		}
		return specials;
	}

	@Test
	public void pathRules() {
		int t = GameBoard.tileTypes[0], other = GameBoard.tileTypes[1];
		// The eight cells around (2,2) get the other type. The next line sets (2,2), (3,3) and
		// (3,5) back to the chain's type, which leaves (3,3) as the only matching neighbour of
		// (2,2).
		for (int[] n : GameHost.neighbours(2, 2)) GameBoard.cells[n[0]][n[1]].typeId = other;
		GameBoard.cells[2][2].typeId = GameBoard.cells[3][3].typeId = GameBoard.cells[3][5].typeId = t;
		int moves = GameBoard.gemsCleared;
		host.touch(MotionEvent.ACTION_DOWN, x(2), y(2));
		assertEquals(1, GameBoard.activeCount);
		// Inside the diagonal neighbour but 28 px from its centre (more than 25): not yet.
		host.touch(MotionEvent.ACTION_MOVE, x(3) - 18, y(3) - 20);
		assertEquals(1, GameBoard.activeCount);
		host.touch(MotionEvent.ACTION_MOVE, x(3) - 5, y(3) - 5);
		assertEquals(2, GameBoard.activeCount);
		// A gem of another type is adjacent but refused.
		host.touch(MotionEvent.ACTION_MOVE, x(2), y(3));
		assertEquals(2, GameBoard.activeCount);
		// Same type, but two cells on: more than 60 px from the last cell, so the touch is lost.
		host.touch(MotionEvent.ACTION_MOVE, x(5), y(3));
		assertEquals(2, GameBoard.activeCount);
		assertTrue(TouchHandler.touchLost);
		// The release clears the two gems of the diagonal.
		host.touch(MotionEvent.ACTION_UP, x(5), y(3));
		// The touch was lost, but the release still clears the two-cell chain built before it.
		assertEquals(moves + 2, GameBoard.gemsCleared);
	}

	@Test
	public void theChainTable() {
		GameBoard.pointsPerGem = 100;
		GameBoard.levelStartScore = 0;
		GameBoard.gameMode = 6;
		// Each length is paired with a factor, and the expected gain is length x 100 x factor:
		// length 12 gives 12 x 100 x 3 = 3600, and length 2 gives -40.
		int[] lengths = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 15, 20 };
		float[] table = { 0, -0.2f, 0.5f, 1, 1, 1.5f, 1.5f, 1.8f, 1.8f, 2.3f, 2.3f, 3, 3, 4, 4 };
		for (int i = 0; i < lengths.length; i++) {
			GameBoard.score = 10000;
			GameBoard.addChainScore(lengths[i]);
			assertEquals("length " + lengths[i], 10000 + (int) (lengths[i] * 100 * table[i]), GameBoard.score);
		}
		// Two gems take 40 off, but the score stays at 0 or more outside Score Panic.
		GameBoard.score = 0;
		GameBoard.addChainScore(2);
		assertEquals(0, GameBoard.score);
		// In mode 8 the same two-gem chain takes the score below zero.
		GameBoard.gameMode = 8;
		GameBoard.addChainScore(2);
		assertEquals(-40, GameBoard.score);
	}
}
