/*
 * Models an icon descriptor element with two children, FileName and Size, which are bound to
 * same-named elements under the icon's node while the model is active and released otherwise. A
 * change to FileName looks up the named file under the project's bbp/icons folder, decodes it and
 * writes its dimensions into Size. The FileName validator checks that same file for existence,
 * extension and decodability, then compares Size with the text a subclass returns from
 * getSuggestedSize.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.controlcenter;

import com.ibm.bbp.sdk.models.BBPModelsPlugin;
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

public abstract class AbstractIconModel extends AbstractModel
{
	private static final String copyright = "(C) Copyright IBM Corporation 2008."; //$NON-NLS-1$
 
	public static final String FILE_NAME = "FileName";
	public static final String SIZE = "Size";
	public static final String LARGE_SUGGESTED_SIZE = "42x42";
	public static final String SMALL_SUGGESTED_SIZE = "24x24";

    public AbstractIconModel()
	{
        final AbstractModel fileNameModel = new ElementModel();
        fileNameModel.setOptional(true);
        fileNameModel.setAlwaysValidate(true);
        fileNameModel.setValidator(new Validator() {
        	public boolean checkCustomValidation(final String value) {
        	    // Cached validation of the whole icon is dropped and the message and severity are
        	    // reset first, so an earlier failure does not linger once the value passes.
        	    AbstractIconModel.this.clearValidationCache();
        		setErrorMessage(null);
        		setSeverity(org.eclipse.core.runtime.IStatus.OK);
        		boolean isValid = true;
        		// A blank or whitespace-only name skips every check and is valid, matching the
        		// optional flag set above.
        		if(!value.trim().equals(""))
        		{
                    IFile iconFile = fileNameModel.getFile().getProject().getFile("bbp/icons/" + value.trim());
                    isValid = iconFile.exists();
                    if(!isValid)
            		{
                        setSeverity(org.eclipse.core.runtime.IStatus.INFO);
                        setErrorMessage(BBPModelsPlugin.getResourceString("pathDoesNotExist", new String[]{"bbp/icons/" + value}));
        			}
        			// Lower-cased suffix test: for example "Logo.PNG" and "a.jpeg" pass, while
        			// "a.bmp" fails with an INFO message.
        			if(isValid && !iconFile.getName().toLowerCase().matches(".*(gif|jpe?g|png)"))
        			{
        				isValid = false;
        				setSeverity(org.eclipse.core.runtime.IStatus.INFO);
        				setErrorMessage(BBPModelsPlugin.getResourceString("invalidIconExtension"));
        			}
                    if(isValid)
                    {
                        try
                        {
                            // The decoded result is discarded; decoding only tests the content,
                            // and any exception marks the file invalid.
                            new ImageData(iconFile.getLocation().toOSString());
                        }
                        catch(Exception e)
                        {
                            isValid = false;
                            setSeverity(org.eclipse.core.runtime.IStatus.INFO);
                            setErrorMessage(BBPModelsPlugin.getResourceString("invalidIconFile"));
                        }
                    }
                    
                    // A size mismatch keeps the value valid and only attaches a message at OK
                    // severity, e.g. a Size of "32x32" against a suggested "24x24".
                    if(isValid && !AbstractIconModel.this.getChild(SIZE).getValue().equals(AbstractIconModel.this.getSuggestedSize()))
                    {
                        setSeverity(org.eclipse.core.runtime.IStatus.OK);
                        setErrorMessage(BBPModelsPlugin.getResourceString("dashboardIconSizeWarning", new String[]{AbstractIconModel.this.getSuggestedSize()}));
                    }
                    // The watch list for this child is replaced, not extended, so only the file
                    // from the latest non-blank validation is watched.
                    ModelRegistry.removeWatchedFiles(fileNameModel);
                    ModelRegistry.addWatchedFile(iconFile, fileNameModel);
        		}
        		return isValid;
        	}
        });
        addChild(FILE_NAME, fileNameModel);
        
        final AbstractModel model = new ElementModel();
        addChild(SIZE, model);
        getChild(FILE_NAME).addContentChangeListener(new IContentChangeListener() {
			public void handleContentChange(ContentChangeEvent event) {
                IFile iconFile = getFile().getProject().getFile("bbp/icons/" + getChild(FILE_NAME).getValue().toString().trim());
                if(iconFile.exists())
                {
                    try
                	{
                		ImageData imageData = new ImageData(iconFile.getLocation().toOSString());
                		// Written as height then width, so an image 42 pixels tall and 24 wide
                		// gives "42x24"; if decoding throws, Size keeps its previous value.
                		getChild(SIZE).setValue(imageData.height + "x" + imageData.width);
                	}
                	catch(Exception e)
                	{
                	}
                }
			}
        });
	}
    
	/**
	 * When inactive, both children are given null nodes so they stop pointing into the document.
	 */
	protected void setupModel()
	{
		if (isActive())
		{
	        getChild(FILE_NAME).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), FILE_NAME, true, true));
	        getChild(SIZE).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), SIZE, true, true));
		}
		else
		{
	        getChild(FILE_NAME).setNodes(null, null);
	        getChild(SIZE).setNodes(null, null);
		}
	}

    /**
     * Serialises FileName before Size with no extra blank lines between elements.
     */
    protected PrinterHinter getPrinterHinter()
	{
        PrinterHinter printerHinter = new PrinterHinter();
        printerHinter.additionalLinesBetweenElements = 0;
        printerHinter.elementOrder = new  Vector<String>();
        printerHinter.elementOrder.add(FILE_NAME);
        printerHinter.elementOrder.add(SIZE);
        return printerHinter;
    }
    
    /**
     * Returns the text that Size is compared with during FileName validation.
     */
    public abstract String getSuggestedSize();
}
