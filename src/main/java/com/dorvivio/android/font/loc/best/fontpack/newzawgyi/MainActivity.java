/*
 * Runs the app's main screen, which shows ads, a +1 button, links to the store, and buttons that
 * install the bundled fonts. onCreate builds the Google+ client and the +1 button, starts
 * AppOfTheDayTask, and posts a delayed job that shows the rate dialog and copies the asset fonts.
 * The background task fills highlithAppUrl, searchCrit and seeAllFontsCrit, which the store-link
 * handlers read. Each of these values stays null until its request succeeds. The Google+
 * connection is opened in onStart, closed in onStop, and reopened after a resolution activity
 * returns RESULT_OK.
 */
package com.dorvivio.android.font.loc.best.fontpack.newzawgyi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.PlusOneButton;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MainActivity extends Activity implements
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {
	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
	private static final String URL = "https://market.android.com/details?id=";
	private static final int PLUS_ONE_REQUEST_CODE = 0;
	private PlusClient mPlusClient;
	private ProgressDialog mConnectionProgressDialog;
	private ConnectionResult mConnectionResult;
	private PlusOneButton mPlusOneButton;
	/**
	 * Field initializers run during construction, before onCreate, so this ad object and tools get
	 * an Activity that has no window or content yet.
	 */
	private StartAppAd startAppAd = new StartAppAd(this);
	CustomTools tools = new CustomTools(this);
	AlertDialog alertDialog = null;
	/**
	 * Evaluated once per instance, during construction, by running two shell commands;
	 * InstallFonts reads the cached result.
	 */
	boolean isFlipfontCompatible = checkFlipfontCompatibility();

	String highlithAppUrl = null;
	String searchCrit = null;
	String seeAllFontsCrit = null;

	public void onConnectionFailed(ConnectionResult result) {
		// Resolution is started only while the sign-in dialog is showing; otherwise the result is
		// just stored for later.
		if (mConnectionProgressDialog.isShowing()) {
			// The user clicked the sign-in button already. Start to resolve
			// connection errors. Wait until onConnected() to dismiss the
			// connection dialog.
			if (result.hasResolution()) {
				try {
					result.startResolutionForResult(this,
							REQUEST_CODE_RESOLVE_ERR);
				} catch (IntentSender.SendIntentException e) {
					// If the resolution intent can't be sent, the code simply reconnects and lets
					// a new callback arrive.
					mPlusClient.connect();
				}
			}
		}
		// Save the result and resolve the connection failure upon a user click.
		mConnectionResult = result;

	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent intent) {
		// Other request codes, including PLUS_ONE_REQUEST_CODE 0, and any cancelled result are
		// ignored.
		if (requestCode == REQUEST_CODE_RESOLVE_ERR
				&& responseCode == RESULT_OK) {
			mConnectionResult = null;
			mPlusClient.connect();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// mPlusClient is always built in onCreate, which runs before onStart, so it is non-null
		// here.
		mPlusClient.connect();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mPlusClient.disconnect();
	}

	@Override
	public void onConnected(Bundle arg0) {
		mConnectionProgressDialog.dismiss();

	}

	@Override
	public void onDisconnected() {
		Log.d(getPackageName(), "disconnected");
	}

	@Override
	protected void onResume() {
		super.onResume();
		startAppAd.onResume();
		mPlusOneButton.initialize(URL + getPackageName(),
				PLUS_ONE_REQUEST_CODE);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is initialized before the splash ad is requested, and the layout is set before
		// any findViewById call.
		StartAppSDK.init(this, getString(R.string.startapp_dev_id),
				getString(R.string.startapp_app_id), true);

		StartAppAd.showSplash(this, savedInstanceState);
		setContentView(R.layout.activity_main);

		// Runs on the main thread 3000 ms after onCreate, so the font copying also blocks the UI.
		// The rate dialog is skipped once the activity is finishing, as its window is gone.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing())
					popUpRateDialog();
				installFontsForPhotoEditors();
			}
		}, 3000);

		// The same activity serves as context, connection callback and failure listener.
		mPlusClient = new PlusClient.Builder(this, this, this)
				.setActions("http://schemas.google.com/AddActivity",
						"http://schemas.google.com/BuyActivity")
				.setScopes("https://www.googleapis.com/auth/plus.login")
				.build();
		// Progress bar to be displayed if the connection failure is not
		// resolved.
		mConnectionProgressDialog = new ProgressDialog(this);
		mConnectionProgressDialog.setMessage("Signing in...");
		mPlusOneButton = findViewById(R.id.plus_one_button);

		checkOffers();

		RootHelper helper = new RootHelper(this);
		helper.backup();

		Button aotdBTN = findViewById(R.id.app_of_the_day);
		// Index 0 is the button's left compound drawable; the cast fails unless the layout gives
		// it an AnimationDrawable.
		AnimationDrawable animation = (AnimationDrawable) aotdBTN
				.getCompoundDrawables()[0];
		animation.start();

	}

	// Check for offers to highlight
	private void checkOffers() {
		// The three formatted URLs each have this package name substituted and become uri[0],
		// uri[1] and uri[2] in doInBackground, in that order.
		new AppOfTheDayTask()
				.execute(
						String.format(
								Cryp.decrypt("872eacd1776930a7594d3b37b34a188655a24704058c1cd150dc5a9ff5a34caf494bb38416a138688511c8e79f69474c9581e3f692af6c692301f6aece"),
								getPackageName()),
						String.format(
								Cryp.decrypt("872eacd1776930a7594d3b37b34a188655a24704058c1cd150dc5a9ff5a34caf4956b3923ba32036aa16de8782651f3682"),
								getPackageName()),
						String.format(
								Cryp.decrypt("872eacd1776930a7594d3b37b34a188655a24704058c1cd150dc5a9ff5a34caf4943b99d3db36668b20e91d18f3c"),
								getPackageName()));
	}

	public void onBackPressed() {
		startAppAd.onBackPressed();

		super.onBackPressed();
	}

	public void onPause() {
		super.onPause();
		startAppAd.onPause();
	}

	// Instance State Save
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	// Instance State Restore
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

	}

	// Highlight the app of the day for the day
	public void openAppOfTheDay(View view) {

		String appDay = "https://admin.appnext.com/ClickUrl.html?id="
				+ getString(R.string.appnext_appoftheday_id);

		try {
			Intent internetIntent = new Intent(Intent.ACTION_VIEW);
			internetIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// Targets one browser activity by its explicit class; if that activity is absent,
			// startActivity throws and the catch opens the same URL through tools instead.
			internetIntent.setClassName("com.android.browser",
					"com.android.browser.BrowserActivity");
			internetIntent.setData(Uri.parse(appDay));
			startActivity(internetIntent);
		} catch (Exception ex) {
			tools.tryOpenPlayElseDefault(appDay, appDay);
		}

	}

	// Setting the font size of your android phone
	public void setFontSize(View view) {
		String fontSizePckg = "8235abd5633670a05b567424ed5c1a8c59e2550e19d651ce5c905283b5b740bb0f5fb3";
		// Returns null when the package has no launch activity or isn't installed; in that case
		// its store page is opened, with the market link tried first and the web link as the
		// fallback.
		Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(
				Cryp.decrypt(fontSizePckg));
		if (LaunchIntent == null)
			tools.tryOpenPlayElseDefault("market://details?id="
					+ Cryp.decrypt(fontSizePckg),
					"https://play.google.com/store/apps/details?id="
							+ Cryp.decrypt(fontSizePckg));
		else
			startActivity(LaunchIntent);

	}

	// Link to all the fonts of the publisher
	public void openMoreFonts(View view) {
		String allFontsURL = "market://search?q=pub:"
				+ getString(R.string.account_name);
		if (seeAllFontsCrit != null)
			allFontsURL = "market://search?" + seeAllFontsCrit;
		tools.tryOpenPlayElseDefault(allFontsURL, allFontsURL);
	}

	// Open the free apps available on playstore
	public void openFreeApps(View view) {
		String freeAppsUrl = "market://search?q=pub:"
				+ getString(R.string.account_name);
		if (searchCrit != null)
			freeAppsUrl = "market://search?" + searchCrit;
		tools.tryOpenPlayElseDefault(freeAppsUrl, freeAppsUrl);
	}

	// rate the app
	public void openRateApp(View view) {
		tools.openRateApp();
	}

	// Check if has flipfont installed
	public boolean checkFlipfontCompatibility() {
		String hasFlipConfgCmd1 = "";
		String hasFlipConfgCmd2 = "";

		hasFlipConfgCmd1 += CustomTools
				.execCmd(Cryp.decrypt("c029a1d2392372ff4c537b79a45f1c994ea3434107c70dcd54804ddee8bc56e60049bf832faf266caa1fdad0"));
		hasFlipConfgCmd2 += CustomTools
				.execCmd(Cryp.decrypt("8329f88e29276bb1015e7422a2150b8651e2520f13d010d759dd4a95efb14ca60156f99239b0177eb510dacbcb7d02748385eaf891a67225"));
		// True only when both command outputs are non-empty.
		return (hasFlipConfgCmd1.length() > 0 && hasFlipConfgCmd2.length() > 0);
	}

	public void InstallFonts(View view) {
		Intent intent = new Intent();
		boolean ok = false;
		ArrayList<String[]> cryps = new ArrayList<String[]>();
		cryps.add(new String[] { "8c35b58f2c287ba241537178b05f1c9d55a25412",
				"8c35b58f2c287ba241537178b05f1c9d55a2541259c413d74d95569eefeb63a708519a9a3ab4186ab519dcdd987263708589ecb196be" });
		cryps.add(new String[] { "8c35b58f3e237cfe4f547124ac530cc759ad401804c70bca549d5e83",
				"8c35b58f3e237cfe4f547124ac530cc759ad401804c70bca549d5e83b5a34aa6120b909c27b41b7dae0ac7d68c" });

		// Tries each pair of package and class names in order; the first startActivity that does
		// not throw sets ok, and the loop stops at the next pass.
		for (int i = 0; i < cryps.size(); i++) {
			if (ok) {
				break;
			}

			try {

				intent.setClassName(Cryp.decrypt(cryps.get(i)[0]),
						Cryp.decrypt(cryps.get(i)[1]));
				startActivity(intent);
				ok = true;
			} catch (Exception ignored) {
				// fall back install with rooted / install with flipfont
			}

		}
		if (!ok) {
			RootHelper rh = new RootHelper(this);
			// With no component started, the Flipfont installer is chosen when the device is
			// compatible or when canSU(true) is false; the rooted installer is used only when su
			// is available and the device isn't Flipfont compatible.
			if ((isFlipfontCompatible && !ok) || !rh.canSU(true)) {
				// install with flipfont
				Intent intentf = new Intent(this,
						InstallFontsFlipfontActivity.class);
				startActivity(intentf);
			} else if (!ok) {
				// install with rooted
				Intent intentr = new Intent(this,
						InstallFontsRootedActivity.class);
				startActivity(intentr);

			}

		}

	}

	public void popUpRateDialog() {
		// The dialog is built and shown at most once per activity instance; after it is dismissed
		// the field stays set, so later calls do nothing.
		if (alertDialog == null) {// check if already created
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);
			// set title
			alertDialogBuilder.setTitle(getString(R.string.rate_title));

			// set dialog message
			alertDialogBuilder
					.setMessage(getString(R.string.yes_to_to_store,
							getString(R.string.yes)))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Open rate app
									tools.openRateApp();
								}
							})
					.setNegativeButton(getString(R.string.not_now),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});

			// create alert dialog
			alertDialog = alertDialogBuilder.create();

			// show it
			alertDialog.show();
		}

	}

	// Copy files from assets into install path
	private void installFontsForPhotoEditors() {

		try {
			AssetManager am = getAssets();
			// The bundled fonts
			String[] fileList = am.list("fonts");
			InputStream in = null;
			File outputDir = null;
			boolean isTextCutieInstalled = isPackageInstalled(Cryp
					.decrypt("8c35b58f2e3572a3005b7622aa4c019d55a940"));
			String TC_FONTSPATH = Cryp.decrypt("c00ebdd939056aa4475f3a78af550b8850aa5c0f038d");
			String outDir = Environment.getExternalStorageDirectory()
					+ TC_FONTSPATH;
			boolean isPicSayInstalled = isPackageInstalled(Cryp
					.decrypt("8c35b58f3d2f7ca34f486178b04e1d8d55a3"));
			String PICSAY_FONTSPATH = Cryp.decrypt("c00ab1c23e076da4017c7a38b74947");
			String outDir2 = Environment.getExternalStorageDirectory()
					+ PICSAY_FONTSPATH;

			// Each target gets a freshly opened stream, because copyFile closes the stream it is
			// given. Any exception stops the copying of the remaining files.
			for (String filename : fileList) {
				if (isTextCutieInstalled) {
					outputDir = new File(outDir);
					in = am.open("fonts/" + filename);
					copyFile(in, outputDir, filename);
				}
				if (isPicSayInstalled) {
					outputDir = new File(outDir2);
					in = am.open("fonts/" + filename);
					copyFile(in, outputDir, filename);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	void copyFile(InputStream in, File outputDir, String filename) {
		FileOutputStream out = null;
		try {
			// mkdirs creates any missing parent folders under external storage.
			if (!outputDir.exists()) {
				outputDir.mkdirs();
			}
			File file = new File(outputDir, filename);

			// Write the file just if is not already installed
			if (!file.exists()) {
				out = new FileOutputStream(new File(outputDir,
						filename));
				byte[] buffer = new byte[1024];
				int read = in.read(buffer);
				// read returns -1 at end of stream, which ends the loop.
				while (read > 0) {
					out.write(buffer, 0, read);
					read = in.read(buffer);
				}
				out.flush();
				out.close();
				in.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
			// A partly written file would be kept by the exists check above on the next run.
			new File(outputDir, filename).delete();
		} finally {
			// closeQuietly ignores null and already-closed streams, so these closes are harmless
			// after the normal-path close.
			IOUtils.closeQuietly(out);
			IOUtils.closeQuietly(in);
		}

	}

	private boolean isPackageInstalled(String packagename) {
		boolean appInstalled = true;
		PackageManager pm = getPackageManager();
		try {
			// A missing package makes getPackageInfo throw NameNotFoundException, which is the
			// only path that returns false.
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			appInstalled = false;
		}

		return appInstalled;
	}

	/**
	 * Runs the network requests off the UI thread and writes the results straight into the
	 * activity's fields; onPostExecute does nothing with the value it returns.
	 */
	class AppOfTheDayTask extends AsyncTask<String, String, String> {

		/**
		 * Returns null on a non-200 status, on any protocol or IO error, or on an address without a
		 * host.
		 */
		String doRequest(String uri) {
			HttpClient httpclient = new DefaultHttpClient();
			String input = null;
			try {
				HttpGet request = new HttpGet(uri);
				HttpResponse response = httpclient.execute(request);
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					// Only the first line of the response is used
					input = out.toString().split("\n")[0];

				} else {
					// Closes the connection. A reply without a body has no entity.
					if (response.getEntity() != null)
						response.getEntity().getContent().close();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException | IllegalStateException e) {
				e.printStackTrace();
			}
			return input;
		}

		@Override
		protected String doInBackground(String... uri) {
			// Each value is requested only while it is still null. A failed request gives the text
			// "null" after concatenation, which becomes the single entry and so the chosen value.
			if (highlithAppUrl == null) {
				String[] arrAppOfTheDay = ("" + doRequest(uri[0]))
						.split(";");
				String tempAppOfTheDayUrl = null;
				// The first entry is kept as the fallback, and the first entry whose package isn't
				// installed replaces it. For example, with "u1;u2" where u1's package is
				// installed, u2 is chosen; if both are installed, u1 stays.
				for (String url : arrAppOfTheDay) {
					if (tempAppOfTheDayUrl == null) {
						tempAppOfTheDayUrl = url;
					}
					if (url != null && !isUrlContainsInstalledPackage(url)) {
						tempAppOfTheDayUrl = url;
						break;
					}
				}
				highlithAppUrl = tempAppOfTheDayUrl;
			}
			if (searchCrit == null) {
				searchCrit = doRequest(uri[1]);
			}
			if (seeAllFontsCrit == null) {
				seeAllFontsCrit = doRequest(uri[2]);
			}
			return highlithAppUrl;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

		}

		public boolean isUrlContainsInstalledPackage(String url) {
			try {

				List<ApplicationInfo> packages = getPackageManager()
						.getInstalledApplications(PackageManager.GET_META_DATA);

				String temp = "";
				try {
					// Takes the text between "id=" and the next "&"; for example
					// "details?id=a.b.c&x=1" gives "a.b.c". With no "id=", temp stays empty and
					// matches no package.
					temp = ("" + url).split("id=")[1];
					temp = temp.split("&")[0];
				} catch (Exception ignored) {
				}
				for (ApplicationInfo packageInfo : packages) {
					if (temp.equals(packageInfo.packageName))
						return true;
				}
			} catch (Exception ignored) {
			}

			return false;

		}

	}
}
