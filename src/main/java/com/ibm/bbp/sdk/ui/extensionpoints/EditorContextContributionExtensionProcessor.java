package com.ibm.bbp.sdk.ui.extensionpoints;

import com.ibm.bbp.sdk.ui.BBPUiPlugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

/**
 * The EditorContextContributionExtensionProcessor loads the editor context
 * contribution extension points and parses out the editor context
 * contributions it can find. The image that is specified by a context
 * contribution is put into the JFaceResources image registry and the key
 * to the image is the context contribution id + '_' + CONTEXT_IMAGE
 */
public class EditorContextContributionExtensionProcessor {
    private static final String               copyright                       = "(C) Copyright Sample Vendor 2008, 2009."; //$NON-NLS-1$
    
    /**
     * Suffix for the image registry key, joined with '_'. Contribution id "foo" gives the key
     * "foo_contextImage".
     */
    private static final String               CONTEXT_IMAGE                   = "contextImage"; //$NON-NLS-1$
    
    private static final String               EXTENSION_POINT_ID              = "com.ibm.bbp.sdk.ui.editorContextContribution"; //$NON-NLS-1$
    private static final String               EDITOR_CONTEXT_CONTRIBUTION     = "editorContextContribution"; //$NON-NLS-1$
    
    private static final String               ID                              = "id"; //$NON-NLS-1$
    private static final String               CONTEXT_ID                      = "contextId"; //$NON-NLS-1$
    private static final String               EDITOR_ID                       = "editorId"; //$NON-NLS-1$
    private static final String               TARGET_EDITOR_ID                = "targetEditorId"; //$NON-NLS-1$
    private static final String               DISPLAY_NAME                    = "displayName"; //$NON-NLS-1$
    
    private static final String               IMAGE                           = "image"; //$NON-NLS-1$
    
    /**
     * Each excludedContexts child gives one list entry, read from its excludedContext attribute.
     */
    private static final String               EXLUDED_CONTEXTS                = "excludedContexts"; //$NON-NLS-1$
    private static final String               EXLUDED_CONTEXT                 = "excludedContext"; //$NON-NLS-1$
    
    /**
     * Peers are nested: a peers child holds peer children, and each peer child names its context
     * in an attribute also called "peer".
     */
    private static final String               PEERS                           = "peers"; //$NON-NLS-1$
    private static final String               PEER                            = "peer"; //$NON-NLS-1$
    
    private static final String               SUPERSEDES                      = "supersedes"; //$NON-NLS-1$
    private static final String               SUPERSEDED_BY                   = "supersededBy"; //$NON-NLS-1$
    
    private static final String               FAMILY_ID                       = "familyId"; //$NON-NLS-1$
    private static final String               PEER_DISPLAY_NAME               = "peerDisplayName"; //$NON-NLS-1$
    private static final String               FAMILY_DISPLAY_NAME             = "familyDisplayName"; //$NON-NLS-1$
    
    private IExtensionRegistry                extensionRegistry               = Platform.getExtensionRegistry();
    /**
     * Null when the extension point is not registered; load then adds nothing and every lookup
     * comes back empty.
     */
    private IExtensionPoint                   point                           = extensionRegistry.getExtensionPoint( EXTENSION_POINT_ID );
    private Map<String, IEditorContextContribution> contributionMap;
    
    private EditorContextContributionExtensionProcessor() {
        
    }
    
    private static EditorContextContributionExtensionProcessor processor;
    
    /**
     * Get the EditorContextContributionExtensionProcessor instance
     * @return EditorContextContributionExtensionProcessor
     */
    public static EditorContextContributionExtensionProcessor getInstance() {
        // The first call builds and loads the processor. Later calls return that same instance
        // without reading the registry again.
        if (processor == null) {
            processor = new EditorContextContributionExtensionProcessor();
            processor.load();
        }
        return processor;
    }
    
