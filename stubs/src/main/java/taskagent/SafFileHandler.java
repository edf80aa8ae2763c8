// Stand-in for the file transfer and AutoPD (log collection) tasks of the appliance's task agent,
// which the tree lacks.
package taskagent;

import com.ibm.saf.ipd.BaseAlert;
import com.ibm.saf.ipd.IPDStore;
import com.ibm.saf.server.external.BaseResources;
import com.ibm.saf.server.external.ZipUtility;
import com.ibm.saf.server.util.ServerUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Answers:
 * <ul>
 * <li>com.ibm.saf.FileTransferAgent, action fileUpload {key, dest, url}: fetches url?key=K (the
 * client's FileTransfer servlet), stores the file under docRoot/dest and keeps it under the key;
 * fileDownload {key, url, deleteOnDownload}: posts the file kept under the key to url?key=K;
 * fileDelete {key}: deletes it. Replies {message, "Zip File Transfer" | "File Transfer"}.</li>
 * <li>com.ibm.saf.autopd.AutoPDTask {genericLogsList (files or folders, separated by , or ;),
 * alertID, iru_date, alternateSummary, maskingExpression (a regular expression whose matches are
 * replaced by ***** in the collected files), excludeFromMask (file names left unmasked),
 * zipFileName}: zips the logs with a summary.txt into docRoot/autopd/ and keeps the zip under its
 * name, which the reply gives as key and zipFileName.</li>
 * </ul>
 */
public class SafFileHandler implements TaskHandler
{
	/** files kept for transfer, by key */
	private static final Map<String, File> FILES = new ConcurrentHashMap<String, File>();

	public String[] tasks()
	{
		return new String[] {"com.ibm.saf.FileTransferAgent", "com.ibm.saf.autopd.AutoPDTask"};
	}

	public String handle(String task, Map<String, String> data, String user) throws Exception
	{
		if (task.equals("com.ibm.saf.autopd.AutoPDTask"))
		{
			return autoPD(data);
		}
		String action = data.get("action");
		String key = data.get("key");
		if (key == null || key.length() == 0)
		{
			throw new IllegalArgumentException("No file key given");
		}
		String ok = BaseResources.get().getString("commonSuccessful");
		JSONObject reply = new JSONObject();
		if ("fileUpload".equals(action))
		{
			File dir = inDocRoot(data.get("dest") == null ? "uploads" : data.get("dest"));
			File f = fetch(data.get("url"), key, dir);
			FILES.put(key, f);
			reply.put("message", SafCoreHandler.SUCCESS);
			reply.put("Zip File Transfer", ok + " " + f.getName());
		}
		else if ("fileDownload".equals(action))
		{
			File f = FILES.get(key);
			if (f == null || !f.isFile())
			{
				throw new IOException("No file is kept under the key " + key);
			}
			send(data.get("url"), key, f);
			if (Boolean.parseBoolean(data.get("deleteOnDownload")))
			{
				FILES.remove(key);
				f.delete();
			}
			reply.put("message", SafCoreHandler.SUCCESS);
			reply.put("File Transfer", ok + " " + f.getName());
		}
		else if ("fileDelete".equals(action))
		{
			File f = FILES.remove(key);
			if (f == null)
			{
				throw new IOException("No file is kept under the key " + key);
			}
			Files.deleteIfExists(f.toPath());
			reply.put("message", SafCoreHandler.SUCCESS);
		}
		else
		{
			throw new IllegalArgumentException("Unknown file transfer action " + action);
		}
		return reply.toString();
	}

	/**
	 * @return the folder under the document root, refusing paths that leave it
	 */
	private static File inDocRoot(String relative) throws IOException
	{
		File root = new File(ServerUtils.getDocRoot()).getCanonicalFile();
		File dir = new File(root, relative).getCanonicalFile();
		if (!dir.toPath().startsWith(root.toPath()))
		{
			throw new IOException("The folder " + relative + " is outside the document root");
		}
		dir.mkdirs();
		return dir;
	}

	private static String withKey(String url, String key) throws IOException
	{
		if (url == null || url.length() == 0)
		{
			throw new IllegalArgumentException("No transfer URL given");
		}
		return url + (url.indexOf('?') < 0 ? "?" : "&") + "key=" + URLEncoder.encode(key, "UTF-8");
	}

	private static File fetch(String url, String key, File dir) throws IOException
	{
		HttpURLConnection c = (HttpURLConnection) new URL(withKey(url, key)).openConnection();
		try
		{
			if (c.getResponseCode() != 200)
			{
				throw new IOException("The client answered " + c.getResponseCode() + " for key " + key);
			}
			String name = key;
			String disposition = c.getHeaderField("Content-Disposition");
			if (disposition != null && disposition.indexOf("filename=") >= 0)
			{
				name = new File(disposition.substring(disposition.indexOf("filename=") + 9).replace("\"", "").trim()).getName();
			}
			File f = new File(dir, name);
			InputStream in = c.getInputStream();
			try
			{
				Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			finally
			{
				in.close();
			}
			return f;
		}
		finally
		{
			c.disconnect();
		}
	}

	private static void send(String url, String key, File f) throws IOException
	{
		HttpURLConnection c = (HttpURLConnection) new URL(withKey(url, key)).openConnection();
		try
		{
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setFixedLengthStreamingMode(f.length());
			c.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream out = c.getOutputStream();
			try
			{
				Files.copy(f.toPath(), out);
			}
			finally
			{
				out.close();
			}
			if (c.getResponseCode() != 200)
			{
				throw new IOException("The client answered " + c.getResponseCode() + " for key " + key);
			}
		}
		finally
		{
			c.disconnect();
		}
	}

	private static String autoPD(Map<String, String> data) throws Exception
	{
		String list = data.get("genericLogsList");
		if (list == null || list.trim().length() == 0)
		{
			throw new IllegalArgumentException("No logs to collect (genericLogsList)");
		}
		Pattern mask = data.get("maskingExpression") == null || data.get("maskingExpression").length() == 0 ? null : Pattern.compile(data.get("maskingExpression"));
		List<String> unmasked = new ArrayList<String>();
		if (data.get("excludeFromMask") != null)
		{
			for (String s : data.get("excludeFromMask").split("[,;]"))
			{
				unmasked.add(s.trim());
			}
		}
		String zipName = data.get("zipFileName");
		if (zipName == null || zipName.trim().length() == 0)
		{
			zipName = "autopd_" + System.currentTimeMillis() + ".zip";
		}
		zipName = new File(zipName.trim()).getName();
		if (!zipName.toLowerCase().endsWith(".zip"))
		{
			zipName += ".zip";
		}

		File work = Files.createTempDirectory("autopd").toFile();
		try
		{
			ZipUtility zip = new ZipUtility();
			StringBuilder summary = new StringBuilder();
			summary.append("Collected: ").append(new Date()).append('\n');
			if (data.get("alertID") != null)
			{
				summary.append("Alert: ").append(data.get("alertID")).append('\n');
				try
				{
					BaseAlert alert = IPDStore.getAlert(Integer.parseInt(data.get("alertID")));
					if (alert != null)
					{
						summary.append("Alert name: ").append(alert.getDisplayName()).append('\n');
						summary.append("Alert description: ").append(alert.getDescription()).append('\n');
					}
				}
				catch (Exception e)
				{
					summary.append("Alert details not available: ").append(e.getMessage()).append('\n');
				}
			}
			if (data.get("iru_date") != null)
			{
				summary.append("Occurred: ").append(new Date(Long.parseLong(data.get("iru_date")))).append('\n');
			}
			if (data.get("alternateSummary") != null)
			{
				summary.append(data.get("alternateSummary")).append('\n');
			}
			int n = 0;
			for (String entry : list.split("[,;]"))
			{
				File src = new File(entry.trim());
				if (entry.trim().length() == 0)
				{
					continue;
				}
				List<File> files = new ArrayList<File>();
				collect(src, files);
				if (files.isEmpty())
				{
					summary.append("Not found: ").append(src.getPath()).append('\n');
				}
				for (File f : files)
				{
					File copy = new File(work, (++n) + "_" + f.getName());
					if (mask != null && !unmasked.contains(f.getName()))
					{
						String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
						Files.write(copy.toPath(), mask.matcher(text).replaceAll("*****").getBytes(StandardCharsets.UTF_8));
					}
					else
					{
						Files.copy(f.toPath(), copy.toPath());
					}
					summary.append("Log: ").append(f.getPath()).append('\n');
					zip.addFile(copy, null, "logs");
				}
			}
			if (n == 0)
			{
				throw new IOException("None of the logs was found: " + list);
			}
			File summaryFile = new File(work, "summary.txt");
			Files.write(summaryFile.toPath(), summary.toString().getBytes(StandardCharsets.UTF_8));
			zip.addFile(summaryFile);
			File target = new File(inDocRoot("autopd"), zipName);
			if (zip.createZip(target) == null)
			{
				throw new IOException("The zip file could not be written");
			}
			FILES.put(zipName, target);
			JSONObject reply = new JSONObject();
			reply.put("message", SafCoreHandler.SUCCESS + ": " + n + " files collected");
			reply.put("key", zipName);
			reply.put("zipFileName", zipName);
			return reply.toString();
		}
		finally
		{
			for (File f : work.listFiles())
			{
				f.delete();
			}
			work.delete();
		}
	}

	private static void collect(File f, List<File> files)
	{
		if (f.isFile())
		{
			files.add(f);
		}
		else if (f.isDirectory())
		{
			File[] kids = f.listFiles();
			if (kids != null)
			{
				Arrays.sort(kids);
				for (File k : kids)
				{
					collect(k, files);
				}
			}
		}
	}
}
