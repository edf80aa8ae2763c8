package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;

import java.util.ArrayList;

/**
 * ProductCache is a utility class which maintains an in-memory cache
 * of the most recently listed products in the repository.
 * 
 * If anything has been added, modified, or deleted in the repository
 * since the previous list, the cache is reloaded.  Otherwise, the
 * cached list is returned to the caller. 
 *
 */
public final class ProductCache {
	
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp (C) COPYRIGHT 2008, 2008 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Corp."; //$NON-NLS-1$
	
	/* This object is a static object, but construction of the object 
	 * is done internally.  The only public interface to this API
	 * are the static methods.
	 */
	private static ProductCache _instance = new ProductCache();
	
	/**
	 * findProduct searches for a cached repository Product with
	 * the given toolkit UUId. 
	 * @param toolkitUUId
	 * @return
	 */
	public static Product findProduct(String toolkitUUId) throws BBPException {
		// The returned array is shared cache state. Its Product objects are marked read-only, and
		// callers see them as loaded at the last refresh.
		Product[] cacheList = _instance.listCache();
		if (cacheList == null) {
			// something horrible happened (such as failure to refresh cache)
			return null;
		} else {
			Product product = null;
			for (Product prod : cacheList) {
				// equals is called on the argument, so toolkitUUId must not be null. The first
				// product in cache order that matches wins.
				if (toolkitUUId.equals(prod.getToolkitUUId())) {
					product = prod;
					break;
				}
			}
			// Could be null, if the specified product was recently deleted from the repository
			return product;
		}
	}

	/**
	 * findProductByRetainPid probes for a cached repository Product with
	 * the given RETAIN PID.
	 */
	public static Product findProductByRetainPid(String retainPid) throws BBPException {
		Product[] cacheList = _instance.listCache();
		if (cacheList == null) {
			// something horrible happened (such as failure to refresh cache)
			return null;
		} else {
			Product product = null;
			for (Product prod : cacheList) {
				// The first product in cache order whose RETAIN PID matches is returned. retainPid
				// must not be null.
				if (retainPid.equals(prod.getRetainPid())) {
					product = prod;
					break;
				}
			}
			// Could be null, if the specified product was recently deleted from the repository
			return product;
		}
	}

	
	/* 
	 * Search an array of Strings for a match on a given string.
	 */
	private static boolean arrayContains(String[] list, String searchFor) {
		// searching for a null, or searching in a null list, is always unsuccessful
		if (searchFor == null || list == null) return false;
		for (String s : list) {
			if (searchFor.equals(s)) {
				return true;
			}
		}
		return false;
	}
	

	/* 
	 * Search an array of Strings for a match on a given string, return the array index
	 * or -1 for no match.
	 */
	private static int indexOf(String[] list, String searchFor) {
		// searching for a null, or searching in a null list, is always unsuccessful
		if (searchFor == null || list == null) return -1;
		// Returns the first matching position only.
		for (int i=0; i < list.length; i++) {
			if (searchFor.equals(list[i])) {
				return i;
			}
		}
		return -1;
	}
	
	
	/**
	 * Return a list of products currently stored in the repository which are 
	 * dependent upon the product whose RetainPID is given.
	 * @param pid
	 * @return A Product[] array; may be zero-length but should not be null.
	 * @throws BBPException
	 */
	public static Product[] listDependentProductsForPid (String pid) throws BBPException {		
		// A null or empty PID matches nothing and yields an empty array without touching the
		// cache.
		if (pid == null || pid.length() == 0) {
			return new Product[0];
		} else {
			Product[] cacheList = _instance.listCache();
			if (cacheList == null) {
				// something horrible happened (such as failure to refresh cache)
				return new Product[0];
			} else {
				ArrayList<Product> list = new ArrayList<Product>();
				for (Product product : cacheList) {
					// for-each product; check to see if search pid is required
					// by this product.
					String[] requiredPids = product.getRequiredProductPids();
					// A product with no required PIDs (null array) is never counted as a
					// dependent.
					if (arrayContains(requiredPids, pid)) {
						list.add(product);
					}
				}
				return list.toArray(new Product[list.size()]);
			}
		}
	}

	/**
	 * Return a list of RetainPIDs for products currently stored in the repository which are 
	 * dependent upon the product whose RetainPID is given.
	 * @param pid RetainPID for the product to search for.
	 * @return  A String[] list of RetainPIDs for all dependent products. 
	 * 	May be zero-length but will not be null.
	 * @throws BBPException
	 */
	public static String[] listDependentProductPids (String pid) throws BBPException {
		Product[] products = listDependentProductsForPid(pid);
		String[] list;
		if (products == null) {
			list = new String[0];
		} else {
			list = new String[products.length];
			for (int i=0; i < products.length; i++) {
				list[i] = products[i].getRetainPid();
			}
		}
		return list;
	}
	

