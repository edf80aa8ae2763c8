/*
 * Runs real processes through CommandRunner. It checks that queued input lines go once to the next
 * command's standard input, that the exit code and standard error lines are reported, and that
 * runCommandWithoutOutput finishes even when the child writes a megabyte to each stream.
 */
package com.ibm.bbp.util.os;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class CommandRunnerTest
{
	@Test
	void inputLinesReachTheProcessOnce() throws Exception
	{
		CommandRunner cmd = new CommandRunner();
		cmd.addInputLine("select 1;");
		cmd.addInputLine("quit");
		// cat copies its input to its output, so the output list equals the queued lines.
		assertEquals(0, cmd.runCommand("cat"));
		assertEquals(Arrays.asList("select 1;", "quit"), cmd.getOutputList());
		// the queued lines were consumed by the first command
		cmd.runCommand("cat");
		assertEquals(0, cmd.getOutputList().size());
	}

	@Test
	void exitCodeAndErrorOutput() throws Exception
	{
		CommandRunner cmd = new CommandRunner();
		assertEquals(3, cmd.runCommand(new String[] {"sh", "-c", "echo oops >&2; exit 3"}));
		assertEquals(Arrays.asList("oops"), cmd.getErrorList());
	}

	@Test
	void withoutOutputTheChildGetsEndOfInputAndMayWriteMuch() throws Exception
	{
		CommandRunner cmd = new CommandRunner();
		// cat reads until end of input, so the script gets past it only if the runner closes the
		// child's standard input. The two writes of 1000000 bytes each then need both stdout and
		// stderr to be drained or discarded.
		String[] command = {"sh", "-c", "cat; head -c 1000000 /dev/zero; head -c 1000000 /dev/zero >&2"};
		// The preemptive timeout turns a hang into a failure after 30 seconds.
		assertEquals(0, assertTimeoutPreemptively(Duration.ofSeconds(30), () -> cmd.runCommandWithoutOutput(command, false)));
	}
}
