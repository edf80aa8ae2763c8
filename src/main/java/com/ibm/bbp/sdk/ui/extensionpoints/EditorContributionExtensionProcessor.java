/*
 * Reads the editorContribution elements of the editorContribution extension point once and builds
 * one EditorContributionImpl for each unique, non-blank id. It then resolves parentId inheritance,
 * so each child's page map also holds its ancestors' pages. getInstance creates and loads the
 * singleton on the first call. After that the shared map is only read: by id lookup, or by asking
 * each contribution's input acceptor class whether it accepts a file. Duplicate ids are logged and
 * dropped. Missing parents and parent cycles are logged and set hasErrors, but the contribution
 * stays registered.
 */
package com.ibm.bbp.sdk.ui.extensionpoints;

import com.ibm.bbp.sdk.ui.BBPUiPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.eclipse.core.resources.IFile;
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
 * This class is responsible for processing BBP editor contribution extension points.  It creates objects for each contributed
 * editor, which other places can use to create the appropriate page.
 *
 */
public class EditorContributionExtensionProcessor 
{
	private static final String copyright = "(C) Copyright Sample Vendor 2008."; //$NON-NLS-1$
	
	private static final String EXTENSION_POINT_ID = "com.ibm.bbp.sdk.ui.editorContribution"; //$NON-NLS-1$
	private static final String EDITOR_CONTRIBUTION = "editorContribution"; //$NON-NLS-1$
	/**
	 * Resolved when the instance is constructed; point is null when no extension point with this
	 * id is registered, and load then leaves the map empty.
	 */
	private IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
	private IExtensionPoint point = extensionRegistry.getExtensionPoint(EXTENSION_POINT_ID);
	
	private static EditorContributionExtensionProcessor processor;
	
	/**
	 * Contributions keyed by id; created lazily by getEditorContributionMap and filled only during
	 * load.
	 */
	private Map<String, IEditorContribution> editorContributionMap;
	
	// Constants for the XML
	private static final String ID = "id"; //$NON-NLS-1$
	private static final String HEADER_IMAGE = "headerImage"; //$NON-NLS-1$
	private static final String EDITOR_TASK_DELEGATE = "editorTaskDelegate"; //$NON-NLS-1$
	private static final String EDITOR_PAGE_FACTORY = "editorPageFactory"; //$NON-NLS-1$
	private static final String EDITOR_PAGE_MANAGER = "editorPageManager"; //$NON-NLS-1$
	private static final String PARENT_ID = "parentId"; //$NON-NLS-1$
	private static final String INPUT_ACCEPTOR = "inputAcceptor"; //$NON-NLS-1$
	private static final String VALUE = "value"; //$NON-NLS-1$
	private static final String PAGES = "pages"; //$NON-NLS-1$
	private static final String PAGE = "page"; //$NON-NLS-1$
	private static final String WEIGHT = "weight"; //$NON-NLS-1$
	private static final String NAME = "name"; //$NON-NLS-1$
	
	private EditorContributionExtensionProcessor()
	{
	}
	
	/**
	 * Returns the singleton extension processor.
	 * 
	 * @return
	 */
	public static EditorContributionExtensionProcessor getInstance()
	{
		// Only the first call creates and loads the processor; later calls return the already
		// filled map's owner.
		if (processor == null)
		{
			processor = new EditorContributionExtensionProcessor();
			processor.load();
		}
		return processor;
	}
	