	/**
	 * Return a list of ToolkitUUIDs for products in this service engine
	 * which require the specified product (as indicated by the RetainPID). 
	 * @param toolkitUUId ToolkitUUID for the product to search for.
	 * @return  A String[] list of ToolkitUUIDs for all dependent products. 
	 * 	May be zero-length but will not be null.
	 * @throws BBPException
	 */
	public static String[] listDependentProductToolkitUUIds(String toolkitUUId) throws BBPException {
		Product product = findProduct(toolkitUUId);
		if (product == null) {
			return new String[0];
		} else {
			Product[] dependents = listDependentProductsForPid (product.getRetainPid());
			if (dependents == null) {
				return new String[0];
			} else {
				String[] list = new String[dependents.length];
				for (int i=0; i < dependents.length; i++) {
					list[i] = dependents[i].getToolkitUUId();
				}
				return list;
			}
		}
	}
	
	/**
	 * Return a list of ToolkitUUIDs for products in this service engine
	 * which require the specified product (as indicated by the RetainPID).
	 * @param product The product to search for.
	 * @return  A String[] list of ToolkitUUIDs for all dependent products.
	 * 	May be zero-length but will not be null.
	 * @throws BBPException 
	 */
	public static String[] listDependentProductToolkitUUIds (Product product) throws BBPException {
		if (product == null) {
			return new String[0];
		} else {
			Product [] products = listDependentProductsForPid (product.getRetainPid());
			if (products == null) {
				return new String[0];
			} else {
				String[] list = new String[products.length];
				for (int i=0; i < products.length; i++) {
					list[i] = products[i].getToolkitUUId();
				}
				return list;
			}
		}
	}

	/**
	 * Returns a list of products which is sorted in an undefined but consistent order.
	 * This list excludes any hidden service products.
	 */
	public static Product[] listProducts() throws BBPException {
		Product[] cacheList = _instance.listCache();
		if (cacheList == null) {
			// something horrible happened (such as failure to refresh cache)
			return null;
		} else {
			// Determine the size of the prod list
			int _size = 0;
			// The first pass counts matches so the result array is exactly sized. The second pass
			// fills it in cache order.
			for (Product product : cacheList) {
				// Skip hidden service products
				if (product.getApplicationType() != Product.ApplicationType.HIDDEN_SERVICE) _size++;
			}
			
			// Create the prod list
			Product[] list = new Product[_size];
			int idx = 0;
			for (Product product : cacheList) {
				// Skip hidden service products
				if (product.getApplicationType() != Product.ApplicationType.HIDDEN_SERVICE) {
					list[idx] = product;
					idx++;
				}
			}
			return list;
		}
	}
	
	/**
	 * Returns a list of products which is sorted in an undefined but consistent order.
	 * This list includes hidden service products.
	 */
	public static Product[] listProductsIncludingHidden() throws BBPException {
		// This returns the cached array itself, not a copy. Writing into it alters what every
		// later caller sees until the next reload.
		return _instance.listCache();
	}

	/**
	 * Returns a list of all products in the system in a particular state.
	 * This list excludes any hidden service products.
	 */
	public static Product[] listProductsInState(Product.ProductState state) throws BBPException {
		Product[] cacheList = _instance.listCache();
		if (cacheList == null) {
			// something horrible happened (such as failure to refresh cache)
			return null;
		} else {
			// Determine the size of the prod list
			int _size = 0;
			// The filter here must match the one in the fill loop below. If they differ, the array
			// is either overrun or left with null slots.
			for (Product product : cacheList) {
				// Skip hidden service products
				if (product.getApplicationType() != Product.ApplicationType.HIDDEN_SERVICE && product.getState().equals(state)) _size++;
			}
			
			// Create the prod list
			Product[] list = new Product[_size];
			int idx = 0;
			for (Product product : cacheList) {
				// Skip hidden service products
				if (product.getApplicationType() != Product.ApplicationType.HIDDEN_SERVICE && product.getState().equals(state)) {
					list[idx] = product;
					idx++;
				}
			}
			return list;
		}
	}

	/**
	 * Returns a list of all products in the system in a particular state.
	 * This list includes hidden service products.
	 */
	public static Product[] listProductsInStateIncludingHidden(Product.ProductState state) throws BBPException {
		Product[] cacheList = _instance.listCache();
		if (cacheList == null) {
			// something horrible happened (such as failure to refresh cache)
			return null;
		} else {
			// Determine the size of the prod list
			int _size = 0;
			for (Product product : cacheList) {
				if (product.getState().equals(state)) _size++;
			}
			
			// Create the prod list
			Product[] list = new Product[_size];
			int idx = 0;
			for (Product product : cacheList) {
				if (product.getState().equals(state)) {
					list[idx] = product;
					idx++;
				}
			}
			return list;
		}
	}

