/*
 * Models one custom log entry of the descriptor as five child element models: component id, type,
 * path, adapter URI and frequency. Each child is read and written through getters and setters that
 * cast its value to String. The constructor builds the children and their validators, and
 * setupModel later binds each child to the sub-element of the same name under this node, or
 * unbinds them all when inactive. The component id check uses the components model passed in and
 * runs again whenever that list changes, while the path check follows the current type. Binding
 * also watches the adapter file under bbp/logAdapters, so that changes to it revalidate the parent
 * list.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.problemmonitoring;

import com.ibm.bbp.sdk.core.ISolutionComponent;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.BBPModelsPlugin;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.bbp.sdk.models.solution.SolutionComponentsModel;
import com.ibm.bbp.sdk.models.utils.ValidatorFactory;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.ModelRegistry;
import com.ibm.eec.fef.core.models.Validator;
import com.ibm.eec.fef.core.models.common.ElementModel;
import com.ibm.eec.fef.core.models.events.IListChangeListener;
import com.ibm.eec.fef.core.models.events.ListChangeEvent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.w3c.dom.Element;

/* Model for a CustomLog element of the BBP descriptor. */
public class CustomLogModel extends AbstractModel {

	/* Custom log element names */
	public static final String COMPONENT_ID = "ComponentId";
	public static final String TYPE = "Type";
	public static final String ADAPTER_URI = "AdapterURI";
	public static final String PATH = "Path";
	public static final String FREQUENCY = "Frequency";
	
	/**
	 * Values of the Type child: relative paths go to the relative path validator and need a
	 * component with an installation location, and fixed paths go to the absolute path validator.
	 */
	public static final String RELATIVE_TYPE = "relative";
    public static final String FIXED_TYPE = "fixed";

	// Validator subclasses for validating the "path" input field...
	private Validator absolutePathValidator = ValidatorFactory.getNewAbsolutePathValidator();
	private Validator relativePathValidator = ValidatorFactory.getNewRelativePathValidator();

	/**
	 * Created lazily by getAdapterFileChangeListener, so the same instance is passed each time the
	 * adapter file is registered for watching.
	 */
	private PropertyChangeListener adapterFileChangeListener;

	/**
	 * The components model is used both to check that the component id exists and to trigger
	 * revalidation of that id when the component list changes.
	 */
	public CustomLogModel(final SolutionComponentsModel solutionComponentsModel) {
		final AbstractModel componentModel = new ElementModel();

		componentModel.setValidator(new Validator() {

			@Override
			public boolean validate(String originalValue) {
				// The id is valid only if it appears in the components model's id list, and
				// message and severity are cleared before deciding, so an earlier error does not
				// remain once the id becomes valid.
				boolean valid = solutionComponentsModel.getComponentIdList().contains(getComponentId());
				setErrorMessage(null);
				setSeverity(0);

				if (!valid) {
					setErrorMessage(BBPModelsPlugin.getResourceString("missingComponent", new String[]{getComponentId()})); //$NON-NLS-1$
					setSeverity(1);
				} else {
					// Example: the type is relative and the id is found, but the component lacks
					// INSTALLATION_LOCATION, so the result is severity 1 with the
					// noInstallationLocationComponent message. A fixed type skips this check.
					if (getType().equals(RELATIVE_TYPE)) {
						// Verify that the component has an installation path
						ISolutionComponent component = getBbpSolutionModel().getComponentById(getComponentId());
						valid = component.hasCapability(ISolutionComponent.Capability.INSTALLATION_LOCATION);

						if (!valid) {
							setErrorMessage(BBPModelsPlugin.getResourceString("noInstallationLocationComponent")); //$NON-NLS-1$
							setSeverity(1);
						}
					}
				}
				return valid;
			}
		});

		// Keeps the component id error in step with the solution's components. For example,
		// removing the referenced component makes the id invalid without any edit to this entry.
		solutionComponentsModel.addListChangeListener(new IListChangeListener() {
			public void handleListChange(ListChangeEvent event) {
				componentModel.validate();
			}
		});

		addChild(COMPONENT_ID, componentModel);

		
		AbstractModel model = new ElementModel();
		addChild(TYPE, model);

		model = new ElementModel();
		model.setValidator(new Validator() {
			// Path rules follow the Type child: relative uses the relative validator, fixed uses
			// the absolute one, and any other type accepts the path as it is.
			protected boolean checkCustomValidation(String originalValue) {
				boolean valid = true;
				if (getType().equals(RELATIVE_TYPE)) {
					valid = relativePathValidator.validate(originalValue);
					setErrorMessage(relativePathValidator.getErrorMessage());
				}
				else if (getType().equals(FIXED_TYPE)) {
					valid = absolutePathValidator.validate(originalValue);
					setErrorMessage(absolutePathValidator.getErrorMessage());
				}

				return valid;
			}
		});
		addChild(PATH, model);
		
		
		// Validates again whenever a new ancestor is attached, so the adapter file check is
		// repeated once this model is placed in a tree.
		final AbstractModel uriModel = new ElementModel() {
			@Override
			public void ancestorAttached(AbstractModel source) {
				super.ancestorAttached(source);
				// cause a validation to occur when a new ancestor is attached
				validate();
			}
		};
		
		
		Validator validator = new Validator() {
			@Override
			public boolean validate(String originalValue) {
				// Clears the enclosing custom log's validation cache before every check of the
				// adapter URI.
				CustomLogModel.this.clearValidationCache();
				return super.validate(originalValue);
			}

			// Resolves the adapter name under bbp/logAdapters in the project of the validator's
			// file and returns null when that workspace file does not exist; the existence check
			// then reports the missingLogAdapter message, which is rebuilt here so it carries the
			// current path value.
			protected File getFile(IFile baseFile, String filename) {
                File file = null;
                setCheckFileExistance(true, uriModel, BBPModelsPlugin.getResourceString("missingLogAdapter", new String[]{"bbp/logAdapters/{1}", CustomLogModel.this.getPath()})); //$NON-NLS-1$ //$NON-NLS-2$
                IFile iFile = getFile().getProject().getFile("bbp/logAdapters" + 
                		BBPCoreUtilities.SLASH + 
                		filename);

                if (iFile.exists()) {
                    file = iFile.getLocation().toFile();
                }

                return file;
            }
		};

		// Sets up the existence check at construction using the path value of that moment; getFile
		// replaces the message on each lookup.
		validator.setCheckFileExistance(true, uriModel, BBPModelsPlugin.getResourceString("missingLogAdapter", new String[]{"bbp/logAdapters/{1}", getPath()})); //$NON-NLS-1$ //$NON-NLS-2$

		uriModel.setValidator(validator);
		addChild(ADAPTER_URI, uriModel);

		model = new ElementModel();
		addChild(FREQUENCY, model);
	}

