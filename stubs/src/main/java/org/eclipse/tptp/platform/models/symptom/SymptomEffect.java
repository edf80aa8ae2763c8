// Stand-in for the Eclipse TPTP symptom model (archived; not served by any registry).
package org.eclipse.tptp.platform.models.symptom;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.FeatureMap;
import org.eclipse.tptp.platform.models.symptom.common.Comment;
import org.eclipse.tptp.platform.models.symptom.common.LocalizedMessage;

/** What a symptom leads to: an action or a recommendation. */
public interface SymptomEffect extends EObject
{
	public void setUuid(String value);
	public EList<SymptomDefinition> getDefinition();
	/** Elements of other namespaces (an action, a recommendation, an XPath expression). */
	public FeatureMap getAny();
}