	/**
	 * Returns a list of the toolkit UUIDs for products required by this given product.
	 * @param toolkitUUId
	 * @return  A String[] list of ToolkitUUIDs for all required products; a missing
	 * 	required product is given by its missing pid description.
	 * 	May be zero-length but will not be null.
	 * @throws BBPException
	 */
	public static String[] listRequiredProductToolkitUUIds(String toolkitUUId) throws BBPException {
		Product[] cacheList = _instance.listCache();
		if (cacheList == null) {
			// something horrible happened (such as failure to refresh cache)
			return new String[0];
		} else {
			// find the specific prod requested
			Product product = null;
			for (int i=0; i < cacheList.length; i++) {
				if (toolkitUUId.equals(cacheList[i].getToolkitUUId())) {
					product = cacheList[i];
					break;
				}
			}
			if (product == null) {
				// requested product not present in cache
				return new String[0];
			}
			
			// now product is cast in bronze, and we can get the list of pids
			String[] requiredPids = product.getRequiredProductPids();
			
			if (requiredPids == null || requiredPids.length == 0) {
				// Specified product has no required pids
				return new String[0];
			} else {
				// Initialize the required product UUIDs list to missing pid descriptions,
				// then replace them with UUIDs as found for present pids.
				String[] uuids = new String[requiredPids.length];
				int missingCount = 0;
				for (int i= 0; i < uuids.length; i++) {
					uuids[i] = ProductImpl.makeMissingPidString(requiredPids[i]);
				}
				// Add the UUIDs for each required product which actually exists
				for (int i=0; i < cacheList.length; i++) {
					// indexOf returns the first match, so a PID listed twice in requiredPids gets
					// a UUID only at its first position. If two cached products share a PID, the
					// later one in cache order wins.
					int index = indexOf(requiredPids, cacheList[i].getRetainPid());
					if (index != -1) {					
						uuids[index] = cacheList[i].getToolkitUUId();
					}
				}
				return uuids; 	
			}
		}
	}

	/**
	 * Return a list of toolkit UUIDs for products that contain the specified component type.
	 * @param type The component type to match.
	 * @return  A String[] list of ToolkitUUIDs for all matching products.
	 * 	May be zero-length; null if the product list could not be loaded.
	 * @throws BBPException
	 */
	public static String[] listToolkituuidsByComponentType(ApplicationComponent.ComponentType type) throws BBPException {
		Product[] cacheList = _instance.listCache();
		ArrayList<String> list = new ArrayList<String>();
		if (cacheList == null) return null; // something horrible happened (such as failure to refresh cache)
		
		for (Product product : cacheList) {
			ServerApplication[] apps = product.getServerApplications();
			if (apps == null) continue;
			for (ServerApplication app : apps) {
				if (app.hasComponentsOfType(type)) {
					list.add(product.getToolkitUUId());
					// The break stops after the first matching application, so each product's UUID
					// is added at most once.
					break;
				}
			}
		}
		return list.toArray(new String[list.size()]);
	}	
	
	
	
	/* ******************************************************************
	 * This API is to be used only by the above static methods.
	 * The static methods get a reference to the _instance singular 
	 * object, then invoke public interfaces of the instance as necessary. 
	 */
	
	private ProductCache() {
		// This constructor is private.  The only instance of this object
		// is constructed when the static class is loaded.
		// DO NOT CALL THIS CONSTRUCTOR.
	}
	
	private Product[] _list = null;
	private Object _repositoryChangeId = null;
	
	/* 
	 * This method is private, referenced only by the static methods above. 
	 */
	private synchronized Product[] listCache() throws BBPException {
		try {
			// If the stored change id still equals the repository's, nothing has been written
			// since the last load, and the cached array is reused.
			if ( _repositoryChangeId != null && _repositoryChangeId.equals(RepositoryUtils.getChangeId())) {
				return _list;
			}
		} catch (Throwable t) {
			// getChangeId() failed, ignore cache and fetch fresh
		}
		// The change id is read before the product list. A write that lands between the two reads
		// leaves an older id with newer data, so the worst case is one extra reload, never a stale
		// list.
		Object changeId = RepositoryUtils.getChangeId();
		_list = Product.listProductsIncludingHidden();
		_repositoryChangeId = changeId;
		if (_list != null) {
			// Every caller shares the same Product objects, so they are locked against
			// modification before being handed out.
			for (Product p : _list) p.markReadonly();
		}
		return _list;	
	}
}