	private void load()
	{
		if (point != null)
		{
			IExtension extensions[] = point.getExtensions();
			for (IExtension extension: extensions) 
			{
				IConfigurationElement elements[] = extension.getConfigurationElements();
				for (IConfigurationElement element: elements) {
					String elementType = element.getName();
					// Elements with any other name under the extension are ignored.
					if (elementType.equals(EDITOR_CONTRIBUTION)) {
						String id = element.getAttribute(ID);
						// A null or blank id skips the element with no log entry.
						if (id != null && !id.trim().equals(""))
						{
							// Check to see that we don't already have a contribution with that ID, then add it if we don't
							try
							{
								// The first element read for an id wins; later ones with the same
								// id reach the else branch below, are logged and discarded.
								if (!getEditorContributionMap().containsKey(id))
								{
									EditorContributionImpl editorContribution = new EditorContributionImpl();
									
									loadPages(element, editorContribution);
									
									String editorTaskDelegate = element.getAttribute(EDITOR_TASK_DELEGATE);
									editorContribution.setEditorTaskDelegate(editorTaskDelegate);
									
									String editorPageFactory = element.getAttribute(EDITOR_PAGE_FACTORY);
									editorContribution.setEditorPageFactory(editorPageFactory);
									
									String editorPageManager = element.getAttribute(EDITOR_PAGE_MANAGER);
									editorContribution.setEditorPageManager(editorPageManager);
									
									String inputAcceptor = element.getAttribute(INPUT_ACCEPTOR);
									editorContribution.setInputAcceptor(inputAcceptor);
									
									// The contributor name is looked up as a bundle symbolic name,
									// so the header image here and the input acceptor class later
									// are both resolved from the plug-in that declared the
									// extension.
									Bundle bundle = Platform.getBundle(extension.getContributor().getName());
									editorContribution.setBundle(bundle);
									
									InputStream headerImageStream = null;
									try
									{
										// If the resource cannot be found, opened or decoded, the
										// exception is logged and the header image stays null, but
										// the contribution is still registered.
										headerImageStream = bundle.getResource(element.getAttribute(HEADER_IMAGE)).openStream();
										Image headerImage = new Image(Display.getDefault(), headerImageStream);
										// The registry key is the id plus _headerImage, e.g.
										// myEditor_headerImage, so each contribution gets its own
										// key.
										JFaceResources.getImageRegistry().put(id + "_" + HEADER_IMAGE, headerImage); //$NON-NLS-1$
										editorContribution.setHeaderImage(headerImage);
									} catch (Exception e)
									{
										BBPUiPlugin.getDefault().logException(e);
									} finally
									{
										if (headerImageStream != null)
										{
											try
											{
												headerImageStream.close();
											} catch (IOException e)
											{
												BBPUiPlugin.getDefault().logException(e);
											}
										}
									}
									
									editorContribution.setId(id);
									editorContribution.setParentId(element.getAttribute(PARENT_ID));
									
									// The contribution is stored only after all attributes are
									// set, so a failure above keeps it out of the map.
									getEditorContributionMap().put(id, editorContribution);
								}
								else
								{
									BBPUiPlugin.getDefault().logErrorMessage(BBPUiPlugin.getResourceString("duplicateEditorId", new String[]{id})); //$NON-NLS-1$
								}
							} catch (Exception e)
							{
								// Any exception while building the contribution is logged with
								// this message and the contribution is not added.
								BBPUiPlugin.getDefault().logErrorMessage(BBPUiPlugin.getResourceString("missingEditorId")); //$NON-NLS-1$
							}
						}
					}
				}
			}
			
			// Make another pass through the contributions and do the inheritance stuff
			
			handleContributionInheritance();
		}
	}
	
	/**
	 * Runs the helper on every contribution, with a fresh ancestor stack per starting point but
	 * one shared processed list. Each contribution is therefore resolved once, and outside cycles
	 * a parent's pages already include its own ancestors' pages before they are copied into a
	 * child.
	 */
	private void handleContributionInheritance()
	{
		// Tracks the contributions that have already been processed
		List processedContributionList = new ArrayList();
		
		for (Iterator i = getEditorContributionMap().values().iterator(); i.hasNext(); )
		{
			IEditorContribution contribution = (IEditorContribution) i.next();
			Stack ancestorStack = new Stack();
			
			handleContributionInheritanceHelper(contribution, processedContributionList, ancestorStack);
		}
	}
	
	private void handleContributionInheritanceHelper(IEditorContribution contribution,
			List processedContributionList, Stack ancestorStack)
	{
		// Contributions that are already resolved return at once, so shared ancestors are merged
		// only once.
		if (processedContributionList.contains(contribution))
		{
			return;
		}
		
		// A null parentId yields null here, the same as an unknown id; the branches below tell the
		// two apart.
		IEditorContribution parentContribution = getEditorContributionMap().get(contribution.getParentId());
		
		// Meeting a contribution already on the stack means the parentId chain led back to it,
		// e.g. A with parent B and B with parent A. It is flagged and returns without being marked
		// processed, while the frames below still merge and mark their own contributions.
		if (ancestorStack.contains(contribution))
		{ 
			// Cycle detected
			BBPUiPlugin.getDefault().logErrorMessage(BBPUiPlugin.getResourceString("cycleDetected", new String[]{contribution.getId()})); //$NON-NLS-1$
			contribution.setHasErrors(true);
			return;
		}
		else if (parentContribution != null)
		{
			// The stack is never popped, so it holds the whole chain walked from the contribution
			// that handleContributionInheritance started with.
			ancestorStack.push(contribution);
			
			// Resolving the parent first ensures its page map already holds its ancestors' pages
			// when it is merged into this child.
			handleContributionInheritanceHelper(parentContribution, processedContributionList, ancestorStack);
			
			// Merge the contributions (this need to happen to the child with the parent)
			mergeContribution(parentContribution, contribution);
		}
		else if (parentContribution == null && contribution.getParentId() != null && !contribution.getParentId().trim().equals("")) //$NON-NLS-1$
		{
			// Couldn't find the parent!
			BBPUiPlugin.getDefault().logErrorMessage(BBPUiPlugin.getResourceString("missingEditorParent", new String[]{contribution.getId(), contribution.getParentId()})); //$NON-NLS-1$
			// Only a non-blank parentId that matches no contribution is an error; a null or blank
			// one makes the contribution a root.
			contribution.setHasErrors(true);
		}
		
		// Marked done in the root, merged and missing-parent cases alike, so it is never walked
		// again.
		processedContributionList.add(contribution);
	}
	
