package com.ibm.bbp.sdk.ui.viewers;

import java.util.ArrayList;
import java.util.List;

/**
 * We will do special sorting based on the attribute id names. So here, we will know what the order we want to use..
 */
public class UserManagementViewerComparator extends AbstractBusAttributeViewerComparator {
	public static final String copyright = "(C) Copyright IBM Corporation 2009.";

	private List<String> orderList;
	
	 public List<String> getOrderList() {
		 // Created on first use and then reused. CUSTOM_VARIABLES sorts first, then ADMINISTRATOR,
		 // USER_ID and the password ids; ids not in this list use the default comparison.
		 if (orderList == null) {
			 orderList = new ArrayList<String>();
			orderList.add("CUSTOM_VARIABLES");
			orderList.add("ADMINISTRATOR");
			orderList.add("USER_ID");
			orderList.add("NEW_PASSWORD");
			orderList.add("OLD_PASSWORD");
			orderList.add("FIRST_NAME");
			orderList.add("MIDDLE_NAME");
			orderList.add("LAST_NAME");
			orderList.add("EMAIL");
			orderList.add("DESCRIPTION");
			orderList.add("DEPARTMENT");
			orderList.add("MANAGER");
			orderList.add("LOCATION");
			orderList.add("ADDRESS1");
			orderList.add("ADDRESS2");
			orderList.add("CITY");
			orderList.add("STATE");
			orderList.add("POSTAL_CODE");
			orderList.add("COUNTRY");
			orderList.add("PHONE_NUMBER");
			orderList.add("CELL_NUMBER");
			orderList.add("PAGER");
		 }
		 return orderList;
	 }
}
