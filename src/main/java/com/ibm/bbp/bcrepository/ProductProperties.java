package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;

import java.util.Properties;

/**
 * Manage a set of arbitrary <key,value> pairs for products in a repository.
 * Values are stored by product TOOLKIT UUID and KEY.
 * Values can be updated and deleted.
 * 
 * This class holds no state because it operates on specific data values, not on a
 * database paradigm.  That is, the unique key to each repository object is the 
 * product toolkit UUID and KEY.  The data does not need to be instantiated; 
 * only a getter and setter method are needed.
 * 
 * Note: there is no need for this there to be any knowledge of whether this
 * is a ProductProperties for one product, or this is a ProductProperties for another
 * product, or the collection of all ProductProperty objects.  All state information
 * is managed in the repository.
 *
 */
public abstract class ProductProperties {

	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp (C) COPYRIGHT 2009, 2009 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Corp."; //$NON-NLS-1$

	protected ProductProperties() {
		// A subclass can instantiate this abstract super-class.
		// External java objects cannot instantiate a ProductProperties object directly.
	}
	
		
	/**
	 * Get a new ProductProperties instance.
	 */
	public static ProductProperties getInstance () {
		// Each call returns a fresh instance. All state lives in the repository, so any two
		// instances see the same data.
		return new ProductPropertiesImpl();
	}
	
	/**
	 * Get a specific property for a specific product.
	 * @param toolkitUUId The toolkit UUId of the product whose properties are to be manipulated.
	 * @param key The key name for the property to retrieve.
	 * @return The string value of the property.  May return null.
	 */
	public abstract String getProperty (String toolkitUUId, String key) throws BBPException;

	/**
	 * Get the properties defined for a specific product.
	 * @param toolkitUUId The toolkit UUId of the product whose properties are to be manipulated.
	 * @return A set of <key, value> pairs for the product's properties.
	 */
	public abstract Properties getProperties (String toolkitUUId) throws BBPException;
	
	/**
	 * Remove a specific property from a product.
	 * If this is the last remaining property, the entry for this product
	 * is also removed from the properties database.
	 * @param toolkitUUId  The toolkitUUId of the product whose properties are to be manipulated.
	 * @param key The key name for the property to remove.
	 */
	public abstract void removeProperty (String toolkitUUId, String key);

	/**
	 * Remove all properties associated with a product.
	 * All properties for the product are removed from the database.
	 * No errors are reported if the specific product (or any property for the product
	 * is not present in the database.
	 * @param toolkitUUId - the toolkituuid of the product to remove from the database.
	 */
	public abstract void removeProductProperties (String toolkitUUId);

	/**
	 * Define or modify a single property for the given product.
	 * @param toolkitUUId  The toolkitUUId of the product whose properties are to be manipulated.
	 * @param key Should be unique for the given product.
	 * @param value May be null.
	 * @exception BBPException Thrown if requested product's toolkitUUId is not in the repository 
	 *   (that the product profile must be defined before you can add properties)
	 */
	public abstract void setProperty (String toolkitUUId, String key, String value) throws BBPException;
	
	/**
	 * Define or modify a set of properties for a product.
	 * Each key name must be unique for the given product.  
	 * No validation is performed against the set of property keys
	 * defined for any other specific service engine or product.
	 * @param toolkitUUId The toolkitUUId of the product whose properties are to be manipulated.
	 * @param properties The property <key, value> pairs to add.
	 * @exception BBPException thrown if requested product's toolkitUUId is not in the repository
	 *   (that the product profile must be defined before you can add properties).
	 */
	public abstract void setProperties (String toolkitUUId, Properties properties) throws BBPException;
	
	/**
	 * Return a list of all keys defined for a specific product.
	 * @param toolkitUUId The toolkit UUId of the product whose properties are to be manipulated.
	 * @return a list of all property keys for the given product; will be null if the
	 *   product has no defined properties, or is not present in the database. 
	 */
	public abstract String[] listKeys (String toolkitUUId) throws BBPException;

