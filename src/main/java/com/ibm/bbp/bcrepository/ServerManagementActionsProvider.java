package com.ibm.bbp.bcrepository;

/**
 * <p>Provides the server management actions of a repository resource
 * of a given component type.
 */
public interface ServerManagementActionsProvider {

    public static final String COPYRIGHT =
        "Licensed Materials - Property of IBM (C) COPYRIGHT 2007"
        + ", 2007 All Rights Reserved. US Government Users restricted Rights - "
        + " Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract "
        + "with IBM Corp.";

    public String getRepositoryResourceId();

    public ApplicationComponent.ComponentType getType();

    /**
     * Returns the server management actions of the resource named by getRepositoryResourceId,
     * whose component type is getType.
     */
    public ServerManagementAction[] getServerActions();

}
