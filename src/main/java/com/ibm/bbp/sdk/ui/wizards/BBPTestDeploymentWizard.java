/*
 * Builds a solution package and deploys it to a remote host for testing, from a wizard with one
 * connection page whose finish step does all of the remote work. performFinish connects, checks
 * that the target OS matches the model's context and reads the target's installed version through
 * a helper class that is compiled in the project and copied to the host. It then builds the
 * package into a temp directory and uploads the zip. For base projects it runs the host's removal
 * command and checks its output for message ids. For x86 fix projects it writes a launch script,
 * sends an encrypted password when the host is at 1.2.0 or later, uploads the script and makes it
 * executable. The steps share the success flag, errorMessage, cubeVersion and the copy-once flag.
 * getTargetCubeVersion must run before createFixScript and getPublicKey, because both read
 * cubeVersion.
 */
package com.ibm.bbp.sdk.ui.wizards;

import com.ibm.bbp.sdk.builder.BBPPackageBuilder;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.wizards.pages.BBPTargetConnectionInfoPage;
import com.ibm.bbp.util.BBPVersion;
import com.ibm.bbp.util.os.OSUtils;
import com.ibm.jsdt.eclipse.main.HostRegistry;
import com.ibm.jsdt.eclipse.main.MainPlugin;
import com.ibm.jsdt.eclipse.ui.decorated.RemoteConnectRunnable;
import com.ibm.jsdt.eclipse.ui.decorated.RemotePutRunnable;
import com.ibm.jsdt.eclipse.ui.decorated.RemoteRunRunnable;
import com.ibm.jsdt.fileaccess.FileAccessor;
import com.ibm.jsdt.fileaccess.JsdtFile;
import com.ibm.jsdt.fileaccess.RemoteFileAccessor;
import com.ibm.tivoli.remoteaccess.ConvertingReader;
import com.ibm.tivoli.remoteaccess.OSResourceType;
import com.ibm.tivoli.remoteaccess.RemoteAccess;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.ConnectException;
import java.net.URL;
import java.nio.charset.CharsetDecoder;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.crypto.Cipher;

import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;

public class BBPTestDeploymentWizard extends Wizard {

	private static final String copyright = "(C) Copyright IBM Corporation 2008, 2009.";

	/**
	 * Created in addPages; performFinish reads host, user and password from it, and calls its
	 * performFinish and, on success, savePreferences.
	 */
	private BBPTargetConnectionInfoPage testPage;
	private BBPSolutionModel bbpSolutionModel;
	private BBPModel bbpModel;

	/**
	 * Last failure text set by any step; later steps overwrite earlier ones, and when it is null
	 * at the end a generic transfer error is shown instead.
	 */
	private String errorMessage;

	// CONSTANTS
	private final static String TEST_DEPLOYMENT_PAGE_NAME = "BBP_TEST_DEPLOYMENT_PAGE"; //$NON-NLS-1$

	public static final String BBP_HOSTNAME_PREFERENCE = "bbpHostnamePreference"; 	   //$NON-NLS-1$
	public static final String BBP_USERNAME_PREFERENCE = "bbpUsernamePreference"; 	   //$NON-NLS-1$
	
	/**
	 * Upload targets: base projects go to the application directories and fixes to the fix
	 * directories, picked by x86 versus i5 context.
	 */
	public static final String X86_BLUE_CUBE_PACKAGE_LOCATION="/usr/local/ibm/bbp/applications/";
	public static final String I5_BLUE_CUBE_PACKAGE_LOCATION="/QIBM/UserData/IBMb/applications/";
	public static final String X86_BLUE_CUBE_FIX_LOCATION="/usr/local/ibm/bbp/fixes";
	public static final String I5_BLUE_CUBE_FIX_LOCATION="/QIBM/UserData/IBMb/fixes";
	public static final String FIX_SCRIPT_DIRECTORY="/opt/ibm/bbp/import/fixes/scripts/";
	/**
	 * The appid and the quoted credentials are appended to these removal commands in
	 * performFinish.
	 */
	public static final String X86_UNINSTALL_ENTIRE_APP_COMMAND="/opt/ibm/bbp/sbin/bbpprod.sh -remove ";
	public static final String I5_UNINSTALL_ENTIRE_APP_COMMAND="/qibm/proddata/ibmb/bin/bbpprod.sh -remove ";
	/**
	 * Searched for in the removal command's output; finding either id counts as a good removal.
	 */
	public static final String APP_IS_NOT_IMPORTED_MSG_ID = "BBP46014";
	public static final String IMPORT_SUCCESS_ID = "BBP00001";
	private final static String UNIX_NEWLINE = new String(new byte[] {10});
	/**
	 * Its .java resource is compiled in the project, and its .class is copied to
	 * FIX_SCRIPT_DIRECTORY and run there with -printVersion or -generateKeys.
	 */
	private final static String DEPLOYMENT_UTILITY_CLASS = "BBPFixScriptUtils";
	/**
	 * Suffixes appended to the model UUID, for the key file read back from the host and for the
	 * encrypted password file sent to it.
	 */
	private final static String PUBLIC_KEY_EXTENSION="_public";
	private final static String PASSWORD_EXTENSION="_2";
	
