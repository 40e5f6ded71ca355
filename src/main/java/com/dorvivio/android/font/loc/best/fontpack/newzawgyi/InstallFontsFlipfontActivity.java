/*
 * Initializes the StartApp SDK, shows an Appnext bubble, and sends the user to the system display
 * settings when InstallFonts runs. The back key first closes a visible bubble and only leaves the
 * screen when no bubble is shown.
 */
package com.dorvivio.android.font.loc.best.fontpack.newzawgyi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.appnext.appnextsdk.Appnext;
import com.startapp.android.publish.StartAppSDK;

public class InstallFontsFlipfontActivity extends Activity {
	/**
	 * Set in onCreate before any back press can arrive; onBackPressed reads it without a null
	 * check.
	 */
	Appnext appnext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StartAppSDK.init(this,
				getString(R.string.startapp_dev_id),
				getString(R.string.startapp_app_id), true);
		setContentView(R.layout.activity_install_fonts_flipfont);
		// Show the Appnext bubble
		appnext = new Appnext(this);
		appnext.setAppID(getString(R.string.appnext_interstitial_id));
		appnext.showBubble();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.install_fonts_flipfont, menu);
		return true;
	}

	/**
	 * A public method taking a View, so a layout onClick attribute can call it; the centered long
	 * toast is shown just before the settings screen opens in a new task.
	 */
	public void InstallFonts(View view){
		Intent intent = new Intent(android.provider.Settings.ACTION_DISPLAY_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Toast toast = Toast.makeText(this, R.string.go_to_font_style,
				Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		startActivity(intent);
	}
	
	@Override
	public void onBackPressed() {
		if(appnext.isBubbleVisible()){
			appnext.hideBubble();
		}else{
			super.onBackPressed();
		}
	}
}
