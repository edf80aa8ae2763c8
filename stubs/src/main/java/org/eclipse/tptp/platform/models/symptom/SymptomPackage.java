// Stand-in for the Eclipse TPTP symptom model (archived; not served by any registry).
package org.eclipse.tptp.platform.models.symptom;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.tptp.platform.models.symptom.impl.SymptomModel;

/** The symptom package; getting eINSTANCE builds and registers the symptom model packages. */
public interface SymptomPackage extends EPackage
{
	public static final SymptomPackage eINSTANCE = SymptomModel.SYMPTOM;
}
