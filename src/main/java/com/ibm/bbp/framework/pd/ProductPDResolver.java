package com.ibm.bbp.framework.pd;

import com.ibm.bbp.bcrepository.AbstractApplicationContainer;
import com.ibm.bbp.bcrepository.ApacheApplicationContainer;
import com.ibm.bbp.bcrepository.ApplicationComponent;
import com.ibm.bbp.bcrepository.DB2ApplicationContainer;
import com.ibm.bbp.bcrepository.DominoApplicationContainer;
import com.ibm.bbp.bcrepository.ProblemMonitoringLog;
import com.ibm.bbp.bcrepository.ProblemReportingGatherFile;
import com.ibm.bbp.bcrepository.Product;
import com.ibm.bbp.bcrepository.RepositoryCommon;
import com.ibm.bbp.bcrepository.ServerApplication;
import com.ibm.bbp.bcrepository.WasApplicationContainer;
import com.ibm.bbp.framework.util.DB2InstanceInfo;
import com.ibm.bbp.framework.util.ProductCache;
import com.ibm.bbp.framework.util.ProductResourceResolver;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Contains logic to resolve various product-specific information such as PM log files
 * and catalog files for use by various components of the system. This class uses the
 * information contained in the product stack in the Business Continuity repository to
 * resolve the product information. In most cases, the product stack provides all the
 * information needed to resolve any product and stack products. If the product does not
 * exist in the repository, then no information is provided about the product. In cases
 * where the information cannot be obtained wholly from the repository, the class 
 * possesses the logic needed to obtain the necessary information (i.e., WAS profile 
 * name or DB2 instance name).
 */
public class ProductPDResolver {
	
	private ProductPD parentProd = null;
	private Hashtable<String, ProductPD> stackProducts = new Hashtable<String, ProductPD>();
	
	private static BBPLogger logger = BBPLoggerFactory.getLogger("com.ibm.bbp.framework.pd");
    private static final String CLAS = ProductPDResolver.class.getCanonicalName();
	
	public static final String VAR_APACHE_INSTANCE = "APACHE_INSTANCE";
	public static final String VAR_WAS_PROFILE_NAME = "WAS_PROFILE_NAME";
	public static final String VAR_WAS_SERVER_NAME = "WAS_SERVER_NAME";
	public static final String VAR_WAS_PROFILE_PATH = "WAS_PROFILE_PATH";
	public static final String VAR_DOMINO_DATA_PATH = "DOMINO_DATA_PATH";
	public static final String VAR_DOMINO_INSTANCE = "DOMINO_INSTANCE";
	public static final String VAR_DB2_INSTANCE = "DB2_INSTANCE";
	public static final String VAR_DB2_PATH = "DB2_PATH";

	private static final Pattern VAR_PATTERN = Pattern.compile("\\$\\{[^}]*\\}");
	private static final String SEP = File.separator;
	private static boolean DEBUG_TRACE = false;
	
	public ProductPDResolver(String toolkitUUID) throws BBPException {
		if (DEBUG_TRACE) logger.trace("Constructing ProductPDResolver for " + toolkitUUID, CLAS, "ProductPDResolver()");
		ProductPD pd = new ProductPD(toolkitUUID);

		// parentProd must be set before populateProductPD runs, because addToStack compares every
		// id against parentProd's id. The parent itself is never put in stackProducts.
		this.parentProd = pd;
		populateProductPD(pd);
	}

	/**
	 * Helper method that populates all information contained in the ProductPD object.
	 * This method uses calls to the repository API to gather all the information about
	 * the product and then resolves it against other information such as container type
	 * products.
	 * 
	 * @param pd
	 * @throws BBPException
	 */
	private void populateProductPD(ProductPD pd) throws BBPException {
		
		Product product = ProductCache.findProduct(pd.getToolkitUUID());
		if (product == null)
			throw new BBPException(new BBPMessage("BBP46001", null, pd.getToolkitUUID()));
		
		// Get application level information
		ServerApplication[] serverApplications = product.getServerApplications();
		if (serverApplications != null) {
			// Only the first server application is read. The product's display name, script, mask,
			// catalogs and components all come from it.
			ServerApplication serverApplication = serverApplications[0];
			
			pd.setDisplayNameID(serverApplication.getNameId());
			
			String script = serverApplication.getMustGatherScript();
			if (script != null) pd.setGatherScript(script);
			
			String gatherFileMask = serverApplication.getGatherFileMask();
			if (gatherFileMask != null) pd.setGatherFileMask(gatherFileMask);
			
			String catalogs[] = serverApplication.getSymptomCatalogs();
			if (catalogs != null) {
				for (String catalog : catalogs)
					pd.addCatalog(catalog);
			}
			populateComponentData(serverApplication, pd);
			setProductSpecificGatherFiles(pd);
		}
		// A product with no server applications is still added to the stack, with empty data.
		addToStack(pd);
	}
	
