package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/** Stand-in for the StartApp ad SDK's ads, which is not rebuilt here: it shows no ad. */
public class StartAppAd {

	public StartAppAd(Context context) {
	}

	/**
	 * Draws no splash here, whereas StartApp's showSplash shows one over the activity.
	 */
	public static void showSplash(Activity activity, Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onBackPressed() {
	}
}
