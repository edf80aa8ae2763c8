// Stand-in for the appliance's system configuration service (the server side of
// /ibm/bbp/core/config/), which the tree lacks. It answers the reset that the network manager
// asks for when a setup is undone after the system configuration had started.
package taskagent.core;

import com.ibm.bbp.net.linux.NetPlatformServicesLinux;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import taskagent.TaskHandler;
import taskagent.net.NetReplies;

/**
 * Answers SystemConfigTask. Action reset: puts back the settings the system configuration
 * applies through the network manager (NetExternals.setDefaultLanguage and setNtpConfig: the
 * language, NTP and time zone files), each from the copy the platform's services kept of it before
 * they first changed it (backup.&lt;name&gt; in NetPlatformServicesLinux.getBackupDirectory()); a
 * file never changed has no copy and stays. The main status is BBP00001; another action is
 * answered BBP45413.
 */
public class SystemConfigHandler implements TaskHandler
{
	private static final String RESOURCE = "/ibm/bbp/core/config/";

	private static final String[] SETTINGS_FILES = { "/etc/sysconfig/language", "/etc/ntp.conf", "/etc/sysconfig/ntp",
			"/etc/localtime", "/etc/sysconfig/clock" };

	public String[] tasks()
	{
		return new String[] { RESOURCE };
	}

	public synchronized String handle(String task, Map<String, String> data, String user) throws Exception
	{
		if (!"reset".equals(data.get("action")))
		{
			return NetReplies.reply("core/config", false, "BBP45413", null, null, null, NetReplies.locale(data));
		}
		for (String path : SETTINGS_FILES)
		{
			File backup = new File(NetPlatformServicesLinux.getBackupDirectory(), "backup." + new File(path).getName());
			if (backup.isFile())
			{
				Files.copy(backup.toPath(), new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		return NetReplies.reply("core/config", true, null, null, null, null, NetReplies.locale(data));
	}
}
