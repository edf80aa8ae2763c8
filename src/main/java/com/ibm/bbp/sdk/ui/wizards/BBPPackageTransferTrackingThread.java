/*
 * Progress tracker for a package upload that queries the remote host for the size of the target
 * file received so far. On Linux it reads the byte count that du -b prints. On IBM i (isAS400) it
 * runs ls -l under QSH, sends the listing to a temporary file and reads that file back. A size
 * that parses is shown as a progress-monitor subtask with the file name, the bytes received and
 * the expected size. Any exception interrupts the thread, and all but interrupt exceptions are
 * also logged.
 */
package com.ibm.bbp.sdk.ui.wizards;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.jsdt.eclipse.main.HostRegistry;
import com.ibm.jsdt.eclipse.ui.decorated.RemotePutRunnableTrackingThread;
import com.ibm.tivoli.remoteaccess.ConvertingReader;
import com.ibm.tivoli.remoteaccess.ProgramOutput;
import com.ibm.tivoli.remoteaccess.RXAInterruptedException;
import com.ibm.tivoli.remoteaccess.RemoteAccess;

import java.io.BufferedReader;
import java.io.File;
import java.nio.charset.CharsetDecoder;

/*
 * Custom file tracker that overrides doTrack() to report how many bytes of
 * the package have arrived on the remote host.
 */
public class BBPPackageTransferTrackingThread extends RemotePutRunnableTrackingThread {
	private static final String copyright =
		"(C) Copyright IBM Corporation 2009."; //$NON-NLS-1$
	
	/**
	 * Used only to derive the name of the IBM i temporary output file from the model's UUID.
	 */
	private BBPModel bbpModel;
	
	/**
	 * Constructor
	 * 
	 * @param source
	 * @param remoteAccess
	 * @param bbpModel
	 */
	public BBPPackageTransferTrackingThread(HostRegistry.Host source, RemoteAccess remoteAccess, BBPModel bbpModel) {
		super(source);
		this.bbpModel = bbpModel;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.jsdt.eclipse.ui.decorated.RemotePutRunnableTrackingThread#doTrack()
	 */
	public void doTrack() {
		
		// -1 means the size is unknown. In that case no subtask message is posted for this poll.
		long bytesTransfered = -1;
		String fileName = new File(getTargetFile()).getName();
		
		try {
		
			if(getConnectRunnable().getRemoteAccess().getOS().isLinux()) {
				// du -b prints the apparent size in bytes, then whitespace and the path. For
				// example, "1048576\t/tmp/pkg.zip" splits to "1048576" at index 0.
				ProgramOutput po = getConnectRunnable().getRemoteAccess().run("du -b '" + getTargetFile() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
				String output = po.getStdout();
				String[] parsedOutput = output.split("\\s+"); //$NON-NLS-1$
				if(parsedOutput.length > 0) {
					try {
						bytesTransfered = Long.parseLong(parsedOutput[0]);
					} catch (NumberFormatException numEx) {
						// can't parse the result (shouldn't get here)...
						bytesTransfered = -1;
						
					}
				} 
			} else if(getConnectRunnable().getRemoteAccess().getOS().isAS400()) {
		
				// Strips the "com.ibm.bbp.jsdt." prefix so the temporary file is named per
				// application, for example /tmp/<appid>_packageTransfer.txt.
				String appid = bbpModel.getUUID().replaceFirst("com.ibm.bbp.jsdt.", ""); //$NON-NLS-1$ //$NON-NLS-2$
				String i5OutputFile = "/tmp/" + appid + "_packageTransfer.txt"; //$NON-NLS-1$ //$NON-NLS-2$
				
				// Stderr is merged into the file, so an ls error becomes text that does not parse
				// as a size rather than a missing file.
				getConnectRunnable().getRemoteAccess().run("QSYS/STRQSH CMD('ls -l " + getTargetFile() + " 2>&1| cat > " + i5OutputFile + "')"); //$NON-NLS-1$ //$NON-NLS-2$			
				
				String output = ""; //$NON-NLS-1$
				// The file is decoded with the remote connection's conversion charset so the
				// listing is read back as text that can be parsed.
				CharsetDecoder decoder = getConnectRunnable().getRemoteAccess().getConversionCharset().newDecoder();
				ConvertingReader reader = getConnectRunnable().getRemoteAccess().getFileReader(i5OutputFile, decoder, "\n");	 //$NON-NLS-1$
				BufferedReader br = new BufferedReader(reader.getReader());
				try {
					String line = null;
					while((line = br.readLine()) != null){
						output += line + "\n";
					}
				} finally {
					// Closed in finally so the remote reader is released even if a read fails.
					br.close();
				}
				
				
				String[] parsedOutput = output.split("\\s+"); //$NON-NLS-1$
				// The fields of an ls -l line are permissions, links, owner, group and size, so at
				// least five tokens are needed. For example, "-rw-r--r-- 1 usr grp 2048 ..."
				// yields 2048 at index 4.
				if(parsedOutput.length > 4) {
					try {
						bytesTransfered = Long.parseLong(parsedOutput[4]);
					} catch (NumberFormatException numEx) {
						bytesTransfered = -1;
					}
				}		
			}
		
			if(bytesTransfered != -1) {
				getMonitor().subTask(BBPUiPlugin.getResourceString("sendingFile", new String[]{fileName, bytesTransfered+"", getTargetFileSize()+""})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		} catch (Exception e) {
			// Interrupt exceptions are expected when tracking is stopped, so they are not logged.
			// Every exception still ends with interrupt() on this thread.
			if (!(e instanceof InterruptedException) && !(e instanceof RXAInterruptedException))
				BBPUiPlugin.getDefault().logException(e);
			// exception somewhere... let's get out of here
			interrupt();
		}
	}

}
