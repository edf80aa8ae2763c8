/*
 * Checks ZipUtility's build-then-extract path. addDirectory and addFile queue content under entry
 * prefixes, createZip writes the archive and returns its file, and the static deflateZip unpacks
 * it into a destination directory. Further cases cover an entry whose name climbs above the
 * destination, createZip on an empty utility returning null, and getStackTrace's text.
 */
package com.ibm.saf.server.external;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ZipUtilityTest
{
	private static void write(File f, String text) throws Exception
	{
		// Parent directories are created so nested paths such as conf/a.properties can be written
		// directly.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File f) throws Exception
	{
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void zipAndDeflate(@TempDir File dir) throws Exception
	{
		File app = new File(dir, "app");
		write(new File(app, "conf/a.properties"), "a=1");
		write(new File(app, "logs/b.log"), "bee");
		File single = new File(dir, "notes.txt");
		write(single, "note");

		ZipUtility zip = new ZipUtility();
		// The directory's contents go under the app prefix and keep their subpaths.
		zip.addDirectory(app, "app");
		// The single file lands under extra even with null as the middle argument, giving
		// extra/notes.txt.
		zip.addFile(single, null, "extra");
		File zipFile = zip.createZip(new File(dir, "out.zip"));
		assertTrue(zipFile.isFile());

		File dest = new File(dir, "unpacked");
		// deflateZip returns true on success, and the destination directory did not exist
		// beforehand.
		assertTrue(ZipUtility.deflateZip(zipFile, dest.getPath(), true));
		assertEquals("a=1", read(new File(dest, "app/conf/a.properties")));
		assertEquals("bee", read(new File(dest, "app/logs/b.log")));
		assertEquals("note", read(new File(dest, "extra/notes.txt")));
	}

	@Test
	public void deflateSkipsEntriesLeavingTheDestination(@TempDir File dir) throws Exception
	{
		File zipFile = new File(dir, "evil.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile)))
		{
			// This entry name would resolve outside dest; a normal entry follows to show that
			// extraction continues past it.
			out.putNextEntry(new ZipEntry("../escaped.txt"));
			out.write("x".getBytes(StandardCharsets.UTF_8));
			out.putNextEntry(new ZipEntry("inside.txt"));
			out.write("y".getBytes(StandardCharsets.UTF_8));
		}
		File dest = new File(dir, "dest");
		// The result is still true overall: the outside entry is skipped without failing, and
		// nothing appears beside dest.
		assertTrue(ZipUtility.deflateZip(zipFile, dest.getPath(), true));
		assertFalse(new File(dir, "escaped.txt").exists());
		assertEquals("y", read(new File(dest, "inside.txt")));
	}

	@Test
	public void emptyZipAndStackTrace(@TempDir File dir)
	{
		// Nothing was added, so no archive is written and null comes back.
		assertEquals(null, new ZipUtility().createZip(new File(dir, "none.zip")));
		// The trace text holds the exception's class name and message.
		assertTrue(ZipUtility.getStackTrace(new IllegalStateException("boom")).contains("IllegalStateException: boom"));
	}
}
