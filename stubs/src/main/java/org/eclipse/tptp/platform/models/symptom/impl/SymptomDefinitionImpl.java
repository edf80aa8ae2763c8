// Stand-in for the Eclipse TPTP symptom model (archived; not served by any registry).
package org.eclipse.tptp.platform.models.symptom.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.util.FeatureMap;
import org.eclipse.tptp.platform.models.symptom.*;
import org.eclipse.tptp.platform.models.symptom.action.Action;
import org.eclipse.tptp.platform.models.symptom.common.Comment;
import org.eclipse.tptp.platform.models.symptom.common.LocalizedMessage;

/** The typed SymptomDefinition. */
public class SymptomDefinitionImpl extends TypedObject implements SymptomDefinition
{
	public String getUuid() { return (String) get("uuid"); }
	public void setUuid(String value) { set("uuid", value); }
	public String getName() { return (String) get("name"); }
	public void setName(String value) { set("name", value); }
	public void setUrl(String value) { set("url", value); }
	public LocalizedMessage getDescription() { return (LocalizedMessage) get("description"); }
	public void setDescription(LocalizedMessage value) { set("description", value); }
	public EList<Comment> getComment() { return list("comment"); }
	public EList<SymptomEffect> getEffect() { return list("effect"); }
	public EList<SymptomRule> getRule() { return list("rule"); }
}
