/*
 * Builds the editor page for a contributed page id, but only when the editor's model context is a
 * BBPModelContext. It takes the solution model and the descriptor model from that context. It then
 * matches the page id against the public id constants and passes each page constructor the models
 * it needs, plus the context's bus or the descriptor model's own context. BBPEditorPageManager
 * reads the same constants to decide whether a page is shown, so changing a constant changes which
 * contributed page both classes match.
 */
package com.ibm.bbp.sdk.ui.bbpEditor;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.bbp.sdk.ui.editor.BBPContextEditor;
import com.ibm.bbp.sdk.ui.extensionpoints.IContributedEditorPage;
import com.ibm.bbp.sdk.ui.extensionpoints.IEditorPageFactory;
import com.ibm.bbp.sdk.ui.pages.ApplicationBasicsPage;
import com.ibm.bbp.sdk.ui.pages.ApplicationManagementPage;
import com.ibm.bbp.sdk.ui.pages.BBPApplicationInstallPage;
import com.ibm.bbp.sdk.ui.pages.BBPEditorPage;
import com.ibm.bbp.sdk.ui.pages.BBPPackageExportPage;
import com.ibm.bbp.sdk.ui.pages.ClientPage;
import com.ibm.bbp.sdk.ui.pages.ExternalServerApplicationsPage;
import com.ibm.bbp.sdk.ui.pages.FixPackPage;
import com.ibm.bbp.sdk.ui.pages.I5PrerequisitesPage;
import com.ibm.bbp.sdk.ui.pages.NetworkResourcesPage;
import com.ibm.bbp.sdk.ui.pages.ProblemDeterminationPage;
import com.ibm.bbp.sdk.ui.pages.ServerComponentSelectionPage;
import com.ibm.bbp.sdk.ui.pages.TestDeploymentPage;
import com.ibm.bbp.sdk.ui.pages.TranslationPage;

public class BBPEditorPageFactory implements IEditorPageFactory {

	/**
	 * The copyright
	 */
	private static final String copyright = "(C) Copyright IBM Corporation 2008, 2009."; //$NON-NLS-1$
	
    /**
     * Page ids compared with the contributed page's getId() in createPage; each of the thirteen
     * constants selects exactly one page class there.
     */
    public static final String APP_BASICS_PAGE = "com.ibm.bbp.sdk.ui.bbpEditor.applicationBasics"; //$NON-NLS-1$

	/**
	 * BBPEditorPageManager also checks this id, and hides the page when the descriptor model is a
	 * base project.
	 */
	public static final String FIX_PACKAGE_PAGE = "com.ibm.bbp.sdk.ui.bbpEditor.fixPackage"; //$NON-NLS-1$
    
	public static final String I5_PREREQS = "com.ibm.bbp.sdk.ui.bbpEditor.i5Prereqs";
    
    public static final String SERVER_COMPONENTS_PAGE = "com.ibm.bbp.sdk.ui.bbpEditor.serverComponents"; //$NON-NLS-1$
    
    public static final String CLIENT_APPS_PAGE = "com.ibm.bbp.sdk.ui.bbpEditor.clients"; //$NON-NLS-1$
    
    public static final String APPLICATION_INSTALL_PAGE = "com.ibm.bbp.sdk.ui.bbpEditor.applicationInstall"; //$NON-NLS-1$
    
    public static final String APPLICATION_MANAGEMENT_PAGE = "com.ibm.bbp.sdk.ui.bbpEditor.applicationManagement"; //$NON-NLS-1$
    
    public static final String NETWORK_RESOURCES_PAGE = "com.ibm.bbp.sdk.ui.bbpEditor.networkResources"; //$NON-NLS-1$

    public static final String TEST_DEPLOYMENT_PAGE = "com.ibm.bbp.sdk.ui.bbpEditor.testDeployment"; //$NON-NLS-1$
	
    public static final String TRANSLATION_PAGE = "com.ibm.bbp.sdk.ui.bbpEditor.translationPage"; //$NON-NLS-1$

