// Stand-in for the StartApp ad SDK: shows nothing.
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Empty bodies: unlike the SDK, nothing is shown.
 */
public class StartAppAd {
	public StartAppAd(Context context) {
	}

	public static void init(Activity activity, String developerId, String appId) {
	}

	public static void showSplash(Activity activity, Bundle savedInstanceState) {
	}

	public void onSaveInstanceState(Bundle bundle) {
	}

	public void onRestoreInstanceState(Bundle bundle) {
	}

	public void onResume() {
	}

	public void onPause() {
	}
}
