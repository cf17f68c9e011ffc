package com.ralrozo.swiped;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The activity is never destroyed here: GameActivity.onDestroy calls System.exit.
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launchRunsTheIntroAndReachesTheMainMenu() {
		// A setting saved at an earlier run is read at launch.
		RuntimeEnvironment.getApplication().getSharedPreferences("menuPref", Context.MODE_PRIVATE).edit()
				.putBoolean("Swipedv1.0.0_settings0", false).commit();
		GameHost host = new GameHost();
		assertEquals(2, GameRenderer.getScreenState());
		host.run(8000);
		assertEquals(0, GameRenderer.getScreenState());
		assertEquals(0, MenuScreens.getScreenState());
		assertNotNull(GameRenderer.newGameButton);
		assertTrue(GameActivity.initialized);
		assertFalse(GameActivity.getSettingEnabled0());
		assertTrue(GameActivity.getSettingEnabled1());
		assertNotNull(GameActivity.nameEditText);
	}
}
