package com.ibm.bbp.config.lock;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class ConfigFileLock {
	private FileChannel fc = null;
	private FileLock fl = null;	
	private boolean exclusive;
	private boolean sharedInJvm = false;
	
	private int waitInterval = 5000;
	
	/**
	 * 
	 * @param raf File to lock.
	 * @param exclusive Is lock to be exclusive.
	 * @param timeout Maximum time in seconds to wait for lock.
	 * @throws ConfigFileLockException
	 */
	public ConfigFileLock( RandomAccessFile raf, boolean exclusive, int timeout ) throws ConfigFileLockException {
		this.exclusive = exclusive;
		
		try {
			this.fc = raf.getChannel();
			
			// Exclusive
			if( exclusive ) {
				// A timeout of 0 blocks until the lock is granted; any other value polls through
				// timeLock and may give up.
				if( timeout == 0 )
					this.fl = fc.lock();
				else
					this.fl = timeLock( exclusive, timeout );

				
			} else {
			// non-exclusive
				if( timeout == 0 )
					this.fl = fc.lock(0,Long.MAX_VALUE, true);
				else
					this.fl = timeLock( exclusive, timeout );
			}
			
		} catch ( java.nio.channels.OverlappingFileLockException e ) {
			// Older JVMs checked overlapping locks per channel only: a lock this JVM already holds on the file is shared.
			sharedInJvm = true;
		} catch ( FileNotFoundException e ) {
			throw new ConfigFileLockException( e );
		} catch ( IOException e ) {
			throw new ConfigFileLockException( e );
		}

		// timeLock returns null when the timeout runs out, so construction fails rather than
		// leaving an object without a lock.
		if( fl == null && !sharedInJvm )
			throw new ConfigFileLockException( "Unable to obtain java.nio.channels.FileLock" );
	}
	
	
	/**
	 * Attempt to obtain the lock for a specified amount of time. 
	 * @param exclusive Is lock to be exclusive.
	 * @param timeout Maximum time in seconds to wait for lock.
	 * @return Returns the FileLock if obtained. Null if unable to obtain lock
	 * in the specified time. 
	 */
	private FileLock timeLock( boolean exclusive, int timeout ) throws IOException {
		FileLock lock = null;
		int timeWaited = 0;
		boolean exceededTime = false;
		while( lock == null && !exceededTime ) {
			
			// lock up to Long.MAX_VALUE so the lock holds regardless of the size of the file.
	        lock = fc.tryLock( 0, Long.MAX_VALUE, !exclusive );

	        try {
				// Each try is followed by a 5 s sleep. With timeout 12, tries happen at 0, 5 and
				// 10 s, and the loop stops once 15000 >= 12000 ms.
				Thread.sleep( waitInterval );
			} catch ( InterruptedException e ) { 				
				Thread.currentThread().interrupt();
				break;
			}
	        timeWaited += waitInterval;
	        if( timeWaited >= timeout*1000 )
	        	exceededTime = true;        
		}
		return lock;
	}
	
	public void remove() throws ConfigFileLockException {

		try {
			if( fl != null )
				fl.release();
			fl = null;
		} catch( ClosedChannelException e ) {
			throw new ConfigFileLockException(e);
		} catch ( IOException e ) {
			throw new ConfigFileLockException(e);
		} finally {
			// Runs even when release throws. A close failure is ignored, so the caller sees only
			// the release outcome.
			try {
				fc.close();
				fc=null;
			} catch (IOException e ) {
				// eat exception
			}			
		}
	}	
	
	public boolean isExclusive() {
		return exclusive;
	}
	
	public boolean isActive() {
		if( fl != null )
			return fl.isValid();
		else
			return false;
	}
}
