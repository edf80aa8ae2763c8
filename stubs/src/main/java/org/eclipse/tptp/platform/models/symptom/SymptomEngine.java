// Stand-in for the Eclipse TPTP symptom model (archived; not served by any registry).
package org.eclipse.tptp.platform.models.symptom;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.FeatureMap;
import org.eclipse.tptp.platform.models.symptom.common.Comment;
import org.eclipse.tptp.platform.models.symptom.common.LocalizedMessage;

/** The engine that evaluates rules. */
public interface SymptomEngine extends EObject
{
	public void setUuid(String value);
	public String getName();
	public void setName(String value);
	public void setDescription(LocalizedMessage value);}
