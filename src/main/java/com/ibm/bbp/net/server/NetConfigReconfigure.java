package com.ibm.bbp.net.server;

import com.ibm.bbp.framework.client.BbpLockTransaction;
import com.ibm.bbp.framework.client.BbpUser;
import com.ibm.bbp.framework.common.BbpProgressMonitor;
import com.ibm.bbp.net.NetExternals;
import com.ibm.bbp.net.common.NetAddressUtilities;
import com.ibm.bbp.net.common.NetConfigData;
import com.ibm.bbp.net.common.NetConstants;
import com.ibm.bbp.net.common.NetInterfaceData;
import com.ibm.bbp.net.linux.NetUtilitiesLinux;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.net.UnknownHostException;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

public class NetConfigReconfigure 
{
	private static final String CLASS = NetConfigReconfigure.class.getName() ;
	private static BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net") ;
	
	NetConfig _config = null ;
	NetInterfaceServer _interfaceServer = NetInterfaceServer.getPlatform() ;
	
	/**
	 * Protected constructor
	 * @param config the NetConfig object to reconfigure.
	 */
	protected NetConfigReconfigure(NetConfig config)
	{
		_config = config ;
	}
	
	/**
	 * The copy lets callers remove interfaces while looping, without iterating the server's own
	 * list. LinkedHashSet keeps the server's order.
	 */
	private Set<NetInterfaceData> cloneInterfaceList()
	{
		Set<NetInterfaceData> newList = new LinkedHashSet<NetInterfaceData>() ;
		newList.addAll(_interfaceServer.getInterfaceList()) ;
		return newList ;
	}
	
	/**
	 * Rediscover the configuration information for the network
	 * @return true if successful, otherwise false.
	 */
	public boolean processRediscoverNetwork()
	{
		netLogger.trace("Rediscover network", CLASS, "processRediscoverNetwork") ;
		
		// Save the current configuration to the backup snapshot as the
		// discovered snapshot is to be updated with the rediscovered config.
		if(!saveBackupSnapshot())
			return false ;
		
		if(!refreshInterfaceList())
			return false ;

		// Space-separated text of every listed interface; both discover calls read it.
		String interfaceList = "" ;
		for(NetInterfaceData dd : _interfaceServer.getInterfaceList())
			interfaceList += dd + " " ;
		boolean rc = _config.processGetConfig() ;
		if(rc)
		{
			NetConfig config = NetConfig.getPlatformNewObject() ;
			config.discoverPrivate(interfaceList) ;
			if(config.getPrivateIpAddr() != null && 
					!NetAddressUtilities.isIpAddressInSameSubnet(_config.getPrivateIpAddr(), config.getPrivateIpAddr(), 
							config.getPrivateMask()))
			{
				_config.setPrivateIpAddr(config.getPrivateIpAddr()) ;
				_config.setPrivateMask(config.getPrivateMask()) ;
			}
			// Both the private and the public gateway go through setGatewayIpAddr. When both
			// apply, the public one is written later and wins.
			if(_config.getPrivateGateway() != null && config.getPrivateGateway() != null)
				_config.setGatewayIpAddr(config.getPrivateGateway()) ;
			if(config.getPrivateDnsList() != null)
				_config.setPrivateDnsList(config.getPrivateDnsList()) ;
			// Only update the public information that has already been
			// discovered, and only when the public interface is plugged in
			// and set up.
			if(_config.getPublicPluggedIn() && _config.getPublicDeviceName() != null &&
					_config.getPublicIpAddr() != null)
			{
				config.discoverPublic(interfaceList) ;
				if(config.getPublicIpAddr() != null && 
						!NetAddressUtilities.isIpAddressInSameSubnet(_config.getPublicIpAddr(), config.getPublicIpAddr(), 
								config.getPublicMask()))
				{
					_config.setPublicIpAddr(config.getPublicIpAddr()) ;
					_config.setPublicMask(config.getPublicMask()) ;
				}
				if(_config.getPublicGateway() != null && config.getPublicGateway() != null)
					_config.setGatewayIpAddr(config.getPublicGateway()) ;
				if(config.getPublicDnsList() != null)
					_config.setPublicDnsList(config.getPublicDnsList()) ;
			}
			if(config.getDomainName() != null)
				_config.setDomainName(config.getDomainName()) ;
			// The rediscovered values are saved only if processGetConfig succeeded; a failed save
			// turns the result false.
			if(!saveDiscoveredSnapshot()){
				rc = false ;
			}
		}
		return rc ;
	}
	
