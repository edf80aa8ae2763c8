// Stand-in for the Eclipse TPTP symptom model (archived; not served by any registry).
package org.eclipse.tptp.platform.models.symptom.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.util.FeatureMap;
import org.eclipse.tptp.platform.models.symptom.*;
import org.eclipse.tptp.platform.models.symptom.action.Action;
import org.eclipse.tptp.platform.models.symptom.common.Comment;
import org.eclipse.tptp.platform.models.symptom.common.LocalizedMessage;

/** The typed SymptomCatalog. */
public class SymptomCatalogImpl extends TypedObject implements SymptomCatalog
{
	public void setUuid(String value) { set("uuid", value); }
	public String getName() { return (String) get("name"); }
	public void setName(String value) { set("name", value); }
	public String getVersion() { return (String) get("version"); }
	public void setVersion(String value) { set("version", value); }
	public String getUrl() { return (String) get("url"); }
	public void setUrl(String value) { set("url", value); }
	public EList<Comment> getComment() { return list("comment"); }
	public EList<SymptomDefinition> getSymptomDefinition() { return list("symptomDefinition"); }
	public EList<SymptomEffect> getSymptomEffect() { return list("symptomEffect"); }
	public EList<SymptomRule> getSymptomRule() { return list("symptomRule"); }
	public EList<SymptomEngine> getSymptomEngine() { return list("symptomEngine"); }
}
