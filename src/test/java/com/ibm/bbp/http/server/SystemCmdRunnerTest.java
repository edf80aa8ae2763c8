package com.ibm.bbp.http.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import org.junit.jupiter.api.Test;

/**
 * A command run through SystemCmdRunner, keeping the last line of its output.
 */
class SystemCmdRunnerTest
{
	@Test
	void commandWithLongOutputEnds()
	{
		SystemCmdRunner runner = new SystemCmdRunner();
		// about 600 KB of output, more than a pipe holds
		assertTimeoutPreemptively(Duration.ofSeconds(20), () -> runner.runCommand("seq 100000"));
		assertEquals("100000", runner.getOutput());
	}
}
