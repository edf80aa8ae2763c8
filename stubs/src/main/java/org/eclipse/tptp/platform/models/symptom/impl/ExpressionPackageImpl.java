// Stand-in for the Eclipse TPTP symptom model (archived; not served by any registry).
package org.eclipse.tptp.platform.models.symptom.impl;

import org.eclipse.emf.ecore.impl.EPackageImpl;

/** The xpath.expression package (built by SymptomModel). */
public class ExpressionPackageImpl extends EPackageImpl implements org.eclipse.tptp.platform.models.xpath.expression.ExpressionPackage
{
}
