// Stand-in for a model class of the Eclipse toolkit the SDK plugs into (not available from any registry).
package com.ibm.jsdt.eclipse.main.models.solution;

import com.ibm.eec.fef.core.models.common.ElementModel;

/**
 * A variable of a referenced application whose value the solution overrides.
 */
public class OverriddenVariableModel extends ElementModel
{
}
