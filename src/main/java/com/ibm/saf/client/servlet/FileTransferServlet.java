package com.ibm.saf.client.servlet;

import com.ibm.saf.server.external.LogFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The client side of agent file transfers, served at &lt;context&gt;/FileTransfer by the client's
 * HTTP server. A file is registered under a key with addFile; the agent then fetches it
 * (GET ?key=K, for an upload to the agent) or sends it (POST ?key=K, for a download from the
 * agent, written into the registered file). Each key serves one transfer.
 */
public class FileTransferServlet implements HttpHandler
{
	private static final String CLAS = FileTransferServlet.class.getCanonicalName();

	/**
	 * Told when the transfer of a registered file has finished.
	 */
	public interface TransferListener
	{
		void transferred(String key, File file);
	}

	private static final Map<String, File> files = new ConcurrentHashMap<String, File>();

	private static final Map<String, TransferListener> listeners = new ConcurrentHashMap<String, TransferListener>();

	/**
	 * Registers a file for one transfer with the agent.
	 * 
	 * @param key the key the agent is given
	 * @param file the file to send, or the file to write what the agent sends into
	 * @param listener told when the transfer has finished, or null
	 */
	public static void addFile(String key, File file, TransferListener listener)
	{
		files.put(key, file);
		if (listener != null)
		{
			listeners.put(key, listener);
		}
		else
		{
			listeners.remove(key);
		}
	}

	public void handle(HttpExchange exchange) throws IOException
	{
		try
		{
			String key = null;
			String query = exchange.getRequestURI().getRawQuery();
			if (query != null)
			{
				for (String pair : query.split("&"))
				{
					if (pair.startsWith("key="))
					{
						key = URLDecoder.decode(pair.substring(4), "UTF-8");
					}
				}
			}
			File file = key == null ? null : files.get(key);
			if (file == null)
			{
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			if ("GET".equalsIgnoreCase(exchange.getRequestMethod()))
			{
				if (!file.isFile())
				{
					exchange.sendResponseHeaders(404, -1);
					return;
				}
				exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
				exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
				exchange.sendResponseHeaders(200, file.length());
				OutputStream out = exchange.getResponseBody();
				Files.copy(file.toPath(), out);
				out.close();
			}
			else
			{
				File parent = file.getAbsoluteFile().getParentFile();
				if (parent != null)
				{
					parent.mkdirs();
				}
				InputStream in = exchange.getRequestBody();
				Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				in.close();
				exchange.sendResponseHeaders(200, -1);
			}
			files.remove(key);
			TransferListener listener = listeners.remove(key);
			if (listener != null)
			{
				listener.transferred(key, file);
			}
		}
		catch (IOException e)
		{
			LogFactory.getLogger().exception(CLAS, "handle", e);
			throw e;
		}
		finally
		{
			exchange.close();
		}
	}
}
