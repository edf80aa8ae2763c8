package com.ibm.bbp.framework.util;

import com.ibm.bbp.bcrepository.Product;
import com.ibm.bbp.util.exception.BBPException;

/**
* The ProductCache class is a convenience class that allows framework
* client code to easily find and list products in the system.
*
* <p>This class is final and cannot be subclassed.
*/
public final class ProductCache {
   
   public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp (C) COPYRIGHT 2008, 2008 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
   
   /**
    * Static delegates only. The repository class of the same simple name is fully qualified below
    * because this class shadows that name.
    */
   private ProductCache() {}

   /**
    * Passes the ID through unchanged. Lookup and the missing-ID result come from the repository
    * cache.
    */
   public static Product findProduct(String productId) throws BBPException {
      return com.ibm.bbp.bcrepository.ProductCache.findProduct(productId);
   }

   /**
    * Obtains a list of Product object that represent the
    * products contained in the framework that are not hidden.
    *
    * @return An array of Product objects that are in the framework.
    *
    * @throws BBPException
    *            A checked exception.
    */
   public static Product[] listProducts() throws BBPException {
      // The result comes from the repository cache and is not changed here. Use
      // listProductsIncludingHidden to get hidden products as well.
      return com.ibm.bbp.bcrepository.ProductCache.listProducts();
   }
   /**
    * Obtains a list of Product object that represent all
    * products contained in the framework.
    *
    * @return An array of Product objects that are in the framework.
    *
    * @throws BBPException
    *            A checked exception.
    */
   public static Product[] listProductsIncludingHidden()
         throws BBPException {
      return com.ibm.bbp.bcrepository.ProductCache.listProductsIncludingHidden();
   }
   /**
    * Obtains a list of Product objects that represent all
    * products in the specified state that are not hidden.
    *
    * @return An array of Product object that are in the specified state.
    *
    * @throws BBPException
    *            A checked exception.
    */
   public static Product[] listProductsInState(Product.ProductState state)
         throws BBPException {
      return com.ibm.bbp.bcrepository.ProductCache.listProductsInState(state);
   }
   /**
    * Obtains a list of Product objects that represent all
    * products in the specified state.
    *
    * @return An array of Product object that are in the specified state.
    *
    * @throws BBPException
    *            A checked exception.
    */
   public static Product[] listProductsInStateIncludingHidden(
         Product.ProductState state) throws BBPException {
      return com.ibm.bbp.bcrepository.ProductCache.listProductsInStateIncludingHidden(state);
   }
}
