/*
 * Defines the fixed set of built-in log adapters as an enum and wraps one of them as an
 * EventSource. Each constant carries a display name, a component type, a component-model type,
 * supported platforms and a minimum version. The constructor copies the constant's component type
 * onto the event source, and the static getAdapter maps a component type string back to its
 * constant.
 */
package com.ibm.bbp.sdk.models.symptomBuilder.adapters;

import com.ibm.bbp.sdk.models.symptomBuilder.Definition;
import com.ibm.bbp.sdk.models.symptomBuilder.Definition.Platform;

/**
 * Represents a built-in GLA.
 */
public class BuiltInLogAdapter extends EventSource {

	private static final String copyright = "(C) Copyright IBM Corporation 2009."; //$NON-NLS-1$
	
	// Various GLA versions
	public static final String VERSION_1_1 = "1.1"; //$NON-NLS-1$
	public static final String VERSION_1_2 = "1.2"; //$NON-NLS-1$

	/**
	 * Enum containing available adapters
	 */
	public enum BuiltInAdapter {
        //			 displayName, componentType, compModelComponentType, Platform[], version
        APACHE_ERROR ("Apache error log", "HTTPServer", "APACHE_PHP", new Platform[] {Platform.LINUX, Platform.OS400}, BuiltInLogAdapter.VERSION_1_1), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        DB2_DIAG ("IBM DB2 UDB db2diag.log (Linux)", "DB2", "DB2", new Platform[] {Platform.LINUX}, BuiltInLogAdapter.VERSION_1_1), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        DOMINO_CONSOLE ("IBM Domino console log", "LotusNotes", "DOMINO", new Platform[] {Platform.LINUX, Platform.OS400}, BuiltInLogAdapter.VERSION_1_2), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        LINUX_SYSTEM ("Linux system log", "LinuxOS", "CUSTOM", new Platform[] {Platform.LINUX}, BuiltInLogAdapter.VERSION_1_2), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        TSM_ERROR ("IBM Tivoli Storage Manager dsmerror.log (Linux)", "TivoliStorageManager", "CUSTOM", new Platform[] {Platform.LINUX}, BuiltInLogAdapter.VERSION_1_2), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        WAS_SYSOUT ("IBM WebSphere Application Server SystemOut.log", "WebSphereExpressServer", "WAS", new Platform[] {Platform.LINUX, Platform.OS400}, BuiltInLogAdapter.VERSION_1_1); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        
        private String displayName = null;
		private String componentType = null;
		private String componentModelComponentType = null; // used in component model for searching.
		/**
		 * Defaults kept when the constructor receives a null platforms array or a null version.
		 * Every listed constant passes both values.
		 */
		private Platform[] platforms = { Platform.LINUX, Platform.OS400 };
		private String minimumVersion = BuiltInLogAdapter.VERSION_1_2;
		
		BuiltInAdapter(String displayName, String componentType,
				String componentModelComponentType, Platform[] platforms, String minimumVersion) {
			this.displayName = displayName;
			this.componentType = componentType;
			this.componentModelComponentType = componentModelComponentType;
			if (null != platforms){
				this.platforms = platforms;	
			}
			if (null != minimumVersion){
				this.minimumVersion = minimumVersion;
			}
		}
		
		/**
		 * Falls back to the constant's name when displayName is null.
		 */
		@Override
		public String toString(){
			if (null != displayName){
				return displayName;
			}
			return super.toString();
		}
		
		public String getComponentType(){
			return componentType;
		}

		/**
		 * Enum constants are shared, so this setter changes the value for every user of that
		 * constant for the rest of the run.
		 */
		public void setComponentModelComponentType(
				String componentModelComponentType) {
			this.componentModelComponentType = componentModelComponentType;
		}

		public String getComponentModelComponentType() {
			return componentModelComponentType;
		}

		public String getDisplayName() {
			return displayName;
		}
		
		/**
		 * Returns the constant's own array, not a copy, so changes made by a caller alter the
		 * constant for everyone.
		 */
		public Platform[] getPlatforms(){
			return platforms;
		}
		
		public String getMinimumVersion(){
			return minimumVersion;
		}

	  }
	
	/** Instance specific values **/
	private BuiltInAdapter adapter = null;
	
	/**
	 * A null adapter leaves the component type unset, and getDisplayName and
	 * getComponentModelComponentType then return null.
	 */
	public BuiltInLogAdapter(BuiltInAdapter adapter) {
		if (null != adapter){
			setComponentType(adapter.getComponentType());
		}
		this.adapter = adapter;
	}
	
	/**
	 * Linear search returning the first constant whose component type equals the argument exactly,
	 * case included. For example, "DB2" gives DB2_DIAG. Null or unmatched input gives null.
	 */
	public static BuiltInAdapter getAdapter(String componentType ){
		if (componentType == null){
			return null;
		}
		for (BuiltInAdapter a : BuiltInAdapter.values()){	
			if (componentType.equals(a.getComponentType())){
				return a;
			}
		}
		return null;
	}
	
	public BuiltInAdapter getAdapter(){
		return adapter;
	}
	
	/**
	 * Goes through toString, so this is the display name, or the constant name if the display name
	 * is null.
	 */
	public String getDisplayName(){
		if (null!=adapter){
			return adapter.toString();
		}
		return null;
	}
	
	public String getComponentModelComponentType(){
		if (null!=adapter){
			return adapter.getComponentModelComponentType();
		}
		return null;
	}
}
