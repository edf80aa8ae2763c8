package com.ibm.bbp.sdk.ui.navigator;

import com.ibm.bbp.sdk.ui.BBPUiPlugin;

import java.io.InputStream;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ITreePathLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * <p>
 * The navigator label provider that is used by the navigator tree view to get
 * the correct label text and image for the specified navigator page.
 * </p>
 * 
 * 
 */
public class NavigatorLabelProvider extends LabelProvider implements ITreePathLabelProvider {
	private static final String copyright = "(C) Copyright Sample Vendor 2008.";
	/**
	 * Image registry key for the error image string ("error")
	 */
	public static final String ERROR = "error";

	/**
	 * Image registry key for the warning image string ("warning")
	 */
	public static final String WARNING = "warning";

	/**
	 * Image registry key for the info image string ("information")
	 */
	public static final String INFO = "information";

	/**
	 * Default image for a page that has not been filled in. ("incomplete")
	 */
	public static final String INCOMPLETE = "incomplete";

	/**
	 * Image registry key for the ok image string ("ok")
	 */
	public static final String OK = "ok";

	/**
	 * Large size for the images
	 */
	public static final int LARGE = 24;

	/**
	 * Medium size for the images
	 */
	public static final int MEDIUM = 20;

	/**
	 * Small size for the images
	 */
	public static final int SMALL = 16;

	/**
	 * Returns the image for the key in the given size
	 * @param key key of the image to return
	 * @param size image size
	 * @return the image associated with the key, null if the image could not be loaded
	 */
	public static Image getImage(String key, int size) {
		// The registry key is namespaced with a size suffix. Example: "error" at 24 gives
		// "bbp_error_24", loaded from "icons/24/error.png". A size of 0 or less gives "bbp_error"
		// and "icons/error.png".
		String imageRegistryKey = "bbp_"+key;
		if (size > 0) {
			imageRegistryKey += "_"+size;
		}
		// The shared JFace registry owns the cached images, so callers must not dispose them. Each
		// key is loaded only once.
		ImageRegistry ir = JFaceResources.getImageRegistry(); 
		Image retval = ir.get(imageRegistryKey);
		if (retval == null) {
			try {
				String path = "icons/";
				if (size > 0) {
					path += size+"/";
				}
				path += key+".png"; 
				InputStream in = BBPUiPlugin.getDefault().getBundle().getResource(path).openStream();
				try {
					retval = new Image(Display.getDefault(), in);
					ir.put(imageRegistryKey, retval);
				} finally {
					in.close();
				}
			} catch(Exception e){
				BBPUiPlugin.getDefault().logException(e);
			}
		}
		return retval;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.LabelProvider#getImage(java.lang.Object)
	 */
	public Image getImage(Object obj) {
		// Used where no tree path is available; always the large size.
		return getImage(getImageKey(obj), LARGE);
	}
	
	/**
	 * Returns the image key for the obj. the key for the image is based on the status of
	 * the item
	 * @param obj object to get the key for
	 * @return the key for the object
	 */
	private String getImageKey(Object obj){
		NavigatorItem item = (NavigatorItem) obj;
		// Only 0, 2 and 4 have their own image. 1, the initial -1, disabled -2 and any other value
		// show the incomplete image.
		switch (item.getStatus()){
			case 0:
				return OK;
			case 2:
				return WARNING;
			case 4:
				return ERROR;
			default:
				return INCOMPLETE;
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.LabelProvider#getText(java.lang.Object)
	 */
	public String getText(Object obj) {
		return ((NavigatorItem) obj).getText();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreePathLabelProvider#updateLabel(org.eclipse.jface.viewers.ViewerLabel, org.eclipse.jface.viewers.TreePath)
	 */
	public void updateLabel(ViewerLabel label, TreePath elementPath) {
		Object obj = elementPath.getLastSegment();
		// 0 means a top-level element, which gets the medium icon and banner font. Deeper levels
		// get the small icon and dialog font.
		int count = elementPath.getSegmentCount()-1;
		int size = SMALL;
		switch (count){
			case 0:
				size = MEDIUM;
				break;
			default:
				size = SMALL;
		}
		label.setFont(count==0?JFaceResources.getBannerFont():JFaceResources.getDialogFont());
		label.setText(getText(obj));
		label.setImage(getImage(getImageKey(obj), size));
	}
	

}
