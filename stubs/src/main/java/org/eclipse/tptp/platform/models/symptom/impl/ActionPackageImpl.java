// Stand-in for the Eclipse TPTP symptom model (archived; not served by any registry).
package org.eclipse.tptp.platform.models.symptom.impl;

import org.eclipse.emf.ecore.impl.EPackageImpl;

/** The symptom.action package (built by SymptomModel). */
public class ActionPackageImpl extends EPackageImpl implements org.eclipse.tptp.platform.models.symptom.action.ActionPackage
{
}