	/**
	 * Only pages are inherited; the task delegate, page factory, page manager, input acceptor and
	 * header image stay as the child declared them.
	 */
	private void mergeContribution(IEditorContribution parentContribution, IEditorContribution contribution)
	{
		// Merge the parent's pages into the child; the child's own pages take precedence
		if (parentContribution == null || contribution == null)
		{
			return;
		}
		
		// The child's pages are copied aside because the child's map is cleared next.
		Map<String, IContributedEditorPage> originalPageMap = new HashMap<String, IContributedEditorPage>();
		for (Iterator i = contribution.getPageMap().keySet().iterator(); i.hasNext();)
		{
			String key = (String) i.next();
			originalPageMap.put(key, contribution.getPageMap().get(key));
		}
		
		contribution.getPageMap().clear();
		contribution.getPageMap().putAll(parentContribution.getPageMap());
		// Adding the child's pages after the parent's lets a child page replace a parent page with
		// the same id, e.g. parent {p1, p2} and child {p2'} give {p1, p2'}.
		contribution.getPageMap().putAll(originalPageMap);
		
	}
	
	private void loadPages(IConfigurationElement element, EditorContributionImpl editorContribution)
	{
		// Only the first pages element is read; any further pages elements are ignored.
		IConfigurationElement pagesElementArray[] = element.getChildren(PAGES);
		
		if (pagesElementArray == null || pagesElementArray.length <= 0)
		{
			// Didn't find any pages.  That's ok
			return;
		}
		
		IConfigurationElement pagesElement = pagesElementArray[0];
		
		IConfigurationElement pageElements[] = pagesElement.getChildren(PAGE);
		
		// Create a page object for each page element
		try
		{
			for (IConfigurationElement pageElement: pageElements)
			{
				// Pages with the same id overwrite earlier ones in the map, and a page without an
				// id is stored under the null key.
				String id = pageElement.getAttribute(ID);
				int weight;
				try
				{
					// A missing or non-numeric weight is logged and becomes 0.
					weight = Integer.parseInt(pageElement.getAttribute(WEIGHT));
				} catch (Exception e)
				{
					BBPUiPlugin.getDefault().logException(e);
					weight = 0;
				}
				String name = pageElement.getAttribute(NAME);
				
				ContributedEditorPageImpl page = new ContributedEditorPageImpl();
				page.setId(id);
				page.setWeight(weight);
				page.setName(name);
				editorContribution.getPageMap().put(id, page);
			}
		}
		catch (Exception e)
		{
			BBPUiPlugin.getDefault().logException(e);
		}
		
	}
	
	/**
	 * Lazily creates the map so that load and the lookups share one instance.
	 */
	private Map<String, IEditorContribution> getEditorContributionMap()
	{
		if (editorContributionMap == null)
		{
			editorContributionMap = new HashMap<String, IEditorContribution>();
		}
		return editorContributionMap;
	}
	
	/**
	 * Returns the appropriate contribution (based on the input acceptor) for the specified file.
	 * If no appropriate contribution can be found then return null.
	 * 
	 * @param file
	 * @return
	 */
	public IEditorContribution getContributionForFile(IFile file)
	{
		IEditorContribution contribution = null;
		// Contributions are tried in HashMap order, so when several acceptors accept the file,
		// which one is returned does not follow declaration order.
		for (Iterator i = getEditorContributionMap().values().iterator(); i.hasNext();)
		{
			IEditorContribution contrib = (IEditorContribution) i.next();
			try
			{
				// A new acceptor is created on every call by loading the class named by
				// inputAcceptor from the contributing bundle. If that fails, e.g. the name is null
				// or the class has no accessible no-argument constructor, the exception is logged
				// and the next contribution is tried.
				Class inputAcceptorClass = contrib.getBundle().loadClass(contrib.getInputAcceptor());
				IEditorContributionInputAcceptor acceptor = (IEditorContributionInputAcceptor) inputAcceptorClass.newInstance();
				if (acceptor.accept(file))
				{
					contribution = contrib;
					break;
				}
			} catch (Exception e)
			{
				BBPUiPlugin.getDefault().logException(e);
			}
		}
		
		// Null when no acceptor returned true.
		return contribution;
	}
	
	/**
	 * Returns the contribution with the specified id.  Returns null
	 * if there is no contribution for that id.
	 * 
	 * @param id
	 * @return
	 */
	public IEditorContribution getContributionById(String id)
	{
		// Contributions flagged with hasErrors are still returned.
		return getEditorContributionMap().get(id);
	}
}
