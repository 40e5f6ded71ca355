/*
 * Offers two kinds of launch: running a shell command and collecting what it printed, and opening
 * a store address with a web fallback. The activity kept in the instance starts the view intents,
 * so the instance methods need it. execCmd is static and needs none.
 */
package com.dorvivio.android.font.loc.best.fontpack.newzawgyi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class CustomTools {

	private static final String STORE_PACKAGE = "com.android.vending";
	private final Activity activity;

	// Only keeps the activity: it is built in a field initialiser, before the activity has a
	// context.
	public CustomTools(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Runs the command line and returns what it printed. Gives "" when it printed nothing or could
	 * not run, never null.
	 */
	public static String execCmd(String cmd) {
		try {
			Process process = Runtime.getRuntime().exec(cmd);
			InputStream in = process.getInputStream();
			// Reads the output to its end before waiting, so a process that fills its output pipe
			// is not left blocked while waitFor waits on it.
			String out = IOUtils.toString(in, "UTF-8");
			process.waitFor();
			return out;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Opens playUrl in the store app. When that cannot start, defaultUrl opens in whatever handles
	 * it.
	 */
	public void tryOpenPlayElseDefault(String playUrl, String defaultUrl) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(playUrl));
			// Pinning the package makes startActivity throw ActivityNotFoundException when the
			// store app is absent, and that exception is what leads to the fallback.
			intent.setPackage(STORE_PACKAGE);
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// This call is not wrapped, so if nothing handles defaultUrl either, the exception
			// reaches the caller.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(defaultUrl)));
		}
	}

	// This app's store page.
	public void openRateApp() {
		String pckg = activity.getPackageName();
		tryOpenPlayElseDefault("market://details?id=" + pckg,
				"https://play.google.com/store/apps/details?id=" + pckg);
	}
}