	private void addToStack(ProductPD pd) {
		String id = pd.toolkitUUID;
		
		// Add the product to the stack if it is a different product or only of there is no entry for the product yet
		if (!this.parentProd.toolkitUUID.equals(id) && !stackProducts.containsKey(id))
			stackProducts.put(id, pd);
	}
	
	/**
	 * This drops at most one trailing separator, so "/opt/data/" becomes "/opt/data" and
	 * "/opt/data//" becomes "/opt/data/". A null or empty value is returned unchanged. The trimmed
	 * value keeps a path like "${DOMINO_DATA_PATH}/x" from getting a doubled separator.
	 */
	private String trimPathVar(String varContents) {
		String result = varContents;
		
		if (varContents == null)
			return result;
		
		int last = varContents.length();
		if (last == 0)
			return result;
		
		if (varContents.charAt(last-1) != File.separatorChar)
			return result;
		
		result = varContents.substring(0, last-1);
		return result;
	}
	
	/**
	 * Helper method that populated component data (logs, provNames, etc.) for each stack
	 * product entry reported from the repository. This method should be called to populate
	 * all application logs, gather files, etc. 
	 * 
	 * @param serverApplication the server application containing components to be resolved
	 * @param pd the "parent" product for the components
	 */
	private void populateComponentData(ServerApplication serverApplication, ProductPD pd) {
		
		// Get component level information and create stack products
		ApplicationComponent[] components = serverApplication.getComponents();
		if (components != null) {
			for(ApplicationComponent component : components) {
				@SuppressWarnings("unused")
				String id = null;
				ContainerProductPD stackPD = createStackProduct(component);
				
				String stackComponentInstallPath = component.getInstallPath();
				
				// if a base path is found in stackPD, use it when deriving installPath below
				if (stackPD != null && stackPD.getRelativePathBase() != null) {
					stackComponentInstallPath = stackPD.getRelativePathBase();
				}
				
				// Check if this parent product needs an install path variable to be set
				if (pd instanceof ContainerProductPD) {
					ContainerProductPD containerPD = (ContainerProductPD)pd;
					// Only an LDAP stack product sets an install path variable, DOMINO_DATA_PATH.
					// The component's install path is stored on this parent before its logs are
					// resolved, so those log paths can use it.
					if (containerPD.needsComponentInstallPath()){
						String var = containerPD.getComponentInstallPathVar();
						if (DEBUG_TRACE) logger.trace("setting var: " + var + "=" + component.getInstallPath(), CLAS, "populateComponentData");
						containerPD.addContainerVar(var, trimPathVar(component.getInstallPath()));
					}
				}

				// Process logs
				ProblemMonitoringLog[] logs = component.getLogs();
				if (logs != null) {

					for (ProblemMonitoringLog log : logs) {
						PMLog pLog = null;
						try {
							String provName = log.getAdapterURI();
							String filePath = null;
							
							// A log with no adapter URI is ignored. Gather files below need no
							// adapter.
							if (provName != null) {
								filePath = log.getPath();
								if (filePath != null) {
									filePath = replaceVars(filePath, pd);
									if (filePath != null) {
										// Path types other than ABSOLUTE and RELATIVE leave pLog
										// null, so the log is skipped without a message.
										if (log.getPathType() == RepositoryCommon.PathType.ABSOLUTE) {
											pLog = new PMLog(provName, filePath);
										} else if (log.getPathType() == RepositoryCommon.PathType.RELATIVE) {
											if (stackComponentInstallPath != null && stackComponentInstallPath.length() > 0) {
												// Example: base "/opt/was/profiles/p1" and
												// "logs/SystemOut.log" give
												// "/opt/was/profiles/p1/logs/SystemOut.log".
												String lfile = ensureFileSep(stackComponentInstallPath) + filePath;
												pLog = new PMLog(provName, lfile);
											} else {
												logger.severe("Relative path specified for log file but component " + component.getId() + " does not contain a relative path type: " + component.getType(), CLAS, "populateComponentData");
											}
										}
									}
								}
							}

							if (pLog != null) {
								pLog.setInterval(log.getFrequency());
								setInstance(pLog, pd);
								pd.addLog(pLog);
							}
						} catch (BBPException e) {
							logger.severe(e.getBBPMessage(), CLAS, "populateComponentData");
						}
					}
				}

				ProblemReportingGatherFile[] gfiles = component.getGatherFiles();
				if (gfiles != null) {
					// Gather files are resolved the same way as logs: variables are replaced, then
					// ABSOLUTE paths are kept as they are and RELATIVE ones are prefixed with the
					// component base.
					for (ProblemReportingGatherFile file : gfiles) {

						try {
							String filePath = file.getPath();

							filePath = replaceVars(filePath, pd);
							if (filePath != null) {
								if (file.getPathType() == RepositoryCommon.PathType.ABSOLUTE) {
									pd.addMustGatherFile(filePath);
								} else if (file.getPathType() == RepositoryCommon.PathType.RELATIVE) {
									if (stackComponentInstallPath != null && stackComponentInstallPath.length() > 0) {
										pd.addMustGatherFile(ensureFileSep(stackComponentInstallPath) + filePath);
									} else {
										logger.severe("Relative path specified for gather file but component " + component.getId() + " does not contain a relative path type: " + component.getType(), CLAS, "populateComponentData");
									}
								}
							}
						} catch (BBPException e) {
							logger.severe(e.getBBPMessage(), CLAS, "populateComponentData");
						}
					}
				}
			}
		}
	}
	
