/*
 * Adds target-platform selection to the inherited new-project page, using the contexts that the
 * editor-context registry lists for this page's editor contribution. With exactly one context it
 * is selected silently. With several, each context gets a check box, and every toggle rebuilds the
 * shared selection list, disables contexts that a checked one excludes directly or by family, and
 * records warning text in two maps. doIsPageComplete rejects an empty selection or a context the
 * default locale does not support, then calls checkForWarnings to redraw the warning area from
 * those maps. doCreateControl must run before any completion check, because checkForWarnings uses
 * the composite it creates.
 */
package com.ibm.bbp.sdk.ui.wizards.pages;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.extensionpoints.EditorContextContributionExtensionProcessor;
import com.ibm.bbp.sdk.ui.extensionpoints.IEditorContextContribution;
import com.ibm.jsdt.eclipse.main.images.ImageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page that collects information relevant to the project creation
 */
public class BBPNewProjectCreationWizardPage extends AbstractNewProjectCreationWizardPage
{

    private static final String copyright = "(C) Copyright IBM Corporation 2008, 2009."; //$NON-NLS-1$

    /**
     * Ordered list of selected contexts, shared by the check-box listener, the completion check
     * and callers; it stays null until getContextList creates it, so read it only through that
     * getter.
     */
    private List<IEditorContextContribution> contextList = null;

    /**
     * Two-column area of warning icon and text pairs, created last in doCreateControl and rebuilt
     * by checkForWarnings.
     */
    private Composite warningComposite;

    /**
     * One check box per context; filled only when more than one context exists, so with zero or
     * one context the listener logic never runs.
     */
    private Map<IEditorContextContribution, Button> buttonMap = new HashMap<IEditorContextContribution, Button>();

    /**
     * Maps the id of a checked context to the sorted ids it excludes; the TreeSet keeps one entry
     * per excluded id even when the exclusion pass is repeated.
     */
    private Map<String, Set<String>> directExclusionWarnings = new HashMap<String, Set<String>>();

    /**
     * Maps a peer display name to its family display name; each key yields one warning row, and a
     * later put with the same key overwrites the earlier one.
     */
    private Map<String, String> supersedesExclusionWarnings = new HashMap<String, String>();

    /**
     * Constructor using the default help context ID.
     * 
     * @param pageName
     */
    public BBPNewProjectCreationWizardPage(String pageName)
    {
        this(pageName, "com.ibm.bbp.doc.New_bbp_project_context"); //$NON-NLS-1$
    }

    /**
     * Constructor for a page that uses its own help context ID.
     * 
     * @param pageName
     * @param helpID
     */
    public BBPNewProjectCreationWizardPage(String pageName, String helpID)
    {
        super(pageName, helpID);
    }

