// Stand-in for the Eclipse TPTP symptom model (archived; not served by any registry).
package org.eclipse.tptp.platform.models.symptom;

import org.eclipse.emf.ecore.EFactory;
import org.eclipse.tptp.platform.models.symptom.impl.SymptomModel;

/** Creates the objects of the symptom package. */
public interface SymptomFactory extends EFactory
{
	public static final SymptomFactory eINSTANCE = (SymptomFactory) SymptomModel.SYMPTOM.getEFactoryInstance();

	public SymptomCatalog createSymptomCatalog();
	public SymptomDefinition createSymptomDefinition();
	public SymptomEffect createSymptomEffect();
	public SymptomRule createSymptomRule();
	public SymptomEngine createSymptomEngine();
	public DocumentRoot createDocumentRoot();
}
