// Stand-in for the Eclipse TPTP symptom model (archived; not served by any registry).
package org.eclipse.tptp.platform.models.symptom.common;

import org.eclipse.emf.ecore.EObject;

/** A message text. */
public interface LocalizedMessage extends EObject
{
	public String getMessage();
	public void setMessage(String value);}
