package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/** Stand-in for the StartApp ad SDK's ads, which is not rebuilt here: it shows no ad. */
public class StartAppAd {

	private final Context context;

	// Only keeps the context: it is built in a field initialiser, before the activity has one.
	public StartAppAd(Context context) {
		this.context = context;
	}

	public static void showSplash(Activity activity, Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onBackPressed() {
	}
}
