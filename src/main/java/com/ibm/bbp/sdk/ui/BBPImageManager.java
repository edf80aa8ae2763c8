package com.ibm.bbp.sdk.ui;

import com.ibm.jsdt.eclipse.main.images.ImageManager;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

/**
 * Builds one shared ImageRegistry of plugin icons and composed images on first use, with no
 * locking. All images are created on Display.getDefault().
 */
public class BBPImageManager {
	private static final String copyright = "(C) Copyright Example Vendor 2008, 2009.";

	//Image Registry
	private ImageRegistry registry;

	//BBP Image Manager instance
	private static BBPImageManager instance = null;

	//Image Locations
	private static final String BASE_DIR = "icons/";
	public static final String BBP_IMAGE = BASE_DIR + "ibm-b.png";
	public static final String FOUNDATIONS_IMAGE = BASE_DIR + "foundations-icon.png";
	public static final String RICH_CLIENT_IMAGE = BASE_DIR + "rich-client.png";
	public static final String WEB_CLIENT_IMAGE = BASE_DIR + "web-client.png";
	public static final String HELP_IMAGE = BASE_DIR + "help.gif";
	public static final String EDIT_IMAGE = BASE_DIR + "edit.gif";
	public static final String CUSTOM_APP_IMAGE = BASE_DIR + "custom.png";
	
	public static final String ADD_USER_IMAGE = BASE_DIR + "add_user.gif";
	public static final String MODIFY_USER_IMAGE = BASE_DIR + "modify_user.gif";
	/**
	 * Plain registry key rather than a file path, and left out of ALL_IMAGES; the image under this
	 * key is composed in getImageRegistry. RESET_PASSWORD_IMAGE works the same way.
	 */
	public static final String REMOVE_USER_IMAGE =  "removeUser";
	public static final String USER_INFORMATION_IMAGE = BASE_DIR + "userInfo.gif";
	public static final String USER_IMAGE = BASE_DIR + "user.gif";
	public static final String PASSWORD_IMAGE = BASE_DIR + "password.gif";
	public static final String RESET_PASSWORD_IMAGE = "resetPassword";
	
	//Server Management Bar Images
	public static final String START_IMAGE = BASE_DIR + "start.gif";
	public static final String STOP_IMAGE = BASE_DIR + "stop.gif";
	public static final String RESTART_IMAGE = BASE_DIR + "restart.gif";
	public static final String STATUS_IMAGE = BASE_DIR + "status.png";
	
	//Overlay Images
	public static final String REMOVE_OVERLAY_IMAGE = BASE_DIR + "remove_overlay.gif";
	public static final String RESET_OVERLAY_IMAGE = BASE_DIR + "reset_overlay.gif";
	
	// Move arrows
	public static final String MOVE_UP_IMAGE = BASE_DIR + "move_up.gif";
	public static final String MOVE_DOWN_IMAGE = BASE_DIR + "move_down.gif";

	/**
	 * Files loaded from the plugin bundle. A key that is neither listed here nor composed in
	 * getImageRegistry gets the ok.gif fallback from getImage.
	 */
	private static final String[] ALL_IMAGES = new String[] { BBP_IMAGE,
															  FOUNDATIONS_IMAGE,
															  HELP_IMAGE,
															  EDIT_IMAGE,
															  RICH_CLIENT_IMAGE,
															  WEB_CLIENT_IMAGE,
															  CUSTOM_APP_IMAGE,
															  
															  ADD_USER_IMAGE,
															  MODIFY_USER_IMAGE,
															  USER_INFORMATION_IMAGE,
															  USER_IMAGE,
															  PASSWORD_IMAGE,
															  
															  //Server Management Bar Images
															  START_IMAGE,
															  STOP_IMAGE,
															  RESTART_IMAGE,
															  STATUS_IMAGE,
															  
															  //Overlay Images
															  REMOVE_OVERLAY_IMAGE,
															  RESET_OVERLAY_IMAGE,
															  
															  // Move arrows
															  MOVE_UP_IMAGE,
															  MOVE_DOWN_IMAGE
															  };
	
	// Error Composite Images
	public static final String ADD_USER_ERROR_IMAGE = "addUserErrorImage";
	public static final String MODIFY_USER_ERROR_IMAGE = "modifyUserErrorImage";
	public static final String USER_INFORMATION_ERROR_IMAGE = "userInformationErrorImage";
	public static final String REMOVE_USER_ERROR_IMAGE = "removeUserErrorImage";
	public static final String CHANGE_PASSWORD_ERROR_IMAGE = "changePasswordErrorImage";
	public static final String RESET_PASSWORD_ERROR_IMAGE = "resetPasswordErrorImage";
	
	public static final String START_ERROR_IMAGE = "startErrorImage";
	public static final String STOP_ERROR_IMAGE = "stopErrorImage";
	public static final String RESTART_ERROR_IMAGE = "restartErrorImage";
	public static final String STATUS_ERROR_IMAGE = "statusErrorImage";
	
	/**
	 * Maps a primary image key to the key of its error-overlay version. Every key must already be
	 * registered before the overlay loop runs, because the overlay is drawn from getImage(key).
	 */
	public static final Map<String, String> COMPOSITE_ERROR_IMAGES_MAP = new HashMap<String, String>() {{
		put(ADD_USER_IMAGE, ADD_USER_ERROR_IMAGE);
		put(MODIFY_USER_IMAGE, MODIFY_USER_ERROR_IMAGE);
		put(USER_INFORMATION_IMAGE, USER_INFORMATION_ERROR_IMAGE);
		put(REMOVE_USER_IMAGE, REMOVE_USER_ERROR_IMAGE);
		put(PASSWORD_IMAGE, CHANGE_PASSWORD_ERROR_IMAGE);
		put(RESET_PASSWORD_IMAGE, RESET_PASSWORD_ERROR_IMAGE);
		put(START_IMAGE, START_ERROR_IMAGE);
		put(STOP_IMAGE, STOP_ERROR_IMAGE);
		put(RESTART_IMAGE, RESTART_ERROR_IMAGE);
		put(STATUS_IMAGE, STATUS_ERROR_IMAGE);
	}};
	
