/*
 * Launches the game with one menu setting already saved and steps its frames until the intro hands
 * over to the main menu. On the way it records each distinct pair of renderer state and intro
 * stage. It then checks where New Game is laid out and that the saved setting left game sound off.
 */
package com.ralrozo.swiped;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The activity is never destroyed here: GameActivity.onDestroy calls System.exit.
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launchShowsTheIntroThenTheMainMenu() {
		// A setting saved at an earlier run is read at launch.
		RuntimeEnvironment.getApplication().getSharedPreferences("menuPref", Context.MODE_PRIVATE).edit()
				.putBoolean("Swipedv1.0.0_settings0", false).commit();
		GameHost host = new GameHost();
		// The screens and intro stages shown, in order: the logo, the logo with its bouncing dot and
		// bar, the finished logo, then the main menu.
		List<String> shown = new ArrayList<>();
		// Each step is one host.run(16), so 625 steps bound the wait at about ten seconds of game
		// time. The loop ends once the renderer reaches state 0 or the menu leaves screen 0.
		for (int i = 0; i < 625 && MenuScreens.getScreenState() == 0 && GameRenderer.getScreenState() != 0; i++) {
			String now = GameRenderer.getScreenState() + "/" + GameRenderer.introStage;
			// Only changes are kept, so a stage held for many frames appears once.
			if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(now)) shown.add(now);
			host.run(16);
		}
		shown.add(GameRenderer.getScreenState() + "/" + MenuScreens.getScreenState());
		assertEquals(Arrays.asList("2/0", "2/1", "2/2", "2/3", "0/0"), shown);
		host.run(16);
		// The main menu draws its buttons; New Game stands where the player taps it.
		float[] r = GameRenderer.newGameButton.rect;
		assertEquals(126, r[0] + r[2] / 2, 20);
		assertEquals(183, r[1] + r[3] / 2, 20);
		assertFalse(GameActivity.isGameSoundOn());
	}
}
