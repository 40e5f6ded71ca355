/*
 * Drives both install screens under Robolectric: the flipfont screen's button and back handling,
 * and the rooted screen's font list and install flow. The rooted tests first build the main screen
 * so the fonts are extracted to files. They then tap through the dialogs and read back the su
 * commands logged to the file that SU_LOG names.
 */
package com.dorvivio.android.font.loc.best.fontpack.newzawgyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The two install screens that the main screen opens. */
@RunWith(RobolectricTestRunner.class)
public class InstallFontsTest {

	@Test
	public void flipfontOpensDisplaySettingsAndBackHidesTheBubbleFirst() {
		InstallFontsFlipfontActivity activity = Robolectric.buildActivity(InstallFontsFlipfontActivity.class)
				.setup().get();
		// The click must show the hint toast centred and start display settings with exactly the
		// new-task flag.
		activity.findViewById(R.id.install_fonts).performClick();
		Toast toast = ShadowToast.getLatestToast();
		assertEquals(activity.getString(R.string.go_to_font_style), ShadowToast.getTextOfLatestToast());
		assertEquals(Gravity.CENTER, toast.getGravity());
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_DISPLAY_SETTINGS, settings.getAction());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, settings.getFlags());
		// The first back only hides the ad bubble; the second finishes.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void rootedListsTheOriginalThenEachNumberedFontUpToAGap() {
		InstallFontsRootedActivity activity = Robolectric.buildActivity(InstallFontsRootedActivity.class)
				.setup().get();
		LinearLayout list = activity.findViewById(R.id.previewLayout);
		// Three rows: the original font, tagged DroidSans.ttf, then the numbered fonts in order,
		// with _002 last.
		assertEquals(3, list.getChildCount());
		assertEquals("DroidSans.ttf", list.getChildAt(0).getTag());
		assertEquals(activity.getString(R.string.orinal_font), ((Button) list.getChildAt(0)).getText());
		assertEquals("FontsForAndroidNewZawgyi_002.ttf", list.getChildAt(2).getTag());
		// Rows use 18 sp, compared in pixels for the test display's density, with a small
		// tolerance.
		float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				activity.getResources().getDisplayMetrics());
		assertEquals(size, ((Button) list.getChildAt(1)).getTextSize(), 0.01f);
		// onCreateOptionsMenu must report that a menu is shown.
		assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void rootedInstallRemountsSystemAndReboots() throws Exception {
		InstallFontsRootedActivity activity = startRooted();
		install(activity, 1);
		assertEquals(activity.getString(R.string.root_install_completed), ShadowToast.getTextOfLatestToast());
		// The progress dialog is dismissed by the time the message shows.
		assertFalse(activity.progressBar.isShowing());
		// Each line is one command the su process received. The order is fixed: mount listings,
		// then a read-write and read-only remount of the system partition, twice, with reboot
		// last.
		List<String> su = Files.readAllLines(Paths.get(System.getenv("SU_LOG")));
		String system = "/dev/block/platform/msm_sdcc.1/by-name/system /system";
		assertEquals(List.of("mount", "mount", "mount -o remount,rw " + system, "mount -o remount,ro " + system,
				"mount", "mount -o remount,rw " + system, "mount -o remount,ro " + system, "reboot"), su);
	}

	@Test
	public void originalRestoresAndAFontNeverExtractedFails() throws Exception {
		InstallFontsRootedActivity activity = startRooted();
		install(activity, 0);
		assertEquals(activity.getString(R.string.root_install_completed), ShadowToast.getTextOfLatestToast());
		// Removing the extracted _002 file makes the next install of that row end with the error
		// toast.
		new File(activity.getFilesDir(), "tmp/FontsForAndroidNewZawgyi_002.ttf").delete();
		install(activity, 2);
		assertEquals(activity.getString(R.string.root_install_error), ShadowToast.getTextOfLatestToast());
	}

	/** The main screen extracts the fonts first, as the app does before this screen opens. */
	private static InstallFontsRootedActivity startRooted() throws Exception {
		// Runs AsyncTasks on the calling thread, so the main screen's extraction has finished when
		// setup() returns.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		Robolectric.buildActivity(MainActivity.class).setup();
		// Clears the su log so that it holds only this test's commands.
		Files.deleteIfExists(Paths.get(System.getenv("SU_LOG")));
		return Robolectric.buildActivity(InstallFontsRootedActivity.class).setup().get();
	}

	/** Taps the font, then Install, then Yes to the root warning. */
	private static void install(InstallFontsRootedActivity activity, int index) {
		LinearLayout list = activity.findViewById(R.id.previewLayout);
		list.getChildAt(index).performClick();
		// There are two confirmations, Install and then Yes. Idling after each lets the next
		// dialog or the posted work run on the main looper.
		for (int dialog = 0; dialog < 2; dialog++) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The reboot follows the message after 1.5 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
	}
}