    /**
     * This method must be implemented by subclasses where the page has its own
     * widgets, layout and initialization.
     */
    @Override
    public void doCreateControl(Composite parent)
    {
        super.doCreateControl(parent);
        IEditorContextContribution[] contexts = EditorContextContributionExtensionProcessor.getInstance()
                .getContextsForEditor(getEditorContribution());
        // With a single context there is nothing to choose, so it is added directly. With zero
        // contexts nothing is added, and the page stays incomplete with the select-platform
        // message.
        if (contexts.length == 1)
        {
            getContextList().add(contexts[0]);
        }
        else if (contexts.length > 1)
        {
            Group group = new Group(parent, SWT.NONE);
            group.setText(BBPUiPlugin.getResourceString("targetPlatforms")); //$NON-NLS-1$
            group.setLayout(GridLayoutFactory.fillDefaults().margins(5, 5).create());
            // The group spans two columns of the parent grid and grabs extra horizontal space but
            // not vertical space.
            group.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(2, 1).indent(0, 5).create());

            for (int i = 0; i < contexts.length; i++)
            {
                final IEditorContextContribution context = contexts[i];

                final Button button = new Button(group, SWT.CHECK);
                // The position is captured so that a re-checked context goes back near its place
                // in button order. With A, B and C and only A selected, checking B (index 1)
                // inserts at 1, while checking C (index 2) appends, since 2 > 1.
                final int index = i;
                button.setText(BBPCoreUtilities.BBP_CONTEXT_DISPLAY_NAME_MAP.get(context.getContextId()));
                buttonMap.put(context, button);

                button.addSelectionListener(new SelectionAdapter()
                {
                    public void widgetSelected(SelectionEvent e)
                    {
                        if (button.getSelection())
                        {
                            // List.add(index, e) throws when index > size, so a larger index falls
                            // back to appending.
                            if (index <= getContextList().size())
                            {
                                getContextList().add(index, context);
                            }
                            else
                            {
                                getContextList().add(context);
                            }
                        }
                        else
                        {
                            // Unchecking drops the context and its own direct warnings. All family
                            // warnings are cleared because the passes below rebuild them for the
                            // contexts still checked.
                            getContextList().remove(context);
                            directExclusionWarnings.remove(context.getContextId());
                            supersedesExclusionWarnings.clear();
                        }

                        // The below code is used to enable/disable buttons available for
                        // selection.
                        for (Button aButton : buttonMap.values())
                        {
                            // Everything is re-enabled first so that exclusions caused by a
                            // just-unchecked box are lifted; the passes below disable only what
                            // the still-checked boxes exclude.
                            aButton.setEnabled(true);
                        }

                        for (IEditorContextContribution availableContext : buttonMap.keySet())
                        {
                            List<String> excludedContextIds = availableContext.getExcludedContexts();
                            Button currentButton = buttonMap.get(availableContext);
                            if (currentButton.getSelection())
                            {
                                for (String excludedId : excludedContextIds)
                                {
                                    // Each excluded id is resolved back to its contribution so
                                    // that its button can be found in buttonMap.
                                    IEditorContextContribution excludedContext = EditorContextContributionExtensionProcessor
                                            .getInstance().getContextContributionById(excludedId);
                                    Button excludedButton = buttonMap.get(excludedContext);
                                    excludedButton.setEnabled(false);
                                    excludedButton.setSelection(false);
                                    // setSelection on an SWT button fires no selection event, so
                                    // the excluded context must be removed from the list here to
                                    // keep the list in step with the boxes.
                                    getContextList().remove(excludedContext);

                                    if (!directExclusionWarnings.containsKey(availableContext.getContextId()))
                                        directExclusionWarnings.put(availableContext.getContextId(),
                                                new TreeSet<String>());
                                    directExclusionWarnings.get(availableContext.getContextId()).add(excludedId);
                                }
                            }
                            // Second pass for the family rule, which is applied independently of
                            // the explicit exclusion list.
                            if (currentButton.getSelection())
                            {
                                for (IEditorContextContribution aContext : buttonMap.keySet())
                                {
                                    Button excludedButton = buttonMap.get(aContext);

                                    // A box is turned off when it belongs to another context of
                                    // the same family that the checked context does not list as a
                                    // peer. For example, in family F with X, Y and Z, where X
                                    // lists Y as a peer, checking X disables only Z.
                                    if (excludedButton != currentButton
                                            && availableContext.getFamilyId().equals(aContext.getFamilyId())
                                            && !availableContext.getPeerContexts().contains(aContext.getContextId()))
                                    {
                                        excludedButton.setEnabled(false);
                                        excludedButton.setSelection(false);
                                        getContextList().remove(aContext);

                                        supersedesExclusionWarnings.put(availableContext.getPeerDisplayName(),
                                                availableContext.getFamilyDisplayName());

                                    }
                                }

                            }
                        }

                        // Refreshes the wizard buttons so that page completion, and with it the
                        // warning area, is evaluated again after the selection changes.
                        updateButtons();
                    }
                });
            }
        }

