// Stand-in for the Eclipse TPTP symptom model (archived; not served by any registry).
package org.eclipse.tptp.platform.models.symptom.action;

import org.eclipse.emf.ecore.EObject;

/** An action that runs the action directive (a script file) it names. */
public interface Action extends EObject
{
	public String getDirective();
	public void setDirective(String value);
	public void setLanguage(String value);}