	/**
	 * Process the data from the config UI
	 * @param progressMonitor the BBP progress monitor instance.
	 * @param locale the locale for the text of the messages.
	 * @return true if successful, otherwise false.
	 */
	protected boolean processReconfigure(BbpProgressMonitor progressMonitor, Locale locale)
	{
		netLogger.info(_config.toString(), CLASS,"processReconfigure" ) ;
		
		BbpUser user = new BbpUser(_config.userId, _config.password, Locale.getDefault()) ;
		
		ConfigStatus status = getConfigStatus() ;
		synchronized(progressMonitor)
		{
			// Progress runs over 3 units when a reboot is required, otherwise 2. Reconfigure
			// starts at 0 and adds 1 only for the reboot step. processVerify starts at max - 2 and
			// adds 2, so both paths end at max. With a reboot that is 0, 1, 1, 2, 3; without one
			// it is 0, 0, 1, 2.
			progressMonitor.setMaxUnits(status.rebootRequired ? 3 : 2) ;
			progressMonitor.setMessage(getMessageText("BBP10325",locale)) ;
		}
		progressMonitor.setMessage(getMessageText("BBP10326",locale)) ;
		progressMonitor.setCurrentUnits(0) ;
		
		if(!refreshInterfaceList())
			return false ;
		
		NetSnapshotBackupConfig backupSnapshot = null ;
		NetSnapshotGuiConfig guiSnapshot = null ;
		NetSnapshotDiscoveredConfig discoveredSnapshot = null ;
		try
		{
			backupSnapshot = new NetSnapshotBackupConfig() ;
					
			guiSnapshot = new NetSnapshotGuiConfig() ;
			NetConfigData guiConfigData = guiSnapshot.getConfigData() ;
			// Determine the keep current IP address flag on the fly.
			boolean isKeepCurrentIpAddr = true ;
			// The keep flag turns false only when the GUI private address differs from the backup
			// and the current config does not ask to keep it. An unchanged address always keeps
			// the old one, so processVerify removes nothing.
			if(!guiConfigData.getPrivateIpAddr().equals(backupSnapshot.getConfigData().getPrivateIpAddr()) &&
					!_config.getKeepCurrentIpAddr())
				isKeepCurrentIpAddr = false ;
			guiConfigData.setKeepCurrentIpAddr(isKeepCurrentIpAddr) ;
			
			// Resave the data to the gui configuration file.
			guiSnapshot.savePrimaryConfigData(guiConfigData) ;
					
			// Load the discovered snapshot.
			discoveredSnapshot = new NetSnapshotDiscoveredConfig() ;
		}
		catch(BBPException e)
		{
			_config.setMessageId(e.getBBPMessage().getId()) ;
			_config.setMessage(e.getBBPMessage()) ;
			if(e.getCause() != null)
				_config.setMessageCause(e.getCause().getMessage()) ;
			return false ;
		}
	
		netLogger.info(backupSnapshot.toString(), CLASS,"processReconfigure" ) ;
		netLogger.info(discoveredSnapshot.toString(), CLASS,"processReconfigure" ) ;
		// Now deal with each interface one at a time
		boolean isError = false ;
		try
		{
			if(!doit(DoitAction.RECONFIGURE, backupSnapshot, guiSnapshot, user))
			{
				// Save the error information from the orig request so it may be restored later.
				BBPMessage savedDoitMessage = _config.getMessage() ;
				String savedMessageId = _config.getMessageId() ;
				Object[] savedMessageArgs = _config.getMessageArgs() ;
				String savedMessageCause = _config.getMessageCause() ;
				// undo sets message fields of its own, so the fields of the failed doit are saved
				// first and restored afterwards.
				undo(backupSnapshot, guiSnapshot, user) ;
				// Now restore the orig request's error information
				_config.setMessage(savedDoitMessage) ;
				_config.setMessageId(savedMessageId) ;
				_config.setMessageArgs(savedMessageArgs) ;
				_config.setMessageCause(savedMessageCause) ;
				return false ;
			}
			
		}
		catch(Exception e)
		{
			netLogger.severe(new BBPMessage("BBP10002", null), CLASS,"processReconfigure",e) ;
			isError = true ;
			_config.setMessage(new BBPMessage("BBP10002", null)) ;
			_config.setMessageId("BBP10002") ;
			_config.setMessageCause(e.getMessage()) ;
		}
		// An exception from doit also rolls back to the backup.
		if(isError)
		{
			undo(backupSnapshot, guiSnapshot, user) ;
			return false ;
		}
		if(status.rebootRequired)
		{
			progressMonitor.setMessage(getMessageText("BBP10327",locale)) ;
			progressMonitor.addCurrentUnits(1) ;

			//Pause the execution
			long pauseTime = 10000 ;
			// A fixed 10-second pause runs before the reboot flag is set; an interruption ends it
			// early.
			try{Thread.sleep(pauseTime);}catch(InterruptedException e){}
			
			_config.rebootRequired = true ;
		}
		return true ;
	}
	