        // Created after the optional group, so warnings appear below the platform check boxes.
        warningComposite = new Composite(parent, SWT.NONE);
        warningComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
        warningComposite.setLayoutData(GridDataFactory.fillDefaults().indent(0, 10).span(2, 1).create());
    }

    /**
     * Rebuilds the warning area from the two maps on every call. When both maps are empty, the
     * area is hidden and excluded from the grid so it takes no space.
     */
    private void checkForWarnings()
    {
        if (directExclusionWarnings.isEmpty() && supersedesExclusionWarnings.isEmpty())
        {
            warningComposite.setVisible(false);
            ((GridData) warningComposite.getLayoutData()).exclude = true;
        }
        else
        {
            // The old rows are disposed first; without this, every completion check would append
            // duplicate warnings.
            for (Control child : warningComposite.getChildren())
                child.dispose();

            for (String context : directExclusionWarnings.keySet())
            {
                // One icon and text row per pair of checked context and excluded context, with
                // both ids turned into display names for the message.
                for (String invalidContext : directExclusionWarnings.get(context))
                {
                    Label warningIcon = new Label(warningComposite, SWT.WRAP);
                    warningIcon.setImage(ImageManager.getImage("warning.gif")); //$NON-NLS-1$
                    warningIcon.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());

                    Text warningText = new Text(warningComposite, SWT.READ_ONLY | SWT.WRAP);
                    warningText.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL)
                            .grab(true, false).hint(250, -1).create());
                    warningText.setText(BBPUiPlugin.getResourceString("newBBPProjectPage.contextsCannotCoexist", //$NON-NLS-1$
                            new String[] { BBPCoreUtilities.BBP_CONTEXT_DISPLAY_NAME_MAP.get(context),
                                    BBPCoreUtilities.BBP_CONTEXT_DISPLAY_NAME_MAP.get(invalidContext) }));
                }
            }
            // One row per family exclusion, naming the peer display name and its family display
            // name.
            for (String peerName : supersedesExclusionWarnings.keySet())
            {
                Label warningIcon = new Label(warningComposite, SWT.NONE);
                warningIcon.setImage(ImageManager.getImage("warning.gif")); //$NON-NLS-1$
                warningIcon.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());

                Text warningText = new Text(warningComposite, SWT.READ_ONLY | SWT.WRAP);
                warningText.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL)
                        .grab(true, false).hint(250, -1).create());
                warningText.setText(BBPUiPlugin.getResourceString("newBBPProjectPage.familyExclusion", //$NON-NLS-1$
                        new String[] { peerName, supersedesExclusionWarnings.get(peerName) }));

            }
            // The new children are laid out before the area is shown. The final parent layout call
            // then applies the changed exclude flag.
            warningComposite.layout(true, true);
            warningComposite.setVisible(true);
            ((GridData) warningComposite.getLayoutData()).exclude = false;
        }
        ((Composite) getControl()).layout(new Control[] { warningComposite });
    }

    /**
     * This method must be implemented by subclasses that need to implement special
     * page completion logic.
     * 
     * @return boolean to indicate the page is complete
     */
    @Override
    public boolean doIsPageComplete()
    {
        // The base page's checks run first; the platform checks add to them only when those pass.
        boolean complete = super.doIsPageComplete();
        if (complete)
        {
            if (getContextList().isEmpty())
            {
                // An empty selection is reported as a plain message, not an error, since the user
                // simply has not chosen yet.
                setMessage(BBPUiPlugin.getResourceString("selectTargetPlatform")); //$NON-NLS-1$
                complete = false;
            }
            else
            {
                // Check to see if workspace locale supports the new context
                String invalidContext = validateSelectedContexts();
                if (invalidContext != null)
                {
                    // The message names the default locale's language label and the first
                    // unsupported context.
                    setErrorMessage(BBPUiPlugin.getResourceString("newBBPProjectPage.unsupportedContext", //$NON-NLS-1$
                            new String[] { getSupportedLanguageMap().get(getDefaultLocaleString()), invalidContext }));

                    complete = false;
                }
            }
        }
        // Warnings are refreshed whether or not the page is complete, so they also show while
        // another problem blocks completion.
        checkForWarnings();

        return complete;
    }

    /**
     * Checks if the workspace locale supports all of the selected contexts
     * 
     * @return invalidContext - the display name of the first selected context that is
     *         not supported, otherwise null.
     */
    protected String validateSelectedContexts()
    {
        String invalidContext = null;
        // Context ids that the workspace's default locale supports.
        List<String> contextsSupported = BBPCoreUtilities.getSupportedLanguagesToContextsMap().get(
                getDefaultLocaleString());
        // The list is walked in selection order, so the first unsupported one is reported. If [A,
        // B] is selected and only B is supported, A's display name is returned.
        for (IEditorContextContribution contribution : getContextList())
        {
            if (!contextsSupported.contains(contribution.getContextId()))
            {
                invalidContext = BBPCoreUtilities.BBP_CONTEXT_DISPLAY_NAME_MAP.get(contribution.getContextId());
                break;
            }

        }
        return invalidContext;
    }

    public List<IEditorContextContribution> getContextList()
    {
        if (contextList == null)
        {
            contextList = new ArrayList<IEditorContextContribution>();
        }
        return contextList;
    }

    private Map<String, String> languageMap = null;

    /**
     * Get a list of the languages supported in the current locale's map of [locale,
     * language description]
     * 
     * @return a list of the languages supported in the current locale's map of [locale,
     *         language description]
     */
    @Override
    public Map<String, String> getSupportedLanguageMap()
    {
        if (languageMap == null)
        {
            // Keys are locale codes, so the TreeMap iterates them alphabetically: de, en, es, fr,
            // it, ja, pt_BR, zh. The labels are resolved once, on the first call, and then cached.
            languageMap = new TreeMap<String, String>();
            languageMap.put("en", BBPUiPlugin.getLanguageLabelFromLocaleCode("en")); //$NON-NLS-1$ //$NON-NLS-2$
            languageMap.put("de", BBPUiPlugin.getLanguageLabelFromLocaleCode("de")); //$NON-NLS-1$ //$NON-NLS-2$
            languageMap.put("it", BBPUiPlugin.getLanguageLabelFromLocaleCode("it")); //$NON-NLS-1$ //$NON-NLS-2$
            languageMap.put("fr", BBPUiPlugin.getLanguageLabelFromLocaleCode("fr")); //$NON-NLS-1$ //$NON-NLS-2$
            languageMap.put("es", BBPUiPlugin.getLanguageLabelFromLocaleCode("es")); //$NON-NLS-1$ //$NON-NLS-2$
            languageMap.put("ja", BBPUiPlugin.getLanguageLabelFromLocaleCode("ja")); //$NON-NLS-1$ //$NON-NLS-2$
            languageMap.put("pt_BR", BBPUiPlugin.getLanguageLabelFromLocaleCode("pt_BR")); //$NON-NLS-1$ //$NON-NLS-2$
            languageMap.put("zh", BBPUiPlugin.getLanguageLabelFromLocaleCode("zh")); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return languageMap;
    }

    public String getEditorContribution()
    {
        // doCreateControl queries the registry with this id; a subclass can override it to offer
        // another editor's contexts.
        return "com.ibm.bbp.sdk.ui.bbpEditor.editorContribution"; //$NON-NLS-1$
    }
}
