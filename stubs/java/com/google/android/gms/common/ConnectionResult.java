package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/**
 * Stand-in for Google Play services' connection result, which is not rebuilt here: nobody can
 * sign in, and the failure has no resolution.
 */
public class ConnectionResult {

	public boolean hasResolution() {
		return false;
	}

	public void startResolutionForResult(Activity activity, int requestCode)
			throws IntentSender.SendIntentException {
		// Always throws here, whereas Play services' version starts the resolution's pending
		// intent for a result.
		throw new IntentSender.SendIntentException("no resolution for this failure");
	}
}