	/**
	 * Helper method that creates the stack product based on the component. This method
	 * creates any app server (WAS, DB2, Apache, other third party DIA supported apps).
	 * Note that in most cases, the populateProductPD() is called to take the additional steps 
	 * required to create catalogs, etc., but in special cases such as DB2 service, the 
	 * intermediate steps may not be necessary if the client determines additional steps
	 * beyond this call are unnecessary.
	 * Note: This method must be capable of creating the appropriate parent pd for
	 * ANY type of app server supported.
	 * 
	 * @param component
	 */
	private ContainerProductPD createStackProduct(ApplicationComponent component) {
		ContainerProductPD rPd = null;
		
		try {
			
			AbstractApplicationContainer acont = component.getContainer();
			// A component with no container gets no stack product, and its own install path stays
			// the relative base.
			if (acont == null) {
				logger.traceFiner("container does not exist for component: " + component.getId() + " type: " + component.getType(), CLAS, "createStackProduct");
				return rPd;
			}
			
			switch (component.getType()) {
				case APACHE: {
					rPd = new ContainerProductPD("com.ibm.bbp.apache");
					ApacheApplicationContainer acCont = (ApacheApplicationContainer) acont;

					if (DEBUG_TRACE) logger.trace("setting var: APACHE_INSTANCE=" + acCont.getToolkitName(), CLAS, "createStackProduct");
					rPd.addContainerVar(VAR_APACHE_INSTANCE, acCont.getToolkitName());
					break;
				}
				case DB2_SERVICE: {
					rPd = new ContainerProductPD("com.ibm.bbp.db2.service");
					// DB2 service values come from DB2InstanceInfo, not from the component's
					// container. The path is DB2InstanceInfo.getPath(), the separator, and the
					// instance name lowercased.
					DB2InstanceInfo.DB2StaticData dInfo = DB2InstanceInfo.retrieveStaticInfo();
					
					if (DEBUG_TRACE) logger.trace("setting var: DB2_INSTANCE=" + dInfo.getInstanceName(), CLAS, "createStackProduct");
					rPd.addContainerVar(VAR_DB2_INSTANCE, dInfo.getInstanceName());
					
					if (DEBUG_TRACE) logger.trace("setting var: DB2_PATH=" + DB2InstanceInfo.getPath() + File.separator + dInfo.getInstanceName().toLowerCase(), CLAS, "createStackProduct");
					rPd.addContainerVar(VAR_DB2_PATH, DB2InstanceInfo.getPath() + File.separator + dInfo.getInstanceName().toLowerCase());

					// Put DB2 service entry in map and return null -- since the DB2 service
					// doesn't need to go through the rest of the PD resolution process
					stackProducts.put("com.ibm.bbp.db2.service", rPd);
					// The DB2 service entry goes straight into stackProducts, replacing any
					// earlier entry under that id and skipping addToStack's rules. Returning null
					// means populateProductPD is not run for it, and the caller falls back to the
					// component's own install path.
					return null;
				}
				case DB2: {
					rPd = new ContainerProductPD("com.ibm.bbp.db2");
					DB2ApplicationContainer dbCont = (DB2ApplicationContainer) acont;

					if (DEBUG_TRACE) logger.trace("setting var: DB2_INSTANCE=" + dbCont.getInstanceName(), CLAS, "createStackProduct");
					rPd.addContainerVar(VAR_DB2_INSTANCE, dbCont.getInstanceName());
					
					if (DEBUG_TRACE) logger.trace("setting var: DB2_PATH=" + DB2InstanceInfo.getPath() + File.separator + dbCont.getInstanceName(), CLAS, "createStackProduct");
					rPd.addContainerVar(VAR_DB2_PATH, DB2InstanceInfo.getPath() + File.separator + dbCont.getInstanceName());
					break;
				}
				case DOMINO: {
					rPd = new ContainerProductPD("com.ibm.bbp.domino");
					
					DominoApplicationContainer dCont = (DominoApplicationContainer) acont;
					
					if (DEBUG_TRACE) logger.trace("setting var: DOMINO_DATA_PATH=" + dCont.getDataPath(), CLAS, "createStackProduct");
					rPd.addContainerVar(VAR_DOMINO_DATA_PATH, trimPathVar(dCont.getDataPath()));
					
					if (DEBUG_TRACE) logger.trace("setting var: DOMINO_INSTANCE=" + dCont.getToolkitName(), CLAS, "createStackProduct");
					rPd.addContainerVar(VAR_DOMINO_INSTANCE, dCont.getToolkitName());
					// The untrimmed data path is kept as the relative base. ensureFileSep adds the
					// separator only when it is missing, so either form joins correctly.
					rPd.setRelativePathBase(dCont.getDataPath());
					break;
				}
				case WAS: {
					rPd = new ContainerProductPD("com.ibm.bbp.was");

					WasApplicationContainer wCont = (WasApplicationContainer) acont;
					if (DEBUG_TRACE) logger.trace("setting var: WAS_PROFILE_PATH=" + wCont.getProfilePath(), CLAS, "createStackProduct");
					rPd.addContainerVar(VAR_WAS_PROFILE_PATH, wCont.getProfilePath());
					
					if (DEBUG_TRACE) logger.trace("setting var: WAS_PROFILE_NAME=" + wCont.getProfileName(), CLAS, "createStackProduct");
					rPd.addContainerVar(VAR_WAS_PROFILE_NAME, wCont.getProfileName());
					
					if (DEBUG_TRACE) logger.trace("setting var: WAS_SERVER_NAME=" + wCont.getServerName(), CLAS, "createStackProduct");
					rPd.addContainerVar(VAR_WAS_SERVER_NAME, wCont.getServerName());
					rPd.setRelativePathBase(wCont.getProfilePath());
					break;
				}
				
			case LDAP: {
				String hostProdId = acont.getBaseProductToolkitUUId();
				// The LDAP stack product takes the id of its host product, so that product's
				// repository data is loaded through populateProductPD.
				rPd = new ContainerProductPD(hostProdId);
				rPd.setComponentInstallPathVar(VAR_DOMINO_DATA_PATH);
				break;				
			}	
			
				default: {
					String prodTKId = acont.getBaseProductToolkitUUId();
					// Without a base product id, no stack product is made for this component type.
					if (prodTKId != null) {
						rPd = new ContainerProductPD(prodTKId);
					}
					break;
				}
			}
			if (rPd != null) {
				// Each container product is resolved through populateProductPD, which walks that
				// product's own components in turn. A container is added to the stack only after
				// its components have been processed. If this throws, the catch below logs it and
				// rPd is still returned but never reaches the stack, so the caller can still use
				// its relative path base.
				populateProductPD(rPd);
			} else if (component.getType() == ApplicationComponent.ComponentType.VOIP) {
				// add VOIP product to stack
				ProductPD voipPd = new ProductPD("com.ibm.bbp.voip");
				addToStack(voipPd);
			}

		} catch (Exception e) {
			logger.severe("caught exception", CLAS, "createStackProduct", e);
		}
		
		return rPd;
	}	
	
