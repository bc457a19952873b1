/*
 * Checks what the activity sets up at launch: launch counters in Settings, the game view with its
 * banner, the interstitial and its reloading, the splash's loading bar, and leaving for the store
 * page. After ad calls, the main looper is run before their effects are checked.
 */
package com.nortaro.fruitlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launchRecordsTheFirstLaunchShowsTheGameAndBannerThenSplashLeadsToTheMenu() {
		Host host = new Host();
		assertEquals(1, host.settings().getInt("launch_count", 0));
		assertTrue(host.settings().getLong("date_firstlaunch", 0) > 0);
		// The content view's first child is a layout holding the game view first and the banner
		// second.
		ViewGroup layout = (ViewGroup) ((ViewGroup) host.activity.findViewById(android.R.id.content)).getChildAt(0);
		assertSame(host.graphics.getView(), layout.getChildAt(0));
		assertTrue(layout.getChildAt(1) instanceof AdView);
		assertTrue(((InterstitialAd) Host.field(host.activity, "interstitial")).isLoaded());
		TextureRegion bar = host.app().getAssetManager().get("logo.pak", TextureAtlas.class).findRegion("loading_fg");
		// The bar's V must not move over a splash frame, and the region must be flipped in Y.
		float top = bar.getV();
		assertTrue(host.waitFor("StateSplash", 2));
		host.frame();
		assertEquals(top, bar.getV(), 0);
		assertTrue(bar.isFlipY());
		assertTrue(host.waitFor("StateMenu", 10));
	}

	@Test
	public void bannerHidesAndShows() {
		Host host = new Host();
		View banner = host.activity.adView;
		host.activity.showAds(false);
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, banner.getVisibility());
		host.activity.showAds(true);
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, banner.getVisibility());
	}

	@Test
	public void interstitialShownIsLoadedAgainAfterClosing() {
		Host host = new Host();
		InterstitialAd interstitial = Host.field(host.activity, "interstitial");
		boolean shown = false;
		// showStartApp need not show the ad on every call, so it is tried up to 200 times, each
		// followed by one main-looper task. Showing leaves the interstitial unloaded, and idling
		// the looper loads it again.
		for (int i = 0; i < 200 && !shown; i++) {
			host.activity.showStartApp();
			ShadowLooper.runMainLooperOneTask();
			shown = !interstitial.isLoaded();
		}
		assertTrue(shown);
		ShadowLooper.idleMainLooper();
		assertTrue(interstitial.isLoaded());
	}

	@Test
	public void gotoAppOpensTheStorePageOrTheWebPageWhenTheStoreAppIsMissing() {
		Host host = new Host();
		host.activity.gotoApp();
		assertEquals("market://details?id=com.nortaro.fruitlink",
				shadowOf(host.activity).getNextStartedActivity().getDataString());
		// Opening the store page finishes the activity.
		assertTrue(host.activity.isFinishing());

		Host web = new Host();
		// Robolectric now fails any start whose intent nothing resolves, so the store intent fails
		// and only the registered browser takes the web page.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Intent page = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/details?id=com.nortaro.fruitlink"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(page, browser);
		web.activity.gotoApp();
		assertEquals(page.getDataString(), shadowOf(web.activity).getNextStartedActivity().getDataString());
	}
}