	/**
	 * Verify the new configuration by removing the old primary private IP
	 * address unless the user has requested to keep the old one.
	 * @param progressMonitor the BBP progress monitor instance.
	 * @param locale the locale for the text of the messages.
	 * @return true if successful, otherwise false.
	 */
	public boolean processVerify(BbpProgressMonitor progressMonitor, Locale locale) 
	{
		long startTime = System.currentTimeMillis() ;
		BbpUser user = new BbpUser(_config.userId, _config.password, Locale.getDefault()) ;
		
		ConfigStatus status = getConfigStatus() ;
		synchronized(progressMonitor)
		{
			progressMonitor.setMaxUnits(status.rebootRequired ? 3 : 2) ;
			// Verify resumes where reconfigure stopped: at unit 1 when a reboot is required,
			// otherwise at 0.
			progressMonitor.setCurrentUnits(progressMonitor.getMaxUnits() - 2) ;
		}
		
		progressMonitor.setMessage(getMessageText("BBP10328",locale)) ;
		progressMonitor.addCurrentUnits(1) ;
		
		NetSnapshotBackupConfig backupSnapshot = null ;
		NetSnapshotGuiConfig guiSnapshot = null ;
		try
		{
			backupSnapshot = new NetSnapshotBackupConfig() ;
			guiSnapshot = new NetSnapshotGuiConfig() ;
		}
		catch(BBPException e)
		{
			_config.setMessageId(e.getBBPMessage().getId()) ;
			_config.setMessage(e.getBBPMessage()) ;
			if(e.getCause() != null)
				_config.setMessageCause(e.getCause().getMessage()) ;
			return false ;
		}
		
		netLogger.info(backupSnapshot.toString(), CLASS,"processVerify" ) ;
		netLogger.info(guiSnapshot.toString(), CLASS,"processVerify" ) ;
		
		if(!refreshInterfaceList())
			return false ;
		
		 // If unchecked, the old private primary IP address must be removed.
		if(!guiSnapshot.getConfigData().getKeepCurrentIpAddr())
		{
			// If several backup entries are primary on the private network, the last one wins.
			String oldPrimaryPrivateIpAddress = null ;
			for(NetInterfaceData ifd : backupSnapshot.getAllInterfaces())
			{
				if(ifd.isPrimaryOnPrivateNetwork())
					oldPrimaryPrivateIpAddress = ifd.getIpAddress() ;
			}
			for(NetInterfaceData ifd : cloneInterfaceList())
			{
				// Only the first live interface with the old address is removed.
				if(oldPrimaryPrivateIpAddress.equals(ifd.getIpAddress()))
				{
					netLogger.trace("Deleting the old primary private IP address " + oldPrimaryPrivateIpAddress, CLASS,"processVerify" ) ;
					if(!_interfaceServer.processRemove(ifd, user))
					{
						_config.setMessageId(_interfaceServer.getMessageId()) ;
						_config.setMessageArgs(_interfaceServer.getMessageArgs()) ;
						_config.setMessageCause(_interfaceServer.getMessageCause()) ;
						return false ;
					}
					break ;
				}
			}
		}
		progressMonitor.setMessage(getMessageText("BBP10328",locale)) ;
		progressMonitor.addCurrentUnits(1) ;
		
		//Pause the execution for at least 10 seconds in total
		long pauseTime = 10000 - (System.currentTimeMillis() - startTime) ;
		if(pauseTime > 0){try{Thread.sleep(pauseTime);}catch(InterruptedException e){}}
		return true ;
	}
	
	/**
	 * Undo the configuration changes made and return to the orig configuration.
	 * @return true if successful, otherwise false.
	 */
	public boolean processUndo()
	{
		netLogger.trace("Undo Network Wizard configuration...", CLASS,"processUndo" ) ;
		
		BbpUser user = new BbpUser(_config.userId, _config.password, Locale.getDefault()) ;
		
		NetSnapshotBackupConfig backupSnapshot = null ;
		NetSnapshotGuiConfig guiSnapshot = null ;
		try
		{
			backupSnapshot = new NetSnapshotBackupConfig() ;
			guiSnapshot = new NetSnapshotGuiConfig() ;
		}
		catch(BBPException e)
		{
			_config.setMessageId(e.getBBPMessage().getId()) ;
			_config.setMessage(e.getBBPMessage()) ;
			if(e.getCause() != null)
				_config.setMessageCause(e.getCause().getMessage()) ;
			return false ;
		}
		
		netLogger.info(guiSnapshot.toString(), CLASS,"processUndo" ) ;
		
		if(!undo(backupSnapshot, guiSnapshot, user))
			return false ;
		
		// The forced release targets the "setupandconfig" lock on the local host.
		if(_config.isUnlockAfterReset())
		{
			String[] locks = new String[1] ;
			locks[0] = "setupandconfig" ;
			BbpLockTransaction lockTransaction = new BbpLockTransaction("127.0.0.1", user, locks) ;
			lockTransaction.releaseForce();
		}
		
		return true ;
	}
	