	/**
	 * Helper method that replaces variables contained within a file path.
	 * For example: ${WAS_SERVER_NAME}
	 * @param filePath
	 * @return String a path containing the values in place of variables supplied. If the
	 * path contains variables but the product is not a container, then return null
	 */
	private String replaceVars(String filePath, ProductPD pd) throws BBPException {
		// Only variables of pd are looked up, which is the product whose components are being
		// walked, not the stack product built for the component. Example:
		// "${WAS_PROFILE_PATH}/logs/${WAS_SERVER_NAME}/SystemOut.log" with "/opt/p1" and "server1"
		// gives "/opt/p1/logs/server1/SystemOut.log". String.replace swaps every occurrence, so a
		// repeated variable is handled in one pass.
		if (pd instanceof ContainerProductPD) {
			Matcher matcher = VAR_PATTERN.matcher(filePath);
			while(matcher.find()) {
				String group = matcher.group();
				String var = group.replace("${", "");
				var = var.replace("}", "");
				
				String varValue = ((ContainerProductPD)pd).getContainerVar(var);
				// This also covers "${}", which matches with an empty name that is never a key.
				// Throwing here drops just this one path, because callers catch per file.
				if (varValue == null) {
					// If there is a variable we couldn't resolve, we cannot resolve this path
					BBPMessage m = new BBPMessage("BBP45799", null, "Unable to resolve path: " + filePath + " cause: " + group + " unknown");
					throw new BBPException(m);
				} else {
					filePath = filePath.replace(group, varValue);
				}
			}
		} else {
			// A non-container has no variables, so a path naming any makes this return null. The
			// caller then skips that path with no severe log.
			if (filePath.indexOf("${") != -1) {
				// If this is not a container product but there is a variable in the
				// file path, we cannot resolve this path
				logger.traceFiner("returning null for path: " + filePath + " for '" + pd.getToolkitUUID() + "' since ProductPD is not a container type", CLAS, "replaceVars");
				return null;
			}
		}
		return filePath;
	}
	
