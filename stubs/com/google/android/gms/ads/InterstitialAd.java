// Stand-in for Google Mobile Ads' interstitial: a load completes on the next turn of the main
// looper, as a network load would; show closes the ad at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	private final Handler main = new Handler(Looper.getMainLooper());
	private AdListener listener = new AdListener() {
	};
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		listener = adListener;
	}

	public void loadAd(AdRequest request) {
		main.post(new Runnable() {
			@Override
			public void run() {
				// Every load succeeds here, while a real one can fail.
				loaded = true;
				listener.onAdLoaded();
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
		listener.onAdClosed();
	}
}
