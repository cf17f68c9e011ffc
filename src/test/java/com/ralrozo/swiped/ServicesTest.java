/*
 * Checks what the game passes to the game-services, ad and analytics classes by reading back their
 * static records: started intents with their request codes, unlocked achievement names, submitted
 * scores, the ad flag and the logged event parameters. launch clears these records and turns the
 * ad flag on, so each test sees only what its own launch and taps produced.
 */
package com.ralrozo.swiped;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import com.google.android.gms.games.Games;
import com.google.firebase.analytics.FirebaseAnalytics;

import n5.AdManager;
import s5.GameServicesHelper;

// Achievements, leaderboards, ads and analytics as the game reaches their stand-ins.
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	private GameHost host;

	@Before
	public void launch() {
		// Turned on so the first test can see that reaching the menu turns it off.
		AdManager.enabled = true;
		FirebaseAnalytics.eventParams.clear();
		GameServicesHelper.unlocked.clear();
		GameServicesHelper.scores.clear();
		host = new GameHost().toMenu();
	}

	private IntentForResult started() {
		// Takes the next activity started for a result, so successive calls read successive
		// starts.
		return shadowOf(host.activity).getNextStartedActivityForResult();
	}

	@Test
	public void theMainMenuButtonsStartTheirScreensForResult5000() {
		assertFalse(AdManager.enabled);
		// The first event logged since launch must carry Menu=MAINMENU.
		assertEquals("MAINMENU", FirebaseAnalytics.eventParams.get(0).getString("Menu"));

		host.tap(GameRenderer.achievementsButton);
		IntentForResult shown = started();
		assertEquals(Games.ACTION_ACHIEVEMENTS, shown.intent.getAction());
		assertEquals(5000, shown.requestCode);
		host.tap(GameRenderer.leaderboardButton);
		shown = started();
		assertEquals(Games.ACTION_LEADERBOARDS, shown.intent.getAction());
		assertEquals(5000, shown.requestCode);
	}

	@Test
	public void aDurationEnteredThroughTheHighScoreLeaderboardOpensTheLeaderboards() {
		host.tap(GameRenderer.highScoresButton);
		host.tap(GameRenderer.hsLeaderboardButton);
		host.tap(GameRenderer.timeAttackButton);
		assertEquals(9, MenuScreens.getScreenState());
		host.tap(GameRenderer.tenMinutesButton);
		IntentForResult shown = started();
		assertEquals(Games.ACTION_LEADERBOARDS, shown.intent.getAction());
		assertEquals(5000, shown.requestCode);
	}

	@Test
	public void aOneMinuteGameEndingAt25000UnlocksItsAchievementAndSubmitsTheScore() throws Exception {
		host.tap(GameRenderer.newGameButton);
		host.tap(GameRenderer.timeAttackButton);
		host.tap(host.button("oneMinuteButton"));
		host.run(3000);
		assertEquals(9, GameBoard.gameMode);
		// The score is 10 short of the 25000 in the test's name, and one chain crosses it.
		GameBoard.score = 24990;
		host.swipeChain();
		host.run(1000);
		assertTrue(GameBoard.score >= 25000);
		// 65 s outlasts the one-minute game, so it ends and reports its result.
		host.play(65000);
		String name = host.activity.getString(R.string.tim_1minmaster);
		assertEquals(java.util.List.of(name), GameServicesHelper.unlocked);
		assertEquals((Integer) GameBoard.score, GameServicesHelper.scores.get(host.activity.getString(R.string.Time_Min1)));
	}
}
