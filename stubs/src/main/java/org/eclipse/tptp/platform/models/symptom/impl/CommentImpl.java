// Stand-in for the Eclipse TPTP symptom model (archived; not served by any registry).
package org.eclipse.tptp.platform.models.symptom.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.util.FeatureMap;
import org.eclipse.tptp.platform.models.symptom.*;
import org.eclipse.tptp.platform.models.symptom.action.Action;
import org.eclipse.tptp.platform.models.symptom.common.Comment;
import org.eclipse.tptp.platform.models.symptom.common.LocalizedMessage;

/** The typed Comment. */
public class CommentImpl extends TypedObject implements Comment
{
	public String getMessage() { return (String) get("message"); }
	public void setMessage(String value) { set("message", value); }
	public void setAuthor(String value) { set("author", value); }
	public void setTimestamp(String value) { set("timestamp", value); }
}
