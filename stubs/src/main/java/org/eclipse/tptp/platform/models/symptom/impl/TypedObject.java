// Stand-in for the Eclipse TPTP symptom model (archived; not served by any registry).
package org.eclipse.tptp.platform.models.symptom.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;
import org.eclipse.emf.ecore.util.FeatureMap;

/**
 * A symptom model object: its values live in the dynamic slots of its EMF class, read and written
 * by feature name.
 */
public class TypedObject extends DynamicEObjectImpl
{
	protected Object get(String feature)
	{
		return eGet(eClass().getEStructuralFeature(feature));
	}

	protected void set(String feature, Object value)
	{
		eSet(eClass().getEStructuralFeature(feature), value);
	}

	@SuppressWarnings("unchecked")
	protected <T> EList<T> list(String feature)
	{
		return (EList<T>) get(feature);
	}

	protected FeatureMap featureMap(String feature)
	{
		return (FeatureMap) get(feature);
	}
}