	/**
	 * Return a list of all products in the database for which such a product 
	 * has one or more non-null properties.
	 * @return a list of the toolkit UUIds of those products; will be null if no
	 *   product has defined properties. 
	 */
	public abstract String[] listProducts() throws BBPException;


	/**
	 * The main method provides a programmatic interface for the
	 * bcrepo script to invoke methods in this class, using the following
	 * syntax:
	 * 
	 * bcrepo --productproperties --listproducts
	 * bcrepo --productproperties --listkeys toolkituuid
	 * bcrepo --productproperties --print toolkituuid {key/all}
	 * 
	 * >> bcrepo --productproperties --listproducts
	 * will list all products defined in the ProductProperties database 
	 * 
	 * >> bcrepo --productproperties --listkeys toolkituuid
	 * will list all keys defined for the requested product, or report that no keys are
	 *    defined if the requested product is not present in the ProductProperties database
	 * 
	 * >> bcrepo --productproperties --print toolkituuid key
	 * will print the value for the requested product and key,
	 *    or "null" if the requested product has no such key.
	 *    If the requested key is the key name "all" then this method will print the entire list
	 *    of keys and values for the requested product.
	 */
	public static void main (String[] args) {
		// Dispatch is by argument count as well as option. For example, "--listkeys" with no UUID
		// falls through to the usage text.
		if (args.length == 1 && args[0].equalsIgnoreCase("--listproducts")) {
			try {
				ProductProperties pp = ProductProperties.getInstance();
				String[] list = pp.listProducts();
				// A null list means no product has properties. An empty line of output is never
				// printed for that case.
				if (list == null) {
					System.out.println("No product properties defined.");
				} else {
					for (String s : list) {
						System.out.println (s);
					}
				}
			} catch (Exception e) {
				e.printStackTrace ();
			}
			
		} else if (args.length == 2 && args[0].equalsIgnoreCase("--listkeys") ) {
			try {
				ProductProperties pp = ProductProperties.getInstance();
				String[] list = pp.listKeys(args[1]);
				// Null covers both a product with no keys and a product absent from the database,
				// so one message serves both.
				if (list == null) {
					System.out.println("No keys defined for product " + args[1]);
				} else {
					for (String s : list) {
						System.out.println (s);
					}
				}
			} catch (Exception e) {
				e.printStackTrace ();
			}
			
		} else if (args.length == 3 && args[0].equalsIgnoreCase("--print") ) {
			try {
				String toolkitUUId = args[1];
				String key   = args[2];
				ProductProperties pp = ProductProperties.getInstance();
				Properties properties = pp.getProperties(toolkitUUId);
				// Only the exact lowercase "all" prints every property, while the option names are
				// matched ignoring case. A key actually named "all" cannot be printed on its own.
				if (key.equals("all")) {
					System.out.println ("-- listing properties --");
					for (String name : properties.stringPropertyNames()) {
						System.out.println (name + "=" + properties.getProperty(name));
					}
				} else {
					// Properties.getProperty returns null for a missing key, so this prints
					// "key=null", as the usage describes.
					System.out.println (key + "=" + properties.getProperty(key));
				}
			} catch (Exception e) {
				e.printStackTrace ();
			}
			
		} else {
			System.out.println ("bcrepo.sh --productproperties - Displays repository ProductProperties <key,value> pairs.");
			System.out.println ();
			System.out.println ("Usage:");
			System.out.println ();
			System.out.println ("bcrepo.sh --productproperties --listproducts");
			System.out.println ("  Lists all products managed by ProductProperties.");
			System.out.println ();
			System.out.println ("bcrepo.sh --productproperties --listkeys toolkituuid");
			System.out.println ("  Lists all keys managed by ProductProperties for this product.");
			System.out.println ();
			System.out.println ("bcrepo.sh --productproperties --print toolkituuid key");
			System.out.println ("  Prints the value for the given toolkituuid and key.");
			System.out.println ("  The key can be the string \"all\" to print all values for this product");
			System.out.println ();
			// Exit status 1 marks unrecognized or incomplete arguments for the calling script.
			System.exit(1);
		}
	}
}
