/*
 * Drives SecurityVault and SystemAdminCreds against the installed native vault library, with the
 * vault kept in a temporary folder for the class. storeGetUpdateDelete takes one application id
 * through register, store, read, update, list, delete and unregister, and checks the message id of
 * each refusal. The other tests check that a repeated SystemAdminCreds store keeps the last
 * password and that an empty string is refused. The system properties are set once, before any
 * test constructs a vault.
 */
package com.ibm.bbp.security.vault;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.exception.BBPException;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The vault on Linux, through the native library built from src/main/c/vault.c (installed as
 * /usr/lib64/libvault.so, where SecurityVault loads it from). The vault directory is a temporary
 * folder.
 */
public class SecurityVaultTest
{
	/**
	 * The folder is static so that the one folder serves the static setup and every test.
	 */
	@TempDir
	static Path vaultDir;

	@BeforeAll
	static void setUp()
	{
		assumeTrue(new File("/usr/lib64/libvault.so").isFile(), "native vault library not installed");
		// Both properties are set here so that they hold before any test constructs a vault or
		// calls SystemAdminCreds.
		System.setProperty("com.ibm.vm.bitmode", "64");
		System.setProperty("com.ibm.bbp.security.vault.dir", vaultDir.toString());
	}

	@Test
	public void storeGetUpdateDelete() throws Exception
	{
		SecurityVault vault = new SecurityVault();
		assertEquals(0, vault.vaultRegisterAppId("test.app"));
		// Registering the same id a second time does not throw; it returns 27 instead of 0.
		assertEquals(27, vault.vaultRegisterAppId("test.app"));
		// The password holds a non-ASCII character, so the round trip also checks that it survives
		// storage.
		assertEquals(0, vault.storePassword("test.app", 4, new Password("p\u00e4ss")));
		assertEquals("p\u00e4ss", vault.getPassword("test.app", 4).getPassword());
		// a second store on the same index is refused; update replaces
		assertThrows(BBPException.class, () -> vault.storePassword("test.app", 4, new Password("other")));
		vault.updatePassword("test.app", 4, new Password("new"));
		assertEquals("new", vault.vaultDataGetString("test.app", 4));
		// vaultDataIndexGetAll lists the indexes that hold data, and only index 4 is in use.
		assertArrayEquals(new int[] { 4 }, vault.vaultDataIndexGetAll("test.app"));
		// an application with data cannot be unregistered
		SecurityVaultException notEmpty = assertThrows(SecurityVaultException.class, () -> vault.vaultUnregisterAppId("test.app"));
		assertEquals("BBP41552", notEmpty.getBBPMessage().getId());
		// Once the only entry is deleted, reading it fails with BBP41551 and unregistering
		// succeeds with 0.
		vault.deletePassword("test.app", 4);
		BBPException gone = assertThrows(BBPException.class, () -> vault.vaultDataGetString("test.app", 4));
		assertEquals("BBP41551", gone.getBBPMessage().getId());
		assertEquals(0, vault.vaultUnregisterAppId("test.app"));
	}

	@Test
	public void systemAdminCredsKeepTheLastPassword() throws Exception
	{
		// The second store must replace the password, not be refused the way a second
		// SecurityVault.storePassword on one index is.
		SystemAdminCreds.storePassword(new Password("first"));
		SystemAdminCreds.storePassword(new Password("second"));
		assertEquals("second", SystemAdminCreds.getPassword());
	}

	@Test
	public void emptyStringIsRefused() throws Exception
	{
		SecurityVault vault = new SecurityVault();
		// The return code is ignored, so the test works whether or not test.empty is already
		// registered in the shared folder.
		vault.vaultRegisterAppId("test.empty");
		BBPException e = assertThrows(BBPException.class, () -> vault.vaultDataStoreString("test.empty", 1, ""));
		assertEquals("BBP41556", e.getBBPMessage().getId());
	}
}
