package com.ibm.bbp.bcrepository;

/**
 * This class contains common information about the Toolkit Repository.
 * 
 */
public final class RepositoryCommon {
  public static final String COPYRIGHT =
      "Licensed Materials - Property of IBM (C) COPYRIGHT 2008, 2008 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";


  // types of resource paths
  public enum PathType {
    UNDEFINED,
    ABSOLUTE,
    RELATIVE
  }

  private RepositoryCommon() {

  }
}
