// Stand-in for a model class of the Eclipse toolkit the SDK plugs into (not available from any registry).
package com.ibm.jsdt.eclipse.main.models.common;

import com.ibm.eec.fef.core.models.common.ElementModel;

/**
 * One language entry (&lt;language locale="..."/&gt;) of a descriptor's translation languages;
 * attached when the descriptor is translated into that language.
 */
public class LanguageModel extends ElementModel
{}
