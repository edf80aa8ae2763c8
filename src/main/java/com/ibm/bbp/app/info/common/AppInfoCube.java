package com.ibm.bbp.app.info.common;

import com.ibm.bbp.framework.common.AutoJSONBase;
import com.ibm.bbp.util.exception.BBPMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The Cube Summary contains an array (list) of app info.  This is used to know
 * information about what is installed on the node and can be serialized using mostly built
 * in JSON methods.
 */
public class AppInfoCube extends AutoJSONBase
{
	/**
	 * Names the serialized members. "appInfoArray" corresponds to the
	 * getAppInfoArray/setAppInfoArray pair rather than the list accessors.
	 */
	public static final String[] JSON_MEMBERS = {"cubeID", "hostName", "appInfoArray"};
	public static final int DATA_FORMAT = 1;
	private String cubeID;
	private String hostName;
	private BBPMessage respStatus;
	private List<AppInfo> appInfoList = new ArrayList<AppInfo>();
	
	public AppInfoCube()
	{
		setJsonMembers(JSON_MEMBERS);
		setDataFormat(DATA_FORMAT);
	}
	
	public void addAppInfo(AppInfo appInfo)
	{
		appInfoList.add(appInfo);
	}

	public String getCubeID() {
		return cubeID;
	}
	public void setCubeID(String cubeId) {
		this.cubeID = cubeId;
	}

	public String getHostName() {
		return hostName;
	}
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public BBPMessage getRespStatus() {
		return respStatus;
	}
	public void setRespStatus(BBPMessage listStatus) {
		this.respStatus = listStatus;
	}

	public List<AppInfo> getAppInfoList() {
		return appInfoList;
	}
	public void setAppInfoList(List<AppInfo> appInfoList) {
		this.appInfoList = appInfoList;
	}
	
	// Using an array so that every time it is called a copy is handed back
	public AppInfo[] getAppInfoArray()
	{
		// Returns a new array each call. The AppInfo objects in it are the same instances held in
		// the list.
		return appInfoList.toArray(new AppInfo[0]);
	}
	public void setAppInfoArray(AppInfo[] appInfoArray)
	{
		// Replaces the list rather than keeping the caller's array, so later changes to that array
		// don't affect this object. A null array leaves an empty list, and null elements are added
		// as they are.
		appInfoList = new ArrayList<AppInfo>();
		if (appInfoArray != null)
		{
			for (AppInfo appInfo : appInfoArray)
			{
				appInfoList.add(appInfo);
			}
		}
	}
}
