/*
 * Supplies icons and labels for custom-application entries read from a component integration bus.
 * Bus members of the custom-app bus type are labelled with their provider's title. Bus attributes
 * are labelled by finding the owning component in the solution model held in the bus data map,
 * then matching one of its bound ports' ids against the attribute id. Attributes whose composite
 * id starts with PORTS get a port icon. That icon is read from the plug-in bundle once, cached in
 * a per-instance image registry, and released by dispose().
 */
package com.ibm.bbp.customapp;

import com.ibm.bbp.sdk.core.BBPCorePlugin;
import com.ibm.bbp.sdk.core.ISolutionComponent;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.eec.integrationbus.BusMember;
import com.ibm.eec.integrationbus.BusMemberAttribute;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.eec.integrationbus.IBusMemberProvider;
import com.ibm.jsdt.eclipse.main.bbp.ports.IBBPPort;
import com.ibm.jsdt.eclipse.ui.wizards.viewers.AbstractBusLabelProvider;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

/**
 * A label provider specifically for custom applications.
 * 
 */
public class CustomAppBusLabelProvider extends AbstractBusLabelProvider {

    private static final String copyright = "(C) Copyright Sample Works 2008."; //$NON-NLS-1$

    /**
     * Each instance of this provider owns one registry, created lazily on first use. It caches the
     * single port image under the key "PORTS".
     */
    private ImageRegistry imageRegistry;

    /**
     * The folder and file name are joined with '/' to form the bundle-relative path of the port
     * icon.
     */
    private static final String ICONS_DIR = "icons"; //$NON-NLS-1$
    private static final String PORT_IMAGE = "port.gif"; //$NON-NLS-1$

    /**
     * {@inheritDoc}
     */
    @Override
    public Image getImage(Object element, ComponentIntegrationBus bus) {
        // Stays null for every element that is not a custom-app attribute under PORTS, so those
        // entries show no icon.
        Image image = null;
        if (element instanceof BusMemberAttribute) {
            BusMemberAttribute bma = (BusMemberAttribute) element;

            if (bma != null && bma.getBusMember().getBusType().equals("com.ibm.jsdt.eclipse.bustypes.CustomAppInfoType")) { //$NON-NLS-1$

                // Port icons
                if (bma.getCompositeAttributeId().startsWith("PORTS")) { //$NON-NLS-1$
                    // The bundle is read only while nothing is cached under PORTS; later calls
                    // reuse the cached image. If reading fails, the exception is logged and
                    // nothing is cached, so this call returns null and the next call tries again.
                    if (getImageRegistry().get("PORTS") == null) { //$NON-NLS-1$
                        Bundle bundle = BBPCustomAppPlugin.getDefault().getBundle();
                        URL imageURL = bundle.getResource(ICONS_DIR + '/' + PORT_IMAGE);
                        try {
                            InputStream in = imageURL.openStream();
                            try {
                                getImageRegistry().put("PORTS", //$NON-NLS-1$
                                        new Image(Display.getDefault(), in));
                            } finally {
                                // Closing in finally releases the stream whether or not the Image
                                // is built; an IOException from close is caught and logged by the
                                // handler below.
                                in.close();
                            }
                        } catch (IOException e) {
                            BBPCorePlugin.getDefault().logException(e);
                        }

                    }
                    image = getImageRegistry().get("PORTS"); //$NON-NLS-1$

                }
            }
        }
        return image;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getText(Object element, ComponentIntegrationBus bus) {
        // Empty text, not null, is returned when the bus is null or when no rule below matches the
        // element.
        String text = ""; //$NON-NLS-1$

        if (bus != null) {

            Map<String, IBusMemberProvider> providerMap = bus.getBusMemberProviderMap();

            if (element instanceof BusMember) {

                BusMember member = (BusMember) element;
                // Providers are keyed by the member's instance id; a member with no provider, or
                // of another bus type, keeps the empty text.
                IBusMemberProvider provider = providerMap.get(member.getInstanceId());
                if (provider != null && member.getBusType().equals("com.ibm.jsdt.eclipse.bustypes.CustomAppInfoType")) { //$NON-NLS-1$
                    text = provider.getTitle();
                }
            }

            if (element instanceof BusMemberAttribute) {
                BusMemberAttribute attribute = (BusMemberAttribute) element;

                // The solution model is stored in the bus data map under the fully qualified class
                // name of BBPSolutionModel; without that entry, attributes keep the empty text.
                String key = BBPSolutionModel.class.getName();

                if (bus.getDataMap().containsKey(key)) {

                    // Get the component that contains this port
                    String componentId = attribute.getBusMember().getInstanceId();
                    BBPSolutionModel solutionModel = (BBPSolutionModel) bus.getDataMap().get(key);
                    ISolutionComponent component = solutionModel.getComponentById(componentId);

                    // From that component get the list of ports and see if there is a port with the given id
                    if (component != null) {
                        List<? extends IBBPPort> portList = component.getBoundPorts();
                        if (portList != null) {
                            // The first port whose id equals the attribute id wins. For example,
                            // with bound ports a and b and attribute id b, the loop stops at b and
                            // returns b's display name.
                            for (IBBPPort port : portList) {
                                if (port.getId().equals(attribute.getAttributeId())) {
                                    text = port.getDisplayName();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        return text;
    }

    /**
     * {@inheritDoc}
     */
    public void addListener(ILabelProviderListener listener) {
        // Nothing to do
    }

    /**
     * Dispose of the image registry.
     * 
     * {@inheritDoc}
     */
    public void dispose() {
        // The getter creates a registry if none exists yet, so dispose works even when no image
        // was ever loaded; the registry owns the port image put into it.
        getImageRegistry().dispose();

    }

    /**
     * {@inheritDoc}
     */
    public boolean isLabelProperty(Object element, String property) {
        // Returning false tells viewers that no property change alters a label.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public void removeListener(ILabelProviderListener listener) {
        // Nothing to do
    }

    private ImageRegistry getImageRegistry() {
        if (imageRegistry == null) {
            // The registry is tied to the default display, the same display the port image is
            // created on.
            imageRegistry = new ImageRegistry(Display.getDefault());
        }
        return imageRegistry;
    }

}
