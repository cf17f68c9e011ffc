/*
 * Drives the two web panels shown over the menus, more games and the privacy policy. Each test
 * launches to the main menu, opens a panel by tapping, and reaches the panel's WebView through a
 * depth-first search of the view tree. It checks the URL the WebView last loaded through its
 * Robolectric shadow and calls the panel's WebViewClient directly to check error pages and link
 * handling. It then closes the panel with its button. The static panel flags are reset before each
 * launch, so every test starts with the badge shown and the policy panel closed.
 */
package com.ralrozo.swiped;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import app.game.MoreGamesPanel;
import app.game.PrivacyPolicyPanel;

// The web panels over the menus: more games and the privacy policy. The activity is never
// destroyed here: GameActivity.onDestroy calls System.exit.
@RunWith(RobolectricTestRunner.class)
public class OverlayTest {

	private GameHost host;

	@Before
	public void launch() {
		// Forces the badge on so the first test can watch the more-games tap clear it, whatever an
		// earlier test left behind.
		GameRenderer.showMoreGamesBadge = true;
		PrivacyPolicyPanel.isShowing = false;
		host = new GameHost().toMenu();
	}

	/** The first view of the given type on screen, or null. */
	private <T extends View> T find(Class<T> type) {
		// The search starts at the activity's root layout, so a panel that has been removed from
		// the layout is no longer found; the null checks after closing rely on this.
		return find(host.activity.rootLayout, type);
	}

	private static <T extends View> T find(View v, Class<T> type) {
		// The walk is pre-order: a view is tested before its children, and the first match in
		// child order wins. The tests click the first Button it meets as the panel's close button.
		if (type.isInstance(v)) return type.cast(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The web view is no larger than the panel it is shown in. */
	private static void assertFits(WebView web) {
		// Compares the values stored in the layout params, not measured sizes, against those of
		// the WebView's parent.
		ViewGroup.LayoutParams panel = ((View) web.getParent()).getLayoutParams();
		assertTrue(web.getLayoutParams().width <= panel.width && web.getLayoutParams().height <= panel.height);
	}

	@Test
	public void moreGamesOpensThePanelAndDropsTheBadge() {
		assertTrue(GameRenderer.showMoreGamesBadge);
		host.tap(GameRenderer.moreGamesButton);
		assertTrue(MoreGamesPanel.isVisible());
		assertFalse(GameRenderer.showMoreGamesBadge);
		// Opening the panel must have stored a positive long under this key in menuPref; the
		// relaunch at the end of this test depends on it.
		assertTrue(host.activity.getSharedPreferences("menuPref", Context.MODE_PRIVATE)
				.getLong("Swipedv1.0.0_cn_newtimeout", 0) > 0);
		WebView web = find(WebView.class);
		ShadowWebView shadow = shadowOf(web);
		String list = shadow.getLastLoadedUrl();
		// The URL itself is the failure message, so a wrong list address shows up in the test
		// output.
		assertTrue(list, list.contains("moregames") && list.contains("src="));

		WebViewClient client = shadow.getWebViewClient();
		// -2 is WebViewClient.ERROR_HOST_LOOKUP. The failing URL is the list itself, and the panel
		// answers by loading the bundled error page.
		client.onReceivedError(web, -2, "offline", list);
		assertEquals("file:///android_asset/errorpage.html", shadow.getLastLoadedUrl());

		// A store link opens the store app, and the panel goes back to its list.
		client.onPageStarted(web, "https://play.google.com/store/apps/details?id=com.example.game&hl=en", null);
		Intent store = shadowOf(host.activity).getNextStartedActivity();
		assertEquals("market://details?id=com.example.game", store.getDataString());
		// The panel does not follow the store link; it loads its list URL again.
		assertEquals(list, shadow.getLastLoadedUrl());
		// So does one whose app id ends the link.
		client.onPageStarted(web, "https://play.google.com/store/apps/details?id=com.example.other", null);
		assertEquals("market://details?id=com.example.other", shadowOf(host.activity).getNextStartedActivity().getDataString());
		assertFits(web);

		// The first Button in the tree is taken as the panel's close button.
		find(Button.class).performClick();
		assertFalse(MoreGamesPanel.isVisible());
		assertNull(find(WebView.class));

		// The badge stays away at the next launch.
		GameRenderer.showMoreGamesBadge = true;
		// A fresh launch reads the same shared preferences, so the key stored by the tap above
		// must keep the badge off even though it was forced back on.
		new GameHost().toMenu();
		assertFalse(GameRenderer.showMoreGamesBadge);
	}

	@Test
	public void aboutsPrivacyButtonOpensThePolicyPanel() {
		host.tap(GameRenderer.aboutButton);
		// The privacy button is only reached from the About screen, so About must be opened first.
		host.tap(host.button("privacyButton"));
		assertTrue(PrivacyPolicyPanel.isShowing);
		WebView web = find(WebView.class);
		ShadowWebView shadow = shadowOf(web);
		String policy = shadow.getLastLoadedUrl();
		assertTrue(policy, policy.contains("privacy_policy"));

		WebViewClient client = shadow.getWebViewClient();
		// The same -2 host-lookup error as in the more-games test, here on the policy URL.
		client.onReceivedError(web, -2, "offline", policy);
		assertEquals("file:///android_asset/errorpage.html", shadow.getLastLoadedUrl());
		// Support links open outside; the panel loads the policy again.
		assertTrue(client.shouldOverrideUrlLoading(web, "https://www.publisher.example/support.html"));
		Intent outside = shadowOf(host.activity).getNextStartedActivity();
		assertEquals("https://www.publisher.example/support.html", outside.getDataString());
		assertEquals(policy, shadow.getLastLoadedUrl());
		assertFits(web);

		find(Button.class).performClick();
		assertFalse(PrivacyPolicyPanel.isShowing);
		assertNull(find(WebView.class));
	}

	@Test
	public void theBackKeyClosesAnOpenPanelFirst() {
		host.tap(GameRenderer.moreGamesButton);
		host.back();
		assertFalse(MoreGamesPanel.isVisible());
		// Back only closes the panel: the menu state stays at 0, where the panel was opened.
		assertEquals(0, MenuScreens.getScreenState());

		host.tap(GameRenderer.aboutButton);
		host.tap(host.button("privacyButton"));
		host.back();
		assertFalse(PrivacyPolicyPanel.isShowing);
		// 18 is the state the About tap led to; back closes the policy panel without leaving that
		// screen.
		assertEquals(18, MenuScreens.getScreenState());
	}
}
