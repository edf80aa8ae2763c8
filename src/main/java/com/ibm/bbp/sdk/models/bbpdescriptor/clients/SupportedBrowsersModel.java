/*
 * Keeps one BrowserModel in its list for each supported browser, IE and Firefox, and records which
 * of them the document names. setupModel first detaches every browser model, then attaches each
 * one to the Browser element whose text equals its name exactly. The validator looks only at
 * whether any model ended up attached.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.clients;

import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractListModel;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.Validator;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SupportedBrowsersModel extends AbstractListModel {
    private static final String copyright = "(C) Copyright IBM Corporation 2008."; //$NON-NLS-1$

    public static final String IE = "IE"; //$NON-NLS-1$
    public static final String FIREFOX = "Firefox"; //$NON-NLS-1$

    /**
     * Fixes both the children the constructor creates and the only Browser texts that setupModel
     * can match.
     */
    public static final String[] SUPPORTED_BROWSERS = { IE, FIREFOX };

    public static final String BROWSER = "Browser"; //$NON-NLS-1$

    public SupportedBrowsersModel() {
        for (String browser : SUPPORTED_BROWSERS) {
            AbstractModel browserModel = new BrowserModel(browser);
            addChild("list", browserModel); //$NON-NLS-1$
        }

        // Always returns true. Severity becomes -1 when no browser model is attached, e.g. a list
        // naming only Chrome matches nothing and gets -1, while one naming Firefox keeps 0.
        setValidator(new Validator() {
            @Override
            protected boolean checkCustomValidation(String value_) {
                setSeverity(0);
                /* do we have any children with attached validation? */
                boolean atLeastOne = false;
                Vector<AbstractModel> children = SupportedBrowsersModel.this.getChildren("list"); //$NON-NLS-1$
                for (AbstractModel child : children) {
                    if (child.isAttached()) {
                        atLeastOne = true;
                        break;
                    }
                }

                if (!atLeastOne) {
                    setSeverity(-1);
                }
                return true;
            }
        });
    }

    @Override
    protected void setupModel() {
        // Clearing first means a browser removed from the document does not stay attached from an
        // earlier setup.
        if (isActive()) {
            Vector<AbstractModel> children = getChildren("list"); //$NON-NLS-1$
            /* clear each of our children */
            for (AbstractModel child : children) {
                child.setNodes(null, null);
            }

            /* walk the browser node list */
            NodeList items = ((Element) getNode()).getElementsByTagName(BROWSER);
            for (int i = 0; i < items.getLength(); i++) {
                Element item = (Element) items.item(i);
                /* get the value */
                String value = DOMHelper.getElementText(item);
                /* find our corresponding node */
                BrowserModel model = getModelByBrowser(value);
                // Text naming no supported browser is skipped, including a case variant such as
                // firefox.
                if (model != null) {
                    model.setNodes(getNode(), item);
                }
            }
        }
    }

    /**
     * Linear search that returns null when no child's name equals the argument exactly. A child
     * with a null name never matches.
     */
    public BrowserModel getModelByBrowser(String broswer) {
        BrowserModel model = null;
        Vector<BrowserModel> children = getChildren("list"); //$NON-NLS-1$
        for (BrowserModel child : children) {
            if (child.getBrowser() != null && child.getBrowser().equals(broswer)) {
                model = child;
                break;
            }
        }
        return model;
    }
}
