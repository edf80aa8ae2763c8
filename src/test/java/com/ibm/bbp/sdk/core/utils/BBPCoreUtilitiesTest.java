/*
 * Runs BBPCoreUtilities file helpers in a per-test temporary directory; write creates parent
 * folders, and both helpers use UTF-8. copyFile must return false, not throw, for an uncreatable
 * target or a missing source. A zip from createZipFile must be readable by entry and unpack back
 * to the same files. An entry whose path climbs out with ../ must not be written outside the
 * target. replaceStringsInFile must pair each pattern with the replacement at the same index.
 */
package com.ibm.bbp.sdk.core.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The file helpers the package export is built from: copying, zipping and unpacking, and the
 * template substitution.
 */
class BBPCoreUtilitiesTest {

	@TempDir
	File dir;

	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	void copyFileCopiesIntoNewDirectoryAndReportsFailure() throws Exception {
		File source = new File(dir, "in/license.txt");
		write(source, "licence text");
		// The target directory does not exist yet; the copy keeps the file name inside it, giving
		// out/license/server/license.txt.
		File target = new File(dir, "out/license/server");

		assertTrue(BBPCoreUtilities.copyFile(source.getAbsolutePath(), target.getAbsolutePath(), false, false));
		assertEquals("licence text", read(new File(target, "license.txt")));

		// A target below a plain file cannot be created: the copy must report the failure.
		File blocker = new File(dir, "blocker");
		write(blocker, "x");
		// blocker is a plain file, so a directory below it cannot be created.
		assertFalse(BBPCoreUtilities.copyFile(source.getAbsolutePath(), new File(blocker, "sub").getAbsolutePath(), false, false));
		// A missing source fails too.
		assertFalse(BBPCoreUtilities.copyFile(new File(dir, "none.txt").getAbsolutePath(), target.getAbsolutePath(), false, false));
	}

	@Test
	void zipAndUnpackRoundTrip() throws Exception {
		File stage = new File(dir, "stage");
		write(new File(stage, "BBP.xml"), "<bbp/>");
		write(new File(stage, "serverPayload/app1.xx.jar"), "jar bytes");
		new File(stage, "icons").mkdirs();

		assertTrue(BBPCoreUtilities.createZipFile(stage.getAbsolutePath(), new File(dir, "pkg").getAbsolutePath(), "package.zip"));
		File zip = new File(dir, "pkg/package.zip");
		// The entry text is trimmed before comparing, so surrounding whitespace in the returned
		// string is ignored.
		assertEquals("jar bytes", BBPCoreUtilities.getFileContentsFromZip(zip, "serverPayload/app1.xx.jar").trim());

		File out = new File(dir, "unpacked");
		// The target is given as a path string ending in a slash.
		assertTrue(BBPCoreUtilities.unpackJar(zip.toURI().toURL(), out.getAbsolutePath() + "/"));
		assertEquals("<bbp/>", read(new File(out, "BBP.xml")));
		assertEquals("jar bytes", read(new File(out, "serverPayload/app1.xx.jar")));
	}

	@Test
	void unpackRefusesEntryOutsideTarget() throws Exception {
		File jar = new File(dir, "evil.jar");
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(jar));
		// ../escaped.txt resolves to dir itself, next to target, which is where the final check
		// looks for it.
		zos.putNextEntry(new ZipEntry("../escaped.txt"));
		zos.write("x".getBytes(StandardCharsets.UTF_8));
		zos.closeEntry();
		zos.close();
		File target = new File(dir, "target");
		target.mkdirs();

		boolean unpacked;
		try {
			unpacked = BBPCoreUtilities.unpackJar(jar.toURI().toURL(), target.getAbsolutePath() + "/");
		} catch (RuntimeException noPlatformLog) {
			// Outside a running platform the core plug-in's log is not available, so logging the
			// refusal throws instead of the call returning false.
			unpacked = false;
		}
		assertFalse(unpacked);
		assertFalse(new File(dir, "escaped.txt").exists());
	}

	@Test
	void replaceStringsAppliesPatternsInOrder() throws Exception {
		File out = new File(dir, "MANIFEST.MF");
		String template = "Bundle-SymbolicName: BBP_SOLUTION_ID\nBundle-Version: ISV_APP_VERSION\n";
		assertTrue(BBPCoreUtilities.replaceStringsInFile(new ByteArrayInputStream(template.getBytes(StandardCharsets.UTF_8)), out,
				new Pattern[] { Pattern.compile("ISV_APP_VERSION"), Pattern.compile("BBP_SOLUTION_ID") },
				new String[] { "1.0.0.20240101", "com.example.app_x86_64" }));
		// Lines are split on CRLF, so the output is expected to use Windows line ends. Both
		// placeholders are replaced even though the patterns are listed in the reverse order of
		// the template.
		assertArrayEquals(new String[] { "Bundle-SymbolicName: com.example.app_x86_64", "Bundle-Version: 1.0.0.20240101" },
				read(out).split("\r\n"));
	}
}
