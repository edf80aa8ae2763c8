/*
 * Drives AutoPDTask through the shared test agent to collect local log files into a zip under
 * docRoot/autopd. The first test sets four things: a comma-separated file list, a summary text, a
 * masking regular expression and a file excluded from masking. It then opens the resulting zip and
 * compares each entry's contents. The second test names only a file that does not exist and
 * expects the request to authenticate but not execute.
 */
package com.ibm.saf.client.autopd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.saf.TestAgent;
import com.ibm.saf.client.BaseUser;
import com.ibm.saf.client.IStatus;
import com.ibm.saf.client.SafRequest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * AutoPD log collection: two logs zipped by the agent, with masking.
 */
public class AutoPDTaskTest
{
	@Test
	public void zipsTwoLogsMaskingOne(@TempDir File dir) throws Exception
	{
		File app = new File(dir, "app.log");
		File db = new File(dir, "db.log");
		Files.write(app.toPath(), "user=alice password=hunter2\nstarted\n".getBytes(StandardCharsets.UTF_8));
		Files.write(db.toPath(), "password=kept\n".getBytes(StandardCharsets.UTF_8));

		AutoPDTask task = new AutoPDTask();
		// Files are passed as one comma-separated string; the zip entries are expected to carry a
		// position prefix, 1_ for app.log and 2_ for db.log.
		task.setFilesToCollect(app.getPath() + "," + db.getPath());
		task.setAlternateSummary("Slow start reported by the user");
		// Each match is replaced by five asterisks, so 'password=' plus its value becomes '*****'
		// in app.log while the rest of the line stays.
		task.setMaskingExpression("password=\\S+");
		// The exclusion is given by bare file name, not path, and keeps db.log's password line
		// unmasked.
		task.setExcludeFilesFromMask("db.log");
		task.setTargetZipFileName("collected.zip");
		IStatus status = new SafRequest("127.0.0.1", TestAgent.port(), task, new BaseUser(TestAgent.USER, TestAgent.PASSWORD)).execute();
		assertTrue(status.completed(), status.toString());
		// The zip key reported back is the target file name set above.
		assertEquals("collected.zip", task.getZipFileKey());
		assertTrue(task.getMessage().startsWith("The process was successful"));

		Map<String, String> entries = new HashMap<String, String>();
		try (ZipFile zip = new ZipFile(new File(TestAgent.home(), "docRoot/autopd/collected.zip")))
		{
			for (ZipEntry e : java.util.Collections.list(zip.entries()))
			{
				// Entries are keyed by their last path segment, so any directory prefix the agent
				// puts in entry names does not affect the lookups below.
				entries.put(new File(e.getName()).getName(), new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		// Three entries: the two logs plus summary.txt, which carries the alternate summary text.
		assertEquals(3, entries.size());
		assertEquals("user=alice *****\nstarted\n", entries.get("1_app.log"));
		assertEquals("password=kept\n", entries.get("2_db.log"));
		assertTrue(entries.get("summary.txt").contains("Slow start reported by the user"));
	}

	@Test
	public void noLogFoundFails(@TempDir File dir) throws Exception
	{
		AutoPDTask task = new AutoPDTask();
		task.setFilesToCollect(new File(dir, "missing.log").getPath());
		IStatus status = new SafRequest("127.0.0.1", TestAgent.port(), task, new BaseUser(TestAgent.USER, TestAgent.PASSWORD)).execute();
		assertTrue(status.authenticated());
		// A missing log stops execution after login, and the executed text names the file that was
		// not found.
		assertFalse(status.executed());
		assertTrue(status.getExecutedText().contains("missing.log"));
	}
}
