/*
 * Validates one translation language's bundle file. The validator runs its checks only while the
 * model is attached: the bundle must be set, must exist on disk, must hold exactly the default
 * locale's translated keys, and must carry a translation_checksum equal to the parent model's
 * checksum. Both file checks reload the bundle into a fresh Properties object on every call. The
 * parent model must be a TranslationLanguagesModel, which supplies both the BBP model and the
 * checksum.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.common;

import com.ibm.bbp.sdk.core.BBPCorePlugin;
import com.ibm.bbp.sdk.models.BBPModelsPlugin;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.eec.fef.core.models.Validator;

import java.io.FileInputStream;
import java.util.Collection;
import java.util.Properties;
import java.util.Set;

public class TranslationLanguageModel extends AbstractTranslationLanguageModel {
	private static final String copyright = "(C) Copyright IBM Corporation 2008."; //$NON-NLS-1$

	public TranslationLanguageModel(String lang) {
		super(lang);
	}
	
	@Override
	public Validator getNewLocaleModelValidator() {
		return new Validator() {
			@Override
			protected boolean checkCustomValidation(String value) {
				boolean retval = true;
				// Clearing the message first means a pass after an earlier failure leaves no stale
				// error; a detached model always passes.
				setErrorMessage(null);
				if (isAttached()) {					
					if (getTranslatedBundle() == null) {
						setErrorMessage(BBPModelsPlugin.getResourceString("missingBundle")); //$NON-NLS-1$
						retval = false;
						setSeverity(0);
					} else if (!getTranslatedBundle().exists()) {
						setErrorMessage(BBPModelsPlugin.getResourceString("missingTranslatedBundle", //$NON-NLS-1$
								new String[] {getTranslatedBundle().getName()}));
						retval = false;
						setSeverity(0);
					} else {
						// The checks run in a fixed order and only the first failure is reported,
						// each with severity 0: missing bundle, missing file, out-of-date keys,
						// then checksum mismatch.
						boolean keysMatch = bundleKeysMatchDefaultLocale();
						if (!keysMatch) {
							retval = false;
							setSeverity(0);
							setErrorMessage(BBPModelsPlugin.getResourceString("bundleOutOfDate", //$NON-NLS-1$
									new String[] {getTranslatedBundle().getName()}));
						} else if (!translationChecksumMatches()) {
							retval = false;
							setSeverity(0);
							setErrorMessage(BBPModelsPlugin.getResourceString("bundleChecksumMismatch"));
						}
					}
				}
				return retval;
			}
		};
	}
	
	private boolean bundleKeysMatchDefaultLocale() {
		boolean retval = false;
		FileInputStream fis = null;
		try {
			Properties myProperties = new Properties();
			fis = new FileInputStream(getTranslatedBundle().getLocation().toOSString());
			myProperties.load(fis);

			Set defaultPropertiesKeySet = getBbpModel().getTranslationManager().getTranslatedPropertiesKeys();		
			// The stored checksum is removed so that this entry does not count as an extra key in
			// the comparison.
			myProperties.remove("translation_checksum"); //$NON-NLS-1$
			// Containment in both directions requires equal key sets; for example, bundle keys {a,
			// b} against default keys {a, b, c} give false.
			retval = myProperties.keySet().containsAll(defaultPropertiesKeySet) && defaultPropertiesKeySet.containsAll((Collection) myProperties.keySet());
		} catch (Exception e) {		
			BBPCorePlugin.getDefault().logException(e);
		} finally {
			if (fis != null) {
				try { fis.close(); } catch (Exception e2) {}
			}
		}		
		return retval;
	}
	
	private boolean translationChecksumMatches() {
		boolean retval = false;
		FileInputStream fis = null;
		try {
			Properties myProperties = new Properties();
			fis = new FileInputStream(getTranslatedBundle().getLocation().toOSString());
			myProperties.load(fis);
			String myChecksum = (String) myProperties.get("translation_checksum"); //$NON-NLS-1$
			// A bundle with no checksum entry never matches.
			if (myChecksum != null) {
				retval = myChecksum.equals(getTranslationLanguagesModel().getTranslationChecksum());
			}
		} catch (Exception e) {		
			BBPCorePlugin.getDefault().logException(e);
		} finally {
			if (fis != null) {
				try { fis.close(); } catch (Exception e2) {}
			}
		}		
		return retval;
	}	
	
	private BBPModel getBbpModel() {
		return getTranslationLanguagesModel().getBbpModel();
	}
	
	private TranslationLanguagesModel getTranslationLanguagesModel() {
		// This cast fails if the parent is any other model type.
		return (TranslationLanguagesModel) getParentModel();
	}
}
