package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;

import java.io.PrintStream;
import java.util.ArrayList;

/**
 * <p>
 * The ClientApplication class represents an application deployed to
 * a client workstation.  An application can be either
 * a thick client or a web client.
 * ClientApplications belong to products.
 * </p>
 * 
 */
public abstract class ClientApplication extends AbstractBcRepositoryObject {
	public static final String COPYRIGHT = "Licensed Materials - Property of Acme (C) COPYRIGHT 2007, 2009 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Acme Ltd.";

	/**
	 * Install state of the application. New objects start at UNDEFINED.
	 */
	public enum InstallState {UNDEFINED, REGISTERED, READY, ERROR};
	public enum ClientType {UNDEFINED, WEB, THICK}; 
	public enum ApplicationCategory {CLIENT, SERVER};
	
	protected String _id;
	protected String _name;
	protected String _vrm;
	protected String _description;
	protected String _iconFile;
	protected String _iconSize;
	protected InstallState _state = InstallState.UNDEFINED;
	protected ClientType _clientType = ClientType.UNDEFINED;
	/**
	 * Defaults to CLIENT until setCategory or a create call sets it otherwise.
	 */
	protected ApplicationCategory _applicationCategory = ApplicationCategory.CLIENT;
	/**
	 * Stays null until images are bound. getInstallImages treats null and empty the same way.
	 */
	protected ArrayList<ClientInstallImage> _installImages = null;
	protected Product _parent = null;
	
	protected ClientApplication(int key) {
		super(key);
	}

	/**
	 * Creates a new client application of the CLIENT category.
	 * @param applicationid The application ID for this application.
	 */
	@Deprecated
	public static ClientApplication createApplication(Product parent, String applicationid, String name) throws BBPException {
		return ClientApplicationImpl.createApplicationImpl(parent, applicationid, name, ApplicationCategory.CLIENT);
	}
	
	public static ClientApplication createApplication(Product parent, String applicationid, String name, ApplicationCategory category) throws BBPException {
		return ClientApplicationImpl.createApplicationImpl(parent, applicationid, name, category);
	}
	
	/**
	 * Marks this client application for deletion.
	 */
	public void delete() {
		// Only changes the object state; nothing is removed here.
		setObjectState(RepositoryObjectState.DELETED);
	}

	/**
	 * Return the client application ID.
	 * @return the client application ID.
	 */
	public String getApplicationId() {
		return _id;
	}

	/**
	 * get the application category
	 * @returns the category
	 */
	public ApplicationCategory getCategory() {
		return _applicationCategory;
	}
	
	/**
	 * set the application category
	 * @param category
	 */
	public void setCategory(ApplicationCategory category) {
		// Every setter in this class marks the object MODIFIED, even when the new value equals the
		// old one or is null. None of them validates its argument.
		_applicationCategory = category;
		setObjectState(RepositoryObjectState.MODIFIED);
	}
	
	/**
	 * get the client type
	 * @return the client type
	 */
	public ClientType getClientType() {
		return _clientType;
	}

	/**
	 * sets the client type
	 * @param clienttype the client type
	 */
	public void setClientType(ClientType clienttype) {
		_clientType = clienttype;
		setObjectState(RepositoryObjectState.MODIFIED);
	}
	
	/**
	 * get the description
	 * @return the description
	 */
	public String getDescription() {
		return _description;
	}

	/**
	 * set the description
	 * @param description the description
	 */
	public void setDescription(String description) {
		_description = description;
		setObjectState(RepositoryObjectState.MODIFIED);
	}
	
	/**
	 * get the iconfile
	 * @return the iconfile
	 */
	public String getIconFile() {
		return _iconFile;
	}

	/**
	 * set the iconfile
	 * @param iconfile the iconfile
	 */
	public void setIconFile(String iconfile) {
		_iconFile = iconfile;
		setObjectState(RepositoryObjectState.MODIFIED);
	}
	
	/**
	 * get the iconsize
	 * @return the iconsize
	 */
	public String getIconSize() {
		return _iconSize;
	}

	/**
	 * set the iconsize
	 * @param iconsize the iconsize
	 */
	public void setIconSize(String iconsize) {
		_iconSize = iconsize;
		setObjectState(RepositoryObjectState.MODIFIED);
	}

	/**
	 * get the Name
	 * @return the Name
	 */
	public String getName() {
		return _name;
	}

	/**
	 * set the Name
	 * @param Name, the Name
	 */
	public void setName(String name) {
		_name = name;
		setObjectState(RepositoryObjectState.MODIFIED);
	}
	
	/**
	 * get the install state
	 * @return the install state
	 */
	public InstallState getState() {
		return _state;
	}

	/**
	 * set the install state
	 * @param state the install state
	 */
	public void setState(InstallState state) {
		_state = state;
		setObjectState(RepositoryObjectState.MODIFIED);
	}
	
	/**
	 * get the vrm
	 * @return the vrm
	 */
	public String getVrm() {
		return _vrm;
	}

	/**
	 * set the vrm
	 * @param vrm, the vrm
	 */
	public void setVrm(String vrm) {
		_vrm = vrm;
		setObjectState(RepositoryObjectState.MODIFIED);
	}
	
	/**
	 * Subclasses attach an install image to this application.
	 */
	abstract void bindClientInstallImage(ClientInstallImage vrmImage);

	/**
	 * get an array of the installation images
	 * @returns an array of the installation images, or null if there are none
	 */
	public ClientInstallImage[] getInstallImages() {
		// Returns null, never an empty array, when there are no images. Each call builds a new
		// array, so changing it leaves the list intact, though the image objects are shared.
		ClientInstallImage[] arrayImages = null;
		if (_installImages == null || _installImages.size() == 0) {
			return null;
		}
		else {
			arrayImages = new ClientInstallImage[_installImages.size()];
			return _installImages.toArray(arrayImages);
		}
	}


	/**
	 * Print this object with the provided PrintStream.
	 *
	 * @param out The PrintStream to print this to.
	 * @param lead The text to use as a lead to identify the context.
	 */
	public void print(PrintStream out, String lead) {
		// Each nesting level indents two more spaces. Install images print through their own print
		// at the deeper lead. A missing or empty image list prints as installImages=<null>.
		out.println(lead + "---ClientApplication---");
		String thislead = lead + "  ";
		out.println(thislead + "repositorykey=<" + this.getRepositoryResourceId() + ">");
		out.println(thislead + "id=<" + this.getApplicationId() + ">");
		out.println(thislead + "category=<" + this.getCategory() + ">");
		out.println(thislead + "clientType=<" + this.getClientType() + ">");
		out.println(thislead + "description=<" + this.getDescription() + ">");
		out.println(thislead + "iconFile=<" + this.getIconFile() + ">");
		out.println(thislead + "iconSize=<" + this.getIconSize() + ">");
		out.println(thislead + "name=<" + this.getName() + ">");
		out.println(thislead + "state=<" + this.getState() + ">");
		out.println(thislead + "vrm=<" + this.getVrm() + ">");
		ClientInstallImage[] arrayImages = this.getInstallImages();
		if (arrayImages == null) {
			out.println(thislead + "installImages=<null>");
		} else {
			for (ClientInstallImage image: arrayImages) {
				image.print(out, thislead);
			}
		}
	}

}
