package com.ibm.saf.server.external;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Simple zip utility routines.
 */
public class ZipUtility {

	private static final String copyright0 = "Licensed Materials - Property of IBM";
    private static final String copyright1 = "5724-S81 ";
    private static final String copyright2 = "(C) Copyright IBM Corporation 2007  All Rights Reserved.";
    private static final String copyright3 = "US Government Users Restricted Rights - Use, duplication or disclosure restricted by" 
    							  + " GSA ADP Schedule Contract with IBM Corp.";
    
	private final static String CLAS = ZipUtility.class.getCanonicalName();
	
	/**
	 * The list of files to be added to the zip file.
	 * This is an ArrayList of EZippedFile objects.
	 */
	private ArrayList<EZippedFile> alFiles = new ArrayList<EZippedFile>();	

	/**
	 * Add the given directory to the zip file.
	 * The adds all of the files in the given directory and all of its sub-directories.
	 * @param directory the directory set that is to be added (recursively).
	 * @param startDir the starting directory of the original directory on the system.
	 * This is used to skip directories used only on this system.  This string
	 * starts at the application root directory to make the process system independent.
	 */
	public void addDirectory(File directory, String startDir) {

		// A null or missing directory, or a null startDir, adds nothing.
		if(directory == null || !directory.exists() || startDir == null) {
			//We don't need to add anything
			return;
		}

		File[] files = directory.listFiles();
		if(files == null)
			return;

		// Subdirectories are walked recursively; each file keeps its path from startDir, so the
		// tree layout is preserved in the entry names.
		for(int i=0; i < files.length; i++) {

			if(files[i].isDirectory()) {
				//Recursively call this method
				addDirectory(files[i], startDir);
			} else {
				//Add the file
				String canPath = null;
				try {
					canPath = files[i].getCanonicalPath();
				} catch(IOException e) {
					LogFactory.getLogger().exception(CLAS, "addDirectory", e);
					continue;
				}

				int indexOfStartDir = canPath.indexOf(startDir);
				if(indexOfStartDir < 0) {
					String msg = BaseResources.get().getString("couldNotAddFileWrongStartDir", new String[] {canPath, startDir});
					LogFactory.getLogger().log(900, 200, CLAS, "addDirectory", msg);
					continue;
				}

				//Create a new object to pass
				EZippedFile file = new EZippedFile(files[i], canPath.substring(indexOfStartDir));
				alFiles.add(file);
			}
		}
	}

	/**
	 * Add the given file to the zip file.
	 * @param file the file to be added to the zip
	 * @param startDir the starting directory of the original directory on the system.
	 * This is used to skip directories used only on this system.
	 */
	public void addFile(File file, String startDir) {
		addFile(file, startDir, null);
	}
	
	/**
	 * Add the given file to the zip file.
	 * @param file the file to be added to the zip
	 * @param startDir the starting directory of the original directory on the system.
	 * This is used to skip directories used only on this system.
	 * @param prefix the prefix is prepended to every file entry name (useful for subdirectories)
	 */
	public void addFile(File file, String startDir, String prefix) {

		// A null or blank startDir means the file is added without path information.
		if(startDir != null && !SharedUtils.trimUtil(startDir).equals("")) {
			//Add the given file to the list of files to be zipped
			String canPath = null;
			String absPath = null;
			try {
				canPath = file.getCanonicalPath();
				absPath = file.getAbsolutePath();
			} catch(IOException e) {
				LogFactory.getLogger().exception(CLAS, "addFile", e);
				return;
			}

			int indexOfStartDir = -1;
			if(canPath != null)
				indexOfStartDir = canPath.indexOf(startDir);

			if(indexOfStartDir >= 0) {
				//Create a new object to pass
				EZippedFile zFile = new EZippedFile(file, canPath.substring(indexOfStartDir), prefix);
				alFiles.add(zFile);
			} else if(absPath != null) {
				//If the canonical path does not match the startDir directory, let's check the absolute path
				indexOfStartDir = absPath.indexOf(startDir);
				if(indexOfStartDir >= 0) {
					//Create a new object to pass
					EZippedFile zFile = new EZippedFile(file, absPath.substring(indexOfStartDir), prefix);
					alFiles.add(zFile);
				} else {
					String msg = BaseResources.get().getString("couldNotAddFileWrongStartDir", new String[] {canPath, startDir});
					LogFactory.getLogger().log(900, 200, CLAS, "addFile", msg);
				}
			}
		} else {
			//If no startDir provided, then just add it
			if(file.exists()) {
				// Only this branch checks that the file exists; an empty directory makes createZip
				// use the base name alone.
				alFiles.add(new EZippedFile(file, "", prefix));
			}
		}
	}

	/**
	 * Add the given file to the zip file.
	 * The given file will be added with no path information.
	 * @param file the file to be added to the zip
	 */
	public void addFile(File file) {
		addFile(file, null);
	}

