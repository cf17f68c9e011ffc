/*
 * Plays each game mode from the main menu. start presses the mode button (and a duration button
 * for Time Attack) and checks that the board phase moves 0, 1, 2 over the first frames. A list
 * filled by the HUD font each frame lets hud() read what the screen shows. Tests then set board
 * statics directly, such as the score or the gems cleared, so that one swipe or a stretch of play
 * reaches level complete (phase 4) or game over (phase 5).
 */
package com.ralrozo.swiped;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

import app.game.SoundManager;


// Every mode of the mode list, started from the main menu by tapping the drawn buttons and played
// to its end through swipes and the game's own clock.
@RunWith(RobolectricTestRunner.class)
public class ModesTest {

	private GameHost host;
	/** The texts the HUD font drew in the last frame run by hud(). */
	private List<String> drawn;

	@Before
	public void launch() {
		GameRenderer.showMoreGamesBadge = true;
		GameActivity.pauseSettingsOpen = false;
		host = new GameHost().toMenu();
		drawn = host.recordButtonText();
	}

	/** Starts a mode from the main menu and checks the phases 0, 1 and 2 on the way. */
	private void start(MenuButton mode, MenuButton duration) {
		host.tap(GameRenderer.newGameButton);
		MenuButton last = mode;
		if (duration != null) {
			host.tap(mode);
			last = duration;
		}
		// The last button is pressed by hand: a down, then an up scaled from the 320x480 layout to
		// screen pixels (x 160 on a 640-wide screen is sent as 320). This lets each phase be
		// checked between the two frames that follow.
		float[] r = last.rect;
		host.touch(MotionEvent.ACTION_DOWN, r[0] + r[2] / 2, r[1] + r[3] / 2);
		MotionEvent up = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
				(r[0] + r[2] / 2) * GameActivity.screenWidth / 320f, (r[1] + r[3] / 2) * GameActivity.screenHeight / 480f, 0);
		host.activity.glView.dispatchTouchEvent(up);
		assertEquals(0, GameBoard.getPhase());
		host.renderer.onDrawFrame(null);
		assertEquals(1, GameBoard.getPhase());
		host.renderer.onDrawFrame(null);
		assertEquals(2, GameBoard.getPhase());
		host.run(1500); // the gems fly in
	}

	/** The board is full and every gem is one of the level's types. */
	private static void assertBoardOfTheLevel() {
		List<Integer> types = new ArrayList<>();
		// Negative entries of tileTypes are skipped, and every cell of the 8x8 board must hold one
		// of the remaining types.
		for (int t : GameBoard.tileTypes) if (t >= 0) types.add(t);
		for (int r = 0; r < 8; r++)
			for (int c = 0; c < 8; c++) {
				int t = GameBoard.cells[r][c].typeId;
				assertTrue("cell " + r + "," + c + " holds " + t + ", not one of " + types, types.contains(t));
			}
	}

	/** The texts the HUD draws in one frame. */
	private List<String> hud() {
		host.run(16);
		// The list is copied because the next frame refills it.
		return new ArrayList<>(drawn);
	}

	@Test
	public void classicStartsWithTheLevelsGemsAndItsTarget() throws ReflectiveOperationException {
		// A fixed seed makes the dealt board and its chains the same on every run.
		GameBoard.random = new Random(2);
		// Clearing the loaded ids lets the checks below see each sample arrive on its own
		// notification.
		SoundManager.soundIds.clear();
		host.tap(GameRenderer.newGameButton);
		host.tap(GameRenderer.classicButton);
		// Before its first update the clock already holds the level's two minutes.
		assertEquals(1, GameBoard.getPhase());
		assertEquals(120, GameBoard.seconds);
		// The board starts with no three gems of one type in a row or a column.
		for (int r = 0; r < 8; r++)
			for (int c = 0; c < 8; c++) {
				int t = GameBoard.cells[r][c].typeId;
				assertFalse(r + "," + c, c < 6 && GameBoard.cells[r][c + 1].typeId == t && GameBoard.cells[r][c + 2].typeId == t);
				assertFalse(r + "," + c, r < 6 && GameBoard.cells[r + 1][c].typeId == t && GameBoard.cells[r + 2][c].typeId == t);
			}
		// The button click and the opening sound load together; each is kept under its own sample.
		Field pool = SoundManager.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		ShadowSoundPool sounds = shadowOf((SoundPool) pool.get(null));
		sounds.notifyResourceLoaded(R.raw.button_sud, true);
		assertTrue(SoundManager.soundIds.containsKey(R.raw.button_sud));
		assertFalse(SoundManager.soundIds.containsKey(R.raw.opening_sud));
		sounds.notifyResourceLoaded(R.raw.opening_sud, true);
		assertTrue(SoundManager.soundIds.containsKey(R.raw.opening_sud));
		host.run(1500);
		assertEquals(6, GameBoard.gameMode);
		assertEquals(1, GameBoard.level);
		assertBoardOfTheLevel();
		// The HUD shows, in order, the level, the score, the target label and value, and the
		// clock. 1000 more of game time takes the clock from 02:00 to 01:59.
		assertEquals(Arrays.asList("Level 1", "0", "TARGET ", "20000", "02:00"), hud());
		host.run(1000);
		assertEquals("01:59", hud().get(4));
	}

	@Test
	public void swipesWaitForTheBoardToBeStill() {
		host.tap(GameRenderer.newGameButton);
		host.tap(GameRenderer.classicButton);
		host.run(100);
		// The gems fly in: a chain swiped now changes nothing.
		assertTrue(GameBoard.gemsFlyingIn);
		host.swipeChain();
		assertEquals(0, GameBoard.score);
		assertEquals(0, GameBoard.gemsCleared);
		host.run(1500);
		// A cell width equal to baseSize marks the fly-in as over.
		assertEquals(GameBoard.baseSize, GameBoard.cells[0][0].width, 0);
		// Once the board is still a chain scores, and one swiped while the gems fall changes nothing.
		host.swipeChain();
		int score = GameBoard.score, moves = GameBoard.gemsCleared;
		// This chain scores 150, and the gems falling afterwards set settling; while it holds,
		// another chain is ignored.
		assertEquals(150, score);
		assertTrue(GameBoard.settling);
		host.swipeChain();
		assertEquals(score, GameBoard.score);
		assertEquals(moves, GameBoard.gemsCleared);
	}

	@Test
	public void classicLevelCompleteAtTheTargetAndNextLevelKeepsTheScore() {
		start(GameRenderer.classicButton, null);
		// The score is set one point short of the target, so any scoring chain crosses it, and
		// playUntilPhase then waits up to 5000 for level complete.
		GameBoard.score = GameBoard.scoreTarget - 1;
		host.swipeChain();
		int score = GameBoard.score;
		assertTrue(score >= 20000);
		host.playUntilPhase(4, 5000);
		host.tap(GameRenderer.nextLevelButton);
		assertEquals(2, GameBoard.getPhase());
		host.run(1500);
		assertEquals(2, GameBoard.level);
		// The HUD's second entry reads 0 at the new level, while GameBoard.score keeps the running
		// total.
		assertEquals(score, GameBoard.score);
		assertBoardOfTheLevel();
		assertEquals(Arrays.asList("Level 2", "0", "TARGET ", "22000", "02:00"), hud());
	}

	@Test
	public void classicGameOverWhenTheClockRunsOutBelowTheTarget() {
		start(GameRenderer.classicButton, null);
		// 118000 of play leaves two seconds on the two-minute clock, so the game is still running
		// before the clock runs out.
		host.play(118_000);
		assertEquals(2, GameBoard.getPhase());
		host.playUntilPhase(5, 8000);
	}

	@Test
	public void gemManiaStartsWithTheLevelsGemsAndItsGoals() {
		start(GameRenderer.gemmaniaButton, null);
		assertEquals(7, GameBoard.gameMode);
		assertBoardOfTheLevel();
		List<String> hud = hud();
		assertEquals(Arrays.asList("Level 1", "0"), hud.subList(0, 2));
		assertEquals("02:00", hud.get(hud.size() - 1));
		// Level 1 sets goals for its first two types: 30 gems each.
		assertEquals(Arrays.asList("0/30", "0/30"), hud.subList(2, hud.size() - 1));
	}

	@Test
	public void gemManiaLevelCompleteWhenTheGoalsAreMet() {
		start(GameRenderer.gemmaniaButton, null);
		// Every goal is met but one, which lacks a gem; three gems of its type on the board meet it.
		int[][] path = null;
		int goal = -1;
		for (int g = 0; g < 5 && path == null; g++)
			if (GameBoard.goals[g][1] > 0 && (path = GameHost.findChain(GameBoard.goals[g][0])) != null) goal = g;
		assertTrue("no goal type three in a row", path != null);
		// Each tile slot whose type is a goal type gets that goal's count as collected, and the
		// chosen goal gets one less. For example, a 30-gem goal left at 29 is met by swiping the
		// three-gem chain.
		for (int k = 0; k < 8; k++)
			for (int g = 0; g < 5; g++)
				if (GameBoard.tileTypes[k] >= 0 && GameBoard.tileTypes[k] == GameBoard.goals[g][0])
					GameBoard.collected[k] = GameBoard.goals[g][1] - (g == goal ? 1 : 0);
		// Running a little first checks that the preset counts alone do not end the level.
		host.run(500);
		assertFalse(GameBoard.gameOverPending);
		host.swipeCells(path);
		host.playUntilPhase(4, 5000);
	}

	@Test
	public void scorePanicStartsWithTheLevelsGemsAndItsMoves() {
		start(GameRenderer.scorePanicButton, null);
		assertEquals(8, GameBoard.gameMode);
		assertBoardOfTheLevel();
		assertEquals(Arrays.asList("Level 1", "PeakScore", "0", "0/100", "GEMS ", "0"), hud());
	}

	@Test
	public void scorePanicLevelCompleteWhenItsGemsAreSwiped() {
		start(GameRenderer.scorePanicButton, null);
		// The count is set three short of barMax, so one three-gem chain fills the bar and
		// completes the level.
		GameBoard.gemsCleared = GameBoard.barMax - 3;
		host.swipeChain();
		host.playUntilPhase(4, 5000);
	}

	@Test
	public void scorePanicGameOverWhenTheScoreFallsToMinus1000() {
		start(GameRenderer.scorePanicButton, null);
		// The score falls by 70 a second at level 1.
		host.play(13_000);
		assertEquals(2, GameBoard.getPhase());
		host.playUntilPhase(5, 8000);
		assertEquals(-1000, GameBoard.score);
	}

	@Test
	public void timeAttackStartsWithEachDuration() {
		String[] clocks = { "01:00", "05:00", "10:00", "30:00" };
		for (int i = 0; i < 4; i++) {
			if (i > 0) {
				// The game before is saved; without it, Time Attack opens the durations again.
				GameActivity.gameStatePrefs.edit().putInt("Swipedv1.0.0_tm_gamestate", 0).commit();
				launch();
			}
			// The array is built inside the loop because launch replaces the host that looks
			// oneMinuteButton up by name.
			MenuButton[] durations = { host.button("oneMinuteButton"), GameRenderer.fiveMinutesButton, GameRenderer.tenMinutesButton,
					GameRenderer.thirtyMinutesButton };
			start(GameRenderer.timeAttackButton, durations[i]);
			assertEquals(9, GameBoard.gameMode);
			assertBoardOfTheLevel();
			// The score, then the clock (the goal value between them is never written).
			List<String> hud = hud();
			assertEquals("0", hud.get(0));
			assertEquals(clocks[i], hud.get(hud.size() - 1));
		}
	}

	@Test
	public void timeAttackGameOverWhenTheClockRunsOut() {
		start(GameRenderer.timeAttackButton, host.button("oneMinuteButton"));
		// 58000 leaves two seconds on the one-minute clock.
		host.play(58_000);
		assertEquals(2, GameBoard.getPhase());
		host.playUntilPhase(5, 8000);
	}

	@Test
	public void continuousStartsWithTheLevelsGemsAndItsTarget() {
		start(GameRenderer.continuousButton, null);
		assertEquals(10, GameBoard.gameMode);
		assertBoardOfTheLevel();
		// Continuous shows the same HUD as classic at level 1.
		assertEquals(Arrays.asList("Level 1", "0", "TARGET ", "20000", "02:00"), hud());
	}
}
