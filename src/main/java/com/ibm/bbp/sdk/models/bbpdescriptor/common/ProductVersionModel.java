package com.ibm.bbp.sdk.models.bbpdescriptor.common;

import com.ibm.bbp.sdk.models.BBPModelsPlugin;
import com.ibm.bbp.sdk.models.IModifiableForExport;
import com.ibm.bbp.sdk.models.validator.RequiredFieldValidator;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.dom.PrinterHinter;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.Validator;
import com.ibm.eec.fef.core.models.common.ElementModel;
import com.ibm.jsdt.eclipse.main.bbp.BBPFixPackConfiguration;

import java.util.Vector;

import org.w3c.dom.Element;

/**
 * Model for a four part product version
 *
 */
public class ProductVersionModel extends AbstractModel {
	private static final String copyright = "(C) Copyright IBM Corporation 2008, 2009."; //$NON-NLS-1$

	/** The version element version */
	public static final String VERSION = "Version"; //$NON-NLS-1$
	/** The version element release */
	public static final String RELEASE = "Release"; //$NON-NLS-1$
	/** The version element level */
	public static final String LEVEL = "Level"; //$NON-NLS-1$
	/** The version element interim fix part */
	public static final String INTERIM_FIX = "InterimFix"; //$NON-NLS-1$

	/**
	 * The version part is built here, and the other three parts in the constructor; each part gets
	 * its own validator bound to that part's model.
	 */
	private AbstractModel versionModel = new NarrowNumberElementModel();
	private AbstractModel releaseModel;
	private AbstractModel levelModel;
	private AbstractModel partModel;

	/**
	 * Default constructor
	 * 
	 */
	public ProductVersionModel() {
		versionModel.setValidator(getNewVersionPartValidator(versionModel));
		addChild(VERSION, versionModel);
		releaseModel = new NarrowNumberElementModel();
		releaseModel.setValidator(getNewVersionPartValidator(releaseModel));
		addChild(RELEASE,releaseModel);
		levelModel = new NarrowNumberElementModel();
		levelModel.setValidator(getNewVersionPartValidator(levelModel));
		addChild(LEVEL, levelModel);
		partModel = new NarrowNumberElementModel();
		partModel.setValidator(getNewVersionPartValidator(partModel));
		addChild(INTERIM_FIX, partModel);
	}

	/* (non-Javadoc)
	 * @see com.ibm.eec.fef.core.models.AbstractModel#setupModel()
	 */
	@Override
	protected void setupModel() {
		if (isActive()) {
			Element elem = DOMHelper.getElement((Element) getNode(), VERSION, true, true);
			getChild(VERSION).setNodes(getNode(), elem);
			if (DOMHelper.getElementText(elem).equals("")) {
				DOMHelper.setElementText(elem, "1");
			}
			elem = DOMHelper.getElement((Element) getNode(), RELEASE, true, true);
			getChild(RELEASE).setNodes(getNode(), elem);
			if (DOMHelper.getElementText(elem).equals("")) {
				DOMHelper.setElementText(elem, "0");
			}
			elem = DOMHelper.getElement((Element) getNode(), LEVEL, true, true);
			getChild(LEVEL).setNodes(getNode(), elem);
			if (DOMHelper.getElementText(elem).equals("")) {
				DOMHelper.setElementText(elem, "0");
			}
			elem = DOMHelper.getElement((Element) getNode(), INTERIM_FIX, true, true);
			getChild(INTERIM_FIX).setNodes(getNode(), elem);
			if (DOMHelper.getElementText(elem).equals("")) {
				DOMHelper.setElementText(elem, "0");
			}
		} else {
			// When inactive, the parts are detached so none of them holds a DOM node.
			getChild(VERSION).setNodes(null, null);
			getChild(RELEASE).setNodes(null, null);
			getChild(LEVEL).setNodes(null, null);
			getChild(INTERIM_FIX).setNodes(null, null);
		}
	}

