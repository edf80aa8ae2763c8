package com.ibm.bbp.sdk.models.bbpdescriptor.problemreporting;

import com.ibm.bbp.sdk.core.ISolutionComponent;
import com.ibm.bbp.sdk.models.BBPModelsPlugin;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.solution.SolutionComponentsModel;
import com.ibm.bbp.sdk.models.utils.ValidatorFactory;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.Validator;
import com.ibm.eec.fef.core.models.common.ElementModel;
import com.ibm.eec.fef.core.models.events.IListChangeListener;
import com.ibm.eec.fef.core.models.events.ListChangeEvent;

import org.w3c.dom.Element;

/**
 * This class represents a single instance of a MustGatherFile element. Each
 * MustGatherFile element describes a component who's deployed root location
 * contains a must gather file or above.
 * 
 */
public class MustGatherFileModel extends AbstractModel {
	private static final String copyright = "(C) Copyright Sample Works 2008."; //$NON-NLS-1$
	
	/** The attribute identifying the component id this file belongs to */
	public static final String COMPONENT_ID = "ComponentId"; //$NON-NLS-1$

	/** The attribute identifying the type of URI this file contains. */
	public static final String TYPE = "Type"; //$NON-NLS-1$

	/**
	 * The attribute identifying the URI of the must gather file. This URI is
	 * either an absolute server level path or a directory relative path.
	 */
	public static final String URI = "URI"; //$NON-NLS-1$

	/**
	 * The relative type indicating the URI points to a directory relative
	 * location.
	 */
	public static final String RELATIVE_TYPE = "relative"; //$NON-NLS-1$

	/**
	 * The fixed type indicating the URI points to an absolute server level
	 * path.
	 */
	public static final String FIXED_TYPE = "fixed"; //$NON-NLS-1$

	/** A string containing known invalid filename characters. */
	public static final String INVALID_FILENAME_CHARACTERS = "\";<>?|"; //$NON-NLS-1$

	private Validator absolutePathValidator;
	private Validator relativePathValidator;

	/**
	 * This constructor is passed a SolutionComponentsModel and is used to
	 * determine if the current component model has been removed from the
	 * package.
	 * 
	 * @param solutionComponentsModel
	 *            the solution components model
	 */
	public MustGatherFileModel(final SolutionComponentsModel solutionComponentsModel) {

		// Initialize our validators
		absolutePathValidator = ValidatorFactory.getNewAbsolutePathValidator();
		relativePathValidator = ValidatorFactory.getNewRelativePathValidator();

		// A model for the component ID of this must gather file.
		final AbstractModel componentModel = new ElementModel();

		componentModel.setValidator(new Validator() {

			@Override
			public boolean validate(String originalValue) {
				// The id is valid only while it appears in the solution's current component id
				// list; the list listener below rechecks this whenever that list changes.
				boolean valid = solutionComponentsModel.getComponentIdList().contains(getComponentId());

				// Reset the error state first, so a message from an earlier failed check does not
				// remain once the id becomes valid.
				setErrorMessage(null);
				setSeverity(0);

				if (!valid) {
					setErrorMessage(BBPModelsPlugin.getResourceString("missingComponent", new String[] { getComponentId() }));
					setSeverity(1);
				} else if (getType().equals(RELATIVE_TYPE)) {
					// If this is a relative must gather file, the component
					// should have an installation location or we wont be able
					// to find the file.
					ISolutionComponent component = getBbpModel().getBbpSolutionModel().getComponentById(getComponentId());
					// This is reached only for an id already in the list; a fixed-type file needs
					// no installation location because its URI is absolute.
					valid = component.hasCapability(ISolutionComponent.Capability.INSTALLATION_LOCATION);
					if (!valid){
						setErrorMessage(BBPModelsPlugin.getResourceString("noInstallationLocationComponent"));
						setSeverity(1);
					}
				}

				return valid;
			}
		});

		// Add a listener to the solution components model to listen for
		// removal.
		solutionComponentsModel.addListChangeListener(new IListChangeListener() {
			public void handleListChange(ListChangeEvent event) {
				// Revalidating on any list change is what flags this file when its component is
				// removed from the solution.
				componentModel.validate();
			}
		});

		addChild(COMPONENT_ID, componentModel);

		// Add a model for the type attribute.
		AbstractModel model = new ElementModel();
		model.setValidator(new Validator() {

			{
				// The type must be exactly "relative" or "fixed".
				setValidValues(new String[] { RELATIVE_TYPE, FIXED_TYPE });
			}

		});
		addChild(TYPE, model);

		// Add a model for the URI attribute.
		model = new ElementModel();
		model.setValidator(new Validator() {
			@Override
			protected boolean checkCustomValidation(String value) {
				boolean valid = true;
				
				// The URI is checked with the path validator that matches the type, and that
				// validator's message is copied onto this model. For any other type there is no
				// path check, and the URI stays valid.
				if (getType().equals(RELATIVE_TYPE)) {
					valid = relativePathValidator.validate(value);
					setErrorMessage(relativePathValidator.getErrorMessage());
				} else if (getType().equals(FIXED_TYPE)) {
					valid = absolutePathValidator.validate(value);
					setErrorMessage(absolutePathValidator.getErrorMessage());
				}
				
				return valid;
			}

		});
		addChild(URI, model);
	}

