// Stand-in for Google Mobile Ads' banner: a plain view that shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize size) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	/**
	 * Loads nothing, unlike Google Mobile Ads, which fetches a banner.
	 */
	public void loadAd(AdRequest request) {
	}
}
