package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;

import java.io.PrintStream;

/**
 * Repository key/value properties.
 */
public abstract class LocalProperties {

    /**
     * Constructor is for subclasses; obtain instances through getInstance().
     */
    protected LocalProperties() {

    }


    /**
     * Each call builds a new LocalPropertiesImpl; nothing is cached or shared.
     */
    public static LocalProperties getInstance() {
        return (new LocalPropertiesImpl());
    }

    /** Gets the value for the given key. If key not found returns null. */
    public abstract String get(String key) throws BBPException;
    

   /**
    * Gets the value for the given key. If key not found returns the default
    * value.
    * 
    * @param key
    * @param defValue
    * @return 
    * @throws BBPException
    */
    public String get(String key, String defValue)
        throws BBPException {
        // A missing key and a stored null both come back as null, so both yield defValue.
        String value = get(key);
        if (value == null) {
            value = defValue;
        }
        return (value);
    }

    public abstract void remove(String key);

    /**
     * Sets the value for a given key. Creates a new entry if the key doesn't
     * exist.
     */
    public abstract void set(String key, String value) throws BBPException;

    
    /** List string of keys. Null if no properties stored. */
    public abstract String[] list() throws BBPException;

    /**
     * Prints all property keys and values.
     */
    public abstract void dump(PrintStream ps) throws BBPException;

    /**
     * Public utility for printing, listing, or dumping all key-value pairs of
     * properties in the LocalProperties table.
     */
    public static void main(String[] args) {
        // Exactly one of three argument forms is accepted; anything else prints usage.
        if (args.length == 1 && args[0].equals("--printall")) {
            try {
                LocalProperties props = getInstance();
                props.dump(System.out);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (args.length == 1 && args[0].equals("--list")) {
            try {
                LocalProperties props = getInstance();

                String[] listKey = props.list();

                if (listKey == null) {
                    // list() returns null when no properties are stored, which is distinct from an
                    // empty array.
                    System.out.println("Key list is NULL!!!");
                }
                else {
                    for (String key : listKey) {
                        System.out.println(key);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (args.length == 2 && args[0].equals("--print")) {
            try {
                LocalProperties props = getInstance();

                String printkey = args[1];
                String printvalue = props.get(printkey);
                // A missing key prints as "key=null".
                System.out.println(printkey + "=" + printvalue);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else { // bad args
            System.out.println("bcrepo.sh --localproperties - Displays repository "
                            + "LocalProperties <key,value> pairs.");
            System.out.println();
            System.out.println("Usage:");
            System.out.println();
            System.out.println("bcrepo.sh --localproperties --list");
            System.out
                            .println("  Lists all keys managed by LocalProperties.");
            System.out.println();
            System.out.println("bcrepo.sh --localproperties --print key");
            System.out.println("  Prints the value for the given key.");
            System.out.println();
            System.out.println("bcrepo.sh --localproperties --printall");
            System.out.println("  Prints all property keys and their values.");
            // Only the usage path sets exit status 1. Exceptions in the other branches are printed
            // and main returns normally.
            System.exit(1);
        }
    }

    public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp (C) COPYRIGHT 2007, 2007 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
}
