/*
 * Checks that BBPFileHandler drops records published from inside its own formatting on the same
 * thread. While formatting "outer", the formatter publishes two inner records. After close, the
 * log file must hold only the outer line.
 */
package com.ibm.bbp.util.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class BBPFileHandlerTest
{
	@TempDir
	Path dir;

	@Test
	public void publishesMadeWhilePublishingAreDropped() throws Exception
	{
		Path log = dir.resolve("trace.log");
		BBPFileHandler handler = new BBPFileHandler(log.toString());
		// The formatter is an anonymous class, so format can reach handler and publish through it.
		handler.setFormatter(new Formatter()
		{
			@Override
			public String format(LogRecord record)
			{
				if ("outer".equals(record.getMessage()))
				{
					// formatting logs twice more on the same thread
					handler.publish(new LogRecord(Level.INFO, "inner 1"));
					handler.publish(new LogRecord(Level.INFO, "inner 2"));
				}
				return record.getMessage() + "\n";
			}
		});
		handler.publish(new LogRecord(Level.INFO, "outer"));
		// close flushes and releases the file before the test reads it back.
		handler.close();
		assertEquals("outer\n", new String(Files.readAllBytes(log), StandardCharsets.UTF_8));
	}
}
