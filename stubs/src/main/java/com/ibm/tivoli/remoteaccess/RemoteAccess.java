// Stand-in for the remote access library's connection to a host (not available from any registry).
// It reaches no real host: the only host it accepts is the loopback host, whose file system is a
// local directory (setting remoteaccess.root) and whose operating system kind is a setting
// (remoteaccess.os: Linux or OS400).
package com.ibm.tivoli.remoteaccess;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.ConnectException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A connection to the loopback stand-in host. Its file system is the directory the setting
 * remoteaccess.root names (default: remoteaccess-host in the temp directory): the host path
 * "/opt/x" is root/opt/x. A command runs locally through /bin/sh in that directory; every
 * absolute path in it is mapped into the root, and the root's bin, usr/bin and sbin directories
 * come first on the PATH, so the stand-in host's own scripts answer the commands it provides.
 * On an OS400 host a "QSYS/STRQSH CMD('...')" command runs the quoted shell command.
 */
public class RemoteAccess
{
	private static final String ROOT_SETTING = "remoteaccess.root"; //$NON-NLS-1$
	private static final String OS_SETTING = "remoteaccess.os"; //$NON-NLS-1$

	private static final Pattern QSH = Pattern.compile("^QSYS/STRQSH CMD\\('(.*)'\\)$", Pattern.DOTALL); //$NON-NLS-1$
	private static final Pattern ABSOLUTE_PATH = Pattern.compile("(^|[\\s:=>'\"])(/[^\\s:'\">|;&]*)"); //$NON-NLS-1$

	private final String hostname;
	private final File root;
	private final RemoteOS os;
	private boolean connected;

	public RemoteAccess(String hostname, String user, String password)
	{
		this.hostname = hostname;
		this.root = getHostRoot();
		this.os = new RemoteOS(OSResourceType.fromString(System.getProperty(OS_SETTING, "Linux"))); //$NON-NLS-1$
	}

	/** The local directory that stands for the host's file system. */
	public static File getHostRoot()
	{
		return new File(System.getProperty(ROOT_SETTING, new File(System.getProperty("java.io.tmpdir"), "remoteaccess-host").getPath())); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Connects; only the loopback host is reachable. */
	public void beginSession() throws ConnectException
	{
		try
		{
			InetAddress address = InetAddress.getByName(hostname);
			if (!address.isLoopbackAddress())
			{
				throw new ConnectException("Connection refused: " + hostname); //$NON-NLS-1$
			}
		}
		catch (IOException e)
		{
			throw new ConnectException("Unknown host: " + hostname); //$NON-NLS-1$
		}
		root.mkdirs();
		connected = true;
	}

	/** The host's operating system; throws when not connected. */
	public RemoteOS getOS() throws ConnectException
	{
		if (!connected)
		{
			throw new ConnectException("Not connected: " + hostname); //$NON-NLS-1$
		}
		return os;
	}

	/** The charset of the host's text files. */
	public Charset getConversionCharset()
	{
		return StandardCharsets.UTF_8;
	}

	/** The local file that stands for the host path. */
	public File toLocalFile(String hostPath)
	{
		String path = hostPath.replace('\\', '/');
		while (path.startsWith("/")) //$NON-NLS-1$
		{
			path = path.substring(1);
		}
		return new File(root, path);
	}

	/** Maps each absolute path of the command into the host's root. */
	String mapCommand(String command)
	{
		Matcher matcher = ABSOLUTE_PATH.matcher(command);
		StringBuffer mapped = new StringBuffer();
		while (matcher.find())
		{
			matcher.appendReplacement(mapped, Matcher.quoteReplacement(matcher.group(1) + toLocalFile(matcher.group(2)).getAbsolutePath()));
		}
		matcher.appendTail(mapped);
		return mapped.toString();
	}

	public ProgramOutput run(String command) throws RXAInterruptedException, IOException
	{
		return run(command, 0);
	}

	/** Runs command on the host and waits for it (timeoutMillis 0: no limit). */
	public ProgramOutput run(String command, long timeoutMillis) throws RXAInterruptedException, IOException
	{
		if (!connected)
		{
			throw new ConnectException("Not connected: " + hostname); //$NON-NLS-1$
		}
		Matcher qsh = QSH.matcher(command.trim());
		if (os.isAS400())
		{
			if (!qsh.matches())
			{
				return new ProgramOutput("", "CPD0030: Command " + command + " not found.", 1); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			command = qsh.group(1);
		}
		List<String> path = new ArrayList<String>();
		for (String dir : new String[] {"bin", "usr/bin", "sbin", "usr/sbin"}) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		{
			path.add(new File(root, dir).getAbsolutePath());
		}
		path.add(System.getenv("PATH")); //$NON-NLS-1$
		ProcessBuilder builder = new ProcessBuilder("/bin/sh", "-c", mapCommand(command)); //$NON-NLS-1$ //$NON-NLS-2$
		builder.directory(root);
		builder.environment().put("PATH", String.join(File.pathSeparator, path)); //$NON-NLS-1$
		builder.environment().put("HOST_ROOT", root.getAbsolutePath()); //$NON-NLS-1$
		Process process = builder.start();
		process.getOutputStream().close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		Thread outPump = pump(process.getInputStream(), out);
		Thread errPump = pump(process.getErrorStream(), err);
		try
		{
			if (timeoutMillis > 0)
			{
				if (!process.waitFor(timeoutMillis, TimeUnit.MILLISECONDS))
				{
					process.destroyForcibly();
					throw new RXAInterruptedException("Timed out: " + command); //$NON-NLS-1$
				}
			}
			else
			{
				process.waitFor();
			}
			outPump.join();
			errPump.join();
		}
		catch (InterruptedException e)
		{
			process.destroyForcibly();
			throw new RXAInterruptedException(e.getMessage());
		}
		return new ProgramOutput(unmap(out), unmap(err), process.exitValue());
	}

	/** Output with the host root taken out of the paths again. */
	private String unmap(ByteArrayOutputStream bytes)
	{
		return new String(bytes.toByteArray(), getConversionCharset()).replace(root.getAbsolutePath(), ""); //$NON-NLS-1$
	}

	private static Thread pump(final InputStream in, final ByteArrayOutputStream out)
	{
		Thread thread = new Thread()
		{
			public void run()
			{
				try
				{
					in.transferTo(out);
				}
				catch (IOException e)
				{
					// the process ended
				}
			}
		};
		thread.start();
		return thread;
	}

	/** A reader over the host file, decoded with decoder, its line ends turned into lineEnd. */
	public ConvertingReader getFileReader(String hostPath, CharsetDecoder decoder, String lineEnd) throws IOException
	{
		byte[] bytes = Files.readAllBytes(toLocalFile(hostPath).toPath());
		String text = decoder.decode(ByteBuffer.wrap(bytes)).toString().replace("\r\n", "\n").replace("\n", lineEnd); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return new ConvertingReader(new StringReader(text));
	}
}