    /**
     * Reads every editorContextContribution element of every extension. Elements without a
     * non-blank id are skipped. The map is keyed by that id, not by contextId.
     */
    private void load() {
        if (point != null) {
            IExtension[] extensions = point.getExtensions();
            IConfigurationElement[] elements;
            for (IExtension e : extensions) {
                elements = e.getConfigurationElements();
                for (IConfigurationElement element : elements) {
                    if (element.getName().equals(EDITOR_CONTEXT_CONTRIBUTION)) {
                        String id = element.getAttribute(ID);
                        // bail out if no id
                        if (id != null && !id.trim().equals( "" )) { //$NON-NLS-1$
                            
                            // Allow only one contribution of any given id.
                            // If
                            // duplicates exist, only the first one will be
                            // kept
                            if (getContributionMap().containsKey( id )) {
                                // Extensions are walked in registry order, so which duplicate
                                // survives follows that order.
                                BBPUiPlugin.getDefault().logErrorMessage(BBPUiPlugin.getResourceString("duplicateContextContributionId", new String[] { id }));  //$NON-NLS-1$
                                continue;
                            }
                            
                            String contextId = element.getAttribute(CONTEXT_ID);
                            String displayName = element.getAttribute(DISPLAY_NAME);
                            String editorId = element.getAttribute(EDITOR_ID);
                            String targetId = element.getAttribute(TARGET_EDITOR_ID);
                            String imageName = element.getAttribute(IMAGE);
                            String supersedes = element.getAttribute(SUPERSEDES);
                            String supersededBy = element.getAttribute(SUPERSEDED_BY);
                            String familyId = element.getAttribute(FAMILY_ID);
                            String peerDisplayName = element.getAttribute(PEER_DISPLAY_NAME);
                            String familyDisplayName = element.getAttribute(FAMILY_DISPLAY_NAME);
                            
                            // A child lacking the attribute adds a null entry.
                            IConfigurationElement[] excluded = element
                                    .getChildren( EXLUDED_CONTEXTS );
                            IConfigurationElement ec;
                            List<String> excludedContexts = new ArrayList<String>();
                            for (int i = 0, length = excluded.length; i < length; i++) {
                                ec = excluded[i];
                                excludedContexts.add( ec
                                        .getAttribute( EXLUDED_CONTEXT ) );
                            }
                            
                            List<String> peers = new ArrayList<String>();
                            
                            for (IConfigurationElement peersElement: element.getChildren(PEERS)) {
                                for (IConfigurationElement peer: peersElement.getChildren(PEER)) {
                                    peers.add(peer.getAttribute(PEER));
                                }
                            }
                            
                            // Point to the plugin that the extension is in
                            
                            Bundle bundle = Platform.getBundle( e
                                    .getContributor().getName() );
                            
                            // If an image is specified, then put it into the
                            // global image registry
                            Image image = null;
                            // A blank or absent image attribute leaves the image null. A load
                            // failure is logged and the contribution is still registered.
                            if (imageName != null && !imageName.trim().equals( "" )) { //$NON-NLS-1$
                                try {
                                    InputStream imageStream = bundle.getResource(imageName).openStream();
                                    try {
                                        image = new Image(Display.getDefault(), imageStream);
                                    } finally {
                                        imageStream.close();
                                    }
                                    // The key uses the contribution id, not contextId. JFace
                                    // ImageRegistry.put rejects a key already in use. That
                                    // exception is caught below, and the contribution still keeps
                                    // the image created above.
                                    JFaceResources.getImageRegistry().put(id + "_" + CONTEXT_IMAGE, image); //$NON-NLS-1$
                                } catch (Exception ex) {
                                    BBPUiPlugin.getDefault().logException(ex);
                                }
                            }
                            
                            EditorContextContributionImpl contribution = new EditorContextContributionImpl();
                            contribution.setContextId( contextId );
                            contribution.setTargetEditorId( targetId );
                            contribution.setEditorId( editorId );
                            contribution.setDisplayName( displayName );
                            contribution.setImage( image );
                            contribution.setExcludedContexts( excludedContexts );
                            contribution.setSupersedes(supersedes);
                            contribution.setSupersededBy(supersededBy);
                            contribution.setFamilyId(familyId);
                            contribution.setPeerDisplayName(peerDisplayName);
                            contribution.setPeerContexts(peers);
                            contribution.setFamilyDisplayName(familyDisplayName);
                            
                            // Reached only for the first element with this id.
                            getContributionMap().put( id, contribution );
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Created lazily. TreeMap keeps values in ascending id order, which fixes the order of both
     * lookups below.
     */
    private Map<String, IEditorContextContribution> getContributionMap() {
        if (contributionMap == null) {
            contributionMap = new TreeMap<String, IEditorContextContribution>();
        }
        return contributionMap;
    }
    
    /**
     * Get an array of contexts for a particular editor
     * @param editorId - target editor id
     * @return an array of contexts for an editor
     */
    public IEditorContextContribution[] getContextsForEditor(String editorId) {
        // A null editorId gives an empty array, never null. Results come in ascending
        // contribution-id order.
        List<IEditorContextContribution> contextList = new ArrayList<IEditorContextContribution>();
        if (editorId != null) {
            for (IEditorContextContribution context : getContributionMap()
                    .values()) {
                if (context.getTargetEditorId().equals( editorId )) {
                    contextList.add( context );
                }
            }
        }
        return contextList.toArray( new IEditorContextContribution[0] );
    }
    
    /**
     * Given a context id, return the corresponding IEditorContextContribution
     * 
     * @param id
     *            - the context id
     * @return the context contribution with the id
     */
    public IEditorContextContribution getContextContributionById(String id) {
        // Matches on contextId, not the map key. If several contributions share a contextId, the
        // one with the smallest id wins. A null or unknown id gives null, since getContextId never
        // returns null.
        IEditorContextContribution contextContribution = null;
        for (IEditorContextContribution context : getContributionMap().values()) {
            if (context.getContextId().equals( id )) {
                contextContribution = context;
                break;
            }
        }
        return contextContribution;
    }
    
    /**
     * Is the context excluded based on the current list of context members
     * @param context - the context
     * @param contextList - the current list of contexts
     * @return true if the context is excluded based on the context list
     */
    public boolean isExcludedByFamilyMember(IEditorContextContribution context,
            Collection<IEditorContextContribution> contextList) {
        // Excluded when any other member of the same family omits this context from its peers.
        // Example: A and B share family F, A lists peer B, B lists none. A is excluded, because B
        // omits it. B is not, because A lists B. A null context gives false.
        boolean isExcluded = false;
        if (context != null) {
            for (IEditorContextContribution aContext : contextList) {
                // We don't check against itself
                if (aContext != context) {
                    // Only check against contexts within the family
                    if (aContext.getFamilyId().equals(context.getFamilyId())) {
                        // If aContext does not list the current context
                        // as a peer, then the current context should be excluded
                        isExcluded |= !aContext.getPeerContexts().contains(context.getContextId());
                    }
                }
            }
        }
        return isExcluded;
    }
}
