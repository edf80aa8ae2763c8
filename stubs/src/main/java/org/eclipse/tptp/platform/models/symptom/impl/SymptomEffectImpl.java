// Stand-in for the Eclipse TPTP symptom model (archived; not served by any registry).
package org.eclipse.tptp.platform.models.symptom.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.util.FeatureMap;
import org.eclipse.tptp.platform.models.symptom.*;
import org.eclipse.tptp.platform.models.symptom.action.Action;
import org.eclipse.tptp.platform.models.symptom.common.Comment;
import org.eclipse.tptp.platform.models.symptom.common.LocalizedMessage;

/** The typed SymptomEffect. */
public class SymptomEffectImpl extends TypedObject implements SymptomEffect
{
	public void setUuid(String value) { set("uuid", value); }
	public EList<SymptomDefinition> getDefinition() { return list("definition"); }
	public FeatureMap getAny() { return featureMap("any"); }
}
