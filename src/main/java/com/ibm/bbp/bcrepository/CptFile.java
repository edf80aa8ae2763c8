package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.exception.BBPException;

import java.util.Date;

/**
 * Manage the cpt file.
 */
public abstract class CptFile {
    public final static String COPYRIGHT = 
        "Licensed Materials - Property of Sample Vendor " +
        "(C) COPYRIGHT 2007, 2007 All Rights Reserved. " +
        "US Government Users restricted Rights -  Use, Duplication or " +
        "Disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

    /**
     * Protected so that only subclasses such as CptFileImpl create instances; callers obtain one
     * through getInstance.
     */
    protected CptFile() {
        // prevent instantiation
    }

    /**
     * Obtain the cpt file
     */
    
    public static CptFile getInstance()  throws BBPException {
        // When no row exists for the current repository key, this returns an instance whose
        // timestamp and contents are null rather than failing.
        return CptFileImpl.getInstanceImpl();
    }
    
    /**
     * Delete the cpt file
     */
    
    public static void delete() throws BBPException {
        CptFileImpl.deleteImpl();
    }
    
    
    /**
     * Update cpt file, encrypted with the cube UUID.
     * @param timestamp The timestamp 
     * @param contents  The contents of the cpt file.
     */
    
    static public void update(Date timestamp,byte[] contents)   throws BBPException{
        // The cube UUID is the password, and getInstance always decrypts with that same UUID.
        String encryptionKey = SystemSettings.getCubeUUID();
        CptFileImpl.updateImpl(timestamp,contents,new Password(encryptionKey));
    }

    
    /**
     * Update cpt file, encrypted with the given password.
     * @param timestamp The timestamp 
     * @param contents  The contents of the cpt file.
     * @param encryptionKey The password used to encrypt the CPT file.
     */
    
    static public void update(Date timestamp,byte[] contents,Password encryptionKey)   throws BBPException{
        // Contents written with any other password cannot be read back through getInstance.
        CptFileImpl.updateImpl(timestamp,contents,encryptionKey);
    }

    
    /**
     * Return the timestamp
     * @return The timestamp
     */
    public abstract Date getTimestamp();
    
    /**
     * The contents
     * @return The contents
     */
    public abstract byte[] getContents();

   
}
