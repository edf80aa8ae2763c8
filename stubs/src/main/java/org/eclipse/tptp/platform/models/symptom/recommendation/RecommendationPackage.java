// Stand-in for the Eclipse TPTP symptom model (archived; not served by any registry).
package org.eclipse.tptp.platform.models.symptom.recommendation;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.tptp.platform.models.symptom.impl.SymptomModel;

/** The symptom.recommendation package. */
public interface RecommendationPackage extends EPackage
{
	public interface Literals
	{
		/** The global recommendation element (a localized message). */
		public static final org.eclipse.emf.ecore.EReference DOCUMENT_ROOT__RECOMMENDATION = SymptomModel.DOCUMENT_ROOT__RECOMMENDATION;
	}
}