	/**
	 * Helper method to set product specific gather files.
	 * 
	 * @param pd product pd
	 */
	private void setProductSpecificGatherFiles(ProductPD pd) {
		String toolkitUUID = pd.getToolkitUUID();
		String jsdTookitId = "com.ibm.bbp.jsdt";
		String jsdtGatFile = OSUtils.getPath(OSUtils.OSPath.IBMB_SAT_INSTALL_DIR) + "/3.1/SolutionEnabler/logs";
		
		String wheelhouseWamLoc = OSUtils.getPath(OSUtils.OSPath.IBMB_PRODUCT_LOG_DIR) + SEP + toolkitUUID;
		
		String glob = "/*";
		
		// This is a prefix match, so any toolkit id beginning with the jsdt id qualifies. The SAT
		// log directory is always added for these products. The product log directory is added
		// only when it already exists as a directory.
		if (toolkitUUID.startsWith(jsdTookitId)) {
			pd.addMustGatherFile(jsdtGatFile + glob);

			File wheelhouse = new File(wheelhouseWamLoc);
			if (wheelhouse.isDirectory()) {
				pd.addMustGatherFile(wheelhouseWamLoc + glob);
			} else {
				logger.traceFiner("Product specific files do not exist for " + toolkitUUID, CLAS, "setProductSpecificGatherFiles");
			}
		}
	}
	