	/**
	 * A convenience method to create a zip file in the operating systems temporary directory
	 * containing the files specified in this object.
	 * @return the created file.  null will be returned if any error occurrs.
	 */
	public File createZip() {

		File fTempFile = null;
		try {
			//Create a temp file
			fTempFile = File.createTempFile("iru_ziptemp", ".zip");
			
			// The caller owns the returned temp file, including deleting it.
			File fZip = createZip(fTempFile);
			if(fZip == null)
				fTempFile.delete();
			return fZip;
		} catch (Exception e) {
			LogFactory.getLogger().exception(CLAS, "createZip", e);
			if(fTempFile != null)
				fTempFile.delete();
		}

		return null;
	}

	/**
	 * Create the zip file in the given parameter.
	 * @param zipFile the file that will contain the zip file
	 * @return the same zipFile object parameter, or null if there was nothing to zip or an error occurred
	 */
	public File createZip(File zipFile) {
		
		// With nothing queued, no output is written and null is returned.
		if(alFiles == null || alFiles.size() <= 0) {
			//Nothing to do
			LogFactory.getLogger().log(900, 200, CLAS, "createZip", BaseResources.get().getString("commonNullValue", new String[] {alFiles+""}));
			return null;
		}
		
		try {

			//Storage for the individual files	
			BufferedInputStream origin = null;
			
			//Output stream for the zip file	
			FileOutputStream dest = new FileOutputStream(zipFile);
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
			byte data[] = new byte[2048];
	
			for(int i=0; i < alFiles.size(); i++) {
	
				// A failure on one file is logged and the loop moves on, so the zip is still
				// written with the remaining files.
				try {
					EZippedFile fFileEntry = alFiles.get(i);
					
					//Don't need to add directories
					if(fFileEntry.getFileHandle().isDirectory())
						continue;
					
					FileInputStream fInStream = new FileInputStream(fFileEntry.getFileHandle());
					origin = new BufferedInputStream(fInStream, 2048);
					
					//Save through a ZipEntry
					String entryName = null;
					
					// The search runs on the path as the File was built, not the canonical one; if
					// the directory text is not found, the whole path becomes the entry name.
					if(fFileEntry.getDirectory() != null && !SharedUtils.trimUtil(fFileEntry.getDirectory()).equals("")) {
						//Take into account of the directory given
						String fullFilename = fFileEntry.getFileHandle().toString();
						int index = fullFilename.indexOf(fFileEntry.getDirectory());
						if(index < 0)
							entryName = fullFilename;
						else
							entryName = fullFilename.substring(index);
					} else {
						//No directory given - just use the basename
						entryName = fFileEntry.getFileHandle().getName();
					}
					
					//Take the prefix into account if necessary
					if(fFileEntry.getPrefix() != null && !SharedUtils.trimUtil(fFileEntry.getPrefix()).equals(""))
						entryName = fFileEntry.getPrefix() + File.separatorChar + entryName;
		
					// A prefix is joined with the local separator, e.g. prefix "logs" and name
					// "a.txt" give "logs" + separator + "a.txt".
					ZipEntry entry = new ZipEntry(entryName);
					entry.setTime(fFileEntry.getFileHandle().lastModified());
					out.putNextEntry(entry);
		
					int count;
					while((count = origin.read(data, 0, 2048)) != -1)
						out.write(data, 0, count);
					
					origin.close();
				} catch(Exception e) {
					//We need to recover from this...
					LogFactory.getLogger().exception(CLAS, "createZip", e);
					if(origin != null) {
						try { origin.close(); } catch(IOException ioe) { }
						origin = null;
					}
				}
			}
		
			// Closing writes the zip's central directory; without it the archive cannot be read.
			out.close();
		} catch(Exception e) {
			LogFactory.getLogger().exception(CLAS, "createZip", e);
			return null;
		}
		
		//Reset the collection of files
		alFiles.clear();
		
		// Only reached when writing succeeded, so the queued files are cleared only after a good
		// write and kept after a failure.
		return zipFile;		
	}
	