	/**
	 * Get the version model representing the version element version 
	 * @return the version model
	 */
	public AbstractModel getVersionModel() {
		return getChild(VERSION);
	}

	/**
	 * Get the version model representing the version element release 
	 * @return the version model
	 */	public AbstractModel getReleaseModel() {
		 return getChild(RELEASE);		
	}

	/**
	 * Get the version model representing the version element level 
	 * @return the version model
	 */	public AbstractModel getLevelModel() {
		 return getChild(LEVEL);		
	}
	
	/**
	 * Get the version model representing the version element interim fix part
	 * @return the version model
	 */	public AbstractModel getFixModel() {
		 return getChild(INTERIM_FIX);		
	}

	/**
	 * Inclusive upper bound for each part. It is also shown in the range error message, so an
	 * override changes both the check and the text.
	 */
	protected int getMaxVersionPartValue() {
		return 9999;
	}

	private Validator getNewVersionPartValidator(AbstractModel model) {
		return new RequiredFieldValidator(model) {
			@Override
			protected boolean checkCustomValidation(String value) {
				boolean retval = super.checkCustomValidation(value);
				// The range and leading-zero checks run only when the base check leaves severity
				// other than -1. The base result stands unless one of these checks fails.
				if (getSeverity() != -1) {
					String invalidPart = BBPModelsPlugin.getResourceString("invalidProductVersionField", 
							new String[] {Integer.toString(getMaxVersionPartValue())});
					try {
						// Any text that is not an integer goes to the catch and gets the range
						// message. For example, "10000" is above 9999 and fails, and "-1" fails
						// the lower bound. "007" parses to 7 but matches "0.+" and gets the
						// leading-zero message. "0" on its own passes, because ".+" needs at least
						// one more character.
						int i = Integer.parseInt(value);
						if (i < 0 || i > getMaxVersionPartValue()) {
							retval = false;
						} else if (value.matches("0.+")) { //$NON-NLS-1$
							retval = false;
							invalidPart = BBPModelsPlugin.getResourceString("invalidProductVersionFieldLeadingZero");	
						}			
					} catch (NumberFormatException e) {
						retval = false;
					}
					// Every failure sets severity 1. The message is the range message unless the
					// leading-zero case replaced it.
					if (retval == false) {
						setSeverity(1);
						setErrorMessage(invalidPart);
					}
				}
				return retval;
			}
		};
	}

	/* (non-Javadoc)
	 * @see com.ibm.eec.fef.core.models.AbstractModel#getPrinterHinter()
	 */
	@Override
	protected PrinterHinter getPrinterHinter() {
		// Fixes the order in which the parts are written, with no blank lines between them.
		PrinterHinter retval = new PrinterHinter();
		retval.additionalLinesBetweenElements = 0;
		retval.elementOrder = new Vector<String >();
		retval.elementOrder.add(VERSION);
		retval.elementOrder.add(RELEASE);
		retval.elementOrder.add(LEVEL);
		retval.elementOrder.add(INTERIM_FIX);
		return retval;
	}

