package com.ibm.bbp.sdk.ui.viewers;

import java.util.ArrayList;
import java.util.List;

/**
 * We will do special sorting based on the attribute id names. So here, we will know what the order we want to use..
 */
public class NetworkActionViewerComparator extends AbstractBusAttributeViewerComparator  {
	public static final String copyright = "(C) Copyright IBM Corporation 2009.";

	private List<String> orderList;
	
	 public List<String> getOrderList() {
		 // Built once on first use and then reused. List position is the sort rank, so IP_ADDRESS
		 // sorts first; ids not listed use the default comparison.
		 if (orderList == null) {
			 orderList = new ArrayList<String>();
			 orderList.add("IP_ADDRESS");
			 orderList.add("OLD_IP");
			 orderList.add("FQDN");
			 orderList.add("OLD_FQDN");
			 orderList.add("FQDN_LIST");
			 orderList.add("DOMAIN");
			 orderList.add("OLD_DOMAIN");
			 orderList.add("SUBNET_MASK");
			 orderList.add("OLD_SUBNET_MASK");
			 orderList.add("NETWORK_TYPE");
		 }
		 return orderList;
	 }
}
