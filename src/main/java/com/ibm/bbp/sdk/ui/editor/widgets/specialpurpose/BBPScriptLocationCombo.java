/*
 * A combo offering two localized choices that converts between the combo position and a stored
 * keyword. Index 0 stores "relative" and index 1 stores "fixed", and doGetValueToDisplay maps
 * those keywords back to the same resource strings.
 */
package com.ibm.bbp.sdk.ui.editor.widgets.specialpurpose;

import com.ibm.bbp.sdk.ui.editor.widgets.BBPComboComposite;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPWidgetsPlugin;

import org.eclipse.swt.widgets.Composite;

public class BBPScriptLocationCombo extends BBPComboComposite {

	public BBPScriptLocationCombo(final	Composite	parent, int	style, boolean	grabHorizontal, boolean	grabVertical,
                                  boolean	required) {
		super(parent, style, grabHorizontal, grabVertical, required);
		// The order of these items must match the indexes tested in doGetValueToStore.
		getCombo().setItems(new String[]{BBPWidgetsPlugin.getResourceString("relativeToComponent"),BBPWidgetsPlugin.getResourceString("absolutePath")});	//$NON-NLS-1$	//$NON-NLS-2$
	}

	@Override
	public String doGetValueToStore(int	selectedIndex, String currentText) {
        // Any other index, such as -1 when nothing is selected, stores an empty string.
        String value = "";	//$NON-NLS-1$
        if(selectedIndex==0){
            value = "relative"; //$NON-NLS-1$
        }else if(selectedIndex==1){
            value = "fixed"; //$NON-NLS-1$
        }
		return value;
	}

	@Override
	public String doGetValueToDisplay(String value) {
		// An unknown keyword displays as empty, and a null value throws NullPointerException at
		// equals.
		String displayValue = ""; //$NON-NLS-1$
        if(value.equals("relative")){ //$NON-NLS-1$
     	   displayValue = BBPWidgetsPlugin.getResourceString("relativeToComponent"); //$NON-NLS-1$
        }else if(value.equals("fixed")){ //$NON-NLS-1$
     	   displayValue = BBPWidgetsPlugin.getResourceString("absolutePath"); //$NON-NLS-1$
        }
		return displayValue;
	}

}