	/**
	 * Keeps the helper upload to at most once per wizard; it is set only after a full copy, so a
	 * failed copy is retried on the next call.
	 */
	private boolean deploymentUtilityClassCopied = false;
	/**
	 * Set in performFinish from the host; it stays null when the version output could not be read
	 * or parsed.
	 */
	private BBPVersion cubeVersion = null;
	private Map<String, BBPVersion> bbpVersionMap;
	private Map<BBPVersion, String> jreLocationMap;

	public BBPTestDeploymentWizard(BBPSolutionModel bbpSolutionModel, BBPModel bbpModel) {
		this.setBbpSolutionModel(bbpSolutionModel);
		this.setBbpModel(bbpModel);
		// Needed because performFinish runs the package build through getContainer().run with a
		// monitor.
		this.setNeedsProgressMonitor(true);

		setWindowTitle(BBPUiPlugin.getResourceString("testDeploymentWizard.pageTitle")); //$NON-NLS-1$
	}

	@Override
	public void addPages() {
		testPage = new BBPTargetConnectionInfoPage(TEST_DEPLOYMENT_PAGE_NAME, BBPUiPlugin.getResourceString("testDeploymentWizard.pageTitle"), null, getBbpModel()); //$NON-NLS-1$
		addPage(testPage);
	}

