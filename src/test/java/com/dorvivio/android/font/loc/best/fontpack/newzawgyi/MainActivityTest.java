/*
 * Exercises the main screen as the launcher starts it, checking each button's intent against the
 * package-manager entries each test registers. With checkActivities on, an intent that nothing
 * handles throws. Each test therefore registers the handlers it needs through handles or register,
 * and reads the started intent back with assertStore. AsyncTasks run inline, so font extraction
 * and the offer task finish during setup. A local HTTP server feeds the offer task its answers.
 */
package com.dorvivio.android.font.loc.best.fontpack.newzawgyi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The main screen, started from the launcher activity that the manifest names. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The store app's package. Intents pinned to it resolve only once handles has registered it.
	 */
	private static final String STORE = "com.android.vending";
	private Application app;
	private MainActivity activity;

	@Before
	public void startFromLauncher() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		app = RuntimeEnvironment.getApplication();
		// As on a device, starting an activity that nothing handles throws.
		shadowOf(app).checkActivities(true);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The manifest's launcher class is loaded by name, and the cast below fails if it is not
		// MainActivity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		activity = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
	}

	@Test
	public void startShowsTheButtonsAndExtractsTheFonts() {
		for (int id : new int[] { R.id.font_size, R.id.more_fonts, R.id.free_apps, R.id.rate,
				R.id.install_fonts, R.id.plus_one_button }) {
			assertTrue(activity.findViewById(id).isShown());
		}
		Button aotd = activity.findViewById(R.id.app_of_the_day);
		// The app-of-the-day icon is an animation that must already be running after setup.
		assertTrue(((AnimationDrawable) aotd.getCompoundDrawables()[0]).isRunning());
		// File.list gives no fixed order, so the names are sorted before comparing.
		assertArrayEquals(new String[] { "FontsForAndroidNewZawgyi_001.ttf", "FontsForAndroidNewZawgyi_002.ttf" },
				sorted(new File(app.getFilesDir(), "tmp").list()));
		assertArrayEquals(new String[] { "DroidSans.ttf", "Roboto-Regular.ttf" },
				sorted(new File(app.getFilesDir(), "originaltmp").list()));
		// The offer addresses have no host here: the task gives null and the default search stays.
		assertNull(activity.searchCrit);
		assertNull(activity.seeAllFontsCrit);
	}

	@Test
	public void ratePromptAfterThreeSecondsOpensTheStoreOnce() {
		handles(STORE, "market");
		// After 2.9 s nothing shows; 200 ms more passes 3 s and the prompt appears.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertStore("market://details?id=" + app.getPackageName(), STORE);
		// A second call shows no new dialog: the same one stays the latest, and it is closed.
		activity.popUpRateDialog();
		assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(prompt.isShowing());
	}

	@Test
	public void backingOutBeforeThreeSecondsShowsNoRatePrompt() {
		// Finishing before the 3 s delay means the prompt never shows.
		activity.finish();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void fontsGoToAnInstalledPhotoEditorWithoutOverwriting() throws Exception {
		PackageInfo editor = new PackageInfo();
		// With this package installed, the test expects the fonts to be copied into the directory
		// built below.
		editor.packageName = "8c35b58f2e3572a3005b7622aa4c019d55a940";
		shadowOf(app.getPackageManager()).installPackage(editor);
		File dir = new File(Environment.getExternalStorageDirectory()
				+ "c00ebdd939056aa4475f3a78af550b8850aa5c0f038d");
		dir.mkdirs();
		File own = new File(dir, "FontsForAndroidNewZawgyi_001.ttf");
		// A file already there under the same name must keep its content after the copy.
		Files.write(own.toPath(), "own".getBytes());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("own", new String(Files.readAllBytes(own.toPath())));
		// The missing _002 is copied, matching the extracted file's length.
		assertEquals(new File(app.getFilesDir(), "tmp/FontsForAndroidNewZawgyi_002.ttf").length(),
				new File(dir, "FontsForAndroidNewZawgyi_002.ttf").length());
		// This other directory must not be created.
		assertFalse(new File(Environment.getExternalStorageDirectory() + "c00ab1c23e076da4017c7a38b74947")
				.exists());
	}

	@Test
	public void appOfTheDayOpensTheBrowserElseTheSameAddress() {
		String offer = "https://admin.appnext.com/ClickUrl.html?id=" + app.getString(R.string.appnext_appoftheday_id);
		// Only a generic https handler exists, so the first click gets an implicit view intent
		// with no package.
		handles("org.example.web", "https");
		activity.findViewById(R.id.app_of_the_day).performClick();
		assertStore(offer, null);
		// Once a browser is registered with the launcher category, the click targets it by
		// component, with the same address.
		register(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"),
				Intent.ACTION_VIEW, "https", Intent.CATEGORY_LAUNCHER);
		activity.findViewById(R.id.app_of_the_day).performClick();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.android.browser.BrowserActivity", browser.getComponent().getClassName());
		assertEquals(Uri.parse(offer), browser.getData());
	}

	@Test
	public void fontSizeLaunchesTheAppElseItsStorePage() {
		String fontSizeApp = "8235abd5633670a05b567424ed5c1a8c59e2550e19d651ce5c905283b5b740bb0f5fb3";
		// The app is not installed yet, so the click falls back to its store page.
		handles(STORE, "market");
		activity.findViewById(R.id.font_size).performClick();
		assertStore("market://details?id=" + fontSizeApp, STORE);
		// Once the app has a launcher activity, the click launches that package instead.
		register(new ComponentName(fontSizeApp, fontSizeApp + ".Main"), Intent.ACTION_MAIN, null,
				Intent.CATEGORY_LAUNCHER);
		activity.findViewById(R.id.font_size).performClick();
		assertEquals(fontSizeApp, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void moreFontsAndFreeAppsSearchForThePublisher() {
		handles(STORE, "market");
		// Both buttons use the publisher search while searchCrit is null, as it is after setup.
		String publisher = "market://search?q=pub:" + app.getString(R.string.account_name);
		activity.findViewById(R.id.more_fonts).performClick();
		assertStore(publisher, STORE);
		activity.findViewById(R.id.free_apps).performClick();
		assertStore(publisher, STORE);
	}

	@Test
	public void rateOpensThisAppsPageOnTheWebWithoutAStore() {
		// No store is registered, so the market address fails and the web page opens with no
		// package.
		handles("org.example.web", "https");
		activity.findViewById(R.id.rate).performClick();
		assertStore("https://play.google.com/store/apps/details?id=" + app.getPackageName(), null);
	}

	@Test
	public void offersKeepTheFirstLineOfAnOkAnswer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The first offer names this app, which is installed, so the task moves on to the one
		// after the semicolon. Text after the newline is dropped.
		answer(server, "/day", 200, "http://x/details?id=" + app.getPackageName() + ";http://x/details?id=b.c\nnext");
		answer(server, "/search", 200, "q=fonts\nnext");
		// A 404 answer leaves seeAllFontsCrit null even though the body has text.
		answer(server, "/all", 404, "q=lost");
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			activity.highlithAppUrl = null;
			MainActivity.AppOfTheDayTask task = activity.new AppOfTheDayTask();
			// The installed package is passed over for the next offer.
			assertEquals("http://x/details?id=b.c", task.doInBackground(base + "/day", base + "/search", base + "/all"));
			assertEquals("q=fonts", activity.searchCrit);
			assertNull(activity.seeAllFontsCrit);
		} finally {
			server.stop(0);
		}
		handles(STORE, "market");
		// Free apps now searches with the fetched criterion instead of the publisher.
		activity.findViewById(R.id.free_apps).performClick();
		assertStore("market://search?q=fonts", STORE);
	}

	@Test
	public void installedPackageIsTheIdBeforeAnyAmpersand() {
		MainActivity.AppOfTheDayTask task = activity.new AppOfTheDayTask();
		// The id ends at '&'. A longer package that shares the prefix, or the package in a q=
		// parameter, does not count.
		assertTrue(task.isUrlContainsInstalledPackage("market://details?id=" + app.getPackageName() + "&ref=a"));
		assertFalse(task.isUrlContainsInstalledPackage("market://details?id=" + app.getPackageName() + ".other"));
		assertFalse(task.isUrlContainsInstalledPackage("market://details?q=" + app.getPackageName()));
	}

	@Test
	public void installFontsTriesSystemScreensThenFlipfontOrRooted() {
		// No system screen is registered and flipfont is off, so the rooted screen opens.
		activity.findViewById(R.id.install_fonts).performClick();
		assertEquals(InstallFontsRootedActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.isFlipfontCompatible = true;
		activity.findViewById(R.id.install_fonts).performClick();
		assertEquals(InstallFontsFlipfontActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		ComponentName second = new ComponentName("8c35b58f3e237cfe4f547124ac530cc759ad401804c70bca549d5e83",
				"8c35c9bf6d35713da5aaada371f1c1f78334502727847c9599ad86978054831c07a0afe56bd6b7375e685ebd3d");
		// Once this component exists, it alone is started, ahead of the flipfont screen.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(second);
		activity.findViewById(R.id.install_fonts).performClick();
		assertEquals(second, shadowOf(activity).getNextStartedActivity().getComponent());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	private void handles(String pkg, String scheme) {
		// CATEGORY_DEFAULT is needed for an implicit intent to resolve to the activity.
		register(new ComponentName(pkg, pkg + ".Main"), Intent.ACTION_VIEW, scheme, Intent.CATEGORY_DEFAULT);
	}

	private void register(ComponentName component, String action, String scheme, String category) {
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(category);
		// Launcher entries match ACTION_MAIN without data, so the scheme is left out for them.
		if (scheme != null)
			filter.addDataScheme(scheme);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
	}

	private void assertStore(String address, String pkg) {
		// Pops the next started intent, so each call checks a new one. A null pkg means no package
		// was set.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse(address), started.getData());
		assertEquals(pkg, started.getPackage());
	}

	private static void answer(HttpServer server, String path, int status, String body) {
		server.createContext(path, exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// The length header must match the bytes written, and closing ends the exchange.
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
	}

	private static String[] sorted(String[] names) {
		// Sorts in place and returns the same array.
		Arrays.sort(names);
		return names;
	}
}