	/**
	 * Helper method to set product instance names
	 * 
	 * @param pmLog
	 * @param pd
	 */
	private void setInstance(PMLog pmLog, ProductPD pd) {
		// Only Apache and WAS stack products give logs an instance name. Every other log keeps
		// whatever PMLog holds by default.
		if (pd instanceof ContainerProductPD) {
			String instance = null;
			
			if (pd.getToolkitUUID().equals("com.ibm.bbp.apache"))
				instance = ((ContainerProductPD)pd).getContainerVar(VAR_APACHE_INSTANCE);
			else if (pd.getToolkitUUID().equals("com.ibm.bbp.was")) 
				instance = ((ContainerProductPD)pd).getContainerVar(VAR_WAS_PROFILE_NAME);
			
			if (instance != null) {
				pmLog.setInstance(instance);
			}
		}
	}
	
	/**
	 * Returns the product pd object associated with the given product id. If the 
	 * id is null or not contained within the stack product map for the product,
	 * a BBPException is thrown.
	 * 
	 * @param id toolkit id of the stack product
	 * @return ProductPD object with the product information
	 * @throws BBPException
	 */
	private ProductPD getProductPD(String id) throws BBPException {
		// The parent's own id is never in stackProducts, so asking for it here throws. Use the
		// no-argument accessors for the parent.
		if (id == null ||
				stackProducts.get(id) == null) {
			BBPMessage m = new BBPMessage("BBP45799", null, "Stack product '" + id + "' not valid for product '" + parentProd.getToolkitUUID() + "'");
			throw new BBPException(m);
		}
		
		return stackProducts.get(id);
	}
	
	private static String ensureFileSep(String path) {
		if (!path.endsWith(File.separator)) {
			return path + File.separator;
		} else {
			return path;
		}
	}	
	
	private String getDisplayName(ProductPD pd, Locale locale) {
		return ProductResourceResolver.getResourceString(pd.getToolkitUUID(), pd.getDisplayNameID(), locale);
	}
	
	/**
	 * Returns the list of stack product ids for this product
	 * @return
	 */
	public String[] listStackProducts() {
		// Hashtable keys come back in no fixed order.
		return stackProducts.keySet().toArray(new String[stackProducts.size()]);
	}
	
	/**
	 * Returns the display name of the stack product
	 * identified via the "id". If id is null or the id does not represent 
	 * a product in the stack of this parent product will result
	 * in a BBPException.
	 * 
	 * @param id toolkit id of the stack product
	 * @param locale
	 * @return String the display name of the stack product
	 * @throws BBPException
	 */
	public String getDisplayName(String id, Locale locale) throws BBPException {
		return getDisplayName(getProductPD(id), locale);
	}
	/**
	 * Returns PM log files for the stack product
	 * 
	 * @param id toolkit id of the stack product
	 * @return PMLog[] array of PM log files. empty if no log information
	 * @throws BBPException
	 */
	public PMLog[] getLogs(String id) throws BBPException {
		return getProductPD(id).getLogs();
	}
	
	/**
	 * Returns catalogs for the stack product
	 * 
	 * @param id toolkit id of the stack product
	 * @return String[] array of catalog names. empty if no catalogs available
	 * @throws BBPException
	 */
	public String[] getCatalogs(String id) throws BBPException {
		return getProductPD(id).getCatalogs();
	}

	/**
	 * Returns must-gather files for the stack product
	 * 
	 * @param id toolkit id of the stack product
	 * @return String[] array of must gather file definitions. empty 
	 * if there arent any
	 * @throws BBPException
	 */
	public String[] getMustGatherFiles(String id) throws BBPException {
		return getProductPD(id).getMustGatherFiles();
	}
	
	/**
	 * Returns must-gather script path for the stack product
	 * 
	 * @param id toolkit id of the stack product
	 * @return String script path, null if no script
	 * @throws BBPException
	 */
	public String getGatherScript(String id) throws BBPException {
		return getProductPD(id).getGatherScript();	
	}
	
	public String getGatherFileMask(String id) throws BBPException {
		return getProductPD(id).getGatherFileMask();	
	}
	
	/**
	 * Returns the display name of the parent product.
	 *  
	 * @param locale
	 * @return String product display name
	 */	
	public String getDisplayName(Locale locale) {
		return getDisplayName(parentProd, locale);
	}
	
