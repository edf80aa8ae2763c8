// Stand-in for the Eclipse TPTP symptom model (archived; not served by any registry).
package org.eclipse.tptp.platform.models.symptom.action;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.tptp.platform.models.symptom.impl.SymptomModel;

/** The symptom.action package. */
public interface ActionPackage extends EPackage
{
	public interface Literals
	{
		/** The global action element. */
		public static final org.eclipse.emf.ecore.EReference DOCUMENT_ROOT__ACTION = SymptomModel.DOCUMENT_ROOT__ACTION;
	}
}
