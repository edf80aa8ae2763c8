package com.ibm.bbp.net.server;

import com.ibm.bbp.net.ibmi.NetPlatformServicesIbmi;
import com.ibm.bbp.net.linux.NetPlatformServicesLinux;
import com.ibm.bbp.net.linux.NetUndoRunCommandLinux;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;

import java.io.File;
import java.io.FilenameFilter;

/**
 * <pre>
 * Deletes files, or restores a file from its backup copy, when undone.
 * 
 * Backup copies are expected where the platform's services write them (backupDirectory()).
 * Naming convention... "backup.<filename>"
 * 
 * When a restore is undone, the backup will be renamed to the original filename.
 * </pre>
 */
class NetUndoFile extends NetUndoAction {
	private static final long serialVersionUID = 1L;
	private static final String CLASS = NetUndoFile.class.getName();
    private static BBPLogger log_ = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
	private NetUndoAction.Type type_;
	private String filePath_;
	private String match_ = null;
	private enum Op { RESTORE, DELETE };
	private Op op_;

	
	/**
	 * Registers a request to restore a backup of a filename when undone.
	 * 
	 * @param type The NetUndoAction Type
	 * @param filePath The full path & name of the filename to restore when undone.
	 */
	 public void registerRestore (final NetUndoAction.Type type, final String filePath) {
	 	type_ = type;
	 	filePath_ = filePath; 
	 	op_ = Op.RESTORE;
		NetUndo.register(this);
	 }
	 

	 /**
	 * Registers a delete file request.
	 * 
	 * @param type The NetUndoAction Type
	 * @param filePath The full path & name of the file to delete when undone.
	 */
	 public void registerDelete (final NetUndoAction.Type type, final String filePath) {
	 	type_ = type;
	 	filePath_ = filePath; 
	 	op_ = Op.DELETE;
		NetUndo.register(this);
	 }
	 
	 
	 /**
	  * Registers a delete file request.
	  * If "regexString" is not null, then "filePath" is treated as a directory and only
	  * the files in it whose names match "regexString" will be deleted.
	  * If regexString is null, then only "filePath" itself will be deleted.
	  * 
	  * @param type The NetUndoAction Type
	 * @param filePath The full path & name of the file or directory to delete from when undone.
	 * @param regexString The regular expression used to filter the files to delete.
	 */
	 public void registerDelete (final NetUndoAction.Type type, final String filePath, final String regexString) {
	 	type_ = type;
	 	filePath_ = filePath;
	 	match_ = regexString;
	 	op_ = Op.DELETE;
		NetUndo.register(this);
	 }
	 

	 /*
	 * @see com.ibm.bbp.net.server.NetUndoAction#getType()
	 */
	 public NetUndoAction.Type getType() {
		 return type_;
	 }
	 

	 
	 /*
	 * @see com.ibm.bbp.net.server.NetUndoAction#undo()
	 */
	 public boolean undo() {
	 	
	 	// op_ is set only by the register methods. An undo() before any register call switches on
	 	// null and throws NullPointerException.
	 	switch (op_) {
	 	case RESTORE: {
		 	// Restore the backup file
			String backupPath = backupDirectory() + "/backup." + filePath_.substring(filePath_.lastIndexOf('/') + 1);
			// Only the name after the last '/' is kept. For example, "/etc/hosts" uses the backup
			// file "backup.hosts" in the backup directory. A path with no '/' uses the whole
			// string.
			File backupFile = new File(backupPath);
			if (backupFile.exists()) {
				log_.trace("Restore " + filePath_, CLASS, "undo");
				// A successful rename moves the backup onto the original path. After that the
				// backup no longer exists, so a repeated undo returns false.
				if (!backupFile.renameTo(new File(filePath_))) {
					log_.trace("RESTORE FAILED.  Could not rename backup file for " + filePath_, CLASS, "undo");
					return false;
				}
				return true;
			} else {
				log_.trace("RESTORE FAILED.  No backup file found for " + filePath_, CLASS, "undo");
				return false;
			}
		}
	 	case DELETE: {
			File file = new File(filePath_);
			// With no regex, only the path itself is deleted. File.delete() removes a directory
			// only when it is empty.
			File[] list = new File[] { file };
			
			// With a regex, delete the matching files inside the directory instead.
			if (match_ != null) {
				FilenameFilter filter = new FilenameFilter() {
					public boolean accept(File dir, String name) {
						// String.matches requires the whole file name to match, not just part of
						// it.
						return name.matches(match_);
					}
				};
				// Only direct children of the directory are filtered. Subdirectories are not
				// searched.
				list = file.listFiles(filter);
				if (list == null) {
					log_.trace("DELETE FAILED: cannot list " + filePath_, CLASS, "undo");
					return false;
				}
			}
			
			// Delete the file or directory of files
			boolean undoSuccess = true;
			for (File f : list) {
				log_.trace("Deleting " + f.getPath(), CLASS, "undo");
				System.out.println("Deleting " + f.getPath());
				if (!f.delete()) {
					log_.trace("DELETE FAILED: " + f.getParent(), CLASS, "undo");
					undoSuccess = false;
				}
			}
			return undoSuccess;
	 	}
	 	}
		// Both cases return, so control reaches here only for an op_ value outside them.
		return false;
	 }
	 
	 
	 /**
	  * @return the directory the platform's services write their backup copies to
	  */
	 static String backupDirectory() {
		 return OSUtils.isIBMi() ? NetPlatformServicesIbmi.getBackupDirectory() : NetPlatformServicesLinux.getBackupDirectory();
	 }

	 /*
		 * Returns a String representation of this object, used for debugging and logging
	 * messages.
	 */
	protected String toString_() {
		String s = op_.toString() + " " + filePath_ + " " + (match_ == null ? "" : match_);
		return s;
	}
	
	
	
	// Test...
	public static void main(String[] args) {
		try {
			// Test Delete Directory
			File srcdir = new File("/tmp/test");
			srcdir.mkdirs();
			if (!srcdir.exists()) throw new Exception();
			
			File file1 = new File("/tmp/test/backup.file1");
			File file2 = new File("/tmp/test/backup.file2");
			
			file1.createNewFile();
			if (!file1.exists()) throw new Exception();

			new NetUndoFile().registerDelete(Type.TUNDO_TEST1, file1.getPath());
			NetUndo.undoAll();
			if (file1.exists()) throw new Exception();


			file1.createNewFile();
			if (!file1.exists()) throw new Exception();
			file2.createNewFile();
			if (!file2.exists()) throw new Exception();
			// The pattern matches any name that begins with "backup.", so both "backup.file1" and
			// "backup.file2" are deleted.
			new NetUndoFile().registerDelete(Type.TUNDO_TEST2, srcdir.getPath(), "backup[.]{1}+.*");
			NetUndo.undoAll();
			if (file1.exists()) throw new Exception();
			if (file2.exists()) throw new Exception();
			
			
			// Test Restore
			File backup_file = new File(backupDirectory(), "backup.test");
			File file = new File("/tmp/test/test");

			new NetUndoRunCommandLinux().register(Type.TUNDO_TEST1, "mkdir -p " + file.getParent());
			new NetUndoRunCommandLinux().register(Type.TUNDO_TEST2, "echo \"new data\" > " + file.getPath());
			new NetUndoRunCommandLinux().register(Type.TUNDO_TEST3, "echo \"old data\" > " + backup_file.getPath());
			new NetUndoFile().registerRestore(Type.TUNDO_TEST4, file.getPath());
			NetUndo.undoAll();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
