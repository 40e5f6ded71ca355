/*
 * Builds a list of buttons, one per font asset, each drawn in its own typeface, and installs the
 * chosen font through RootHelper off the UI thread. A tap opens a confirm dialog, then a warning
 * dialog. After that, doInstallFont runs an AsyncTask that shows a spinner, calls
 * RootHelper.installFont, and on success reboots after a delay. The fields dialog and progressBar
 * carry state between these steps. The back key closes a visible Appnext bubble before leaving.
 */
package com.dorvivio.android.font.loc.best.fontpack.newzawgyi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.appnext.appnextsdk.Appnext;
import com.startapp.android.publish.StartAppSDK;

public class InstallFontsRootedActivity extends Activity {
	Appnext appnext;
	Button selectedFont = null;
	/**
	 * Holds the most recently created dialog; onPreExecute dismisses whatever it points to at that
	 * moment, which is the warning dialog from installFont.
	 */
	AlertDialog dialog = null;
	AsyncTask<Void, Void, Boolean> task = null;
	/**
	 * Created in disableView and dismissed in enableView, so enableView must not run before
	 * disableView has.
	 */
	ProgressDialog progressBar = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StartAppSDK.init(this,
				getString(R.string.startapp_dev_id),
				getString(R.string.startapp_app_id), true);
		setContentView(R.layout.activity_install_fonts_rooted);
		buildPreview(); 
		// Show the Appnext bubble
		appnext = new Appnext(this);
		appnext.setAppID(getString(R.string.appnext_interstitial_id));
		appnext.showBubble();
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.install_fonts_rooted, menu);
		return true;
	}
	
	/**
	 * Adds the original-font button first, then tries numbered assets in order from 001 up to 999;
	 * i = 7 gives FontsForAndroidNewZawgyi_007.ttf. The first missing file throws and the catch
	 * ends the loop, so numbering must have no gaps: with 001 to 005 plus 007, file 007 is never
	 * listed.
	 */
	public void buildPreview() {
		LinearLayout previewLayout = findViewById(R.id.previewLayout);
		try {
			String fontPath = "fonts/"; 
			//create first button with the original DroidSans font.
			createInstallFontButton("original/", "DroidSans.ttf", getString(R.string.orinal_font), previewLayout);

			String fontName;
			String sampleText ;
			String fontNameFormat = "FontsForAndroidNewZawgyi_%03d.ttf";
			for (int i = 1; i < 1000; i++) {
				fontName = String.format(fontNameFormat, i);
				sampleText = String.format("မြန်မာစာ - Myanmar Fonts for Android %3d", i);
				sampleText = fontName + " " + sampleText;
				// %03d pads to three digits so the label matches the file number, e.g. 42 becomes
				// 042.
				String fontDisplayName = String.format("မြန်မာစာ - Myanmar Fonts for Android %03d", i);
				createInstallFontButton(fontPath, fontName, fontDisplayName, previewLayout);
			}
		} catch (Exception e) {
			// the first missing font asset ends the list
		}
	}

	public void createInstallFontButton(String fontPath, final String fontName, String fontDisplayName, LinearLayout previewLayout){
		// throws if the font asset does not exist
		Typeface.createFromAsset(getAssets(), fontPath + fontName);
		Button newButton= new Button(this);
		// The dimen resource is read as text and its sp suffix removed before parsing; a value in
		// another unit would make parseFloat throw and end the list in buildPreview.
		newButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(getString(R.dimen.text_size).replace("sp", "")));
		// The tag keeps the asset file name that installFont later receives; the display text is
		// only shown to the user.
		newButton.setTag(fontName);
		newButton.setText(fontDisplayName);
		newButton.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		newButton.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		newButton.setTypeface(Typeface.createFromAsset(getAssets(), fontPath + fontName));
		newButton.setOnClickListener(new View.OnClickListener() {
		public void onClick(final View view) {
			selectedFont = (Button) view;
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(InstallFontsRootedActivity.this);
				alertDialogBuilder.setTitle(getString(R.string.confirm_install));
				alertDialogBuilder.setMessage(selectedFont.getText())
						.setCancelable(false)
						.setPositiveButton(getString(R.string.install),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// Reads the tag from the clicked view, so the name always
										// matches the button that opened this dialog.
										installFont((String) view.getTag());
										dialog.dismiss();
										dialog.cancel();
									}
								}).setNegativeButton(getString(R.string.no),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.dismiss();
										dialog.cancel();
									}
								});
				dialog = alertDialogBuilder.create();
				dialog.show();
			}
		});
		previewLayout.addView(newButton);
	}
	
	/**
	 * The second confirmation: only Yes reaches doInstallFont. Creating this dialog replaces the
	 * shared dialog field.
	 */
	public void installFont(final String fontName) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(InstallFontsRootedActivity.this);
		alertDialogBuilder.setTitle(getString(R.string.warnig));
		alertDialogBuilder.setMessage(getString(R.string.warn_user_about_root_install))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								Log.d(getPackageName(), "doInBackground1111..." + fontName);
								doInstallFont(fontName);
								dialog.dismiss();
								dialog.cancel();
							}
						}).setNegativeButton(getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								Log.d(getPackageName(), "doInBackground222..." + fontName);
								dialog.dismiss();
								dialog.cancel();
							}
						});
		dialog = alertDialogBuilder.create();
		dialog.show();
	}
	
	public void doInstallFont(final String fontName) {
		// onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker, so
		// the Boolean from RootHelper.installFont reaches onPostExecute.
		task = new AsyncTask<Void, Void, Boolean>() {
			
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					dialog.dismiss();
					Log.d(getPackageName(), "doInBackground233333..." + fontName);
					disableView();
				}
				@Override
				protected Boolean doInBackground(Void... params) {
					
					RootHelper rootHelper = new RootHelper(
						InstallFontsRootedActivity.this);
					Log.d(getPackageName(), "doInBackground..." + fontName);
					return rootHelper.installFont(fontName);
				}
				
				protected void onProgressUpdate(Void... values) {
					Log.d(getPackageName(), "doInBackground8888..." + values);
					super.onProgressUpdate(values);
				}
				
				protected void onPostExecute(Boolean result) {
					
					Log.d(getPackageName(), "doInBackground55555..." + fontName);
					enableView();
					// Success shows the completion toast and schedules the reboot; failure only
					// shows the error toast, and the device keeps running.
					if (result) {
						showMessage(getString(R.string.root_install_completed));
						// Reboots 1.5 s later, so the UI thread stays free to show the message.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								rebootSystem();
							}
						}, 1500);
					} else {
						showMessage(getString(R.string.root_install_error));
					}
					
					super.onPostExecute(result);
				}
			};

		task.execute();
	}

	
	public void disableView(){
		// A non-cancelable indeterminate spinner blocks interaction until onPostExecute calls
		// enableView.
		progressBar = new ProgressDialog(this);
		progressBar.setCancelable(false);
		progressBar.setMessage(getString(R.string.root_install_starting));
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.setIndeterminate(true);
		progressBar.show();
		
	}
	
	public void enableView(){
		progressBar.dismiss();
	}

	public void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Runs the reboot command through the helper's su field and, if the first result reports no
	 * success, tries exactly once more; any exception is swallowed, so a failed reboot leaves the
	 * app open.
	 */
	void rebootSystem() {
		try {
			RootHelper rootHelper = new RootHelper(InstallFontsRootedActivity.this);
			String cmd = "reboot";
			if (!rootHelper.su.runWaitFor(cmd).success()) {
				rootHelper.su.runWaitFor(cmd);
			}
		} catch (Exception e) {

		}
	}
	
	@Override
	public void onBackPressed() {
		// Same back handling as the other install screen: the first press only hides the bubble.
		if(appnext.isBubbleVisible()){
			appnext.hideBubble();
		}else{
			super.onBackPressed();
		}
	}
}
