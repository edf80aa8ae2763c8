package com.ibm.bbp.framework.client;

/**
 * Called as each RouterResponse arrives. Returning false stops the router processing further.
 */
public interface RouterEntryCallback
{
  /**
   * This function is called back when a RouterResponse has arrived.
   * @param response The response.
   * @return <b>true</b> if the router should continue processing.
   */
  public boolean shouldRouterProceed(RouterResponse response);
}