	/**
	 * Reloads the server's interface list. On failure the server's message is copied into the
	 * config.
	 */
	private boolean refreshInterfaceList()
	{
		if(!_interfaceServer.processList())
		{
			_config.setMessageId(_interfaceServer.getMessageId()) ;
			_config.setMessageArgs(_interfaceServer.getMessageArgs()) ;
			_config.setMessageCause(_interfaceServer.getMessageCause()) ;
			return false ;
		}
		return true ;
	}
	
	/**
	 * The interface is first looked up by its live IP address, in the backup snapshot and then in
	 * the GUI snapshot. It is then re-resolved by label in the target snapshot: the GUI snapshot
	 * for RECONFIGURE, the backup for UNDO. The result is a clone carrying the live label, so the
	 * live object compares equal only when nothing else changed.
	 */
	private NetInterfaceData findNewInterface(DoitAction doitAction, NetInterfaceData configOrigInterface, NetSnapshotBackupConfig backupSnapshot, NetSnapshotGuiConfig guiSnapshot)
	{
		netLogger.trace("\nCurrent values:\t" + configOrigInterface, CLASS,"findNewInterace" ) ;
		// Look the interface up by IP address in the backup snapshot first,
		// then in the gui snapshot.
		NetSnapshotConfig matchIfaceSnapshot = backupSnapshot ;
		NetInterfaceData discoveredInterface = matchIfaceSnapshot.getInterfaceByIpAddress(configOrigInterface.getIpAddress()) ;
		if(discoveredInterface == null)
		{
			matchIfaceSnapshot = guiSnapshot ;
			discoveredInterface = matchIfaceSnapshot.getInterfaceByIpAddress(configOrigInterface.getIpAddress()) ;
		}
		// An interface found in neither snapshot is left as it is.
		if(discoveredInterface == null)
			return configOrigInterface ;
		
		// Now we can cross reference the interface label to the backup or the
		// current configuration snapshots depending on what type of action
		// is being performed.
		NetSnapshotConfig primarySnapshot = doitAction == DoitAction.RECONFIGURE ? guiSnapshot : backupSnapshot ;
		NetInterfaceData newDiscoveredIface = primarySnapshot.getInterfaceByLabel(discoveredInterface.getLabel()) ;
		// The clone keeps the label change below out of the snapshot's own entry.
		discoveredInterface = (NetInterfaceData) newDiscoveredIface.clone() ;
		// Always set the label to the original configuration label.
		discoveredInterface.setLabel(configOrigInterface.getLabel()) ;
		
		netLogger.trace("\nNew values:\t" + discoveredInterface, CLASS,"findNewInterace" ) ;
		return discoveredInterface ;
	}
	
	private boolean reconfigure(NetInterfaceData origIface, NetInterfaceData newIface, DoitAction action, BbpUser user)
	{
		// Reconfigure keeps the old host and domain names. Undo keeps nothing, so the backup names
		// are restored as well.
		NetInterfaceData.Keep keep = 
			action == DoitAction.RECONFIGURE ? NetInterfaceData.Keep.KEEP_OLD_HOST_NAME_AND_DOMAIN_NAME :
				NetInterfaceData.Keep.KEEP_NONE  ;
		if(!_interfaceServer.processReconfigure(origIface, newIface, keep, true, user))
		{
			_config.setMessageId(_interfaceServer.getMessageId()) ;
			_config.setMessageArgs(_interfaceServer.getMessageArgs()) ;
			_config.setMessageCause(_interfaceServer.getMessageCause()) ;
			return false ;
		}
		// If undoing and the primary private IP address changed, remove the
		// interfaces still holding the old address.
		if(action == DoitAction.UNDO && origIface.isPrimaryOnPrivateNetwork() && 
				!origIface.getIpAddress().equals(newIface.getIpAddress()))
		{
			for(NetInterfaceData ifd : cloneInterfaceList())
			{
				if(ifd.getIpAddress().equals(origIface.getIpAddress()))
				{
					_interfaceServer.processRemove(ifd, user) ;
				}
			}
		}
		return true ;
	}
	