	/**
	 * De-flate the zip file at the given location into the given directory
	 * @param zipFile the zip file in the filesystem to de-flate
	 * @param sDest the destination directory within the filesystem where the zip is to be deflated
	 * @param bCreatePath if sDest does not exist, this flag determines if new directories are to be created
	 * @return true if successful; false if any errors occur
	 */
	public static boolean deflateZip(File zipFile, String sDest, boolean bCreatePath) {

		// A null or missing zip file returns false, and nothing is created.
		if(zipFile == null || !zipFile.exists()) {
			//Nothing to deflate 
			return false;
		}
			
		//If the "/" is used in Unix, then change to File.separatorChar
		if (sDest.indexOf("/") > -1) {
			// Every '/' is first mapped to the local separator; together with the next step,
			// either separator in sDest ends up as the local one.
			sDest = sDest.replace('/', File.separatorChar);
		}
		
		//If the "\" is used in Windows, then change to File.separatorChar
		if (sDest.indexOf("\\") > -1) {
			sDest = sDest.replace('\\', File.separatorChar);
		}
		
		// When bCreatePath is false, sDest is expected to exist already.
		if(bCreatePath) {
			
			File fPath = new File(sDest);
			
			if(!fPath.exists()) {
				if(!fPath.mkdirs()) {
					//Directory could not be created
					String message = BaseResources.get().getString("caSendScriptsError", new String[] {"unableMkdir"});
					LogFactory.getLogger().log(900, 200, CLAS, "deflateZip", message);
					return false;
				}
			}
		}
		
		//BufferedOutputStream, BufferedInputStream and FileOutputStream
		BufferedOutputStream dest = null;
		BufferedInputStream is = null;
		ZipFile zipfile = null;
		
		try {
			
			//Canonical destination directory, used to keep entries inside it
			String canDest = new File(sDest).getCanonicalPath() + File.separator;
			
			zipfile = new ZipFile(zipFile); 
			Enumeration e = zipfile.entries(); 
			
	        while(e.hasMoreElements()) { 
	            ZipEntry entry = (ZipEntry) e.nextElement(); 
	            is = new BufferedInputStream (zipfile.getInputStream(entry));
			
	            byte data[] = new byte[4096];
	            
	            //Build the output file name under the destination directory
	            String outFilename = sDest + File.separatorChar + entry.getName();
	            
	            //If the "/" is used in Unix, then change to File.separatorChar
	            if (outFilename.indexOf("/") > -1) {
	            	// Both separators are mapped to the local one, so an entry written with either
	            	// '/' or '\' resolves into subdirectories on this system.
	            	outFilename = outFilename.replace('/', File.separatorChar);
				}
				
				//If the "\" is used in Windows, then change to File.separatorChar
				if (outFilename.indexOf("\\") > -1) {
					outFilename = outFilename.replace('\\', File.separatorChar);
				}
				
				File fOut = new File(outFilename);
				
				//Skip entries that would be written outside the destination directory
				if (!fOut.getCanonicalPath().startsWith(canDest)) {
					// The entry's canonical path resolves any ".." parts, so a name such as "../x"
					// lands outside the destination and is skipped; its input stream is closed
					// here because the end of this loop body is never reached for it.
					is.close();
					continue;
				}
				
				// Parents are created before the directory check, so file entries still get their
				// folders when no directory entry for them exists.
				if(fOut.getParentFile() != null && !fOut.getParentFile().exists()) {
					//The directory to put this file in does not exist - create it
					fOut.getParentFile().mkdirs();
				}
							
				if (entry.isDirectory()) {
					
					//Look to create the directory and go to the next entry
					if (!fOut.exists()) {
						fOut.mkdirs();
					}
					
					//If we have a directory, then we are done with this entry - go to the next one...
					continue;
				} 
				
				FileOutputStream fos = new FileOutputStream(outFilename);
				dest = new BufferedOutputStream(fos, 4096);
				
				int count;
				while ((count = is.read(data, 0, 4096)) != -1) {
					dest.write(data, 0, count);
				}
		 
				dest.flush();
				dest.close();
				is.close();
				fos.close();
				
				//Set the same timestamp for our local copy
				fOut.setLastModified(entry.getTime());
	        } 
	
	        zipfile.close();
		} catch(Exception e) {
			String message = BaseResources.get().getString("exceptionThrown", new String[] {getStackTrace(e)});
			LogFactory.getLogger().log(900, 300, CLAS, "deflateZip", message);
			try { if(dest != null) dest.close(); } catch(IOException ioe) { }
			try { if(is != null) is.close(); } catch(IOException ioe) { }
			try { if(zipfile != null) zipfile.close(); } catch(IOException ioe) { }
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns the stack trace of the given exception as a String.
	 * @param t the given exception
	 * @return the stack trace of the exception
	 */
	public static String getStackTrace(Throwable t) {
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintWriter pw = new PrintWriter(out, true);
		t.printStackTrace(pw);
		
		String sOut = null;

		try {
			out.flush();
			sOut = out.toString();
		} catch(IOException e) {
			LogFactory.getLogger().log(900, 200, CLAS, "getStackTrace", 
					BaseResources.get().getString("exceptionThrown", new String[] {e.getMessage()}), e);
			// If the trace cannot be read, the exception's message is returned instead.
			sOut = t.getMessage();
		}
		
		return sOut;
	}
	
	/**
	 * This is a simple class that can be placed in an ArrayList to store the file to be
	 * zipped along with the starting directory to use for that particular file.
	 */
	public class EZippedFile {
		
		private File fileHandle = null;
		private String directory = null;
		private String prefix = null;
		
		public EZippedFile(File fFile, String sDir) {
			fileHandle = fFile;
			directory = sDir;
			prefix = null;
		}
		
		public EZippedFile(File fFile, String sDir, String prefixName) {
			fileHandle = fFile;
			directory = sDir;
			prefix = prefixName;
		}
		
		public String getDirectory() {
			return directory;
		}
		
		public void setDirectory(String directory) {
			this.directory = directory;
		}
		
		public File getFileHandle() {
			return fileHandle;
		}
		
		public void setFileHandle(File fileHandle) {
			this.fileHandle = fileHandle;
		}
		
		public String getPrefix() {
			return prefix;
		}
		
		public void setPrefix(String prefix) {
			this.prefix = prefix;
		}
	}

}
