/*
 * Supplies icons and text for bus members and their attributes in a viewer. getImage returns a
 * port icon only for attributes of the WASInfoBusType bus type whose composite attribute id starts
 * with "WAS_PORTS". The icon is read from the plug-in bundle once and cached in an image registry
 * that is created lazily. Every other element gets null. getText returns the provider title for
 * web app bus members, and "" otherwise. dispose releases the registry and the images it holds.
 */
package com.ibm.bbp.webapp;

import com.ibm.bbp.sdk.core.BBPCorePlugin;
import com.ibm.eec.integrationbus.BusMember;
import com.ibm.eec.integrationbus.BusMemberAttribute;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.eec.integrationbus.IBusMemberProvider;
import com.ibm.jsdt.eclipse.ui.wizards.viewers.AbstractBusLabelProvider;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * The provider class which supports labels of UI elements in the WebApp OSGbus plugin.
 */
public class WebAppBusLabelProvider extends AbstractBusLabelProvider {
    
    /** copyright tag */
    @SuppressWarnings("unused")
    private static final String copyright = "(C) Copyright IBM Corporation 2008."; //$NON-NLS-1$

    /**
     * Owned by this instance and created on first use; dispose() disposes it.
     */
    private ImageRegistry imageRegistry;
    
    /** The directory containing the icons. */
    private static final String ICONS_DIR = "icons"; //$NON-NLS-1$
    
    /**
     * 
     * {@inheritDoc}
     */
    
    public Image getImage(Object element, ComponentIntegrationBus bus) {
        Image image = null;
        
        if (element instanceof BusMemberAttribute) {
            BusMemberAttribute bma = (BusMemberAttribute)element;
            
            if (bma != null 
                    && bma.getBusMember().getBusType().equals("com.ibm.jsdt.eclipse.bustypes.WASInfoBusType")) {
                
                // See if this is a port id and has an image we can use
                if (bma.getCompositeAttributeId().startsWith("WAS_PORTS")) {
                    
                    // Checking the registry first means the icon file is read and an Image created
                    // only once per provider instance, and later calls reuse the cached image.
                    if (getImageRegistry().get("WAS_PORTS") == null) {
                        // The path is resolved against the bundle root, so the resource looked up
                        // is "icons/port.gif".
                        URL imageURL = BBPWebAppPlugin.getDefault().getBundle().getResource(ICONS_DIR + "/port.gif"); //$NON-NLS-1$
                        try {
                            // The inner try/finally closes the stream even if the Image
                            // constructor throws. An IOException from opening or closing is logged
                            // below and leaves the key unset, so the lookup that follows returns
                            // null and the next call tries the load again.
                            InputStream in = imageURL.openStream();
                            try {
                                getImageRegistry().put("WAS_PORTS", new Image(Display.getDefault(), in));
                            } finally {
                                in.close();
                            }
                        } catch (IOException e) {
                            BBPCorePlugin.getDefault().logException(e);
                        }
                    }
                    image = getImageRegistry().get("WAS_PORTS");
                } else if (bma.getBusMember().getBusType().equals("com.ibm.jsdt.eclipse.bustypes.WebAppInfoType")) {
                }
            }
        }
        return image;
    }

    
    public String getText(Object element, ComponentIntegrationBus bus) {
        String text = "";
        // With a null bus, or with any element that is not a matching BusMember, the label is the
        // empty string and never null.
        if (bus != null) {
            Map<String, IBusMemberProvider> providerMap = bus.getBusMemberProviderMap();
             
            if (element instanceof BusMember) {
                BusMember member = (BusMember) element;
                // The provider is found by the member's instance id. If none is registered, or the
                // bus type is not WebAppInfoType, the text stays "".
                IBusMemberProvider provider = providerMap.get(member.getInstanceId());
                
                if (provider != null && member.getBusType().equals("com.ibm.jsdt.eclipse.bustypes.WebAppInfoType")) {
                    text = provider.getTitle();
                }
            }
        }
        return text;
    }
    
    
    
    /**
     * 
     * {@inheritDoc}
     */
    public void addListener(ILabelProviderListener listener) {
    }
    
    /**
     * 
     * {@inheritDoc}
     */
    public void dispose() {
        // Going through getImageRegistry means a registry is created here if getImage never ran,
        // and it is then disposed straight away.
        getImageRegistry().dispose();
    }
    
    
    
    /**
     * 
     * {@inheritDoc}
     */
    public boolean isLabelProperty(Object element, String property) {
        // Returning false tells the viewer that no property change needs the label to be
        // recomputed.
        return false;
    }
    
    /**
     * 
     * {@inheritDoc}
     */
    public void removeListener(ILabelProviderListener listener) {
    }
    
    
    
    /**
     * The registry is created on first use against the default Display and then kept for the life
     * of this provider.
     */
    private ImageRegistry getImageRegistry() {
        if (imageRegistry == null) {
            imageRegistry = new ImageRegistry(Display.getDefault());                
        }
        return imageRegistry;
    }

}