	private boolean undo(NetSnapshotBackupConfig backupSnapshot, NetSnapshotGuiConfig guiSnapshot, BbpUser user)
	{
		NetConfigData backupConfigData = backupSnapshot.getConfigData() ;
		NetConfigData guiConfigData = guiSnapshot.getConfigData() ;
		if(!refreshInterfaceList())
			return false ;
		
		// Before restoring, any non-primary interface already holding the backup private address
		// is removed. The list is then refreshed so doit works from the list as it stands after
		// removal.
		if(!backupConfigData.getPrivateIpAddr().equals(guiConfigData.getPrivateIpAddr()))
		{
			for(NetInterfaceData ifd : cloneInterfaceList())
			{
				if(ifd.getIpAddress().equals(backupConfigData.getPrivateIpAddr()) &&
						!ifd.isPrimaryOnPrivateNetwork())
				{
					if(!_interfaceServer.processRemove(ifd, user))
							return false ;
				}
			}
			if(!refreshInterfaceList())
				return false ;
		}
		return doit(DoitAction.UNDO, backupSnapshot, guiSnapshot, user) ;
	}
	
	enum DoitAction { RECONFIGURE, UNDO } ;
	/**
	 * Applies the target snapshot in a fixed order: primary private address, secondary private
	 * addresses, static public addresses, then gateways, default route and DNS. The target is the
	 * GUI snapshot for RECONFIGURE and the backup for UNDO.
	 */
	private boolean doit(DoitAction doitAction, NetSnapshotBackupConfig backupSnapshot, NetSnapshotGuiConfig guiSnapshot, BbpUser user)
	{
		NetSnapshotConfig matchIfaceSnapshot = doitAction == DoitAction.RECONFIGURE ? guiSnapshot : backupSnapshot ;
		
		netLogger.info(matchIfaceSnapshot.toString(), CLASS,"doit" ) ;
		// Nothing is changed unless the platform setup state is exactly 100.
		if(NetPlatformServices.getPlatform().getSetupState() != 100)
		{
			_config.setMessageId("BBP10074") ;
			netLogger.severe(new BBPMessage(_config.getMessageId(), null), CLASS, "doit") ;
			return false ;
		}
		
		// First reconfigure the NIC card with the primary private IP address
		if(!refreshInterfaceList())
			return false ;
		NetInterfaceData discoveredInterface = null ;
		// Remember the primary private IP address so that it is skipped
		// among the secondary private addresses.
		String primaryPrivateIpAddress = null ;
		for(NetInterfaceData configOrigInterface : cloneInterfaceList())
		{
			if(configOrigInterface.isPrimaryOnPrivateNetwork())
			{
				primaryPrivateIpAddress = configOrigInterface.getIpAddress() ;
				discoveredInterface = findNewInterface(doitAction, configOrigInterface, backupSnapshot, guiSnapshot) ;
				if(configOrigInterface.equals(discoveredInterface))
				{
					// no configuration change
					continue ;
				}
				else
				{
					boolean rc = reconfigure(configOrigInterface, discoveredInterface, doitAction, user) ;
					// Always re-apply the direct routes, even when the reconfiguration failed.
					NetRegistrationServer.getServer().reapplyDirectRoutes() ;
					if(!rc)
						return false ;
					// If the hostname did change, then make sure all other interfaces that were
					// also named based on the original hostname defined on the primary private IP
					// address get updated.
					if(!configOrigInterface.getHostName().equals(discoveredInterface.getHostName()))
					{
						for(NetInterfaceData ifd : matchIfaceSnapshot.getAllInterfaces())
						{
							if(!ifd.isPrimaryOnPrivateNetwork() && ifd.getDomainName().equals(configOrigInterface.getHostName()))
							{
								netLogger.trace("Upadating " + ifd.getLabel() + " domain from " + ifd.getDomainName() + 
										" to " + discoveredInterface.getHostName(), CLASS, "doit") ;
								ifd.setHostName(ifd.getShortHostName(), discoveredInterface.getHostName()) ;
							}
						}
					}
				}
				break ;
			}
		}
		
		// Second reconfigure all of the secondary private IP addresses.
		if(matchIfaceSnapshot.getPrivateInterfaceCount() > 1)
		{
			for(NetInterfaceData configOrigInterface : cloneInterfaceList())
			{
				if(configOrigInterface.getNetwork() == NetConstants.Network.PRIVATE &&
						!configOrigInterface.isPrimaryAddress())
				{
					// Skip the secondary which shares the primary private IP address.
					if(configOrigInterface.getIpAddress().equals(primaryPrivateIpAddress))
						continue ;
					discoveredInterface = findNewInterface(doitAction, configOrigInterface, backupSnapshot, guiSnapshot) ;
					if(configOrigInterface.equals(discoveredInterface))
					{
						// no configuration change
					}
					else
					{
						boolean rc = reconfigure(configOrigInterface, discoveredInterface, doitAction, user) ;
						if(!rc)
							return false ;
					}
				}
			}
		}
		
		// Third reconfigure all of the public IP addresses.
		if(matchIfaceSnapshot.getPublicInterfaceCount() > 0)
		{
			for(NetInterfaceData configOrigInterface : cloneInterfaceList())
			{
				// DHCP-assigned public interfaces are never reconfigured here.
				if(configOrigInterface.getNetwork() == NetConstants.Network.PUBLIC &&
						!configOrigInterface.isDhcpAssigned())
				{
					discoveredInterface = findNewInterface(doitAction, configOrigInterface, backupSnapshot, guiSnapshot) ;
					if(configOrigInterface.equals(discoveredInterface))
					{
						// no configuration change
					}
					else
					{
						boolean rc = reconfigure(configOrigInterface, discoveredInterface, doitAction, user) ;
						if(!rc)
							return false ;
					}
				}
			}
		}
		
		// Lastly, setup the gateway, default route and name server information
		try
		{
			// Gateways are set before changeDefaultRoute, and DNS lists before determineDnsList. A
			// ConfigException returns false without setting a message here.
			NetConfigData backupDiscoveredData = matchIfaceSnapshot.getConfigData() ;
			_config.setPublicGateway(backupDiscoveredData.getPublicGateway()) ;
			_config.setPrivateGateway(backupDiscoveredData.getPrivateGateway()) ;
			_config.changeDefaultRoute() ;
			_config.setPublicDnsList(backupDiscoveredData.getPublicDnsList()) ;
			_config.setPrivateDnsList(backupDiscoveredData.getPrivateDnsList()) ;
			String dns = _config.determineDnsList() ;
			_config.changeDnsList(dns) ;
		}
		catch(NetConfig.ConfigException e)
		{
			return false ;
		}
		return true ;
	}
	
