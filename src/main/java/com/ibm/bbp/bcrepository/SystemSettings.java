package com.ibm.bbp.bcrepository;

import com.ibm.bbp.framework.repository.CubeRepository;
import com.ibm.bbp.util.exception.BBPException;

import java.io.PrintStream;

/**
 * Provides access to system-wide "setting" values, such as the Site ID.
 */
public class SystemSettings
{
  public static final String COPYRIGHT = "Licensed Materials - Property of IBM "
    + "(C) COPYRIGHT 2007, 2009 All Rights Reserved. US Government "
    + "Users restricted Rights -  Use, Duplication or "
    + "Disclosure restricted by GSA ADP Schedule "
    + "Contract with IBM Corp.";

    // keys for LocalProperties
    private static final String CUBE_NAME_KEY = "com.ibm.bbp.framework.repository.cubeDescriptiveName";
    private static final String IBM_CUSTOMER_NUMBER_KEY = "com.ibm.bbp.framework.repository.ibmCustomerNumber";
    private static final String SITE_ID_KEY = "com.ibm.bbp.framework.repository.siteId";

    /**
     * Get the descriptive name of the Cube.
     * @return The Cube's name
     * @throws BBPException if a system error occurs
     */
    public static String getCubeDescriptiveName() throws BBPException
    {
      String result = LocalProperties.getInstance().get(
        CUBE_NAME_KEY);
      return result;
    }

    /**
     * Set the descriptive name of the Cube.
     * @param cubeName The name of the Cube
     * @throws BBPException if a system error occurs
     */
    public static void setCubeDescriptiveName(String cubeName)
      throws BBPException
    {
      LocalProperties.getInstance().set(CUBE_NAME_KEY, cubeName);
    }

    /**
     * Get the Universally Unique Identifier of the Cube.
     * @return The Cube's UUID
     */
    public static String getCubeUUID()
    {
      // Unlike the other settings, the UUID comes from CubeRepository rather than LocalProperties,
      // and this class offers no setter for it.
      String result = CubeRepository.getCubeUUID();
      return result;
    }
	  
    /**
     * Get the IBM customer number of this cube.
     * @return The IBM customer number
     * @throws BBPException if a system error occurs
     */
    public static String getIbmCustomerNumber()
      throws BBPException
    {
        String result = LocalProperties.getInstance()
            .get(IBM_CUSTOMER_NUMBER_KEY);
        return result;
    }

    /**
     * Set the IBM customer number of this cube.
     * @param customerNumber The IBM customer number
     * @throws BBPException if a system error occurs
     */
    public static void setIbmCustomerNumber(String customerNumber)
      throws BBPException
    {
        LocalProperties.getInstance().set(IBM_CUSTOMER_NUMBER_KEY, customerNumber);
    }

    /**
     * Get the Site ID for this cube.
     * @return The Site ID
     * @throws BBPException if a system error occurs
     */
    public static String getSiteId() throws BBPException {
      String result =
        LocalProperties.getInstance().get(SITE_ID_KEY);
      return result;
    }

    /**
     * Set the Site ID for this cube.
     * @param siteId The Site ID to set
     * @throws BBPException if a system error occurs
     */
    public static void setSiteId(String siteId) throws BBPException {
        LocalProperties.getInstance().set(SITE_ID_KEY, siteId);
    }

  static void print(PrintStream out, String prefix)
  {
    // Each read below assigns value on both the success and the failure path, so no earlier
    // setting's value is printed twice.
    String value = null;

    out.println(prefix + "---SystemSettings---");
    final String prefix2 = prefix + "  ";

    out.println(prefix2 + "CubeUUID=<" + getCubeUUID() + ">");

    // Each setting is read in its own try, so a failing one prints its BBPMessage in place of the
    // value and the remaining settings still print.
    try
    {
      value = getCubeDescriptiveName();
    } catch (BBPException ex)
    {
      value = ex.getBBPMessage().toString();
    }
    out.println(prefix2 + "CubeDescriptiveName=<" + value + ">");

    try
    {
      value = getIbmCustomerNumber();
    } catch (BBPException ex)
    {
      value = ex.getBBPMessage().toString();
    }
    out.println(prefix2 + "IBMCustomerNumber=<" + value + ">");

    try
    {
      value = getSiteId();
    } catch (BBPException ex)
    {
      value = ex.getBBPMessage().toString();
    }
    out.println(prefix2 + "SiteId=<" + value + ">");
  }

  public static void main(String[] args)
  {
		// Only the single exact argument "--print" prints. Any other argument list prints usage
		// and exits with status 1, while an exception from print is only written out and main
		// returns normally.
		if ((args.length == 1) && (args[0].equals("--print")))
    {
      try
      {
        print(System.out, "");
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
		else
    {
      System.out.println("bcrepo.sh --systeminfo - Prints cube system info.");
      System.out.println("");
      System.out.println("Usage: bcrepo.sh --systeminfo --print");
      System.exit(1);
    }
	}
  

}
