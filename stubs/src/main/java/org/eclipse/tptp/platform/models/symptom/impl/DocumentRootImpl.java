// Stand-in for the Eclipse TPTP symptom model (archived; not served by any registry).
package org.eclipse.tptp.platform.models.symptom.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.util.FeatureMap;
import org.eclipse.tptp.platform.models.symptom.*;
import org.eclipse.tptp.platform.models.symptom.action.Action;
import org.eclipse.tptp.platform.models.symptom.common.Comment;
import org.eclipse.tptp.platform.models.symptom.common.LocalizedMessage;

/** The typed DocumentRoot. */
public class DocumentRootImpl extends TypedObject implements DocumentRoot
{
	public SymptomCatalog getSymptomCatalog() { return (SymptomCatalog) get("symptomCatalog"); }
	public void setSymptomCatalog(SymptomCatalog value) { set("symptomCatalog", value); }
}