	/**
	 * The current config is written into the GUI snapshot first, so getConfigStatus compares the
	 * requested values with the backup.
	 */
	protected boolean processGetProgressInfo(Locale locale) 
	{
		String method = "processGetProgressInfo" ;
		
		if(!upateGuiSnapshot())
			return false ;
		
		ConfigStatus status = getConfigStatus() ;
		JSONObject object = null ;
		try
		{
			object = new JSONObject() ;
			// With no change, the payload carries only dataFormat and no progress steps.
			if(status.isChanged)
			{
				if(!refreshInterfaceList())
					return false ;
				JSONObject descJson ;
				descJson = new JSONObject() ;
				descJson.put("comIbmBbpConfig/progressSteps", getMessageText("BBP10326",locale)) ;
				// Reconfigure all interfaces
				descJson.put("comIbmBbpConfig/progressTimes", 1*status.notifyApplicationCount+status.changedIntefaceCount*1) ;
				// accumulate turns a repeated key into a JSON array, so the steps appear in order:
				// reconfigure, optional reboot, verify.
				object.accumulate("comIbmBbpConfig/progressInformation", descJson) ;
				if(status.rebootRequired)
				{
					descJson = new JSONObject() ;
					descJson.put("comIbmBbpConfig/progressSteps", getMessageText("BBP10327",locale)) ;
					descJson.put("comIbmBbpConfig/progressTimes", 7) ;
					object.accumulate("comIbmBbpConfig/progressInformation", descJson) ;
				}
				descJson = new JSONObject() ;
				descJson.put("comIbmBbpConfig/progressSteps", getMessageText("BBP10328",locale)) ;
				descJson.put("comIbmBbpConfig/progressTimes", 1*status.changedIntefaceCount) ;
				object.accumulate("comIbmBbpConfig/progressInformation", descJson) ;
			}
			object.put("dataFormat" , "comIbmBbpSystemConfig") ;
			
			JSONObject payload = new JSONObject() ;
			payload.put("comIbmBbpSystemConfig", object) ;
			_config.setProgressInfo(payload) ;
			netLogger.trace(payload.toString(), CLASS, method) ;
		}
		catch(Throwable t)
		{
			netLogger.severe("BBP10002", CLASS, method, t) ;
			_config.setMessageId("BBP10002") ;
			_config.setMessageCause(t.getMessage()) ;
			return false ;
		}
		return true  ;
	}

	private static String getMessageText(String id, Locale locale)
	{
		Object[] args = null ;
		BBPMessage bbpm = new BBPMessage(id, null) ;
		return bbpm.getMessage(locale) ;
	}
	