    /**
     * Selects BBPPackageExportPage in createPage.
     */
    public static final String APPLICATION_PACKAGING_PAGE = "com.ibm.bbp.sdk.ui.bbpEditor.applicationPackaging"; //$NON-NLS-1$
    
    public static final String PROBLEM_DETERMINATION_PAGE = "com.ibm.bbp.sdk.ui.bbpEditor.problemDetermination"; //$NON-NLS-1$
    
    public static final String EXTERNAL_SERVER_APPLICATIONS_PAGE = "com.ibm.bbp.sdk.ui.bbpEditor.externalServerApplications"; //$NON-NLS-1$
    
	
	/* (non-Javadoc)
	 * @see com.ibm.bbp.sdk.ui.extensionpoints.IEditorPageFactory#createPage(com.ibm.bbp.sdk.ui.extensionpoints.IContributedEditorPage, com.ibm.bbp.sdk.ui.editor.BBPContextEditor)
	 */
	public BBPEditorPage createPage(IContributedEditorPage page,
			BBPContextEditor editor) {
		// Stays null when the context is not a BBPModelContext or the id matches no constant, so
		// callers get null for any page this factory does not build.
		BBPEditorPage result = null;
		
		// The cast and the keyed lookups below depend on a BBPModelContext; any other context
		// falls through and returns null.
		if (editor.getModelContext() instanceof BBPModelContext) { 
			BBPModelContext context = (BBPModelContext) editor.getModelContext();
			
			// Both models are fetched before the id is matched, using the class-name keys that the
			// BBPModelContext constructor stores them under, so every branch passes the same
			// instances.
			BBPSolutionModel bbpSolutionModel = (BBPSolutionModel) context.getModel(BBPModelContext.BBP_SOLUTION_MODEL);
			BBPModel bbpModel = (BBPModel) context.getModel(BBPModelContext.BBP_MODEL);
			
			// The first equal id wins; equals makes the match exact and case sensitive, so an id
			// that differs only in case builds nothing.
			if (page.getId().equals(APP_BASICS_PAGE)) {
				result = new ApplicationBasicsPage(editor);
			} else if (page.getId().equals(FIX_PACKAGE_PAGE)) {
				result = new FixPackPage(editor);
			} else if (page.getId().equals(I5_PREREQS)) {
				result = new I5PrerequisitesPage(editor);
            } else if (page.getId().equals(SERVER_COMPONENTS_PAGE)) {
            	// Only this page receives the context's bus, which BBPModelContext takes from the
            	// descriptor model rather than the solution model.
            	result = new ServerComponentSelectionPage(editor, bbpSolutionModel, context.getBus());
            } else if (page.getId().equals(CLIENT_APPS_PAGE)) {
            	// The client page and the external server applications page get the descriptor
            	// model's own context, not the model itself.
            	result = new ClientPage(editor, bbpModel.getContext());
            } else if (page.getId().equals(APPLICATION_INSTALL_PAGE)) {
            	result = new BBPApplicationInstallPage(editor, bbpSolutionModel, bbpModel);
            } else if (page.getId().equals(APPLICATION_MANAGEMENT_PAGE)) {
            	result = new ApplicationManagementPage(editor, bbpSolutionModel, bbpModel);            	
            } else if (page.getId().equals(NETWORK_RESOURCES_PAGE)) {
            	result = new NetworkResourcesPage(editor, bbpModel);
            } else if (page.getId().equals(TEST_DEPLOYMENT_PAGE)) {
            	result = new TestDeploymentPage(editor, bbpSolutionModel, bbpModel);
            } else if (page.getId().equals(TRANSLATION_PAGE)) {
            	result = new TranslationPage(editor);
            } else if (page.getId().equals(APPLICATION_PACKAGING_PAGE)) {
            	result = new BBPPackageExportPage(editor, bbpSolutionModel, bbpModel);
            } else if (page.getId().equals(PROBLEM_DETERMINATION_PAGE)) {
            	result = new ProblemDeterminationPage(editor, bbpModel);
        	} else if (page.getId().equals(EXTERNAL_SERVER_APPLICATIONS_PAGE)) {
        		result = new ExternalServerApplicationsPage(editor, bbpModel.getContext());
			}
		}	
		
		return result;
	}

}
