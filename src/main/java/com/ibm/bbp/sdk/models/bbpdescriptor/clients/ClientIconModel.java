package com.ibm.bbp.sdk.models.bbpdescriptor.clients;

import com.ibm.bbp.sdk.models.BBPModelsPlugin;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.base.AbstractClientModel;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.dom.PrinterHinter;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.ModelRegistry;
import com.ibm.eec.fef.core.models.Validator;
import com.ibm.eec.fef.core.models.common.ElementModel;
import com.ibm.eec.fef.core.models.events.ContentChangeEvent;
import com.ibm.eec.fef.core.models.events.IContentChangeListener;

import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.graphics.ImageData;
import org.w3c.dom.Element;

/**
 * Client icon with a file name and a size. Whenever the file name changes, the size is overwritten
 * from the image's real dimensions.
 */
public class ClientIconModel extends AbstractModel {
	private static final String copyright = "(C) Copyright Example Corp 2008, 2009.";

	public static final String FILE_NAME = "FileName";

	public static final String SIZE = "Size";

	private static final String SUGGESTED_SIZE = "32x32";

	public ClientIconModel() {
		AbstractModel thisModel = null;

		// FileName
		thisModel = new ElementModel();
		final AbstractModel fileNameModel = thisModel;
		thisModel.setOptional(true);
		thisModel.setAlwaysValidate(true);
		thisModel.setValidator(new Validator() {
			public boolean checkCustomValidation(String content) {
				// clear cached validation state
				ClientIconModel.this.clearValidationCache();

				// default values
				setErrorMessage(null);
				// Start with no error. Each failed check below raises severity to 1 and sets its
				// own message.
				setSeverity(0);

				boolean generatedIconIsValid = true;
				// get the client Id so we will know where to look for the icon
				String clientId = (String) getClientModel().getChild("ClientId")
					.getValue();
				// the relative icon location relative to the XLA project
				String iconLocation = "bbp/" + "clientPayload" + "/"
						+ clientId + "/" + "icons" + "/" + content.trim();
				// an empty icon name needs no further checks
				if (!content.trim().equals("")) {
					// The path is resolved in the project of the file backing this model. For
					// example, client ID c1 and name " a.png " give
					// bbp/clientPayload/c1/icons/a.png.
					IFile iconFile = fileNameModel.getFile().getProject().getFile(iconLocation);
					// check if the icon actually exists
					generatedIconIsValid = iconFile.exists();
					if (generatedIconIsValid == false) {
						setSeverity(1);
						setErrorMessage(BBPModelsPlugin.getResourceString("pathDoesNotExist",
								new String[] { iconLocation }));
					}

					// check if the icon name has a valid extension, defined as an icon with
					// .gif, .jpg or .png at the end of its name
					if (generatedIconIsValid) {
						// Matches only the ending of the lowercased name, so a.GIF, b.jpeg and
						// c.jpg all pass.
						generatedIconIsValid = iconFile.getName().toLowerCase().matches(
								".*(gif|jpe?g|png)");
						if (generatedIconIsValid == false) {
							setSeverity(1);
							setErrorMessage(BBPModelsPlugin.getResourceString("invalidIconExtension"));
						}
					}

					// check if the icon is valid image data
					if (generatedIconIsValid) {
						try {
							// The file is decoded to prove it is an image; any exception counts as
							// invalid.
							new ImageData(iconFile.getLocation().toOSString());
						}
						catch (Exception e) {
							generatedIconIsValid = false;
							setSeverity(1);
							setErrorMessage(BBPModelsPlugin.getResourceString("invalidIconFile"));
						}
					}

					// Check if the icon is sized properly
					if (generatedIconIsValid) {
						// A size other than 32x32 only warns: severity stays 0 and the result
						// stays true.
						if (getChild(SIZE).getValue().equals(SUGGESTED_SIZE) == false) {
							// Note: this is not an error message
							setSeverity(0);
							setErrorMessage(BBPModelsPlugin.getResourceString("clientIconSizeWarning",
									new String[] { SUGGESTED_SIZE }));
						}

					}

					// Drop earlier watches so this model watches only the current icon file.
					ModelRegistry.removeWatchedFiles(fileNameModel);
					ModelRegistry.addWatchedFile(iconFile, fileNameModel);

				}

				// An empty name returns true with no message and leaves the watched files
				// untouched.
				return generatedIconIsValid;
			}

		});

		addChild(FILE_NAME, thisModel);

		// Size
		thisModel = new ElementModel();
		addChild(SIZE, thisModel);

		// build Size model value using the FileName
		getChild(FILE_NAME).addContentChangeListener(new IContentChangeListener() {
			public void handleContentChange(ContentChangeEvent event) {
				// get the client Id so we will know where to look for the icon
				String clientId = (String) getClientModel().getChild("ClientId")
					.getValue();
				// the relative icon location relative to the XLA project
				String iconLocation = "bbp/" + "clientPayload" + "/"
						+ clientId + "/" + "icons";
				// Unlike the validator, this does not skip an empty name; it just resolves the
				// icons folder path.
				IFile iconFile = getFile().getProject().getFile(
						iconLocation + "/" + getChild(FILE_NAME).getValue().toString().trim());

				if(iconFile.exists()) {

					// If the image cannot be read, Size keeps its previous value.
					try {
						// set the Size value based on the actual data read from
						// the image
						ImageData iconData = new ImageData(iconFile.getLocation().toOSString());
						int height = iconData.height;
						int width = iconData.width;
						// Height comes first: an image 16 wide and 32 high gives 32x16, which is
						// the format the validator compares against.
						getChild(SIZE).setValue(height + "x" + width);
					}
					catch (Exception e) {
					}
				}
			}
		});
	}

	protected void setupModel() {
		if(isActive()) {
			getChild(FILE_NAME).setNodes(getNode(),
					DOMHelper.getElement((Element) getNode(), FILE_NAME, true, true));
			getChild(SIZE).setNodes(getNode(),
					DOMHelper.getElement((Element) getNode(), SIZE, true, true));
		}
		else {
			getChild(FILE_NAME).setNodes(null, null);
			getChild(SIZE).setNodes(null, null);
		}
	}

	/**
	 * Prints FileName before Size, with no blank lines between the elements.
	 */
	protected PrinterHinter getPrinterHinter() {
		PrinterHinter printerHinter = new PrinterHinter();
		printerHinter.additionalLinesBetweenElements = 0;
		printerHinter.elementOrder = new Vector<String>();
		printerHinter.elementOrder.add(FILE_NAME);
		printerHinter.elementOrder.add(SIZE);
		return printerHinter;
	}

	public AbstractClientModel getClientModel() {
		return (AbstractClientModel) getParentModel();
	}

	public String getFileName() {
		return (String) getChild(FILE_NAME).getValue();
	}

	public void setFileName(String fileName) {
		getChild(FILE_NAME).setValue(fileName);
	}

	public String getSize() {
		return (String) getChild(SIZE).getValue();
	}

	public void setSize(String size) {
		getChild(SIZE).setValue(size);
	}
}