	/**
	 * Result of comparing the backup and GUI snapshots. rc is false only when the snapshots could
	 * not be read.
	 */
	private class ConfigStatus
	{
		protected boolean rc = true ;
		protected boolean isChanged = false ;
		protected int changedIntefaceCount = 0 ;
		protected int notifyApplicationCount = 0 ;
		protected boolean rebootRequired = false ;
		public String toString()
		{
			return "rc=" + rc + 
			" isChanged=" + isChanged +
			" changedIntefaceCount=" + changedIntefaceCount + 
			" notifyApplicationCount=" + notifyApplicationCount +
			" rebootRequired=" + rebootRequired ;
		}
	}
	
	/**
	 * A reboot is required when the private address or host name differs, or when any changed
	 * interface has affected applications. Interfaces are paired by label; those present in only
	 * one snapshot are not counted. On BBPException, rc is false and the counts hold whatever was
	 * gathered so far.
	 */
	private ConfigStatus getConfigStatus()
	{
		BbpUser user = new BbpUser(_config.userId, _config.password, Locale.getDefault()) ;
		
		ConfigStatus status = new ConfigStatus() ;
		try
		{
			NetSnapshotBackupConfig backupSnapshot = new NetSnapshotBackupConfig() ;
			NetSnapshotGuiConfig guiSnapshot = new NetSnapshotGuiConfig() ;
			NetConfigData backupConfigData = backupSnapshot.getConfigData() ;
			NetConfigData guiConfigData = guiSnapshot.getConfigData() ;
			// isChanged also covers any other difference in the snapshots themselves.
			if( !(backupConfigData.getPrivateIpAddr().equals(guiConfigData.getPrivateIpAddr()) &&
					backupConfigData.getHostName().equals(guiConfigData.getHostName()))
				)
				
			{
				/* If the private IP or host name changes reboot is required */
				status.rebootRequired = true ;
				status.isChanged = true ;
			}
			else if (!backupSnapshot.equals(guiSnapshot)) 
			{
				status.isChanged = true ;
			}
			
			for(NetInterfaceData backupDiscoveredData : backupSnapshot.getAllInterfaces())
			{
				for(NetInterfaceData guiConfigData2 : guiSnapshot.getAllInterfaces())
				{
					if(backupDiscoveredData.getLabel().equals(guiConfigData2.getLabel()))
					{
						if(!backupDiscoveredData.equals(guiConfigData2))
						{
							status.changedIntefaceCount++ ;
							int notifyCount = _interfaceServer.getAffectedAppList(backupDiscoveredData, user).size() ;
							if ( notifyCount > 0 )
							{
								status.notifyApplicationCount += notifyCount ;
								status.rebootRequired = true ;
							}
						}
						break ;
					}
				}
			}
		}
		catch(BBPException e)
		{
			_config.setMessageId(e.getBBPMessage().getId()) ;
			_config.setMessage(e.getBBPMessage()) ;
			if(e.getCause() != null)
				_config.setMessageCause(e.getCause().getMessage()) ;
			status.rc = false ;
		}
		netLogger.info(status.toString(), CLASS, "getConfigStatus") ;
		return status ;
	}
	
	/**
	 * The backup records the live state: primary config data with the keep flag cleared, plus only
	 * the private and public interfaces. Any earlier interface entries are replaced.
	 */
	private boolean saveBackupSnapshot()
	{
		try
		{
			if(!refreshInterfaceList())
				return false ;
			
			// Get the currently saved network setup config snapshot
			NetSnapshotBackupConfig backupSnapshot = new NetSnapshotBackupConfig() ;
			
			// Create a new NetConfig object that will contain live configuration.
			// Get the current configuration information
			NetConfig netConfig = NetConfig.getPlatformNewObject() ;
			if(!netConfig.processGetConfig())
			{
				_config.setMessage(netConfig.getMessage()) ;
				_config.setMessageId(netConfig.getMessageId()) ;
				_config.setMessageArgs(netConfig.getMessageArgs()) ;
				_config.setMessageCause(netConfig.getMessageCause()) ;
				return false ;
			}
			// Clear the keep current IP address flag before saving.
			netConfig.setKeepCurrentIpAddr(false) ;
			backupSnapshot.savePrimaryConfigData(netConfig) ;
			
			// Now save all defined public and private interfaces.
			backupSnapshot.clearAllInterfaces() ;
			for(NetInterfaceData discoveredIfaceData : _interfaceServer.getInterfaceList())
			{
				// Only private and public interfaces
				if(discoveredIfaceData.getNetwork() != NetConstants.Network.PRIVATE &&
						discoveredIfaceData.getNetwork() != NetConstants.Network.PUBLIC)
					continue ;
				
				backupSnapshot.saveInterface(discoveredIfaceData) ;
			}
		}
		catch(BBPException e)
		{
			_config.setMessageId(e.getBBPMessage().getId()) ;
			_config.setMessage(e.getBBPMessage()) ;
			if(e.getCause() != null)
				_config.setMessageCause(e.getCause().getMessage()) ;
			return false ;
		}
		return true ;
	}
	
