/*
 * Wraps one InstallImageModel child, kept under the InstallImage key, and forwards getters for its
 * client-language, rich-client and web-client models so callers need not reach through it. When
 * active, setupModel binds that child to the InstallImage element beneath this model's node. When
 * inactive, it clears both of the child's nodes. The upward lookups assume the parent model is an
 * AbstractClientModel.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.clients;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.base.AbstractClientModel;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractModel;

import org.w3c.dom.Element;

public class InstallImagesModel extends AbstractModel {
	
	 private static final String copyright = "(C) Copyright IBM Corporation 2008, 2009."; //$NON-NLS-1$
	 public static final String INSTALL_IMAGE = "InstallImage"; //$NON-NLS-1$
	 
	 /**
	  * The flag is only handed on to the InstallImageModel, and this class keeps no copy of it.
	  */
	 public InstallImagesModel(BBPModel bbpModel, boolean externalServerApplication) {
		 AbstractModel installImageModel = new InstallImageModel(bbpModel, externalServerApplication);
		 addChild(INSTALL_IMAGE, installImageModel);
		
	 }
	 
	 @Override
	 protected void setupModel() {
		 if(isActive()) {
			 getChild(INSTALL_IMAGE).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), INSTALL_IMAGE, true, true));
		 } else {
			 getChild(INSTALL_IMAGE).setNodes(null, null);
		 }
	 }
	 
	 public ClientLanguagesModel getClientLanguagesModel(){ 
		return ((InstallImageModel) getChild(INSTALL_IMAGE)).getClientLanguagesModel();
	 };
	 
	 public InstallImageModel getInstallImageModel(){
		 return (InstallImageModel) getChild(INSTALL_IMAGE);
	 }
	 
	 public RichClientModel getRichClientModel() {
		 return ((InstallImageModel) getChild(INSTALL_IMAGE)).getRichClientModel();
	 }
	 
	 public WebClientModel getWebClientModel(){ 
		 return ((InstallImageModel) getChild(INSTALL_IMAGE)).getWebClientModel();
	 };
	 
	 /**
	  * Throws ClassCastException if the parent is not an AbstractClientModel, and getClientModel
	  * casts the same way.
	  */
	 public BBPModel getBbpModel() {
		 return ((AbstractClientModel)getParentModel()).getBbpModel();
	 }
	 
	 public AbstractClientModel getClientModel(){
		 return (AbstractClientModel) getParentModel();
	 }

}
