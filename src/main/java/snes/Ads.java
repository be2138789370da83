/*
 * Keeps one interstitial ad ready for the script: the constructor starts the first load, each
 * close reports the reward callback and loads the next ad, and showAds either shows a loaded ad or
 * reports failure and reloads. Callback names are read when each event fires, so names set after
 * construction still apply.
 */
package snes;

import com.ads.InterstitialAd;

/**
 * One interstitial ad, loaded at start and again after each show.
 */
public class Ads {

    /**
     * Package-visible; once set to null, the next instance() builds a new Ads and starts a fresh
     * load.
     */
    static Ads instance;

    private final InterstitialAd interstitial;

    private String onLoaded = "", onFailed = "", onReward = "";

    public static Ads instance() {
        if (instance == null)
            instance = new Ads();
        return instance;
    }

    private Ads() {
        interstitial = new InterstitialAd(GameActivity.APP_ID, GameActivity.INTERSTITIAL_ID, new InterstitialAd.Listener() {
            @Override
            public void onLoaded() {
                callJS(onLoaded);
            }

            @Override
            public void onClosed() {
                callJS(onReward);
                interstitial.load();
            }
        });
        interstitial.load();
    }

    public void setAdsCallback(String onLoaded, String onFailed, String onReward) {
        this.onLoaded = onLoaded;
        this.onFailed = onFailed;
        this.onReward = onReward;
    }

    /**
     * With no ad loaded, reports onFailed and loads again.
     */
    public void showAds() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        } else {
            callJS(onFailed);
            interstitial.load();
        }
    }

    private static void callJS(String js) {
        if (js != null && !js.equals(""))
            GameActivity.instance.callJS(js);
    }
}