	/**
	 * The discovered snapshot holds at most two entries: eth0 for private and eth1 for public,
	 * each marked primary. Entries are saved before the primary config data.
	 */
	private boolean saveDiscoveredSnapshot() 
	{
		try
		{
			// For rediscovery, delete all old interfaces first then save
			// the rediscovered interface to the snapshot
			NetSnapshotDiscoveredConfig discoveredSnapshot = new NetSnapshotDiscoveredConfig() ;
			discoveredSnapshot.clearAllInterfaces() ;
			NetInterfaceData interfaceData = null ;
			NetUtilitiesLinux netLinux = null ;
		
			if ( _config.getPrivateIpAddr() != null)
			{
				// Now add the private interface if it was discovered.
				interfaceData = new NetInterfaceData() ;
				interfaceData.setDeviceName(_config.getPrivateDeviceName()) ;
				interfaceData.setDhcpAssigned(_config.getPrivateAddrType() == NetConfigData.AddressType.DHCP);
				// The full name is host name, a dot, then the domain, for example "node1.lab".
				interfaceData.setHostName(_config.getHostName() + "." + _config.getDomainName()) ;
				interfaceData.setIpAddress(_config.getPrivateIpAddr()) ;
				interfaceData.setLabel("eth0") ;
				// network is private
				interfaceData.setNetwork(NetConstants.Network.PRIVATE) ;
				interfaceData.setPrimaryAddress(true) ;
				interfaceData.setSubnetMask(_config.getPrivateMask()) ;
				discoveredSnapshot.saveInterface(interfaceData) ;
			}
			if ( _config.getPublicIpAddr() != null)
			{
				// Now add the public interface if discovered.
				interfaceData = new NetInterfaceData() ;
				interfaceData.setDeviceName(_config.getPublicDeviceName()) ;
				interfaceData.setDhcpAssigned(_config.getPublicAddrType() == NetConfigData.AddressType.DHCP);
				try
				{
					if(NetExternals.getPublicIpAddress() == null)
					{
						// Without an external public address, the name is built from the host
						// name, e.g. host "node1" and domain "lab" give "node1-dhcp.lab".
						// Otherwise the name comes from a lookup of the public address.
						interfaceData.setHostName(NetExternals.getHostname() + "-dhcp." + NetExternals.getDomainName()) ;
					} 
					else
					{
						netLinux = new NetUtilitiesLinux() ;
						interfaceData.setHostName(netLinux.getHostName(NetExternals.getPublicIpAddress().getHostAddress())) ;
					}
				}
				catch(UnknownHostException e)
				{
					_config.setMessageId("BBP10002") ;
					netLogger.severe(new BBPMessage(_config.getMessageId(), null, null), CLASS, "saveDiscoveredSnapshot", e) ;
					return false ;
				}
				interfaceData.setIpAddress(_config.getPublicIpAddr()) ;
				interfaceData.setLabel("eth1") ;
				// network is public
				interfaceData.setNetwork(NetConstants.Network.PUBLIC) ;
				interfaceData.setPrimaryAddress(true) ;
				interfaceData.setSubnetMask(_config.getPublicMask()) ;
				discoveredSnapshot.saveInterface(interfaceData) ;
			}
	
			// Now all the interfaces have been redefined, redefine the global network attributes
			discoveredSnapshot.savePrimaryConfigData(_config) ;
		}
		catch(BBPException e)
		{
			_config.setMessageId(e.getBBPMessage().getId()) ;
			_config.setMessage(e.getBBPMessage()) ;
			if(e.getCause() != null)
				_config.setMessageCause(e.getCause().getMessage()) ;
			return false ;
		}
		return true ;
	}
	
	/**
	 * Overwrites the GUI snapshot's primary config data with the current config, leaving its
	 * interfaces untouched.
	 */
	private boolean upateGuiSnapshot()
	{
		try
		{
			// Save the current data as the primary config data of the GUI snapshot
			NetSnapshotGuiConfig guiSnapshot = new NetSnapshotGuiConfig() ;
			guiSnapshot.savePrimaryConfigData(_config) ;
		}
		catch(BBPException e)
		{
			_config.setMessageId(e.getBBPMessage().getId()) ;
			_config.setMessage(e.getBBPMessage()) ;
			if(e.getCause() != null)
				_config.setMessageCause(e.getCause().getMessage()) ;
			return false ;
		}
		return true ;
	}
}
