// Stand-in for the Eclipse TPTP symptom model (archived; not served by any registry).
package org.eclipse.tptp.platform.models.symptom.impl;

import org.eclipse.emf.ecore.impl.EPackageImpl;

/** The symptom.recommendation package (built by SymptomModel). */
public class RecommendationPackageImpl extends EPackageImpl implements org.eclipse.tptp.platform.models.symptom.recommendation.RecommendationPackage
{
}