	/**
	 * Returns PM log files for the parent product
	 * @return PMLog[] array of PM log files. empty if no log information
	 */
	public PMLog[] getLogs() {
		return parentProd.getLogs();
	}
	
	/**
	 * Returns catalogs for the parent product
	 * @return String[] array of catalog names. empty if no catalogs
	 */
	public String[] getCatalogs() {
		return parentProd.getCatalogs();
	}
	
	/**
	 * Returns must-gather files for the parent product
	 * @return String[] array of must-gather files. empty if none available
	 */
	public String[] getMustGatherFiles() {
		return parentProd.getMustGatherFiles();
	}
	
	/**
	 * Returns script defined for the parent product
	 * @return String script path. null if no script
	 */
	public String getGatherScript() {
		return parentProd.getGatherScript();
	}
	
	public String getGatherFileMask() {
		return parentProd.getGatherFileMask();
	}
	
	public Hashtable<String, String> getContainerVars(String id) throws BBPException {
		ProductPD pd = getProductPD(id);
		if (pd instanceof ContainerProductPD) {
			// This is the container's own table, not a copy, so changes made through it affect
			// later path resolution.
			return ((ContainerProductPD)pd).getAllContainerVars();
		} else {
			return new Hashtable<String, String>();
		}
	}
	
	/**
	 * <pre>
     * ProductPD is a class that encapsulates all the data needed to resolve product 
     * information.
	 * </pre>
	 */
	private class ProductPD {
		private String toolkitUUID;
		private String displayNameID;
		private ArrayList<PMLog> pmLogs = new ArrayList<PMLog>();
		private ArrayList<String> catalogs = new ArrayList<String>();
		private ArrayList<String> mustGatherFiles = new ArrayList<String>();
		private String gatherScript = null;
		private String gatherFileMask = null;

		ProductPD(String toolkitUUID) {
			this.toolkitUUID = toolkitUUID;
		}

		public String getToolkitUUID() {
			return toolkitUUID;
		}

		public String getDisplayNameID() {
			return displayNameID;
		}

		protected void setDisplayNameID(String nameID) {
			this.displayNameID = nameID;
		}
		
		public PMLog[] getLogs() {
			// Each call builds a new array, empty when nothing was added and never null.
			return pmLogs.toArray(new PMLog[pmLogs.size()]);
		}
		
		protected void addLog(PMLog log) {
			pmLogs.add(log);
		}
		
		public String[] getCatalogs() {
			return catalogs.toArray(new String[catalogs.size()]);
		}
		
		protected void addCatalog(String catalog) {
			catalogs.add(catalog);
		}
		
		public String[] getMustGatherFiles() {
			return mustGatherFiles.toArray(new String[mustGatherFiles.size()]);
		}
		
		protected void addMustGatherFile(String mustGatherFile) {
			mustGatherFiles.add(mustGatherFile);
		}
		
		public String getGatherScript() {
			return gatherScript;
		}
		
		protected void setGatherScript(String gatherScript) {
			this.gatherScript = gatherScript;
		}
		
		public String getGatherFileMask() {
			return gatherFileMask;
		}
		
		protected void setGatherFileMask(String gatherFileMask) {
			this.gatherFileMask = gatherFileMask;
		}
	}
	
	/**
	 * Class used to contain the ProductPD that is a parent container for other 
	 * applications
	 */
	private class ContainerProductPD extends ProductPD {
		private Hashtable<String, String> containerVars = new Hashtable<String, String>();
		private String installPathVar = null;
		private String relativePathBase = null;

		ContainerProductPD(String toolkitUUID) {
			super(toolkitUUID);
		}
		
		protected void addContainerVar(String key, String value) {
			// A null key or value is dropped, leaving the variable unset. Any path that names it
			// then fails in replaceVars.
			if (key != null && value != null) {
				containerVars.put(key, value);
			}
		}
		
		public String getContainerVar(String key) {
			return containerVars.get(key);
		}
		
		public Hashtable<String, String> getAllContainerVars() {
			return containerVars;
		}
		
		public boolean needsComponentInstallPath() {
			return (installPathVar != null);
		}

