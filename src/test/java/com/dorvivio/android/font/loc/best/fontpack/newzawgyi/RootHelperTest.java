/*
 * Checks RootHelper's mount-line pattern, the caching of the su probe, and how runWaitFor fills
 * CommandResult, using the su and sh commands found on PATH.
 */
package com.dorvivio.android.font.loc.best.fontpack.newzawgyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** RootHelper's public calls, through the su stand-in that is first on PATH. */
@RunWith(RobolectricTestRunner.class)
public class RootHelperTest {

	@Test
	public void mountPatternFindsTheSystemPartitionOnly() {
		// Group 1 is the device of a line whose mount point is /system.
		Matcher m = RootHelper.MOUNT_SYSTEM_PATTERN.matcher("/dev/block/mmcblk0p1 /system ext4 ro 0 0");
		assertTrue(m.matches());
		assertEquals("/dev/block/mmcblk0p1", m.group(1));
		assertFalse(RootHelper.MOUNT_SYSTEM_PATTERN.matcher("/dev/block/mmcblk0p2 /data ext4 rw 0 0").matches());
		// /system_ext must not match, because the mount point is compared in full.
		assertFalse(RootHelper.MOUNT_SYSTEM_PATTERN.matcher("/dev/block/dm-1 /system_ext ext4 ro 0 0").matches());
	}

	@Test
	public void canSUIsCachedUntilForced() {
		RootHelper helper = new RootHelper(RuntimeEnvironment.getApplication());
		assertTrue(helper.canSU());
		assertSame(helper.su, helper.suOrSH());
		// Pointing su at a missing binary leaves the cached answer in place until canSU(true)
		// probes again. After that, suOrSH falls back to sh.
		helper.su = helper.new SH("/nonexistent/su");
		assertTrue(helper.canSU());
		assertFalse(helper.canSU(true));
		assertSame(helper.sh, helper.suOrSH());
	}

	@Test
	public void runWaitForGivesExitValueAndBothStreams() {
		RootHelper helper = new RootHelper(RuntimeEnvironment.getApplication());
		// Exit 3 must come back as exit_value, with stdout's lines joined by \n and no trailing
		// newline, and stderr kept apart.
		RootHelper.CommandResult r = helper.sh.runWaitFor("sh -c 'echo out; echo more; echo err >&2; exit 3'");
		assertEquals(Integer.valueOf(3), r.exit_value);
		assertEquals("out\nmore", r.stdout);
		assertEquals("err", r.stderr);
		assertFalse(r.success());
		// A shell that cannot start gives a null exit_value rather than a number.
		RootHelper.CommandResult none = helper.new SH("/nonexistent/sh").runWaitFor("id");
		assertNull(none.exit_value);
		assertFalse(none.success());
	}
}