	@Override
	public boolean performFinish() {
		// A one-element array lets the anonymous runnable update the flag while the local itself
		// stays final.
		final boolean success[] = new boolean[] { true };
		// Receives the built zip and the fix script; it is removed asynchronously at the end of
		// performFinish.
		final String tempName = BBPCoreUtilities.getUniqueTempDir();
		final File tempDir = new File(tempName);
		tempDir.mkdirs();
		final String hostname = testPage.getHostName();
		final String username = testPage.getUserName();
		final String userPass = testPage.getUserPassword();

		final HostRegistry.Host remoteHost = HostRegistry.getInstance().setHostname(hostname, username, userPass, null);
		final RemoteConnectRunnable rcr = new RemoteConnectRunnable(remoteHost);
		rcr.connect(getContainer());
		RemoteAccess access = null;
		OSResourceType osResource = null;

		try {
			access = rcr.getRemoteAccess();
			// When no remote access is returned the OS check is skipped and success stays true; a
			// connection failure is then caught by the rcr.getError check below.
			if (access != null) {

				osResource = access.getOS().getOSResourceType();
				// i5 contexts require OS400, x86 contexts require an OS name containing "linux",
				// and any other context leaves success unchanged.
				if (BBPCoreUtilities.isBbpI5Context(getBbpModel().getContext())) {
					success[0] = osResource.equals(OSResourceType.OS400);
				} else if (BBPCoreUtilities.isBbpX86Context(getBbpModel().getContext())) {
					String os = osResource.toString();
					success[0] = os.toLowerCase().contains("linux");
				}

				if (!success[0]) {
					String nlsKey =
						BBPCoreUtilities.isBbpX86Context(getBbpModel().getContext()) ? "testDeploymentWizard.notLinux" : "testDeploymentWizard.notI5";
					setErrorMessage(BBPUiPlugin.getResourceString(nlsKey, new String[] { hostname }));
				}
			}
			
			//Get the version of the cube installed on the target
			cubeVersion = getTargetCubeVersion(rcr);
			BBPVersion projectVersion = getBbpVersionMap().get(getBbpModel().getContext());
			if(cubeVersion != null && cubeVersion.compareTo(projectVersion) < 0) {
				//Too old a version of the cube is installed to deploy the fix so error the user out
				success[0] = false;
				String nlsKey = "testDeploymentWizard.oldCube";
				setErrorMessage(BBPUiPlugin.getResourceString(nlsKey, new String[] { projectVersion.toString() }));
			}


		} catch (ConnectException e1) {
			BBPUiPlugin.getDefault().logException(e1);
		}

		// A connection error overrides any message set above.
		if (rcr.getError() != null) {
			setErrorMessage(rcr.getError());
			success[0] = false;
		} else if (success[0]) {
			success[0] = testPage.performFinish();
			if (success[0]) {
				try {
					// Runs forked and cancelable; of 600 units, 500 go to the builder's
					// sub-monitor and 100 are added after the build.
					getContainer().run(true, true, new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) {
							monitor.beginTask("", 600); //$NON-NLS-1$
							try {
								if (success[0]) {

									IStatus status =
										new BBPPackageBuilder().buildPackage(getBbpSolutionModel(), getBbpModel(), tempName, true, new SubProgressMonitor(monitor,
											500));
									success[0] = status.isOK();
									if (!status.isOK()) {
										setErrorMessage(status.getMessage());
									}
									monitor.worked(100);
								}
							} finally {
								monitor.done();
							}
						}
					});
				} catch (Exception ex) {
					success[0] = false;
					BBPUiPlugin.getDefault().logException(ex);
				}
			}
			if (success[0]) {
				final FileAccessor accessor = rcr.getFileAccessor();
				List<File> sourceFiles = new Vector<File>();
				// Only the first .zip in the temp directory is transferred; File.listFiles gives
				// no ordering guarantee when there are several.
				sourceFiles.add(tempDir.listFiles(new FilenameFilter() {
					public boolean accept(File tempFile, String name) {
						return name.endsWith(".zip");
					}
				})[0]);

            //Transfer the file
				final String destinationPath;
            if(getBbpModel().isBaseProject()) {
            	destinationPath=BBPCoreUtilities.isBbpX86Context(getBbpModel().getContext()) ? X86_BLUE_CUBE_PACKAGE_LOCATION : I5_BLUE_CUBE_PACKAGE_LOCATION;
            } else {
            	destinationPath=BBPCoreUtilities.isBbpX86Context(getBbpModel().getContext()) ? X86_BLUE_CUBE_FIX_LOCATION: I5_BLUE_CUBE_FIX_LOCATION;
            }
				// The destination directory is described by the last path segment and its parent,
				// as the accessor reports them.
				final JsdtFile destinationDir = new JsdtFile(accessor.getNameFromPath(destinationPath), accessor.getParentPath(destinationPath), true);
				final RemotePutRunnable rpr = new RemotePutRunnable(accessor, sourceFiles, destinationDir, null, true);
				// Set the tracking thread
				rpr.setTrackingThread(new BBPPackageTransferTrackingThread(remoteHost, rcr.getRemoteAccess(), getBbpModel()));
				
				// Removes a previous copy with the same file name before the put; a failure here,
				// such as no earlier copy, is only logged.
				try {
				((RemoteFileAccessor)accessor).remove(destinationPath+"/"+sourceFiles.get(0).getName());
				} catch (Exception e) {
					BBPUiPlugin.getDefault().logException(e);
				}
				
				rpr.put(getContainer());
				try {
					// Not cancelable, and it only shows a subtask label while the host is
					// prepared.
					getContainer().run(true, false,
							new IRunnableWithProgress() {
								public void run(IProgressMonitor monitor)
										throws InvocationTargetException,
										InterruptedException {
									monitor.subTask(BBPUiPlugin.getResourceString("prepartingCube"));
								}
							});
				} catch (Exception e) {
					BBPUiPlugin.getDefault().logException(e);
				}
				// Each uploaded file is handed to adminsys; this runs even when the put reported
				// an error.
				for (File file : sourceFiles) {
					RemoteRunRunnable chownRunnable = new RemoteRunRunnable(rcr.getRemoteAccess(), 
							"chown adminsys " + destinationDir.getDisplayPathName(false) + "/" + file.getName(), 
							300000, true);
					chownRunnable.run(getContainer());
				}
				// A put error takes precedence; no remote paths at all is reported as a canceled
				// operation.
				if (rpr.getError() != null) {
					setErrorMessage(rpr.getError());
					success[0] = false;
				} else if (rpr.getRemotePaths().isEmpty()) {
					success[0] = false;
					setErrorMessage(BBPUiPlugin.getResourceString("testDeploymentWizard.operationCanceled")); //$NON-NLS-1$
				} else {
					try {
                  // Example: a UUID of "com.ibm.bbp.jsdt.myapp" gives the appid "myapp".
                  String appid = getBbpModel().getUUID().replaceFirst("com.ibm.bbp.jsdt.","");
						// On i5 the command output is redirected into this file and read back
						// afterwards, instead of being taken from the run's stdout.
						String i5OutputFile="/QIBM/UserData/IBMb/fixes/" + appid + ".txt";

                  String command = "";
                  // Only base projects run the removal; for fix projects nothing is run in this
                  // block.
                  if(getBbpModel().isBaseProject()) {
                  	// Example x86 command: "/opt/ibm/bbp/sbin/bbpprod.sh -remove myapp -u 'admin'
                  	// -p ..."; on i5 the same call is wrapped in STRQSH CMD('...'), with each
                  	// apostrophe doubled by quoteArgument, and its output redirected into
                  	// i5OutputFile.
                  	command =  ( BBPCoreUtilities.isBbpX86Context(getBbpModel().getContext()) ? X86_UNINSTALL_ENTIRE_APP_COMMAND : "QSYS/STRQSH CMD('"+I5_UNINSTALL_ENTIRE_APP_COMMAND ) +
                  	appid + " -u " + quoteArgument(username) + " -p " + quoteArgument(userPass) + ( BBPCoreUtilities.isBbpI5Context(getBbpModel().getContext()) ? " 2>&1| cat > "+i5OutputFile+"')" : "");
      				RemoteRunRunnable rrr = new RemoteRunRunnable(rcr.getRemoteAccess(), command, 300000, true);
      				rrr.run(getContainer());
						
						// Both streams are combined so that a message id is found in either.
						String stdout = rrr.getStdOut();
						
						stdout += rrr.getStdError();
						
						
						// On OS400 the captured streams are discarded and replaced by the redirect
						// file's lines, after which the file is deleted on the host.
						if (osResource.equals(OSResourceType.OS400)) {
							stdout="";
							CharsetDecoder decoder = access.getConversionCharset().newDecoder();
							ConvertingReader reader = access.getFileReader(i5OutputFile, decoder,"\n");
							BufferedReader br = new BufferedReader(reader.getReader());
							try {
								String line = null;
								while ((line = br.readLine())!=null) {
									stdout+=line+"\n";
								}
							} finally {
								br.close();
							}
							String rmCommand = "QSYS/STRQSH CMD('rm -rf " + i5OutputFile + "')"; 
							RemoteRunRunnable removeTempFileRunnable = new RemoteRunRunnable(rcr.getRemoteAccess(), rmCommand, 300000, true);
							removeTempFileRunnable.run(getContainer());
						}
						
      				// A run error wins; otherwise a base project fails unless the output holds the
      				// not-imported id or the success id, and the output is logged.
      				if (rrr.getError()!=null) {
      					setErrorMessage(rrr.getError());
      					success[0] = false;
      					
      				} else if(getBbpModel().isBaseProject() && (stdout==null || (!stdout.contains(APP_IS_NOT_IMPORTED_MSG_ID) && !stdout.contains(IMPORT_SUCCESS_ID)))){
      					success[0] = false;
      					setErrorMessage(BBPUiPlugin.getResourceString("testDeploymentWizard.removeFailed"));
      					BBPUiPlugin.getDefault().logErrorMessage(stdout);
      				}
                  }
					} catch (Exception e) {
						success[0] = false;
						setErrorMessage(BBPUiPlugin.getResourceString("testDeploymentWizard.removeFailed")); //$NON-NLS-1$
						BBPUiPlugin.getDefault().logException(e);
					}
				}
			}
		}

		String scriptName = null;
		if(success[0]) {
			// Only x86 fix projects get a launch script; i5 fixes end after the zip upload.
			if(!getBbpModel().isBaseProject()) {
				if(BBPCoreUtilities.isBbpX86Context(getBbpModel().getContext())) {
					//build the deployment script
					scriptName = createFixScript(tempDir, username, userPass);
					if(scriptName != null) {
						// At 1.2.0 or later the password travels as an encrypted file; an older or
						// unknown (null) version skips this.
						if(cubeVersion != null && cubeVersion.compareTo(new BBPVersion(1,2,0)) >= 0) {
							//If running on SC1.2 or later, we need to transfer the password via an encrypted file so get the public key and encrypt the pw
							PublicKey publicKey = getPublicKey(rcr);
							// No message is set here, so the generic transfer error is shown.
							if(publicKey == null) {
								success[0] = false;
							} else {
								String passwordTemp = BBPCoreUtilities.getUniqueTempDir();
								try {
									// A null result from rsaEncrypt is turned into an exception so
									// that the catch fails the step.
									byte[] encryptedPassword = rsaEncrypt(userPass.getBytes("UTF8"),publicKey);
									if(encryptedPassword == null) {
										throw new IllegalStateException();
									}
									new File(passwordTemp).mkdirs();
									// The file is named UUID plus "_2", holds the serialized byte
									// array and is put into FIX_SCRIPT_DIRECTORY/UUID on the host.
									File passwordFile = new File(passwordTemp+"/"+getBbpModel().getUUID()+PASSWORD_EXTENSION);
									FileOutputStream fos = new FileOutputStream(passwordFile);
									try {
										ObjectOutputStream oos = new ObjectOutputStream(fos);
										oos.writeObject(encryptedPassword);
										oos.close();
									} finally {
										fos.close();
									}
									//Send over encrypted password
									rcr.getFileAccessor().putFile(passwordFile.getAbsolutePath(), FIX_SCRIPT_DIRECTORY+"/"+getBbpModel().getUUID());
								} catch (Exception e) {
									BBPUiPlugin.getDefault().logException(e);
									success[0] = false;
								} finally {
									// The local password copy is removed whether or not the upload
									// worked.
									BBPCoreUtilities.removeDir(passwordTemp);
								}
							}
						} 
						if (success[0]) {
							final FileAccessor accessor = rcr.getFileAccessor();
							List<File> fileList = new ArrayList<File>();
							fileList.add(new File(tempDir,scriptName));
							final JsdtFile destinationDir = new JsdtFile(accessor.getNameFromPath(FIX_SCRIPT_DIRECTORY), accessor.getParentPath(FIX_SCRIPT_DIRECTORY), true);
							final RemotePutRunnable rpr = new RemotePutRunnable(accessor, fileList, destinationDir, null, true);
							rpr.put(getContainer());
							if(rpr.getError() != null) {
								success[0] = false;
								setErrorMessage(rpr.getError());
							}
							
							if (success[0]) {
								//chmod +x fixscript
								RemoteRunRunnable rrr = new RemoteRunRunnable(rcr.getRemoteAccess(), "chmod +x "+BBPCoreUtilities.normalizePath(destinationDir.getPathName() + "/" + scriptName, false), 300000, true);
								rrr.run(getContainer());
								if (rrr.getError()!=null) {
									success[0] = false;
									setErrorMessage(rrr.getError());
								}
							}
						}
					} else {
						success[0] = false;
						setErrorMessage(BBPUiPlugin.getResourceString("testDeploymentWizard.scriptCreationFailure"));
					}
				}
			}
		}

		//change permissions on the fix script folder
		RemoteRunRunnable chownRunnable = new RemoteRunRunnable(rcr.getRemoteAccess(), "chown -R adminsys "+FIX_SCRIPT_DIRECTORY, 300000, true);
		chownRunnable.run(getContainer());
		
		
		if (!success[0]) {
			String msg =
				getErrorMessage() == null ? BBPUiPlugin.getResourceString("testDeploymentWizard.transferError") : getErrorMessage(); //$NON-NLS-1$ //$NON-NLS-2$
			MessageDialog.openError(getShell(), BBPUiPlugin.getResourceString("testDeploymentWizard.transferErrorTitle"), msg); //$NON-NLS-1$
		} else {
			// Preferences are saved only after a fully successful deployment.
			testPage.savePreferences();
			if(getBbpModel().isBaseProject()) {
				MessageDialog.openInformation(getShell(), BBPUiPlugin.getResourceString("testDeploymentWizard.transferCompleteTitle"), //$NON-NLS-1$
					BBPUiPlugin.getResourceString("testDeploymentWizard.transferComplete")); //$NON-NLS-1$
			} else {
				if(BBPCoreUtilities.isBbpX86Context(getBbpModel().getContext())) {
					MessageDialog.openInformation(getShell(), BBPUiPlugin.getResourceString("testDeploymentWizard.transferCompleteTitle"), //$NON-NLS-1$
							BBPUiPlugin.getResourceString("testDeploymentWizard.fixTransferComplete",new String[] {FIX_SCRIPT_DIRECTORY+scriptName})); //$NON-NLS-1$
				} else {
					MessageDialog.openInformation(getShell(), BBPUiPlugin.getResourceString("testDeploymentWizard.transferCompleteTitle"), //$NON-NLS-1$
							BBPUiPlugin.getResourceString("testDeploymentWizard.i5FixTransferComplete")); //$NON-NLS-1$
				}
			}
		}
		// Cleanup is queued on the display thread after the dialogs; it deletes the temp directory
		// and disposes the remote file accessor.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				BBPCoreUtilities.removeDir(tempDir);
				rcr.getFileAccessor().dispose();
			}
		});
		return success[0];
	}
	
	/**
	 * Copies the helper, then runs it with -printVersion, using the host's util jar and
	 * FIX_SCRIPT_DIRECTORY as the classpath. On x86 the trimmed stdout is parsed; on i5 the output
	 * is redirected to a /tmp file whose trimmed lines are joined, and the file is then deleted.
	 * Exactly three dot-separated tokens give a version, e.g. "1.2.0" becomes BBPVersion(1,2,0).
	 * Any other token count, a non-numeric token or any exception returns null, which
	 * performFinish treats as unknown.
	 */
	private BBPVersion getTargetCubeVersion(RemoteConnectRunnable rcr) {
		BBPVersion version = null;
		
		try {
			copyFixDeploymentUtilityClassToTarget(rcr);
			String appid = getBbpModel().getUUID().replaceFirst("com.ibm.bbp.jsdt.", "");
			String i5OutputFile = "/tmp/"+"version_" + appid + ".txt";
			RemoteRunRunnable rrr = null;
			String classpath = BBPCoreUtilities.isBbpX86Context(getBbpModel().getContext()) ? 
				"/opt/ibm/bbp/saf/lib/core/com.ibm.bbp.util.jar:"+FIX_SCRIPT_DIRECTORY : "/QIBM/ProdData/IBMb/saf/lib/core/com.ibm.bbp.util.jar:"+FIX_SCRIPT_DIRECTORY;
					String baseCommand = 
						"java -cp "+classpath+" " + DEPLOYMENT_UTILITY_CLASS+ " -printVersion ";
						// Only the i5 form is wrapped in STRQSH and redirected, because that
						// output is read from the file.
						String command = BBPCoreUtilities.isBbpX86Context(getBbpModel().getContext()) ? baseCommand : "QSYS/STRQSH CMD('"+baseCommand+" 2>&1| cat > "+i5OutputFile+"')";
						rrr = new RemoteRunRunnable(rcr.getRemoteAccess(), command, 300000, true);
						rrr.run(getContainer());
						String versionString = "";
						if(BBPCoreUtilities.isBbpI5Context(getBbpModel().getContext())) {
							versionString = "";
							CharsetDecoder decoder = rcr.getRemoteAccess().getConversionCharset().newDecoder();
							ConvertingReader reader = rcr.getRemoteAccess().getFileReader(i5OutputFile, decoder,"\n");
							BufferedReader br = new BufferedReader(reader.getReader());
							try {
								String line = null;
								while ((line = br.readLine())!=null) {
									versionString += line.trim();
								}
							} finally {
								br.close();
							}
							String rmCommand = "QSYS/STRQSH CMD('rm -rf " + i5OutputFile + "')"; 
							RemoteRunRunnable removeTempFileRunnable = new RemoteRunRunnable(rcr.getRemoteAccess(), rmCommand, 300000, true);
							removeTempFileRunnable.run(getContainer());
						} else {
							versionString = rrr.getStdOut().trim();
						}
						
						//Parse version
						String[] versionTokens = versionString.split("\\.");
						if(versionTokens.length == 3) {
							version = new BBPVersion(Integer.parseInt(versionTokens[0]),Integer.parseInt(versionTokens[1]),Integer.parseInt(versionTokens[2]));
						}
		} catch (Exception e) {
			BBPUiPlugin.getDefault().logException(e);
		}
		return version;
	}
	
	/**
	 * Writes a shell script into parentDirectory and returns its name, or null if the write
	 * failed. Example: UUID "com.ibm.bbp.jsdt.myapp" and version "1.0" give
	 * "launchScript_com.ibm.bbp.jsdt.myapp_1.0.sh". Any cubeVersion other than exactly 1.1.0,
	 * including null, adds "-u" and the quoted user to the bbpsatfix call.
	 */
	private String createFixScript(File parentDirectory, String user, String password) {
		String scriptText = "#!/bin/sh"+UNIX_NEWLINE;
		String uuid = bbpModel.getUUID();
		String version = bbpModel.getFixPackModel().getProductVersionModel().getVersionString();
		
		if(!OSUtils.BBP_VERSION_1_1_0.equals(cubeVersion)) {
			scriptText+="/opt/ibm/bbp/sbin/bbpsatfix.sh -both -p importall -i "+uuid+" -v "+version+" -u "+quoteArgument(user);
		} else {
			scriptText+="/opt/ibm/bbp/sbin/bbpsatfix.sh -both -p importall -i "+uuid+" -v "+version+UNIX_NEWLINE;
		}
			
		String scriptName = "launchScript_"+uuid+"_"+version+".sh";
		boolean fileCreated = BBPCoreUtilities.writeFile(new File(parentDirectory,scriptName).getAbsolutePath(),scriptText,false);
		return fileCreated ? scriptName : null;
	}
	
	/**
	 * Copies the helper and runs it with -generateKeys, using the JRE looked up for cubeVersion;
	 * the map holds paths for 1.1.0 and 1.2.0 only. A nonzero return code logs the output and
	 * returns null. Otherwise it copies UUID_public from the host's UUID directory into a local
	 * temp directory, deserializes the PublicKey, deletes the remote key file, hands the directory
	 * to adminsys and removes the local temp. Any exception is logged and also yields null.
	 */
	private PublicKey getPublicKey(RemoteConnectRunnable rcr) {
		PublicKey publicKey = null;
		try {
			copyFixDeploymentUtilityClassToTarget(rcr);
			
			RemoteRunRunnable rrr = new RemoteRunRunnable(rcr.getRemoteAccess(), getJreLocationMap().get(cubeVersion)+
					" -cp "+FIX_SCRIPT_DIRECTORY+" " + DEPLOYMENT_UTILITY_CLASS+ " -generateKeys " + 
					bbpModel.getUUID() + " "+ FIX_SCRIPT_DIRECTORY + "/" + bbpModel.getUUID(), 300000, true);
			rrr.run(getContainer());
			String stdout = rrr.getStdOut();
			stdout += rrr.getStdError();
			if(rrr.getReturnCode() != 0) {
				//error out since we couldn't generate the public key
				BBPUiPlugin.getDefault().logErrorMessage(stdout);
			} else {
				String tempDir = BBPCoreUtilities.getUniqueTempDir();
				new File(tempDir).mkdirs();
				rcr.getFileAccessor().copyFile(FIX_SCRIPT_DIRECTORY +"/"+ bbpModel.getUUID() + "/" + bbpModel.getUUID() + PUBLIC_KEY_EXTENSION, tempDir);
				File pkFile = new File(tempDir, bbpModel.getUUID() + PUBLIC_KEY_EXTENSION);
				FileInputStream fileInStream = new FileInputStream(pkFile);
				ObjectInputStream objectInStream = new ObjectInputStream(fileInStream);
				publicKey = (PublicKey) objectInStream.readObject();
				objectInStream.close();
				rrr = new RemoteRunRunnable(rcr.getRemoteAccess(),
						"rm -f " + FIX_SCRIPT_DIRECTORY+"/" + bbpModel.getUUID() + "/" + (bbpModel.getUUID() + PUBLIC_KEY_EXTENSION), 300000, true);
				rrr.run(getContainer());
				RemoteRunRunnable chownRunnable = new RemoteRunRunnable(rcr.getRemoteAccess(), "chown -R adminsys "+FIX_SCRIPT_DIRECTORY+"/"+bbpModel.getUUID(), 300000, true);
				chownRunnable.run(getContainer());
				BBPCoreUtilities.removeDir(tempDir);
			}
		} catch (Exception e) {
			BBPUiPlugin.getDefault().logException(e);
		}
		return publicKey;
	}
	
	/**
	 * Writes the helper source from the plugin bundle into the project's src folder, runs a full
	 * build and creates the remote fix directory. It then uploads the compiled class from bin,
	 * hands it to adminsys and deletes the source from the project. The build must come before the
	 * put because the .class is read from bin. Any exception is logged and leaves the flag false.
	 */
	private void copyFixDeploymentUtilityClassToTarget(RemoteConnectRunnable rcr) {
		if(!deploymentUtilityClassCopied) {
			try {
			URL url = BBPUiPlugin.getDefault().getBundle().getResource("runtime_src/"+DEPLOYMENT_UTILITY_CLASS+".java");
			//copy to the project's src dir and call build
			File deploymentUtilFile = new File(bbpModel.getProject().getFile("/src/"+DEPLOYMENT_UTILITY_CLASS+".java").getLocation().toOSString());
			MainPlugin.writeFile(deploymentUtilFile, url.openStream());
			getBbpModel().getProject().build(IncrementalProjectBuilder.FULL_BUILD, null);
			File fixDir = new File(FIX_SCRIPT_DIRECTORY);
			rcr.getFileAccessor().mkdirs(new JsdtFile(fixDir.getName(),fixDir.getParent(),true));
			rcr.getFileAccessor().putFile(bbpModel.getProject().getFile("bin/"+DEPLOYMENT_UTILITY_CLASS+".class").
					getLocation().toOSString(),FIX_SCRIPT_DIRECTORY);
			RemoteRunRunnable chownRunnable = new RemoteRunRunnable(rcr.getRemoteAccess(), "chown adminsys "+FIX_SCRIPT_DIRECTORY+DEPLOYMENT_UTILITY_CLASS+".class", 300000, true);
			chownRunnable.run(getContainer());
			MainPlugin.deleteFile(deploymentUtilFile);
			deploymentUtilityClassCopied = true;
			} catch (Exception e) {
				BBPUiPlugin.getDefault().logException(e);
			}
		}
	}

	/**
	 * The argument quoted as one word for the host's shell; on i5 its apostrophes are also doubled,
	 * as the quoted command string of STRQSH CMD('...') needs.
	 */
	private String quoteArgument(String argument) {
		// Example: "it's" becomes 'it'\''s' on x86, and on i5 every apostrophe in that is doubled,
		// giving ''it''\''''s''.
		String quoted = "'" + argument.replace("'", "'\\''") + "'";
		return BBPCoreUtilities.isBbpI5Context(getBbpModel().getContext()) ? quoted.replace("'", "''") : quoted;
	}

	private byte[] rsaEncrypt(byte [] data, PublicKey publicKey) {
		byte[] encryptedData = (byte[])null;
		try {
			// If this named provider is absent, the exception is logged and null is returned,
			// which performFinish treats as a failure.
			SecureRandom secureRandom = SecureRandom.getInstance("IBMSecureRandom","IBMJCEFIPS");	
			Cipher cipher = Cipher.getInstance("RSA");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey, secureRandom);		
			encryptedData = cipher.doFinal(data);

		} catch (Exception ex) {
			BBPUiPlugin.getDefault().logException(ex);	
		}
		return encryptedData;
	}

	private void setErrorMessage(String message) {
		errorMessage = message;
	}

	private String getErrorMessage() {
		return errorMessage;
	}

	private BBPModel getBbpModel() {
		return bbpModel;
	}
	
	private void setBbpModel(BBPModel bbpModel) {
		this.bbpModel = bbpModel;
	}

	private BBPSolutionModel getBbpSolutionModel() {
		return bbpSolutionModel;
	}

	private void setBbpSolutionModel(BBPSolutionModel bbpSolutionModel) {
		this.bbpSolutionModel = bbpSolutionModel;
	}

	/**
	 * Maps each context string to the lowest cube version a project may deploy to; a context not
	 * listed here gives null.
	 */
	private Map<String, BBPVersion> getBbpVersionMap() {
		if(bbpVersionMap == null) {
			bbpVersionMap = new HashMap<String, BBPVersion>();
			bbpVersionMap.put("bbp_i5_context", OSUtils.BBP_VERSION_1_1_0);
			bbpVersionMap.put("bbp_x86_context", OSUtils.BBP_VERSION_1_1_0);
			bbpVersionMap.put("bbp_i5_12_context", OSUtils.BBP_VERSION_1_2_0);
			bbpVersionMap.put("bbp_x86_12_context", OSUtils.BBP_VERSION_1_2_0);
		}
		return bbpVersionMap;
	}
	
	/**
	 * Gives the path of the host's java binary for each cube version; getPublicKey uses it to run
	 * the helper.
	 */
	private Map<BBPVersion,String> getJreLocationMap() {
		if(jreLocationMap == null) {
			jreLocationMap = new HashMap<BBPVersion,String>();
			jreLocationMap.put(OSUtils.BBP_VERSION_1_1_0, "/opt/ibm/sat/3.1/SolutionEnabler/DJTJRE/bin/java");
			jreLocationMap.put(OSUtils.BBP_VERSION_1_2_0, "/opt/ibm/sat/3.2/SolutionEnabler/DJTJRE/bin/java");
		}
		return jreLocationMap;
	}
}
