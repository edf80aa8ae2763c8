// Stand-in for the Eclipse TPTP symptom model (archived; not served by any registry).
package org.eclipse.tptp.platform.models.symptom;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.FeatureMap;
import org.eclipse.tptp.platform.models.symptom.common.Comment;
import org.eclipse.tptp.platform.models.symptom.common.LocalizedMessage;

/** A catalog of symptom definitions with their effects, rules and rule engines. */
public interface SymptomCatalog extends EObject
{
	public void setUuid(String value);
	public String getName();
	public void setName(String value);
	public String getVersion();
	public void setVersion(String value);
	public String getUrl();
	public void setUrl(String value);
	public EList<Comment> getComment();
	public EList<SymptomDefinition> getSymptomDefinition();
	public EList<SymptomEffect> getSymptomEffect();
	public EList<SymptomRule> getSymptomRule();
	public EList<SymptomEngine> getSymptomEngine();}
