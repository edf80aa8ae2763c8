/*
 * Builds an editor page that sits under the shared title with two link sections: one starts the
 * export wizard, the other opens an upload web page in an external browser window. The constructor
 * sets the help ID and stores the solution and descriptor models, but the widget-building code
 * reads neither model. If the browser fails to open, the error is logged and the user sees
 * nothing. initializeNavigatorItem adds nothing, so this page's navigator item keeps no extra
 * information or children.
 */
package com.ibm.bbp.sdk.ui.pages;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.actions.BBPExportWizardAction;
import com.ibm.bbp.sdk.ui.editor.BBPContextEditor;
import com.ibm.eec.fef.core.CorePlugin;

import java.net.URL;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class BBPPackageExportPage extends BBPEditorPage {

	private static final String copyright = "(C) Copyright Sample Vendor 2008, 2009."; //$NON-NLS-1$

	private BBPSolutionModel solutionModel;

	private BBPModel bbpModel;

	public static final String UPLOAD_URL = "https://www.ibm.com/smartmarket/partner/solutions/upload"; //$NON-NLS-1$

	/**
	 * The help ID set here is later joined to the documentation plugin prefix by
	 * BBPEditorPage.displayHelp, so it must match a context ID in that plugin.
	 */
	public BBPPackageExportPage(BBPContextEditor editor, BBPSolutionModel solutionModel, BBPModel bbpModel) {
		super(editor);
		setHelpID("Export_Application_context"); //$NON-NLS-1$
		setBbpSolutionModel(solutionModel);
		setBbpModel(bbpModel);
	}

	/**
	 * Creates the control that the page will use...
	 * 
	 * @param parent
	 *            the parent of this control...
	 */
	@Override
	public void doCreateControl(Composite parent) {
		// The parent is the inner composite built in createControl, whose grid layout has one
		// column, so the widgets stack top to bottom in creation order and span(1, 1) fills that
		// single column.
		Label descriptionLabel = new Label(parent, SWT.WRAP);
		descriptionLabel.setText(BBPUiPlugin.getResourceString("exportPage.description")); //$NON-NLS-1$

		descriptionLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).span(1, 1).create());

		Hyperlink exportLink = new Hyperlink(parent, SWT.NONE);
		exportLink.setUnderlined(true);
		// Display.getCurrent returns null off the UI thread, so this method must run on the UI
		// thread, as createControl does.
		exportLink.setForeground(JFaceColors.getHyperlinkText(Display.getCurrent()));
		exportLink.setText(BBPUiPlugin.getResourceString("exportPage.exportLink")); //$NON-NLS-1$
		exportLink.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				// Each click builds a new action, so the export wizard gets no state from this
				// page or its models.
				new BBPExportWizardAction().run();
			}
		});
		CorePlugin.setAccessibleName(exportLink, BBPUiPlugin.getResourceString("exportPage.exportLinkAccessibleName")); //$NON-NLS-1$

		Label uploadLabel = new Label(parent, SWT.WRAP);
		// The 15-pixel top indent sets the upload section apart from the export link above it.
		uploadLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).indent(0, 15).grab(true, false).span(1, 1).create());
		uploadLabel.setText(BBPUiPlugin.getResourceString("exportPage.uploadDescription")); //$NON-NLS-1$

		Hyperlink uploadLink = new Hyperlink(parent, SWT.NONE);
		uploadLink.setUnderlined(true);
		uploadLink.setForeground(JFaceColors.getHyperlinkText(Display.getCurrent()));
		uploadLink.setText(BBPUiPlugin.getResourceString("exportPage.uploadLink")); //$NON-NLS-1$
		uploadLink.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				try {
					// AS_EXTERNAL requests a browser outside the workbench, and the three strings
					// are the browser's id, name and tooltip.
					IWebBrowser browser = PlatformUI.getWorkbench().getBrowserSupport()
							.createBrowser(IWorkbenchBrowserSupport.AS_EXTERNAL | IWorkbenchBrowserSupport.NAVIGATION_BAR
									| IWorkbenchBrowserSupport.LOCATION_BAR, "IBM Smart Market", "IBM Smart Market", "IBM Smart Market"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					browser.openURL(new URL(UPLOAD_URL));
				} catch (Exception e1) {
					// Any failure here, such as a malformed URL or a browser that cannot be
					// created, is only logged, so the click has no visible effect.
					BBPUiPlugin.getDefault().logException(e1);
				}

			}
		});

		CorePlugin.setAccessibleName(uploadLink, BBPUiPlugin.getResourceString("exportPage.uploadLinkAccessibleName")); //$NON-NLS-1$

	}

	private BBPSolutionModel getBbpSolutionModel() {
		return solutionModel;
	}

	private void setBbpSolutionModel(BBPSolutionModel solutionModel) {
		this.solutionModel = solutionModel;
	}

	public BBPModel getBbpModel() {
		return bbpModel;
	}

	public void setBbpModel(BBPModel bbpModel) {
		this.bbpModel = bbpModel;
	}

	/**
	 * Initializes the navigator item for this page to contain any required
	 * information to describe this page, and any associated children (sub items).
	 * 
	 * @see NavigatorItem
	 */
	@Override
	public void initializeNavigatorItem() {

	}

}
