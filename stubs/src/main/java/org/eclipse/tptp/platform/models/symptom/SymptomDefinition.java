// Stand-in for the Eclipse TPTP symptom model (archived; not served by any registry).
package org.eclipse.tptp.platform.models.symptom;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.FeatureMap;
import org.eclipse.tptp.platform.models.symptom.common.Comment;
import org.eclipse.tptp.platform.models.symptom.common.LocalizedMessage;

/** A symptom: what is seen (rules) and what to do (effects). */
public interface SymptomDefinition extends EObject
{
	public String getUuid();
	public void setUuid(String value);
	public String getName();
	public void setName(String value);
	public void setUrl(String value);
	public LocalizedMessage getDescription();
	public void setDescription(LocalizedMessage value);
	public EList<Comment> getComment();
	public EList<SymptomEffect> getEffect();
	public EList<SymptomRule> getRule();}
