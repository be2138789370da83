/*
 * Stand-in for the ad network's interstitial ad for an ad unit id, a service that is not rebuilt
 * here, so the ids go nowhere. Loading reports loaded a moment later (posted to the main thread);
 * a loaded ad, shown, reports that it was closed.
 */
package com.ads;

import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    public interface Listener {
        void onLoaded();

        void onClosed();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Listener listener;
    private boolean loaded;

    public InterstitialAd(String appId, String adUnitId, Listener listener) {
        this.listener = listener;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                listener.onLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onClosed();
            }
        });
    }
}