	/**
	 * private constructor
	 */
	private BBPImageManager() {}

	/**
	 * This is a singleton, so this method returns the BBPImageManager instance.
	 * @return the BBPImageManager instance
	 */
	private static BBPImageManager getInstance() {
		if (instance == null)
			instance = new BBPImageManager();
		
		return instance;
	}
	
	/**
	 * Sets the imageRegistry.
	 * @param registry the imageRegistry to set
	 */
	private void setImageRegistry(ImageRegistry registry) {
		this.registry = registry;
	}

	/**
	 * Returns the ImageRegistry for the entire plugin. If the registry has not
	 * yet been initialized, this will call every image it knows about to be
	 * registered into the returned registry.
	 * 
	 * @return ImageRegistry The ImageRegistry for the entire plugin.
	 */
	public static ImageRegistry getImageRegistry() {
		// The new registry is stored before it is filled because the composite images below call
		// getImage, which calls back into this method. Storing it afterwards would make each of
		// those calls start building another registry.
		if (getInstance().registry == null) {
			ImageRegistry result = new ImageRegistry(Display.getDefault());

			getInstance().setImageRegistry(result);

			for (String image : ALL_IMAGES) {
				try {
					// A file that fails to load is skipped, and its key is left unregistered, so
					// getImage returns the ok.gif fallback for it.
					InputStream stream = BBPUiPlugin.getDefault().getBundle().getResource(image).openStream();
					try {
						result.put(image, new Image(Display.getDefault(), stream));
					} finally {
						stream.close();
					}
				} catch (Exception e) {
				}
			}
			
			// Custom Image for Remove User that looks better when combined.
			result.put(REMOVE_USER_IMAGE, createRemoveUserImage());
			
			// Custom Image for Reset Password that looks better when combined.
			result.put(RESET_PASSWORD_IMAGE, createResetPasswordImage());
			
			// Overlay error images
			for (String primaryImage : COMPOSITE_ERROR_IMAGES_MAP.keySet()) {
				String errorImage = COMPOSITE_ERROR_IMAGES_MAP.get(primaryImage);
				Image overlayErrorImage = overlayErrorIcon(primaryImage);
				result.put(errorImage, overlayErrorImage);
			}
		}
		return getInstance().registry;
	}

	/**
	 * Returns the registered Image with the imageName. If the name doesn't
	 * exist, a default image is returned.
	 * 
	 * @param imageName
	 *            The String name of the Image to return.
	 * @return Image The Image to return.
	 */
	public static Image getImage(String imageName) {
		getInstance();
		Image toReturn = getImageRegistry().get(imageName);

		if (toReturn == null) {
			toReturn = ImageManager.getImage("ok.gif");
		} else {
			// If the image was disposed, re-register the whole image registry and get the image.
			if (toReturn.isDisposed()) {
				// A disposed image means the registry's images are gone, so the whole registry is
				// dropped and rebuilt from scratch before the second lookup.
				getInstance().setImageRegistry(null);
				getInstance();
				toReturn = getImageRegistry().get(imageName);
				if (toReturn == null) {
					toReturn = ImageManager.getImage("ok.gif");
				}
			}
		}
		
		return toReturn;
	}
	
	/**
	 * Adds the standard error overlay to an image 
	 * @param primaryImageKey key for the image in the image registry
	 * @return an SWT image
	 */
	private static Image overlayErrorIcon(final String primaryImageKey) {
		// The error icon starts at x = 8, the middle of the 16×16 canvas, so it sits on the right
		// half over the primary image.
		final int SMALL = 8;
		return new CompositeImageDescriptor() {
			protected void drawCompositeImage(int width, int height) {
				drawImage(getImage(primaryImageKey).getImageData(), 0, 0);
				drawImage(ImageManager.getImage("error_small.gif").getImageData(), SMALL, 0);
			}
			protected Point getSize() {
				return new Point(16, 16);
			}
		}.createImage();
	}
	
	/**
	 * Custom image for remove user, combines user with a red X
	 * @return an SWT image
	 */
	private static Image createRemoveUserImage() {
		return new CompositeImageDescriptor() {
			protected void drawCompositeImage(int width, int height) {
				drawImage(getImage(USER_IMAGE).getImageData(), 0, 0);
				// The remove overlay is shrunk to 10×10 and placed at (0, 2), covering x 0–9 and y
				// 2–11 of the user icon.
				drawImage(getImage(REMOVE_OVERLAY_IMAGE).getImageData().scaledTo(10, 10), 0, 2);
			}
			protected Point getSize() {
				return new Point(16, 16);
			}
		}.createImage();
	}
	
	/**
	 * Custom image for reset password, combines password with a cirular arrow icon
	 * @return an SWT image
	 */
	private static Image createResetPasswordImage() {
		return new CompositeImageDescriptor() {
			protected void drawCompositeImage(int width, int height) {
				drawImage(getImage(PASSWORD_IMAGE).getImageData(), 0, 0);
				// The reset overlay is shrunk to 12×12 and placed at y = -3, so its top 3 rows
				// fall above the canvas and 9 rows land inside.
				drawImage(getImage(RESET_OVERLAY_IMAGE).getImageData().scaledTo(12, 12), 0, -3);
			}
			protected Point getSize() {
				return new Point(16, 16);
			}
		}.createImage();
	}
}
