// Stand-in for the Eclipse TPTP symptom model (archived; not served by any registry).
package org.eclipse.tptp.platform.models.symptom.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.util.FeatureMap;
import org.eclipse.tptp.platform.models.symptom.*;
import org.eclipse.tptp.platform.models.symptom.action.Action;
import org.eclipse.tptp.platform.models.symptom.common.Comment;
import org.eclipse.tptp.platform.models.symptom.common.LocalizedMessage;

/** The typed SymptomEngine. */
public class SymptomEngineImpl extends TypedObject implements SymptomEngine
{
	public void setUuid(String value) { set("uuid", value); }
	public String getName() { return (String) get("name"); }
	public void setName(String value) { set("name", value); }
	public void setDescription(LocalizedMessage value) { set("description", value); }
}
