/*
 * Models the rich-client part of an install image as four child models: a Standalone flag, an
 * image name, an image path and a supported-OS list, each bound to the like-named element under
 * this node. The ImageName validator checks that the client payload zip exists in the project and
 * that it holds an entry matching the image name, using the zip path helpers and
 * validateImageName. The externalServerApplication flag given to the constructor decides which
 * supported-OS model is built. The client id and the BBP model are read through the parent
 * InstallImageModel.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.clients;

import com.ibm.bbp.sdk.core.BBPCorePlugin;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.BBPModelsPlugin;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.base.AbstractClientModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.externalserverapplications.ExternalServerApplicationSupportedOsModel;
import com.ibm.bbp.sdk.models.validator.RequiredFieldValidator;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.dom.PrinterHinter;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.ModelRegistry;
import com.ibm.eec.fef.core.models.Validator;
import com.ibm.eec.fef.core.models.common.ElementModel;

import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IFile;
import org.w3c.dom.Element;

public class RichClientModel extends AbstractModel {
    private static final String copyright = "(C) Copyright IBM Corporation 2008, 2009."; //$NON-NLS-1$

    public static final String FORWARD_SLASH = "/"; //$NON-NLS-1$
    public static final String DOT_ZIP = ".zip"; //$NON-NLS-1$

    /* element types */
    public static final String STANDALONE = "Standalone"; //$NON-NLS-1$
    public static final String IMAGE_NAME = "ImageName"; //$NON-NLS-1$
    public static final String IMAGE_PATH = "ImagePath"; //$NON-NLS-1$
    public static final String SUPPORTED_OS = "SupportedOS"; //$NON-NLS-1$

    /**
     * Decides which SUPPORTED_OS child the constructor builds, and the two OS getters rely on it
     * matching that child.
     */
    private boolean externalServerApplication;

    public RichClientModel(BBPModel bbpModel, boolean externalServerApplication) {
        setExternalServerApplication(externalServerApplication);
        AbstractModel standaloneModel = new ElementModel();
        // Valid values are true and false, compared ignoring case, so "TRUE" matches and "yes"
        // does not.
        standaloneModel.setValidator(new RequiredFieldValidator(standaloneModel));
        standaloneModel.getValidator().setIgnoreCase(true);
        standaloneModel.getValidator().setValidValues(new String[]{Boolean.TRUE.toString(), Boolean.FALSE.toString() });
        standaloneModel.setOptional(true);
        addChild(STANDALONE, standaloneModel);

        final ElementModel imageNameModel = new ElementModel();
        imageNameModel.setOptional(true);
        imageNameModel.setValidator(new Validator() {
            @Override
            public boolean checkCustomValidation(String value) {
                // Clears the parent's cached validation and resets the message and severity, so an
                // error from an earlier value is not reported again.
                RichClientModel.this.clearValidationCache();
                setErrorMessage(null);
                setSeverity(0);

                // Assume true if field is empty.
                boolean isValid = true;

                // A blank or whitespace-only value counts as valid and skips both the file checks
                // and the watch update. The value must be non-null because trim is called on it.
                if (!value.trim().equals("")) { //$NON-NLS-1$
                    // Looks in the project that holds this model's file, at a path built from the
                    // client id, e.g. client id C1 gives bbp/clientPayload/C1/C1.zip.
                    IFile selectedFile = imageNameModel.getFile().getProject().getFile(getZipRelativePath());
                    isValid = selectedFile.exists();
                    if (!isValid) {
                        setSeverity(1);
                        setErrorMessage(BBPModelsPlugin.getResourceString("pathDoesNotExist", //$NON-NLS-1$
                                new String[] { getZipRelativePath() }));
                    }

                    // The zip is scanned only when it exists, so a missing zip reports
                    // pathDoesNotExist rather than missingClientExecutable.
                    if (isValid) {
                        isValid = validateImageName();
                        if (!isValid) {
                            setSeverity(1);
                            setErrorMessage(BBPModelsPlugin.getResourceString("missingClientExecutable", //$NON-NLS-1$
                                    new String[] { getZipRelativePath() } ));
                        }
                    }

                    // Old watches are dropped before the current zip is added, because the path
                    // follows the client id and can differ between calls.
                    ModelRegistry.removeWatchedFiles(imageNameModel);
                    ModelRegistry.addWatchedFile(selectedFile, imageNameModel);
                }

                return isValid;
            }
        });

        addChild(IMAGE_NAME, imageNameModel);

        AbstractModel imagePathModel = new ImagePathModel();
        addChild(IMAGE_PATH, imagePathModel);

        AbstractModel supportedOSModel;
        // Both branches use the same SUPPORTED_OS key. An external server application gets an
        // ExternalServerApplicationSupportedOsModel built from the BBP model, and any other client
        // gets the fixed-list SupportedOsModel.
        if(externalServerApplication) {
        	supportedOSModel = new ExternalServerApplicationSupportedOsModel(bbpModel);
        	addChild(SUPPORTED_OS, supportedOSModel);
        } else {
        	supportedOSModel = new SupportedOsModel();
            addChild(SUPPORTED_OS, supportedOSModel);
        }
    }

    @Override
    protected void setupModel() {
        // When active, each child is bound to its element under this node. When inactive, all four
        // children are detached by clearing both nodes.
        if (isActive()) {

            /* Standalone */
            getChild(STANDALONE).setNodes(getNode(), DOMHelper.getElement((Element) getNode(), STANDALONE, true, true));

            /* ImageName */
            getChild(IMAGE_NAME).setNodes(getNode(), DOMHelper.getElement((Element) getNode(), IMAGE_NAME, true, true));

            /* ImagePath */
            getChild(IMAGE_PATH).setNodes(getNode(), DOMHelper.getElement((Element) getNode(), IMAGE_PATH, true, true));

            /* SupportedOS */
            getChild(SUPPORTED_OS).setNodes(getNode(), DOMHelper.getElement((Element) getNode(), SUPPORTED_OS, true, true));
        } else {
            getChild(STANDALONE).setNodes(null, null);
            getChild(IMAGE_NAME).setNodes(null, null);
            getChild(IMAGE_PATH).setNodes(null, null);
            getChild(SUPPORTED_OS).setNodes(null, null);
        }
    }

    @Override
    protected PrinterHinter getPrinterHinter() {
        // Writes the children in the order Standalone, ImageName, ImagePath, SupportedOS, with no
        // extra blank lines between them.
        PrinterHinter hinter = new PrinterHinter();
        hinter.additionalLinesBetweenElements = 0;
        hinter.elementOrder = new Vector<String>();
        hinter.elementOrder.add(STANDALONE);
        hinter.elementOrder.add(IMAGE_NAME);
        hinter.elementOrder.add(IMAGE_PATH);
        hinter.elementOrder.add(SUPPORTED_OS);

        return hinter;
    }

    /**
     * Same project path as getZipRelativePath, resolved to its file-system location.
     * validateImageName opens the zip from this path.
     */
    public String getZipFullPath() {
        return getClientModel().getBbpModel().getProject().getFile("bbp/clientPayload/" //$NON-NLS-1$
                + getClientModel().getClientId() + FORWARD_SLASH
                + getZipFilename()).getLocation().toString();
    }
    
    public String getZipRelativePath() {
        return "bbp/clientPayload/" + getClientModel().getClientId() + FORWARD_SLASH //$NON-NLS-1$
                + getZipFilename();
    }
    
    /**
     * The zip is named after the client id, so client C1 uses C1.zip.
     */
    public String getZipFilename() {
        return getClientModel().getClientId() + DOT_ZIP;
    }

    /**
     * Search the image payload for the ImageName
     * @return true if the zip contains the image name; false otherwise
     */
    public boolean validateImageName() {

        ZipFile zf = null;
        boolean imageExists = false;
        try {
            // Any failure, such as a missing or unreadable zip, is logged and leaves the result
            // false.
            zf = new ZipFile(getZipFullPath());
            Enumeration<? extends ZipEntry> entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Entry names are compared, ignoring case, with the image name after
                // BBPCoreUtilities formats it as a zip entry path. The first match ends the scan.
                if (entry.getName().equalsIgnoreCase(BBPCoreUtilities.formatZipEntryPath(getImageName()))) {
                    imageExists = true;
                    break;
                }
            }
        } catch (Exception e) {
            BBPCorePlugin.getDefault().logException(e);
        } finally {
            // Closing runs even after a failure, and an error while closing does not change the
            // result.
            if (zf != null) {
                try {
                    zf.close();
                } catch (Exception e) {
                    // Don't care if error happens on file close.
                }
            }
        }
        return imageExists;
    }

    public String getStandalone() {
        return (String) getChild(STANDALONE).getValue();
    }

    public void setStandalone(String standalone) {
        getChild(STANDALONE).setValue(standalone);
    }

    public String getImageName() {
        return (String) getChild(IMAGE_NAME).getValue();
    }

    public void setImageName(String imageName) {
        getChild(IMAGE_NAME).setValue(imageName);
    }

    public String getImagePath() {
        return (String) getChild(IMAGE_PATH).getValue();
    }

    public void setImagePath(String imagePath) {
        getChild(IMAGE_PATH).setValue(imagePath);
    }

    /**
     * Reads the id through the parent, so the parent must be an InstallImageModel. getClientModel
     * and getBbpModel cast the same way.
     */
    public String getClientId() {
        return ((InstallImageModel) getParentModel()).getClientModel().getClientId();
    }

    /**
     * Returns null for an external server application, and
     * getExternalServerApplicationSupportedOsModel returns null in the opposite case.
     */
    public SupportedOsModel getSupportedOsModel() {
    	SupportedOsModel model = null;
        if (!isExternalServerApplication()) {
        	model = (SupportedOsModel)getChild(SUPPORTED_OS);
        }
        return model;
    }
    
    public ExternalServerApplicationSupportedOsModel getExternalServerApplicationSupportedOsModel() {
    	ExternalServerApplicationSupportedOsModel model = null;
        if (isExternalServerApplication()) {
        	model = (ExternalServerApplicationSupportedOsModel)getChild(SUPPORTED_OS);
        }
        return model;
    }

    public AbstractClientModel getClientModel() {
        return ((InstallImageModel) getParentModel()).getClientModel();
    }

    public BBPModel getBbpModel() {
        return ((InstallImageModel) getParentModel()).getBbpModel();
    }

	public boolean isExternalServerApplication() {
		return externalServerApplication;
	}

	public void setExternalServerApplication(boolean externalServerApplication) {
		this.externalServerApplication = externalServerApplication;
	}
}