	/**
	 * Get the version string in the format &lt;version&gt;.&lt;release&gt;.&lt;level&gt;.&lt;fix&gt;
	 * @return the version string
	 */
	public String getVersionString() {
		return getVersionModel().getValue() + "." + getReleaseModel().getValue() +
			"." + getLevelModel().getValue() + "." + getFixModel().getValue(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
	}

	/**
	 * Compares this product version model with the specified version string.
	 * 
	 * @param pv1
	 * @param pv2
	 * @param pv3
	 * @param pv4
	 * @return 1, 0, -1, as this model is greater, equal, or less than the input 
	 */
	public int compareTo(String pv1, String pv2, String pv3, String pv4) {
		int retval = 0;
		try {
			Integer vers = Integer.parseInt(getVersionModel().getValue().toString());
			Integer rele = Integer.parseInt(getReleaseModel().getValue().toString());
			Integer leve = Integer.parseInt(getLevelModel().getValue().toString());
			Integer fix = Integer.parseInt(getFixModel().getValue().toString());

			Integer Pvers = Integer.parseInt(pv1);
			Integer Prele = Integer.parseInt(pv2);
			Integer Pleve = Integer.parseInt(pv3);
			Integer Pfix = Integer.parseInt(pv4);

			retval = vers.compareTo(Pvers);
			if (retval == 0) {
				retval = rele.compareTo(Prele);
				if (retval == 0) {
					retval = leve.compareTo(Pleve);
					if (retval == 0) {
						retval = fix.compareTo(Pfix);
					}
				}
			}
		} catch (NumberFormatException e) {
			retval = -1;
		}
		return retval;
	}

	/**
	 * Returns a new version specific validator that ensures that the given
	 * product version is greater than the base version.
	 *  
	 * @param config the model containing the base version
	 * @param pvm the product version model to compare to
	 * @return the validator
	 */
	public static Validator createBaseVersionValidator(final BBPFixPackConfiguration config, final ProductVersionModel pvm) {
		// Passes when there is no config, the base version is blank, the base is not exactly four
		// dot-separated parts, or any current part is empty. split drops trailing empty strings,
		// so "1.0.0." counts as three parts and is skipped. It fails when this version is equal to
		// or below the base. Because compareTo returns -1 on unparsable input, a non-numeric base
		// part also fails.
		return new Validator() {
			@Override
			protected boolean checkCustomValidation(String value) {
				boolean retval = true;
				if (config != null) {
					final String toCheck = config.getBaseVersion();
					if (toCheck != null && !toCheck.trim().equals("")) { //$NON-NLS-1$
						final String[] toCheckVersionNumbers = toCheck.split("\\."); //$NON-NLS-1$
						boolean doTheCheck = toCheckVersionNumbers.length == 4;
						if (doTheCheck) {
							final String[] currentVersionNumbers = pvm.getVersionString().split("\\."); //$NON-NLS-1$
							if (currentVersionNumbers.length != 4) {
								doTheCheck = false;
							} else {
								doTheCheck = !currentVersionNumbers[0].equals("") && //$NON-NLS-1$
								!currentVersionNumbers[1].equals("") &&  //$NON-NLS-1$
								!currentVersionNumbers[2].equals("") && //$NON-NLS-1$
								!currentVersionNumbers[3].equals("");	 //$NON-NLS-1$
							}
						}
						
						if (doTheCheck) {
							if (pvm.compareTo(toCheckVersionNumbers[0], toCheckVersionNumbers[1], toCheckVersionNumbers[2], toCheckVersionNumbers[3]) <= 0) {
								retval = false;
								setErrorMessage(BBPModelsPlugin.getResourceString("versionMustBeGreaterThan", new String[] {toCheck})); //$NON-NLS-1$
							}
						}
					}
				}
				return retval;
			}
		};
	}

	/** 
	 * This model strips out leading zeros from the value. For example if input value is "02", value would
	 * be set to "2" instead.
	 * 
	 */
	private class NarrowNumberElementModel extends ElementModel implements IModifiableForExport {
		/**
		 * Returns the integer form of the stored text: "02" becomes "2" and "+5" becomes "5". Text
		 * that is not an integer comes back unchanged.
		 */
		@Override
		protected Object doGetValue() {
			return getNarrowForm((String) super.doGetValue());
		}

		private String getNarrowForm(String input) {
			String retval = input;
			try {
			    Integer tmp = Integer.parseInt(input);
			    retval = tmp.toString();
			} catch (NumberFormatException e) {}
			return retval;
		}

		/**
		 * Writes the narrowed value back into the element text, so the exported XML holds "2"
		 * rather than "02". restoreToOriginalState does nothing, so this rewrite is never undone.
		 */
		public void modifyForExport() {
			DOMHelper.setElementText((Element) getNode(), (String)getValue());
		}
		
		public void restoreToOriginalState() {
		}
	}
}
