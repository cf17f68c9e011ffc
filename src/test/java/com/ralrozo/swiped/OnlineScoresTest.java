/*
 * Opens a high-score table, switches it to the online tab and checks the lists returned by a
 * ScoreServer on a local port, which routeScores points the game at. The fetch runs on a worker
 * thread, so the tests wait with awaitFetch. awaitFetch keeps running frames until
 * GameActivity.lastScoreStatus turns 1 for a failure or 2 for a success.
 */
package com.ralrozo.swiped;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import scoreserver.ScoreServer;

// The online tab of a high-score table, served by the score server stand-in on 127.0.0.1.
@RunWith(RobolectricTestRunner.class)
public class OnlineScoresTest {

	private ScoreServer server;
	/** The texts drawn in the last frame run. */
	private List<String> drawn;

	@After
	public void stopServer() {
		// The server is stopped after each test, whether or not the test passed.
		if (server != null) server.stop();
	}

	@Test
	public void onlineTabShowsConnectingThenTheWeeklyListOfTheTablePicked() throws Exception {
		server = new ScoreServer();
		// Each row carries the list type first and the game mode second. The query for the Score
		// Panic table asks for game_mode 2 and type 2, so Ann and Bob match, while Cy (type 1) and
		// Zed (mode 0) are left out.
		server.addRow(2, 2, 0, "Ann", 5400, 12);
		server.addRow(2, 2, 0, "Bob", 4100, 9);
		server.addRow(1, 2, 0, "Cy", 9000, 20);
		server.addRow(2, 0, 0, "Zed", 7, 1);
		GameHost.routeScores(server.port());
		// hold keeps the reply back until release, so the Connecting text can be seen drawn first.
		server.hold();
		GameHost host = openTable("scorePanicButton");
		assertEquals(8, MenuScreens.getScreenState());

		host.tap(GameRenderer.onlineTab);
		// Waits up to 2000 × 5 ms for the request to reach the server from the worker thread.
		for (int i = 0; i < 2000 && server.lastQuery() == null; i++) Thread.sleep(5);
		host.run(16);
		assertTrue(drawn.contains("Connecting, Please wait..."));
		String query = server.lastQuery();
		assertTrue(query, query.contains("game_mode=2&sub_mode=0&") && query.endsWith("&type=2"));

		server.release();
		awaitFetch(host);
		assertEquals(2, GameActivity.lastScoreStatus);
		assertEquals("Ann", MenuScreens.playerNames[0]);
		assertEquals(5400, MenuScreens.playerScores[0]);
		assertEquals(12, MenuScreens.playerLevels[0]);
		assertEquals("Bob", MenuScreens.playerNames[1]);
		// Only two rows came back, so the third slot shows the default name.
		assertEquals("Player", MenuScreens.playerNames[2]);
	}

	@Test
	public void monthlyAndWeeklySwitchListsAndMyPhoneReturnsToTheLocalTable() throws Exception {
		// The saved local name must be in place before openTable launches the game.
		RuntimeEnvironment.getApplication().getSharedPreferences("scorePref", Context.MODE_PRIVATE).edit()
				.putString("Swipedv1.0.0_clname0", "Local").commit();
		server = new ScoreServer();
		server.addRow(2, 0, 0, "Week", 300, 3);
		server.addRow(1, 0, 0, "Month", 900, 8);
		GameHost.routeScores(server.port());
		GameHost host = openTable("classicButton");
		host.tap(GameRenderer.onlineTab);
		awaitFetch(host);
		assertEquals("Week", MenuScreens.playerNames[0]);

		// Each tab change starts a new fetch, and its query ends with the chosen type.
		host.tap(host.button("monthlyOffButton"));
		awaitFetch(host);
		assertTrue(server.lastQuery().endsWith("&type=1"));
		assertEquals("Month", MenuScreens.playerNames[0]);
		assertEquals(900, MenuScreens.playerScores[0]);

		host.tap(host.button("weeklyOffButton"));
		awaitFetch(host);
		assertEquals("Week", MenuScreens.playerNames[0]);

		host.tap(GameRenderer.myPhoneTab);
		assertTrue(MenuScreens.localTab);
		assertEquals("Local", MenuScreens.playerNames[0]);
	}

	@Test
	public void failedFetchShowsConnectionFailedAndRetryFetchesAgain() throws Exception {
		ScoreServer down = new ScoreServer();
		GameHost.routeScores(down.port());
		// The port was bound and then freed, so connecting there fails.
		down.stop(); // nothing listens there now
		GameHost host = openTable("classicButton");
		host.tap(GameRenderer.onlineTab);
		awaitFetch(host);
		assertEquals(1, GameActivity.lastScoreStatus);
		assertTrue(drawn.contains("Connection failed"));
		assertTrue(MenuScreens.connectionFailed);

		server = new ScoreServer();
		server.addRow(2, 0, 0, "Dee", 450, 5);
		GameHost.routeScores(server.port());
		host.tap(GameRenderer.retryButton);
		awaitFetch(host);
		assertEquals(2, GameActivity.lastScoreStatus);
		assertEquals("Dee", MenuScreens.playerNames[0]);
	}

	/** From the main menu: High Scores, Local High Scores, then the given mode's table. */
	private GameHost openTable(String mode) throws ReflectiveOperationException {
		GameHost host = new GameHost().toMenu();
		// recordText captures every drawn text, which is how the status messages are found.
		drawn = host.recordText();
		host.tap(GameRenderer.highScoresButton);
		host.tap(GameRenderer.localHighScoreButton);
		host.tap(host.button(mode));
		return host;
	}

	/** Runs frames until the fetch on the worker thread has ended (at least 10 s of real time). */
	private static void awaitFetch(GameHost host) throws InterruptedException {
		for (int i = 0; i < 2000 && GameActivity.lastScoreStatus != 1 && GameActivity.lastScoreStatus != 2; i++) {
			host.run(16);
			Thread.sleep(5);
		}
		// One more frame draws the outcome of the fetch.
		host.run(16);
	}
}
