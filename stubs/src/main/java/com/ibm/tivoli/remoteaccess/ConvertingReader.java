// Stand-in for the remote access library's converting file reader (not available from any registry).
package com.ibm.tivoli.remoteaccess;

import java.io.Reader;

/** Reads a host file, decoded with the host's charset, with its line ends made into the given one. */
public class ConvertingReader
{
	private final Reader reader;

	public ConvertingReader(Reader reader)
	{
		this.reader = reader;
	}

	public Reader getReader()
	{
		return reader;
	}
}
