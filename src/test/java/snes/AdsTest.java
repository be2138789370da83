/*
 * Checks the ad cycle: a show reports reward and then the reload's loaded event, and of two
 * back-to-back shows the second fails because the first used up the loaded ad.
 */
package snes;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class AdsTest extends JobTest {

    @Test
    public void shownAdRewardsAndLoadsNextWhileUnloadedAdFails() {
        JSBridge.setAdsCallback("onLoaded", "onFailed", "onReward");
        idle();
        JSBridge.showInterstitialAds();
        assertEquals(Arrays.asList("onReward();", "onLoaded();"), evaluated());
        JSBridge.showInterstitialAds();
        JSBridge.showInterstitialAds();
        assertEquals(Arrays.asList("onFailed();"), evaluated().subList(2, 3));
    }
}
