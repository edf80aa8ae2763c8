/*
 * Checks OSUtils.main's printed report and OSUtils.resolve on a Linux host. The first test
 * captures System.out in the test JVM. The second runs main in a child JVM inside an unprivileged
 * mount namespace where /etc is overlaid. The third checks token substitution in paths.
 */
package com.ibm.bbp.util.os;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class OSUtilsTest
{
	@Test
	void mainPrintsPlatformAndPaths()
	{
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// System.out is swapped for a buffer and restored in finally, so output goes back to the
		// console even if main throws.
		System.setOut(new PrintStream(buf));
		try
		{
			OSUtils.main(new String[0]);
		}
		finally
		{
			System.setOut(old);
		}
		String out = buf.toString();
		assertTrue(out.contains("isLinux: true"), out);
		// The two spaces after the colon are part of the expected line.
		assertTrue(out.contains("defaultOSAdminID:  root"), out);
		assertTrue(out.contains("$(IBMB_CONFIG_DATA_DIR)/atest.txt -> /etc/opt/ibm/bbp/atest.txt"), out);
	}

	/**
	 * main() in its own JVM (OSUtils reads the system once) inside a private mount namespace whose
	 * /etc is an overlay holding a Red Hat system's marker file /etc/sysconfig/redhat-config-users.
	 */
	@Test
	void mainReportsRedHatOnItsMarker() throws Exception
	{
		// Skipped where user namespaces are unavailable; running "true" only proves that unshare
		// -rm works.
		assumeTrue(new ProcessBuilder("unshare", "-rm", "true").start().waitFor() == 0, "unshare -rm is not allowed here");
		String java = new File(new File(System.getProperty("java.home"), "bin"), "java").getPath();
		// -r maps the current user to root and -m gives a private mount namespace, so the mounts
		// affect only this shell and its children. The steps are: a tmpfs on /mnt for the
		// overlay's upper and work folders, the overlay over /etc, removal of
		// /etc/sysconfig/suseconfig, and creation of the marker file. Then the shell execs java,
		// with $0 as the java path and $1 as the class path.
		ProcessBuilder pb = new ProcessBuilder("unshare", "-rm", "sh", "-c",
			"mount -t tmpfs tmpfs /mnt && mkdir /mnt/upper /mnt/work"
				+ " && mount -t overlay overlay -o lowerdir=/etc,upperdir=/mnt/upper,workdir=/mnt/work /etc"
				+ " && mkdir -p /etc/sysconfig && rm -f /etc/sysconfig/suseconfig && touch /etc/sysconfig/redhat-config-users"
				+ " && exec \"$0\" -cp \"$1\" " + OSUtils.class.getName(),
			java, System.getProperty("java.class.path"));
		// Merging stderr into stdout lets one read drain the child without blocking on a full
		// error pipe, and puts any errors in the assertion messages.
		pb.redirectErrorStream(true);
		Process p = pb.start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor(), out);
		assertTrue(out.contains("osType:   Linux_Redhat"), out);
		assertTrue(out.contains("isRedHatLinux: true"), out);
	}

	@Test
	void resolveReplacesEveryKnownTokenAndLeavesOthers()
	{
		// Known tokens become their folders, several tokens in one string are all replaced, and
		// the unknown $(NO_SUCH_DIR) passes through unchanged.
		assertEquals("/etc/opt/ibm/bbp/a:/var/opt/ibm/bbp/log/b $(NO_SUCH_DIR)",
			OSUtils.resolve("$(IBMB_CONFIG_DATA_DIR)/a:$(IBMB_PRODUCT_LOG_DIR)/b $(NO_SUCH_DIR)"));
	}
}
