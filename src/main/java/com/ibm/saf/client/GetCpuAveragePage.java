/*
 * Requests a CPU average from a remote agent and keeps the returned value. setResult stores the
 * result through the base class, then copies the CPUAverage integer from the JSON reply when its
 * message reports success. Otherwise the value stays 0 or whatever setAvg last set.
 */
package com.ibm.saf.client;

import com.ibm.saf.server.external.LogFactory;

import org.json.JSONObject;

public class GetCpuAveragePage extends Task {

	 private static final String CLAS = GetCpuAveragePage.class.getCanonicalName();
	 protected static String CA_CPU_AVG_AGENT = "com.ibm.saf.GetCpuAverageAgent";
	 private int cpuAvg = 0;

	 
	 public GetCpuAveragePage() {
	        
	        super("/saf/xml/", CA_CPU_AVG_AGENT);
 

	 }	 

	 
	 public void setResult(IResult result) {
		   
	        try {
	            super.setResult(result);
                JSONObject objJson = result.toJSON();
                if (objJson != null) {
                	String msg = objJson.getString("message");
                	if (msg != null && msg.indexOf("The process was successful") >= 0) {
	                	// A missing or non-integer CPUAverage makes getInt throw, and the catch
	                	// logs it while the earlier value is kept.
	                	cpuAvg = objJson.getInt("CPUAverage");                		
                	}
                }

	        } catch (Exception e) {
	            LogFactory.getLogger().exception(CLAS, "setResult", e);
	        }


	 }
	 public void setAvg(int iAvg) {
		 cpuAvg = iAvg;
	 }
	 public int getAvg() {
		 return cpuAvg;
	 }

}
