/*
 * Collects translationParticipant contributions from the Eclipse extension registry into a map
 * keyed by participant id, then builds participant instances on request. getInstance creates the
 * single instance on first use and calls load once, so the map is filled before any lookup and is
 * not refreshed afterwards. load skips entries with a blank or repeated id, logging an error for
 * each, and records each remaining entry's contributing bundle and class name.
 * createNewTranslationParticipant loads that class through the stored bundle and instantiates it.
 */
package com.ibm.bbp.sdk.models;

import com.ibm.bbp.sdk.core.BBPCorePlugin;
import com.ibm.bbp.sdk.core.ITranslationParticipant;
import com.ibm.bbp.sdk.core.ITranslationParticipantContribution;
import com.ibm.bbp.sdk.core.TranslationParticipantContributionImpl;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * This class is used to process the translationParticipant
 * extensions.
 * 
 */
public class TranslationParticipantExtensionProcessor{
	private static final String copyright = "(C) Copyright Example Co. 2008.";

	private final static String EXTENSION_POINT_ID = "com.ibm.bbp.sdk.core.translationParticipant";

	private final static String TRANSLATION_PARTICIPANT = "translationParticipant"; //$NON-NLS-1$

	private IExtensionRegistry extensionRegistry = Platform
			.getExtensionRegistry();

	/**
	 * Resolved when the instance is constructed; null when no plugin declares this extension
	 * point, in which case load registers nothing.
	 */
	private IExtensionPoint point = extensionRegistry
			.getExtensionPoint(EXTENSION_POINT_ID); //$NON-NLS-1$

	private static TranslationParticipantExtensionProcessor translationParticipantExtensionProcessor = null;

	// Key is participant Id
	private Map<String, ITranslationParticipantContribution> contributionMap;

	private static final String PARTICIPANT_ID = "participantId";

	private static final String PARTICIPANT_CLASS = "participantClass";

	/**
	 * Private constructor for this singleton.
	 */
	private TranslationParticipantExtensionProcessor() {
		super();
	}

	/**
	 * Get instance of this singleton
	 * 
	 * @return the instance of this singleton
	 */
	public static TranslationParticipantExtensionProcessor getInstance() {
		// Only the first call constructs and loads; every later call returns the same object.
		if (translationParticipantExtensionProcessor == null) {
			translationParticipantExtensionProcessor = new TranslationParticipantExtensionProcessor();
			translationParticipantExtensionProcessor.load();
		}
		return translationParticipantExtensionProcessor;
	}

	/**
	 * Load all contributions
	 */
	private void load() {
		if (point != null) {
			IExtension[] extensions = point.getExtensions();
			for (IExtension extension : extensions) {
				IConfigurationElement[] elements = extension
						.getConfigurationElements();
				for (IConfigurationElement element : elements) {

					// Determine the type of configuration element
					if (element.getName().equals(TRANSLATION_PARTICIPANT)) {

						String id = element.getAttribute(PARTICIPANT_ID);
						// A null or whitespace-only id logs missingTranslationId and the element
						// is skipped.
						if (id != null && !id.trim().equals("")) {
							// build participant contributions
							try {
								// If this contribution
								// is already in the
								// map, log error
								// message
								if (getContributionMap().containsKey(id)) {
									BBPCorePlugin
											.getDefault()
											.logErrorMessage(
													BBPCorePlugin
															.getResourceString(
																	"duplicateTranslationId",
																	new String[] { id }));
								} else {

									TranslationParticipantContributionImpl con = new TranslationParticipantContributionImpl();
									// Looked up by the contributor's name so the class can later
									// be loaded through the contributing bundle.
									Bundle bundle = Platform.getBundle(extension
											.getContributor().getName());
									// The class name is stored without checking it; loading
									// happens only in createNewTranslationParticipant.
									String className = element.getAttribute(PARTICIPANT_CLASS);
									con.setBundle(bundle);
									con.setTranslationParticipantClassName(className);
									con.setParticipantId(id);

									getContributionMap().put(id, con);
								}
							} catch (Exception e) {
								// Any exception while building the contribution is reported with
								// the missingTranslationId message.
								BBPCorePlugin
										.getDefault()
										.logErrorMessage(
												BBPCorePlugin
														.getResourceString("missingTranslationId"));
							}
						} else {
							BBPCorePlugin
							.getDefault()
							.logErrorMessage(
									BBPCorePlugin
											.getResourceString("missingTranslationId"));
						}
					}

				}
			}
		}
	}

	private Map<String, ITranslationParticipantContribution> getContributionMap() {

		// Created on first use so load and later lookups share one map.
		if (contributionMap == null) {
			contributionMap = new HashMap<String, ITranslationParticipantContribution>();
		}

		return contributionMap;

	}

	/**
	 * Create a participant instance
	 * 
	 * @param participantId
	 *            Participant Id
	 * @return ITranslationParticipant
	 */
	public ITranslationParticipant createNewTranslationParticipant(String participantId) {
		// Stays null when no contribution has this id or the class cannot be loaded or
		// instantiated; such failures are logged.
		ITranslationParticipant result = null;
		for (ITranslationParticipantContribution con : getContributionMap()
				.values()) {
			// Ids are unique in the map, so at most one contribution matches.
			if (con.getParticipantId().equals(participantId)) {
				try {
					Class<?> c = con.getBundle().loadClass(
							con.getTranslationParticipantClassName());
					// Each call creates a fresh instance through the class's no-argument
					// constructor.
					result = (ITranslationParticipant) c.newInstance();
				} catch (Exception e) {
					BBPCorePlugin.getDefault().logException(e);
				}
			}
		}
		return result;
	}

}
