/*
 * Gathers translatable resources from the translation participants chosen by the project's
 * selected contexts. It can list their keys, compute a CRC32 checksum of their checksum resources,
 * export a properties file headed by that checksum, or ask each participant to distribute a
 * bundle. setBBPModel must be called first, since every public method looks up participants
 * through the model's project. Participants are created once per id and cached, so later calls
 * reuse the same instances.
 */
package com.ibm.bbp.sdk.unifiedEditorBridge;

import com.ibm.bbp.sdk.core.BBPCorePlugin;
import com.ibm.bbp.sdk.core.ITranslationParticipant;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.TranslationParticipantExtensionProcessor;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.extensionpoints.ITranslationParticipantManager;
import com.ibm.jsdt.eclipse.main.OrderedProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.CRC32;

import org.eclipse.core.resources.IProject;

public class TranslationManager implements ITranslationParticipantManager {
	
	private final static String copyright = "(C) Copyright Example Vendor 2008.";
	
	public static final String CHECKSUM_KEY = "translation_checksum";
	
	private BBPModel bbpModel;
	/**
	 * Keyed by participant id. Each entry gets the model's project when it is created and keeps it
	 * even if setBBPModel later supplies another model.
	 */
	private Map<String,ITranslationParticipant> participantsMap = new HashMap<String,ITranslationParticipant>();
	
	public boolean distributeResourceBundle(IProject project, String resourceName ){
		boolean distributedSuccessfully = true;
		
		for(ITranslationParticipant participant: getTranslationParticipants()){
			// &= does not short-circuit, so every participant is still called after one fails;
			// with no participants the result stays true.
			distributedSuccessfully &= participant.distributeResourceBundle(resourceName);
		}

		return distributedSuccessfully;
	}
	
	public Set getTranslatedPropertiesKeys(){
		Set keySet = new HashSet();
		
		for(ITranslationParticipant participant: getTranslationParticipants()){
			keySet.addAll(participant.provideResourcesForTranslationBundle().keySet());
		}

		return keySet;		
	}
	
	public String getChecksum(){
		TreeMap checksumMap = new TreeMap();
		
		for(ITranslationParticipant participant: getTranslationParticipants()){
			// The TreeMap sorts keys, so the checksum does not depend on insertion order; on a
			// shared key the later participant's value wins.
			checksumMap.putAll(participant.provideResourcesForChecksumGeneration());
		}
		
		String checkSum = getTranslationChecksum(checksumMap);
		return checkSum;
	}
	
	public boolean export(String exportDirectory){
		boolean success = true;
		OrderedProperties exportProperties = new OrderedProperties();
		TreeMap checkSumMap = new TreeMap();
		
		for(ITranslationParticipant participant: getTranslationParticipants()){
			exportProperties.putAll(participant.provideResourcesForTranslationBundle());
			checkSumMap.putAll(participant.provideResourcesForChecksumGeneration());
		}
		
		OrderedProperties orderedProperties = new OrderedProperties();
		// The checksum entry is put before the bundle entries and comes from
		// provideResourcesForChecksumGeneration, a separate map from the exported one.
		orderedProperties.put(CHECKSUM_KEY, getTranslationChecksum(checkSumMap ));
		orderedProperties.putAll(exportProperties);
		
		FileOutputStream fos = null;
		try	{
				fos = new FileOutputStream(new File(exportDirectory,bbpModel.getDefaultResourceBundleName()));
				orderedProperties.store(fos, null);

				// fos is cleared after a successful close, so the finally block closes it only
				// when an exception left it open.
				fos.close();
				fos = null;
			
		} catch(Exception e){
			// Any failure, such as a missing directory, is logged and reported as false instead of
			// being thrown.
			BBPCorePlugin.getDefault().logException(e);
			success = false;
		} finally{
			try	{
				if(null != fos ){
					fos.close();
				}
			} catch(Exception e){}
		}
		
	  return success;
	}

	
	private List<ITranslationParticipant> getTranslationParticipants(){
		List<String> contexts = BBPCoreUtilities.getSelectedContexts(bbpModel.getProject());
		List<ITranslationParticipant> translationParticipants = new ArrayList<ITranslationParticipant>();
		
		// A context with no translation mapping is skipped. Two contexts mapping to the same
		// translation context add the same cached participant twice, so its methods run twice.
		for(String context: contexts){
			String translationContext =BBPCoreUtilities.TRANSLATION_CONTEXT_MAP.get(context);
			if(null != translationContext){
				if(translationContext.equals("foundations_translation_context")){
					translationParticipants.add(getParticipant("com.ibm.foundations.sdk.models.foundationsTranslationParticipant"));
				}else if(translationContext.equals("bbp_translation_context")){
					translationParticipants.add(getParticipant("com.ibm.bbp.sdk.models.bbpTranslationParticipant"));
				}
			}
		}

		return translationParticipants;
	}
	
	private ITranslationParticipant getParticipant(String participantId ){
		ITranslationParticipant participant; 
		if(!participantsMap.containsKey(participantId)){
			participant = TranslationParticipantExtensionProcessor.getInstance().createNewTranslationParticipant(participantId);
			participant.setProject(bbpModel.getProject());
			participantsMap.put(participantId, participant);
		}
		
		return (participantsMap.get(participantId));
	}
	
	private String getTranslationChecksum(TreeMap map)	{
		// Feeds the UTF-8 bytes of each key and then its value, in sorted key order. The result is
		// the unsigned 32-bit CRC as a decimal string; an empty map gives "0". A null value throws
		// NullPointerException.
		CRC32 checksum = new CRC32();
		for (Iterator i = map.keySet().iterator(); i.hasNext();)
		{
			String key = (String) i.next();
			String value = (String) map.get(key);
			try
			{
				// UTF-8 is always supported by the JVM, so these empty catches are not reached.
				checksum.update(key.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e1)
			{
			}
			try
			{
				checksum.update(value.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e)
			{
			}
		}
		return Long.toString(checksum.getValue());
	}

	public void setBBPModel(BBPModel bbpModel) {
		this.bbpModel = bbpModel;
	}
}
