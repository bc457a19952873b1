/*
 * A Robolectric test of the shop, opened from the menu at 150,50. With 23 coins, the item at
 * 453,353 costs 12 and adds 2 CampaignTime, leaving 11; the item at 453,472 then buys no hint, and
 * a tap at 128,825 returns to the menu.
 */
package com.nortaro.fruitlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	@Test
	public void twelveCoinsBuyABoosterAndElevenBuyNothing() {
		Host host = new Host();
		host.settings().edit().putInt("CampaignCoin", 23).commit();
		host.toMenu();
		host.tap(150, 50);
		assertTrue(host.waitFor("StateShop", 2));
		host.play(0.5);
		host.tap(453, 353);
		host.play(0.5);
		assertEquals(2, host.settings().getInt("CampaignTime", 0));
		assertEquals(11, host.settings().getInt("CampaignCoin", 0));
		host.tap(453, 472);
		host.play(0.5);
		assertEquals(0, host.settings().getInt("CampaignHint", 0));
		assertEquals(11, host.settings().getInt("CampaignCoin", 0));
		host.tap(128, 825);
		assertTrue(host.waitFor("StateMenu", 2));
	}
}
