/*
 * Models the fix pack section of a descriptor: identifier, name, description, version,
 * per-platform readmes, superseded fixes, requisite, install action and entitlement. setupModel
 * binds the children to same-named elements while active, fills default install action and
 * entitlement text, and relaxes requisite or superseded-fix rules by project kind. modifyForExport
 * rewrites the DOM in place: it builds the identifier, puts the OS into the requisite, replaces
 * both readmes with a single Readme element for the current platform and drops an install action
 * of none. restoreToOriginalState reverses this using fields that modifyForExport sets, so the two
 * calls go in that order.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.fixpack;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.BBPPropertiesModel;
import com.ibm.bbp.sdk.models.IModifiableForExport;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.ProductVersionModel;
import com.ibm.bbp.sdk.models.validator.RequiredFieldValidator;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.dom.PrinterHinter;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.common.ElementModel;
import com.ibm.eec.fef.core.models.events.ContentChangeEvent;
import com.ibm.eec.fef.core.models.events.IContentChangeListener;

import java.util.Vector;

import org.w3c.dom.Element;

public class FixPackModel extends AbstractModel implements IModifiableForExport
{
	private static final String copyright = "(C) Copyright IBM Corporation 2008, 2009.";

	public static final String FIX_IDENTIFIER = "FixIdentifier";
	public static final String FIX_PACKAGE_NAME = "FixPackageName";
	public static final String FIX_PACKAGE_DESCRIPTION = "FixPackDescription";
	public static final String FIX_VERSION = "FixVersion";
	public static final String README_X86 = "ReadmeX86";
	public static final String README_I5 = "ReadmeI5";
	public static final String SUPERSEDED_FIXES = "SupersededFixes";
	public static final String REQUISITE = "Requisite";
	public static final String INSTALL_ACTION = "InstallAction";

	public static final String ENTITLEMENT = "Entitlement";

	public static final String INSTALL_ACTION_VALUE_NONE = "none";
	public static final String INSTALL_ACTION_VALUE_STOP = "stop";
	public static final String INSTALL_ACTION_VALUE_RESTART = "restart";

	/**
	 * Token in the requisite text replaced by getOsString at export, so "abc-OS_PLACEHOLDER"
	 * becomes "abc-ibmi" in an i5 context.
	 */
	public static final String OS_PLACEHOLDER = "OS_PLACEHOLDER";

	public FixPackModel(final BBPModel bbpModel)
	{
		AbstractModel model = new ElementModel();
		addChild(FIX_IDENTIFIER, model);

		final AbstractModel packageNameModel = new BBPPropertiesModel(bbpModel, FIX_PACKAGE_NAME);
		// The package name is required and capped at 30 characters; the description below is
		// capped at 512.
		packageNameModel.setValidator(new RequiredFieldValidator(packageNameModel)
		{
			{
				setMaximumLength(30);
			}
		});
		addChild(FIX_PACKAGE_NAME, packageNameModel);

		final AbstractModel descriptionModel = new BBPPropertiesModel(bbpModel, FIX_PACKAGE_DESCRIPTION);
		descriptionModel.setValidator(new RequiredFieldValidator(descriptionModel)
		{
			{
				setMaximumLength(512);
			}
		});
		addChild(FIX_PACKAGE_DESCRIPTION, descriptionModel);

		// Each readme skips validation when the context belongs to the other platform, so only the
		// current platform's readme can report problems.
		model = new FixReadmeModel("bbp/fixReadme/x86/")
		{
			@Override
			public boolean shouldSkipValidation()
			{
				return BBPCoreUtilities.isBbpI5Context(FixPackModel.this.getContext());
			}
		};
		addChild(README_X86, model);

		model = new FixReadmeModel("bbp/fixReadme/i5/")
		{
			@Override
			public boolean shouldSkipValidation()
			{
				return BBPCoreUtilities.isBbpX86Context(FixPackModel.this.getContext());
			}
		};
		addChild(README_I5, model);

		final ProductVersionModel pvm = new ProductVersionModel();
		
		pvm.setValidator(ProductVersionModel.createBaseVersionValidator(bbpModel.getFixPackConfiguration(), pvm));
		
		// The version is validated against the fix pack configuration, and a change to any of the
		// four version parts revalidates the whole version, not just the part that changed.
		IContentChangeListener versionPartChangeListener = new IContentChangeListener()
		{
			public void handleContentChange(ContentChangeEvent event)
			{
				pvm.validate();
			}
		};
		pvm.getVersionModel().addContentChangeListener(versionPartChangeListener);
		pvm.getReleaseModel().addContentChangeListener(versionPartChangeListener);
		pvm.getLevelModel().addContentChangeListener(versionPartChangeListener);
		pvm.getFixModel().addContentChangeListener(versionPartChangeListener);
		
		addChild(FIX_VERSION, pvm);

		model = new SupersededFixesModel();
		addChild(SUPERSEDED_FIXES, model);

		model = new ElementModel();
		addChild(REQUISITE, model);

		model = new ElementModel();
		addChild(INSTALL_ACTION, model);
		
		model = new ElementModel();
		addChild(ENTITLEMENT, model);

	}

	protected void setupModel()
	{
		if (this.isActive())
		{
			getChild(FIX_IDENTIFIER).setNodes(getNode(), DOMHelper.getElement((Element) getNode(), FIX_IDENTIFIER, true, true));
			getChild(FIX_PACKAGE_NAME).setNodes(getNode(), DOMHelper.getElement((Element) getNode(), FIX_PACKAGE_NAME, true, true));
			getChild(FIX_PACKAGE_DESCRIPTION).setNodes(getNode(), DOMHelper.getElement((Element) getNode(), FIX_PACKAGE_DESCRIPTION, true, true));
			getChild(FIX_VERSION).setNodes(getNode(), DOMHelper.getElement((Element) getNode(), FIX_VERSION, true, true));
			getChild(README_X86).setNodes(getNode(), DOMHelper.getElement((Element) getNode(), README_X86, true, true));
			getChild(README_I5).setNodes(getNode(), DOMHelper.getElement((Element) getNode(), README_I5, true, true));
			// SupersededFixes and Requisite pass false as the third argument to
			// DOMHelper.getElement, unlike the other children.
			getChild(SUPERSEDED_FIXES).setNodes(getNode(), DOMHelper.getElement((Element) getNode(), SUPERSEDED_FIXES, false, true));
			getChild(REQUISITE).setNodes(getNode(), DOMHelper.getElement((Element) getNode(), REQUISITE, false, true));

			// Requisite becomes optional for cumulative fix projects and SupersededFixes for
			// interim fix projects.
			if (getBbpModel().isCumulativeFixProject())
			{
				getChild(REQUISITE).setOptional(true); // Requisite is optional
			}
			else if (getBbpModel().isInterimFixProject())
			{
				getChild(SUPERSEDED_FIXES).setOptional(true);
			}

			Element actionNode = DOMHelper.getElement((Element) getNode(), INSTALL_ACTION, true, true);
			getChild(INSTALL_ACTION).setNodes(getNode(), actionNode);
			// An empty install action gets the value none, which modifyForExport treats as leaving
			// the element out.
			if (DOMHelper.getElementText(actionNode).equals(""))
			{
				DOMHelper.setElementText(actionNode, INSTALL_ACTION_VALUE_NONE);
			}

			Element entitlementEl = DOMHelper.getElement((Element) getNode(), ENTITLEMENT, true, true);
			getChild(ENTITLEMENT).setNodes(getNode(), entitlementEl);			
			// An empty entitlement defaults to the text "false".
			if (DOMHelper.getElementText(entitlementEl).equals(""))
			{
				DOMHelper.setElementText(entitlementEl, Boolean.FALSE.toString());
			}
		}
		else
		{
			getChild(FIX_IDENTIFIER).setNodes(null, null);
			getChild(FIX_PACKAGE_NAME).setNodes(null, null);
			getChild(FIX_PACKAGE_DESCRIPTION).setNodes(null, null);
			getChild(FIX_VERSION).setNodes(null, null);
			getChild(README_X86).setNodes(null, null);
			getChild(README_I5).setNodes(null, null);
			getChild(SUPERSEDED_FIXES).setNodes(null, null);
			getChild(REQUISITE).setNodes(null, null);
			getChild(INSTALL_ACTION).setNodes(null, null);
			getChild(ENTITLEMENT).setNodes(null, null);
		}
	}

	public AbstractModel getFixIdentifierModel()
	{
		return getChild(FIX_IDENTIFIER);
	}

	public String getFixIdentifier()
	{
		return (String) getFixIdentifierModel().getValue();
	}

	public BBPPropertiesModel getFixPackageNameModel()
	{
		return (BBPPropertiesModel) getChild(FIX_PACKAGE_NAME);
	}

	public BBPPropertiesModel getFixPackageDescriptionModel()
	{
		return (BBPPropertiesModel) getChild(FIX_PACKAGE_DESCRIPTION);
	}

	public ProductVersionModel getProductVersionModel()
	{
		return (ProductVersionModel) getChild(FIX_VERSION);
	}

	public FixReadmeModel getX86FixReadmeModel()
	{
		return (FixReadmeModel) getChild(README_X86);
	}

	public FixReadmeModel getI5FixReadmeModel()
	{
		return (FixReadmeModel) getChild(README_I5);
	}
	      
	
	public AbstractModel getInstallActionModel()
	{
		return getChild(INSTALL_ACTION);
	}

	public AbstractModel getEntitlementModel()
	{
		return getChild(ENTITLEMENT);
	}
	
	public SupersededFixesModel getSupersedesFixesModel()
	{
		return (SupersededFixesModel) getChild(SUPERSEDED_FIXES);
	}
	
	public AbstractModel getRequisiteModel()
	{
		return getChild(REQUISITE);
	}

	public String getContext()
	{
		return getBbpModel().getContext();
	}

	/**
	 * Relies on the parent model being a BBPModel; getContext and the export steps go through this
	 * cast.
	 */
	public BBPModel getBbpModel()
	{
		return (BBPModel) getParentModel();
	}

	/**
	 * Maps the context to an OS token: x86 gives "x86_64", i5 gives "ibmi", and any other context
	 * gives an empty string.
	 */
	public String getOsString()
	{
		String context = getContext();
		String osString = "";

		if (BBPCoreUtilities.isBbpX86Context(context))
		{
			osString = "x86_64";
		}
		else if (BBPCoreUtilities.isBbpI5Context(context))
		{
			osString = "ibmi";
		}

		return osString;
	}

	protected PrinterHinter getPrinterHinter()
	{
		PrinterHinter printerHinter = new PrinterHinter();
		printerHinter.additionalLinesBetweenElements = 0;
		printerHinter.elementOrder = new Vector<String>();
		printerHinter.elementOrder.add(FIX_IDENTIFIER);
		printerHinter.elementOrder.add(FIX_PACKAGE_NAME);
		printerHinter.elementOrder.add(FIX_PACKAGE_DESCRIPTION);
		printerHinter.elementOrder.add(FIX_VERSION);
		printerHinter.elementOrder.add(README_X86);
		printerHinter.elementOrder.add(README_I5);
		printerHinter.elementOrder.add(SUPERSEDED_FIXES);
		printerHinter.elementOrder.add(REQUISITE);
		printerHinter.elementOrder.add(INSTALL_ACTION);
		printerHinter.elementOrder.add(ENTITLEMENT);
		return printerHinter;
	}

	/**
	 * Requisite text saved by modifyForExport before OS substitution and written back by
	 * restoreToOriginalState.
	 */
	private String oldRequisiteString = "";

	// ------------------------------------------------------------------
	// IModifiableForExport Interface
	// ------------------------------------------------------------------
	@Override
	public void modifyForExport()
	{
		// The identifier is rebuilt on every export as version, OS and toolkit UUID joined by
		// hyphens, e.g. version V in an x86 context with UUID U gives "V-x86_64-U".
		DOMHelper.setElementText((Element)getFixIdentifierModel().getNode(),
				getProductVersionModel().getVersionString() + "-" + getOsString() + "-" + getBbpModel().getProductInfoModel().getToolkitUUID());

		// An inactive requisite is neither rewritten nor saved.
		if (getRequisiteModel().isActive())
		{
			String version = (String) getRequisiteModel().getValue();
			oldRequisiteString = version;
			DOMHelper.setElementText((Element) getRequisiteModel().getNode(), version.replace(FixPackModel.OS_PLACEHOLDER, getOsString()));
		}

		// The new Readme element is kept in newElement so restoreToOriginalState can remove it.
		newElement = DOMHelper.createElement((Element)getNode(), "Readme", true);

		// The x86 readme is used unless the context is i5, so a context that is neither also
		// exports the x86 readme.
		FixReadmeModel modelToCopy = getX86FixReadmeModel();
		if (BBPCoreUtilities.isBbpI5Context(getContext()))
		{
			modelToCopy = getI5FixReadmeModel();			
		}
		
		Element name = DOMHelper.createElement(newElement, "Name", true);
		DOMHelper.setElementText(name, modelToCopy.getName());

		
		// A readme with an empty name exports false for both install flags instead of the readme
		// model's values.
		boolean readmeIsEmpty = modelToCopy.getName().equals("");
		
		//
		// If the readme node is empty, set default values for pre and postInstall
		//
		Element preInstall = DOMHelper.createElement(newElement, "Preinstall", true);
		DOMHelper.setElementText(preInstall, readmeIsEmpty ? "false" : modelToCopy.getPreInstall());

		Element postInstall = DOMHelper.createElement(newElement, "Postinstall", true);
		DOMHelper.setElementText(postInstall, readmeIsEmpty ? "false" : modelToCopy.getPostInstall());

		// Both original readme elements leave the document so the export carries only the
		// generated Readme element.
		getX86FixReadmeModel().detachNode();
		getI5FixReadmeModel().detachNode();

		// An install action of none is removed from the exported document entirely.
		if (getInstallActionModel().getValue().equals(FixPackModel.INSTALL_ACTION_VALUE_NONE))
		{
			DOMHelper.detachNode(getNode(), getInstallActionModel().getNode());
		}
	}

	/**
	 * Readme element added by the latest modifyForExport; null until that method has run.
	 */
	private Element newElement;

	// ------------------------------------------------------------------
	// IModifiableForExport Interface
	// ------------------------------------------------------------------
	@Override
	public void restoreToOriginalState()
	{
		// Writes back the saved requisite text, which is still the empty string if no export ran
		// with an active requisite.
		if (getRequisiteModel().isActive())
		{
			DOMHelper.setElementText((Element) getRequisiteModel().getNode(), oldRequisiteString);
		}

		// Reattaches the readmes and the install action node, then removes the generated Readme
		// element, returning the DOM to its shape before export.
		getX86FixReadmeModel().attachNode();
		getI5FixReadmeModel().attachNode();
		DOMHelper.attachNode(getNode(), getInstallActionModel().getNode());

		DOMHelper.detachNode(getNode(), newElement);

	}
}
