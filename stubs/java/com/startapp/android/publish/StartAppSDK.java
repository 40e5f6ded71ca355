package com.startapp.android.publish;

import android.app.Activity;

/** Stand-in for the StartApp ad SDK, which is not rebuilt here: initialising it does nothing. */
public class StartAppSDK {

	public static void init(Activity activity, String devId, String appId, boolean returnAds) {
	}
}
