// Stand-in for a class of the Eclipse toolkit the SDK plugs into (not available from any registry).
package com.ibm.jsdt.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * A thread that reads a process stream to its end and keeps the text.
 */
public class StreamConsumer extends Thread
{
	private final InputStream in;
	private final StringBuffer output = new StringBuffer();

	public StreamConsumer(InputStream in)
	{
		this.in = in;
		setDaemon(true);
	}

	public void run()
	{
		try (Reader reader = new InputStreamReader(in))
		{
			char[] buffer = new char[4096];
			for (int n; (n = reader.read(buffer)) > 0;)
			{
				output.append(buffer, 0, n);
			}
		}
		catch (IOException e)
		{
			output.append(e.getMessage());
		}
	}

	/** The text read so far (all of it once the thread has ended). */
	public String getOutput()
	{
		return output.toString();
	}
}
