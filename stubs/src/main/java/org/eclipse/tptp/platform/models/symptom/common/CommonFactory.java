// Stand-in for the Eclipse TPTP symptom model (archived; not served by any registry).
package org.eclipse.tptp.platform.models.symptom.common;

import org.eclipse.emf.ecore.EFactory;
import org.eclipse.tptp.platform.models.symptom.impl.SymptomModel;

/** Creates the objects of the symptom.common package. */
public interface CommonFactory extends EFactory
{
	public static final CommonFactory eINSTANCE = (CommonFactory) SymptomModel.COMMON.getEFactoryInstance();

	public LocalizedMessage createLocalizedMessage();
	public Comment createComment();
}
