// Stand-in for the Eclipse TPTP symptom model (archived; not served by any registry).
package org.eclipse.tptp.platform.models.symptom.common;

import org.eclipse.emf.ecore.EObject;

/** A comment (the product keeps key=value settings in its message). */
public interface Comment extends EObject
{
	public String getMessage();
	public void setMessage(String value);
	public void setAuthor(String value);
	public void setTimestamp(String value);}