		public String getComponentInstallPathVar() {
			return installPathVar;
		}

		public void setComponentInstallPathVar(String installPathVar) {
			this.installPathVar = installPathVar;
		}
		
		String getRelativePathBase() {
			return relativePathBase;
		}
		
		void setRelativePathBase(String relativePathBase) {
			this.relativePathBase = relativePathBase;
		}
		
	}
	
	/***
	 * 
	 * Prints the resolved PD information for one product or for all products
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		
		try {
			Product[] productArr = null;
			
			if (args.length == 2 && args[0].equals("--print")) {
				if (args[1].equals("all")) {
					productArr = ProductCache.listProductsIncludingHidden();
				} else {
					// An unknown id makes the array null, so it is reported as "No products
					// found." and not passed to resolve.
					productArr = new Product[] { ProductCache.findProduct(args[1]) };
					if (productArr[0] == null)
						productArr = null;
				}
			} else {
				System.out.println("bcrepo.sh --pdresolver - Prints repository PD resolver information.");
				System.out.println("");
				System.out.println("Usage:");
				System.out.println("bcrepo.sh --pdresolver --print all");
				System.out.println("  Prints PD resolver information for all products");
				System.out.println("bcrepo.sh --pdresolver --print toolkituuid");
				System.out.println("  Prints PD resolver information for the specified product");
				// Bad arguments end the process with status 1 after the usage text is printed.
				System.exit(1);
			}
			
			// array of products to print
			if (productArr == null) {
				System.out.println("No products found.");
				return;
			}
			
			System.out.println("=====================================================");
			for (Product product : productArr) {
				System.out.println("Resolving PD information for " + product.getToolkitUUId());
				resolve(product.getToolkitUUId());
				System.out.println("=====================================================");
			}

			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void resolveStack(ProductPDResolver prdRez, String id) {
		try {
			PMLog[] logs = prdRez.getLogs(id);
			String[] catalogs = prdRez.getCatalogs(id);
			String gatherFileMask = prdRez.getGatherFileMask(id);
			String[] gatherFiles = prdRez.getMustGatherFiles(id);
			
			System.out.println("stack product: " + id);
			Hashtable valMap = prdRez.getContainerVars(id);
			System.out.println("  variables --> " + valMap.toString());
			System.out.println("  gatherFileMask: " + gatherFileMask);
			
			if (logs == null) {
				System.out.println("  No PM log files.");
			} else {
		
				for(PMLog log: logs) {
					System.out.println("  log --> " + log.getLogFile());
					System.out.println("  gla file --> " + log.getGlaFile());
				}
			}
			
			if (catalogs == null) {
				System.out.println("  No catalogs.");
			} else {
				for(String cat :catalogs) {
					System.out.println("  catalog --> " + cat);
				}
			}
			
			if (gatherFiles == null) {
				System.out.println("  No must gathers.");
			} else {
				for(String gather :gatherFiles) {
					System.out.println("  gather --> " + gather);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each product gets a fresh resolver. Failures are printed and do not stop the loop in main.
	 */
	private static void resolve(String id) {
		try {
			ProductPDResolver prdRez = new ProductPDResolver(id);
			
			PMLog[] logs = prdRez.getLogs();
			String[] catalogs = prdRez.getCatalogs();
			String gatherFileMask = prdRez.getGatherFileMask();
			String[] gatherFiles = prdRez.getMustGatherFiles();
			String[] stackIds = prdRez.listStackProducts();
			
			System.out.println("gatherFileMask: " + gatherFileMask);
			
			if (logs == null) {
				System.out.println("No PM log files.");
			} else {
		
				for(PMLog log: logs) {
					System.out.println("log --> " + log.getLogFile());
					System.out.println("gla file --> " + log.getGlaFile());
				}
			}
			
			if (catalogs == null) {
				System.out.println("No catalogs.");
			} else {
				for(String cat :catalogs) {
					System.out.println("catalog --> " + cat);
				}
			}
			
			if (gatherFiles == null) {
				System.out.println("No must gathers.");
			} else {
				for(String gather :gatherFiles) {
					System.out.println("gather --> " + gather);
				}
			}

			
			for(String stackId : stackIds) {
				resolveStack(prdRez, stackId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
}