	@Override
	protected void setupModel() {
		if (isActive()) {
			// While active, each child binds to its own attribute element under this node; while
			// inactive, all three are unbound.
			getChild(COMPONENT_ID).setNodes(getNode(), DOMHelper.getElement((Element) getNode(), COMPONENT_ID, true, true));
			getChild(TYPE).setNodes(getNode(), DOMHelper.getElement((Element) getNode(), TYPE, true, true));
			getChild(URI).setNodes(getNode(), DOMHelper.getElement((Element) getNode(), URI, true, true));
		} else {
			getChild(COMPONENT_ID).setNodes(null, null);
			getChild(TYPE).setNodes(null, null);
			getChild(URI).setNodes(null, null);
		}
	}

	@Override
	public String toString() {
		String result = ""; //$NON-NLS-1$

		if (getType().equals(RELATIVE_TYPE)) {
			// Only prepend the component title if there is one
			if (!getComponentId().equals("")) {
				// A relative file is shown under its component's title. For example, title
				// "Database" and URI "logs/trace.log" give "<Database>/logs/trace.log". A fixed
				// file, or one with an empty component id, shows the URI alone.
				result += "<" + getBbpModel().getComponentTitle(getComponentId()) + ">/"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}

		result += getURI();
		return result;
	}

	@Override
	public String getText() {
		return toString();
	}

	/**
	 * Gets the Must Gather file URI attribute value.
	 * 
	 * @return the value of Must Gather file URI.
	 */
	public String getURI() {
		return (String) getChild(URI).getValue();
	}

	/**
	 * Sets the Must Gather file URI attribute to the specified value.
	 * 
	 * @param uri
	 *            the value to set.
	 */
	public void setURI(String uri) {
		getChild(URI).setValue(uri);
	}

	/**
	 * Gets the must gather type attribute value.
	 * 
	 * @return the value of must gather type.
	 */
	public String getType() {
		return (String) getChild(TYPE).getValue();
	}

	/**
	 * Sets the must gather type attribute to the specified value.
	 * 
	 * @param type
	 *            the value to set.
	 */
	public void setType(String type) {
		getChild(TYPE).setValue(type);
	}

	/**
	 * Gets the must gather component id attribute value.
	 * 
	 * @return the value of must gather component id.
	 */
	public String getComponentId() {
		return (String) getChild(COMPONENT_ID).getValue();
	}

	/**
	 * Sets the must gather component id attribute to the specified value.
	 * 
	 * @param id
	 *            the value to set.
	 */
	public void setComponentId(String id) {
		getChild(COMPONENT_ID).setValue(id);
	}

	private BBPModel getBbpModel() {
		// Assumes this model's parent is a ProblemReportingModel; the cast fails otherwise.
		return ((ProblemReportingModel) getParentModel()).getBbpModel();
	}
}
