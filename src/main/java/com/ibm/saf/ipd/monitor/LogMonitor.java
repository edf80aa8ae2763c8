package com.ibm.saf.ipd.monitor;

import com.ibm.saf.ipd.BaseAlert;
import com.ibm.saf.ipd.IPDStore;
import com.ibm.saf.ipd.LogUtils;
import com.ibm.saf.ipd.symptom.SymptomUtils;
import com.ibm.saf.server.external.LogFactory;
import com.ibm.saf.server.util.ServerUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.prefs.Preferences;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Watches one log file for the log pattern of its component type (kept by LogUtils) and raises
 * an alert in the IPDStore for each new line that matches. Each running monitor writes its
 * adapter file (the IRU_* settings) into the adapter instance folder.
 */
public class LogMonitor implements Runnable
{
	private static final String CLAS = LogMonitor.class.getCanonicalName();

	private static final Map<String, LogMonitor> active = new ConcurrentHashMap<String, LogMonitor>();

	private final String name;
	private final File logFile;
	private final String componentType;
	private final String solution;
	private final long pollingMillis;
	private volatile boolean running = true;
	private long offset;
	private Thread thread;

	private LogMonitor(String name, File logFile, String componentType, String solution, long pollingMillis)
	{
		this.name = name;
		this.logFile = logFile;
		this.componentType = componentType;
		this.solution = solution;
		this.pollingMillis = pollingMillis;
		this.offset = logFile.length();
	}

	/**
	 * @return the folder holding the adapter file of each running monitor
	 */
	public static String getAdapterInstRoot()
	{
		return new File(new File(ServerUtils.getDocRoot()).getAbsoluteFile().getParentFile(), "adapters").getPath();
	}

	/**
	 * Starts monitoring a log file, replacing a monitor of the same name. Only lines written after
	 * the start are checked.
	 * 
	 * @param name the instance name
	 * @param logFile the log file to watch
	 * @param componentType the log type whose pattern is used
	 * @param solution the solution the alerts are raised for
	 * @param pollingSeconds seconds between checks
	 * @throws IOException when the adapter file cannot be written
	 */
	public static void startMonitor(String name, File logFile, String componentType, String solution, int pollingSeconds) throws IOException
	{
		stopMonitor(name);
		LogMonitor m = new LogMonitor(name, logFile, componentType, solution, Math.max(1, pollingSeconds) * 1000L);
		File dir = new File(getAdapterInstRoot());
		dir.mkdirs();
		Properties p = new Properties();
		p.setProperty(LogUtils.LOG_REP_MONITORKEY, name);
		p.setProperty(LogUtils.LOG_REP_PATTERNKEY, componentType);
		p.setProperty(LogUtils.LOG_REP_DIRECTORY, String.valueOf(logFile.getAbsoluteFile().getParent()));
		p.setProperty(LogUtils.LOG_REP_FILENAME, logFile.getName());
		p.setProperty(LogUtils.LOG_REP_POLLING, String.valueOf(pollingSeconds));
		p.setProperty(LogUtils.LOG_REP_MIDDLEWARE, solution == null ? "" : solution);
		OutputStream out = new FileOutputStream(m.adapterFile());
		try
		{
			p.store(out, null);
		}
		finally
		{
			out.close();
		}
		m.thread = new Thread(m, "ipd.logMonitor." + name);
		m.thread.setDaemon(true);
		active.put(name, m);
		m.thread.start();
	}

	/**
	 * Stops the monitor of the given name, if one runs.
	 */
	public static void stopMonitor(String name)
	{
		LogMonitor m = active.remove(name);
		if (m != null)
		{
			m.stop();
		}
	}

	/**
	 * Stops every running monitor.
	 */
	public static void stopAllActiveMonitors()
	{
		for (String name : new ArrayList<String>(active.keySet()))
		{
			stopMonitor(name);
		}
	}

	private File adapterFile()
	{
		return new File(getAdapterInstRoot(), name + ".adapter");
	}

	private void stop()
	{
		running = false;
		if (thread != null)
		{
			thread.interrupt();
			try
			{
				thread.join(5000);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
		adapterFile().delete();
	}

	public void run()
	{
		while (running)
		{
			try
			{
				check();
			}
			catch (Exception e)
			{
				LogFactory.getLogger().exception(CLAS, "run", e);
			}
			try
			{
				Thread.sleep(pollingMillis);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}

	/**
	 * Gives the alert the action directives of the first imported catalog that supplied the
	 * pattern of this monitor's component type.
	 */
	private void addCatalog(BaseAlert alert)
	{
		try
		{
			Preferences key = Preferences.systemRoot().node("/com/ibm/saf/server/logPatterns/" + componentType);
			for (String uid : key.get("catalogs", "").split(";"))
			{
				String filename = uid.length() == 0 ? null : LogUtils.getCatalogFilename(uid);
				File catalog = filename == null ? null : new File(ServerUtils.getDocRoot() + "saf_symptoms", filename);
				if (catalog != null && catalog.isFile())
				{
					ArrayList<String> refs = SymptomUtils.getAllScriptRefs(catalog);
					alert.setSymptomCatalogUid(uid);
					alert.setActionDirectives(refs.toArray(new String[refs.size()]));
					return;
				}
			}
		}
		catch (Exception e)
		{
			LogFactory.getLogger().exception(CLAS, "addCatalog", e);
		}
	}

	/**
	 * Reads the lines added since the last check and raises an alert for each that matches.
	 */
	void check() throws Exception
	{
		Object text = LogUtils.getPatterns().get(componentType);
		if (text == null || String.valueOf(text).length() == 0 || !logFile.isFile())
		{
			return;
		}
		Pattern pattern;
		try
		{
			pattern = Pattern.compile(String.valueOf(text));
		}
		catch (PatternSyntaxException e)
		{
			LogFactory.getLogger().exception(CLAS, "check", e);
			return;
		}
		long length = logFile.length();
		if (length < offset)
		{
			// the log was rolled over: start again from its beginning
			offset = 0;
		}
		if (length == offset)
		{
			return;
		}
		RandomAccessFile raf = new RandomAccessFile(logFile, "r");
		byte[] data;
		try
		{
			raf.seek(offset);
			data = new byte[(int) (length - offset)];
			raf.readFully(data);
		}
		finally
		{
			raf.close();
		}
		int bytes = data.length;
		while (bytes > 0 && data[bytes - 1] != '\n')
		{
			bytes--;
		}
		if (bytes == 0)
		{
			// no complete line yet
			return;
		}
		offset += bytes;
		for (String line : new String(data, 0, bytes - 1, StandardCharsets.UTF_8).split("\r?\n"))
		{
			if (pattern.matcher(line).find())
			{
				long now = System.currentTimeMillis();
				BaseAlert alert = new BaseAlert();
				alert.setSeverity(2);
				String displayName = componentType + ": " + line.trim();
				if (displayName.length() > 512)
				{
					displayName = displayName.substring(0, 512);
				}
				alert.setDisplayName(displayName);
				alert.setDescription(line.length() > 4000 ? line.substring(0, 4000) : line);
				alert.setAffectedResources(name);
				alert.setAffectedSolutions(solution);
				alert.setEarliestOccurrence(now);
				alert.setLatestOccurrence(now);
				alert.setRepeatCount(1);
				addCatalog(alert);
				try
				{
					IPDStore.addAlert(alert);
				}
				catch (Exception e)
				{
					LogFactory.getLogger().exception(CLAS, "check", e);
				}
			}
		}
	}
}
