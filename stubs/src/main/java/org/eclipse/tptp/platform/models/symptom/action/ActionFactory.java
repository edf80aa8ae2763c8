// Stand-in for the Eclipse TPTP symptom model (archived; not served by any registry).
package org.eclipse.tptp.platform.models.symptom.action;

import org.eclipse.emf.ecore.EFactory;
import org.eclipse.tptp.platform.models.symptom.impl.SymptomModel;

/** Creates the objects of the symptom.action package. */
public interface ActionFactory extends EFactory
{
	public static final ActionFactory eINSTANCE = (ActionFactory) SymptomModel.ACTION.getEFactoryInstance();

	public Action createAction();
}
