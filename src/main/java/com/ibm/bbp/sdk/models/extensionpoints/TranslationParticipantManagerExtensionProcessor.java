/*
 * Reads contributions to the translation participant manager extension point once, then builds
 * manager instances from them on request. getInstance lazily creates the singleton and loads it on
 * the first call. load walks each extension's translationParticipantManager elements and skips
 * blank ids. It keeps the first contribution seen for each id and logs later duplicates, recording
 * the manager class name, translation id and contributing bundle. createNewTranslationManager
 * matches on translation id rather than the map key, loads the class through the contributor's
 * bundle and instantiates it; any failure is logged and leaves the result null.
 */
package com.ibm.bbp.sdk.models.extensionpoints;

import com.ibm.bbp.sdk.core.BBPCorePlugin;
import com.ibm.bbp.sdk.models.BBPModelsPlugin;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * This class processes contributions to the Translation Participant Manager
 * extension point.
 * <p>
 */
public class TranslationParticipantManagerExtensionProcessor
{

    /** Copyright notice */
    private static final String copyright = "(C) Copyright IBM Corporation 2008.";

    private static final String EXTENSION_POINT_ID = "com.ibm.bbp.sdk.models.translationParticipantManager";

    private static final String TRANSLATION_PARTICIPANT_MANAGER_CONTRIBUTION = "translationParticipantManager";

    private static final String ID = "id";

    private static final String MANAGER_CLASS = "managerClass";

    private static final String TRANSLATION_ID = "translationId";

    /**
     * Both registry fields are set when the single instance is constructed, before load runs.
     */
    private IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();

    /**
     * Null when no such extension point is registered; load then records nothing.
     */
    private IExtensionPoint point = extensionRegistry.getExtensionPoint(EXTENSION_POINT_ID);

    private Map<String, ITranslationParticipantManagerContribution> contributionMap;

    private static TranslationParticipantManagerExtensionProcessor processor;

    /**
     * Constructor
     */
    private TranslationParticipantManagerExtensionProcessor()
    {

    }

    /**
     * Get the instance.
     * 
     * @return extension manager
     */
    public static TranslationParticipantManagerExtensionProcessor getInstance()
    {
        // Only the first call creates and loads the instance; later calls return that same
        // instance without rereading the registry.
        if (null == processor)
        {
            processor = new TranslationParticipantManagerExtensionProcessor();
            processor.load();
        }
        return processor;
    }

    /**
     * Load all the extensions for the extension point.
     */
    private void load()
    {
        if (point != null)
        {
            IExtension[] extensions = point.getExtensions();
            for (IExtension extension : extensions)
            {
                IConfigurationElement[] configuration = extension.getConfigurationElements();
                for (IConfigurationElement element : configuration)
                {
                    if (element.getName().equals(TRANSLATION_PARTICIPANT_MANAGER_CONTRIBUTION))
                    {
                        String id = element.getAttribute(ID);
                        // Null ids and ids that are empty after trimming, such as "  ", are
                        // ignored without logging.
                        if (null != id && !id.trim().equals(""))
                        {
                            // If two extensions both declare id "a", the first one the registry
                            // returns is kept and the second only produces a logged error.
                            if (!getContributionMap().containsKey(id))
                            {
                                String className = element.getAttribute(MANAGER_CLASS);
                                String translationId = element.getAttribute(TRANSLATION_ID);

                                TranslationParticipantManagerContributionImpl contribution = new TranslationParticipantManagerContributionImpl();
                                contribution.setId(id);
                                contribution.setTranslationManager(className);
                                contribution.setTranslationId(translationId);
                                // The bundle comes from the contributor's name, so the manager
                                // class is later loaded with that plug-in's class loader, not this
                                // one's.
                                Bundle bundle = Platform.getBundle(extension.getContributor().getName());
                                contribution.setBundle(bundle);

                                getContributionMap().put(id, contribution);
                            }
                            else
                            {
                                BBPCorePlugin.getDefault().logErrorMessage(
                                        BBPCorePlugin.getResourceString("duplicateTranslationManagerId",
                                                new String[]
                                                { id }));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * @return Returns the Hash Map of contributions.
     */
    private Map<String, ITranslationParticipantManagerContribution> getContributionMap()
    {
        if (null == contributionMap)
        {
            contributionMap = new HashMap<String, ITranslationParticipantManagerContribution>();
        }
        return contributionMap;
    }

    /**
     * Creates a new translation participant manager based on the id that is
     * passed in.
     * 
     * @param id
     * @return {@link ITranslationParticipantManager}
     */
    public ITranslationParticipantManager createNewTranslationManager(String id)
    {
        ITranslationParticipantManager manager = null;

        Collection<ITranslationParticipantManagerContribution> values = getContributionMap().values();

        // Every contribution with a matching translation id is instantiated, and manager is
        // reassigned each time, so when several match, the one iterated last is returned; HashMap
        // iteration order is unspecified.
        for (ITranslationParticipantManagerContribution iTranslationParticipantManagerContribution : values)
        {
            if (iTranslationParticipantManagerContribution.getTranslationId().equals(id))
            {
                try
                {
                    Class<?> aClass = iTranslationParticipantManagerContribution.getBundle().loadClass(
                            iTranslationParticipantManagerContribution.getTranslationManager());
                    // Needs an accessible no-argument constructor; instantiation errors and a
                    // failed cast are both caught below.
                    manager = (ITranslationParticipantManager) aClass.newInstance();
                }
                catch (Exception e)
                {
                    BBPModelsPlugin.getDefault().logException(e);
                }

            }
        }

        // Null when no contribution has this translation id or when loading or creating the class
        // failed.
        return manager;
    }
}
