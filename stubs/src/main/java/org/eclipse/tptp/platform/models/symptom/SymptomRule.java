// Stand-in for the Eclipse TPTP symptom model (archived; not served by any registry).
package org.eclipse.tptp.platform.models.symptom;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.FeatureMap;
import org.eclipse.tptp.platform.models.symptom.common.Comment;
import org.eclipse.tptp.platform.models.symptom.common.LocalizedMessage;

/** A rule (an XPath expression over events) run by an engine. */
public interface SymptomRule extends EObject
{
	public void setUuid(String value);
	public void setName(String value);
	public void setDescription(LocalizedMessage value);
	public void setEngine(SymptomEngine value);
	public EList<SymptomDefinition> getDefinition();
	/** Elements of other namespaces (an action, a recommendation, an XPath expression). */
	public FeatureMap getAny();
}
