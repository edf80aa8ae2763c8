package com.ibm.bbp.sdk.ui.pages;

import com.ibm.bbp.sdk.ui.editor.BBPContextEditor;
import com.ibm.bbp.sdk.ui.editor.widgets.EasyScrolledComposite;
import com.ibm.bbp.sdk.ui.navigator.NavigatorItem;
import com.ibm.bbp.sdk.ui.navigator.NavigatorItemModelTracker;

import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

/**
 * This is the abstract page class from which all other pages inherit.
 *  
 */
public abstract class BBPEditorPage extends DialogPage {

	private static final String copyright = "(C) Copyright Sample Vendor 2008, 2009."; //$NON-NLS-1$

	/**
	 * Status code values for pages; OK is 4 and INCOMPLETE is 5.
	 */
	public static final int OK = 4;

	public static final int INCOMPLETE = 5;

	private Label titleLabel = null;

	private NavigatorItem navigatorItem = null;

	private NavigatorItemModelTracker modelTracker;

	private EasyScrolledComposite scrolledComposite;

	private BBPContextEditor editor;

	private String helpID;

	private boolean isShowing = false;

	/**
	 * Constructs an editor page attached to the given editor.
	 * 
	 * @param editor
	 */
	public BBPEditorPage(BBPContextEditor editor) {
		super();
		setEditor(editor);
	}

	/**
	 * Returns null here, meaning the page reports no status of its own; pages that override this
	 * supply a value instead.
	 */
	public Integer getCustomStatus(boolean isForExport) {
		return null;
	}

	/**
	 * This method is executed prior to the page being shown, and allows pages to
	 * perform actions externally before the page is displayed. It's up to the
	 * pages to determine if the preShowPageActions have already been executed or
	 * not.
	 */
	public void doPreShowPageActions() {

	}

	/**
	 * Assigns the navigator item which represents the hierarchy structure for
	 * the outline and title of this page.
	 * 
	 * @param navigatorItem
	 *            is the navigator item to assign to this page.
	 */
	public void setNavigatorItem(NavigatorItem navigatorItem) {

		this.navigatorItem = navigatorItem;
		// The item and a new tracker for it are stored before initializeNavigatorItem runs, so
		// subclasses can use getNavigatorItem and getModelTracker there.
		this.modelTracker = new NavigatorItemModelTracker(navigatorItem);
		initializeNavigatorItem();
	}

	/**
	 * This method initializes the navigator item for this page to contain
	 * additional information and children.
	 * 
	 * @see NavigatorItem
	 */
	public abstract void initializeNavigatorItem();

	/**
	 * This method retrieves the navigator item associated with this page.
	 * 
	 * @see NavigatorItem
	 */
	public NavigatorItem getNavigatorItem() {

		return this.navigatorItem;
	}

	/**
	 * Sets the title of the page.
	 * 
	 */
	@Override
	public void setTitle(String title) {
		// A null title becomes an empty string, because SWT Label.setText rejects null.
		if (title == null) {
			title = ""; //$NON-NLS-1$
		}
		super.setTitle(title);
		// The label exists only after createControl and until disposal. A title set earlier is
		// kept by the superclass and applied when the label is built.
		if (titleLabel != null && !titleLabel.isDisposed()) {
			titleLabel.setText(title);
			// Lays the label out again so a wrapped title gets its new height.
			scrolledComposite.layout(new Control[] { titleLabel });
		}
	}

	/**
	 * <p>
	 * This method is final allowing main actions to be performed for each page on
	 * creation. Subclasses should perform page specific operations in the abstract
	 * <code>doCreateControl</code> method.
	 * </p>
	 * 
	 * @see #doCreateControl(Composite parent)
	 */
	public final void createControl(Composite parent) {

		// Computes dialog units from the parent's font before any child controls are built.
		initializeDialogUnits(parent);
		scrolledComposite = new EasyScrolledComposite(parent, SWT.VERTICAL | SWT.H_SCROLL);

		Composite innerComposite = new Composite(scrolledComposite, SWT.NONE);
		innerComposite.setLayout(GridLayoutFactory.fillDefaults().margins(0, 0).create());
		innerComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		// Set before doCreateControl so getControl already returns the page's control while
		// subclasses build their content.
		setControl(scrolledComposite);

		titleLabel = new Label(innerComposite, SWT.WRAP);
		titleLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		titleLabel.setFont(JFaceResources.getHeaderFont());
		if (getTitle() != null) {
			titleLabel.setText(getTitle());
		}

		// Subclass content goes under the title in the same single-column grid.
		doCreateControl(innerComposite);

		setControl(scrolledComposite);

		// The content is set last, so the scrolled composite sizes itself to the finished content.
		scrolledComposite.setContent(innerComposite);

	}

	/**
	 * Subclasses must implement this method to create the contents of their page.
	 * 
	 * @param parent
	 *            is the parent composite for the page
	 */
	public abstract void doCreateControl(Composite parent);

	/**
	 * Returns the help ID (if any) set for this page.
	 * 
	 * @return a <code>String</code> containing the help ID (if set)
	 */
	public String getHelpID() {
		return helpID;
	}

	/**
	 * Sets the help ID for this page.
	 * 
	 * @param helpID
	 *            the editor page help ID
	 */
	public void setHelpID(String helpID) {
		this.helpID = helpID;
	}

	/**
	 * Initiates display of help for individual editor pages. We concatenate the
	 * BBP help plugin name (com.ibm.bbp.doc) with the individual page help ID.
	 */
	public void displayHelp() {
		String fullID = "com.ibm.bbp.doc"; //$NON-NLS-1$
		// For example, the ID "Export_Application_context" gives
		// "com.ibm.bbp.doc.Export_Application_context". An unset ID gives the suffix "null".
		fullID = fullID + "." + this.helpID; //$NON-NLS-1$

		IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();
		// Also binds the ID to the page control, so context help on that control uses the same
		// topic.
		helpSystem.setHelp(getControl(), fullID);
		helpSystem.displayHelp(fullID);
	}

	/**
	 * Returns the editor to which this page is attached.
	 * 
	 */
	public BBPContextEditor getEditor() {
		return editor;
	}

	private void setEditor(BBPContextEditor editor) {
		this.editor = editor;
	}

	/**
	 * Returns the model tracker associated with the navigator item for this page.
	 */
	public NavigatorItemModelTracker getModelTracker() {
		return modelTracker;
	}

	/**
	 * Determines if this page is visible or not.
	 */
	public boolean isShowing() {
		return isShowing;
	}

	/**
	 * This method tracks whether or not this page is the page currently being
	 * displayed to the user.
	 * 
	 * @param isShowing
	 */
	public void setShowing(boolean isShowing) {
		this.isShowing = isShowing;
	}

	/** Disposes the page and all its child pages. */
	@Override
	public void dispose() {
		// Requires setNavigatorItem to have been called, because both the tracker and the item are
		// dereferenced. Models are cleared first, then child pages, then this page's controls.
		getModelTracker().clearModels();

		for (NavigatorItem child : getNavigatorItem().getChildren()) {
			// Children with no page are skipped. Each child's dispose goes on into that child's
			// own children.
			if (child.getPage() != null) {
				child.getPage().dispose();
			}
		}

		super.dispose();
	}

}