	/**
	 * When active, each child is bound to this node and its sub-element of the same name, and then
	 * the adapter file watch is registered. When inactive, every child is given null nodes.
	 */
	protected void setupModel() {
		if ( isActive() ) {
			getChild(COMPONENT_ID).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), COMPONENT_ID, true, true));
			getChild(TYPE).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), TYPE, true, true));
			getChild(PATH).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), PATH, true, true));
			getChild(ADAPTER_URI).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), ADAPTER_URI, true, true));
			getChild(FREQUENCY).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), FREQUENCY, true, true));
			// Comes after ADAPTER_URI is bound, because the watched file name is taken from that
			// child's value.
			setupAdapterFileListener();
		} else {
			getChild(COMPONENT_ID).setNodes(null, null);
			getChild(TYPE).setNodes(null, null);
			getChild(PATH).setNodes(null, null);
			getChild(ADAPTER_URI).setNodes(null, null);
			getChild(FREQUENCY).setNodes(null, null);
		}
	}
	
	/**
	 * The watched file is bbp/logAdapters followed by BBPCoreUtilities.SLASH and the adapter URI,
	 * in the project of the parent list's descriptor model, so the parent must be a
	 * CustomLogsModel.
	 */
	private void setupAdapterFileListener() {
		IProject project = ((CustomLogsModel)getParentModel()).getBbpModel().getProject();
		IFile adapterFile = project.getFile("bbp/logAdapters" + 
        		BBPCoreUtilities.SLASH + 
        		getAdapterURI());
		ModelRegistry.addWatchedFile(adapterFile, getAdapterFileChangeListener());
	}
	
	private PropertyChangeListener getAdapterFileChangeListener() {
		if (adapterFileChangeListener == null) {
			adapterFileChangeListener = new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					try {
						// Revalidates the whole parent list rather than just this entry. A
						// detached entry does nothing, and any exception is logged through the
						// plugin instead of being thrown back to the file watcher.
						if (getParentModel() != null) {
							((CustomLogsModel)getParentModel()).validate();
						}
					} catch (Exception e) {
						BBPModelsPlugin.getDefault().logException(e);
					}
				}
			};
		}
		return adapterFileChangeListener;
	}
	
	@Override
	/**
	 * Override the standard toString() to show the custom log like
	 *    <componentId>/path
	 * Note that it only displays the component id if Type is relative.
	 */
	public String toString() {
		// Example: type relative, component id db and path logs/a.log give <db>/logs/a.log, while
		// an empty id or a fixed type gives just logs/a.log.
		String result = ""; //$NON-NLS-1$
		
		if (getType().equals(RELATIVE_TYPE) && !getComponentId().equals("")) { //$NON-NLS-1$
			result += "<" + getComponentId() + ">/"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		result += getPath();

		return result;
	}
	
	@Override
	public String getText() {
		return toString();
	}

	public String getFrequency() {
		return (String) getChild(FREQUENCY).getValue();
	}

	public void setFrequency(String frequency) {
		getChild(FREQUENCY).setValue(frequency);
	}

	public String getAdapterURI() {
		return (String) getChild(ADAPTER_URI).getValue();
	}

	public void setAdapterURI(String uri) {
		getChild(ADAPTER_URI).setValue(uri);
	}

	public String getPath() {
		return (String) getChild(PATH).getValue();
	}

	public void setPath(String path) {
		getChild(PATH).setValue(path);
	}

	public String getType() {
		return (String) getChild(TYPE).getValue();
	}

	public void setType(String type) {
		getChild(TYPE).setValue(type);
	}

	public String getComponentId() {
		return (String) getChild(COMPONENT_ID).getValue();
	}

	public void setComponentId(String id) {
		getChild(COMPONENT_ID).setValue(id);
	}

	/**
	 * Reaches the solution through the parent list, so the parent model must be a CustomLogsModel.
	 */
	private BBPSolutionModel getBbpSolutionModel() {
		return ((CustomLogsModel) getParentModel()).getBbpSolutionModel();
	}
}
