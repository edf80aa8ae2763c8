// Stand-in for the Eclipse TPTP symptom model (archived; not served by any registry).
package org.eclipse.tptp.platform.models.xpath.expression;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.tptp.platform.models.symptom.impl.SymptomModel;

/** The xpath.expression package. */
public interface ExpressionPackage extends EPackage
{
	public interface Literals
	{
		/** The global xpathExpression element (text). */
		public static final org.eclipse.emf.ecore.EAttribute DOCUMENT_ROOT__XPATH_EXPRESSION = SymptomModel.DOCUMENT_ROOT__XPATH_EXPRESSION;
	}
}
