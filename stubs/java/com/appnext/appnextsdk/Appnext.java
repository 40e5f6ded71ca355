package com.appnext.appnextsdk;

import android.app.Activity;

/**
 * Stand-in for the Appnext ad SDK, which is not rebuilt here: it shows no ad, and only keeps
 * whether its bubble is up.
 */
public class Appnext {

	private boolean bubbleVisible;

	public Appnext(Activity activity) {
	}

	/**
	 * Ignores the id, which the Appnext SDK uses to load its ads.
	 */
	public void setAppID(String appId) {
	}

	public void showBubble() {
		bubbleVisible = true;
	}

	public boolean isBubbleVisible() {
		return bubbleVisible;
	}

	public void hideBubble() {
		bubbleVisible = false;
	}
}
