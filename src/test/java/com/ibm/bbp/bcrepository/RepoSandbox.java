package com.ibm.bbp.bcrepository;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The machine the repository programs run on, for the tests: a shell script
 * run as root in private mount and network namespaces (unshare), where tmpfs
 * covers /opt, /var/opt and /home, /etc is an overlay whose changes stay in the
 * namespace (as do changes to /usr/sbin, which holds a stand-in dmidecode), the
 * network facts (host name, address, setup state) are written where the
 * network part reads them, the loopback interface is up (the
 * stand-in directory listens on 127.0.0.1:389), /usr/lib64 holds the vault
 * library built from src/main/c/vault.c, and the stand-ins for DB2's
 * command line (stubs/db2) are where the appliance has bbpdb2cmd.sh and
 * /etc/init.d/db2. In the script, $J is the java command with the test class
 * path, which $CLASSPATH holds too. Each script's output is split at lines
 * "=== NAME" into sections.
 */
public final class RepoSandbox
{
	private static final Map<String, Map<String, String>> CACHE = new HashMap<String, Map<String, String>>();
	private static Path _lib64 = null;

	private RepoSandbox()
	{
	}

	/** True when namespaces can be made here (root, unshare, ip, curl and a C compiler). */
	public static boolean available()
	{
		return "root".equals(System.getProperty("user.name")) && new File("/usr/bin/unshare").exists()
			&& (new File("/usr/sbin/ip").exists() || new File("/sbin/ip").exists())
			&& new File("/usr/bin/curl").exists()
			&& (new File("/usr/bin/gcc").exists() || new File("/usr/bin/cc").exists());
	}

	/** Runs the script once per name and returns its sections (cached for later tests). */
	public static synchronized Map<String, String> sections(String name, String script) throws Exception
	{
		Map<String, String> s = CACHE.get(name);
		if (s == null)
		{
			s = split(run(script));
			CACHE.put(name, s);
		}
		return s;
	}

	static Map<String, String> split(String out)
	{
		Map<String, String> sections = new LinkedHashMap<String, String>();
		String name = "";
		StringBuilder sb = new StringBuilder();
		for (String line : out.split("\n", -1))
		{
			if (line.startsWith("=== "))
			{
				sections.put(name, sb.toString());
				name = line.substring(4).trim();
				sb = new StringBuilder();
			}
			else
				sb.append(line).append('\n');
		}
		sections.put(name, sb.toString());
		return sections;
	}

	private static synchronized Path lib64() throws Exception
	{
		if (_lib64 != null)
			return _lib64;
		Path dir = Files.createTempDirectory("repo-lib64");
		File source = new File("src/main/c/vault.c").getAbsoluteFile();
		String jdk = System.getProperty("java.home");
		Process cc = new ProcessBuilder("gcc", "-shared", "-fPIC", "-I" + jdk + "/include",
			"-I" + jdk + "/include/linux", "-o", dir.resolve("libvault.so").toString(), source.toString())
			.inheritIO().start();
		if (cc.waitFor() != 0)
			throw new IOException("vault library did not build");
		for (File f : new File("/usr/lib64").listFiles())
			if (!f.getName().equals("libvault.so"))
				Files.createSymbolicLink(dir.resolve(f.getName()), f.toPath().toRealPath());
		_lib64 = dir;
		return dir;
	}

	/** Runs the script in the sandbox and returns its output (stdout and stderr). */
	public static String run(String script) throws Exception
	{
		Path lib = lib64();
		String setup = "set -m\n"
			+ "ip link set lo up\n"
			+ "E=" + Files.createTempDirectory("repo-etc") + "\n"
			+ "mount -t tmpfs tmpfs $E; mkdir $E/u $E/w $E/su $E/sw\n"
			+ "mount -t overlay overlay -o lowerdir=/etc,upperdir=$E/u,workdir=$E/w /etc\n"
			+ "mount -t overlay overlay -o lowerdir=/usr/sbin,upperdir=$E/su,workdir=$E/sw /usr/sbin\n"
			+ "for d in /opt /var/opt /home; do mount -t tmpfs tmpfs $d; done\n"
			+ "mount --bind " + lib + " /usr/lib64\n"
			+ "mkdir -p /etc/opt/ibm/bbp /opt/ibm/bbp/import /var/opt/ibm/bbp/log\n"
			+ "S=" + new File("stubs/db2").getAbsolutePath() + "; mkdir -p /opt/ibm/bbp/sbin\n"
			+ "cp $S/bbpdb2cmd.sh /opt/ibm/bbp/sbin/; cp $S/db2 /etc/init.d/db2\n"
			// the network facts of this machine, where the network part reads them
			+ "echo setupState=100 > /etc/opt/ibm/bbp/network.conf; echo cube1.example.test > /etc/HOSTNAME\n"
			+ "mkdir -p /etc/sysconfig/network; printf \"BOOTPROTO='static'\\nIPADDR='127.0.0.1'\\nNETMASK='255.0.0.0'\\n\" > /etc/sysconfig/network/ifcfg-eth0\n"
			+ "printf '#!/bin/sh\\nprintf \"System Information\\\\n\\\\tSerial Number: SN0001\\\\n\"\\n' > /usr/sbin/dmidecode; chmod +x /usr/sbin/dmidecode\n"
			+ "J=\"" + System.getProperty("java.home") + "/bin/java -XX:TieredStopAtLevel=1 -Dcom.ibm.vm.bitmode=64 -cp "
			+ System.getProperty("java.class.path") + "\"\n"
			+ "export CLASSPATH=\"" + System.getProperty("java.class.path") + "\"\n"
			+ "dirup() { for i in $(seq 100); do (exec 3<>/dev/tcp/127.0.0.1/389) 2>/dev/null && return; sleep 0.1; done; }\n";
		ProcessBuilder pb = new ProcessBuilder("unshare", "-mn", "--propagation", "private", "bash", "-c",
			setup + script + "\nkill $(jobs -p) 2>/dev/null; wait\n");
		pb.redirectErrorStream(true);
		Process p = pb.start();
		byte[] out = p.getInputStream().readAllBytes();
		p.waitFor(10, TimeUnit.MINUTES);
		return new String(out, StandardCharsets.UTF_8);
	}
}
