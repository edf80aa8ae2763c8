// Stand-in for the com.ibm.jsdt.eclipse.main.models class ValidatorPresets of the Eclipse toolkit the SDK plugs into (not available from any registry).
package com.ibm.jsdt.eclipse.main.models;

import com.ibm.eec.fef.core.models.Validator;
import com.ibm.jsdt.eclipse.main.models.application.VariablesModel.VariableType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * The kinds of validation a variable can have: "none" (any value), "custom" (the user's own
 * rules) and "drop_down" (a list of allowed values). Each preset fits some variable types and
 * turns a validator into one of its kind.
 */
public class ValidatorPresets
{
	/** A named kind of validation. */
	public interface IValidatorPreset
	{
		public String getID();

		public String getName();

		public boolean isValidFor(VariableType type);

		/** The validator this preset gives, starting from the current one (may be null). */
		public Validator getValidator(Validator current);
	}

	/** Shows only the presets that fit type. */
	public static class ValidatorPresetFilter extends ViewerFilter
	{
		public VariableType type;

		public boolean select(Viewer viewer, Object parentElement, Object element)
		{
			return type == null || ((IValidatorPreset) element).isValidFor(type);
		}
	}

	private static final IValidatorPreset NONE = new IValidatorPreset()
	{
		public String getID()
		{
			return "none"; //$NON-NLS-1$
		}

		public String getName()
		{
			return "None"; //$NON-NLS-1$
		}

		public boolean isValidFor(VariableType type)
		{
			return type != VariableType.DROP_DOWN;
		}

		public Validator getValidator(Validator current)
		{
			return new Validator();
		}
	};

	private static final IValidatorPreset CUSTOM = new IValidatorPreset()
	{
		public String getID()
		{
			return "custom"; //$NON-NLS-1$
		}

		public String getName()
		{
			return "Custom"; //$NON-NLS-1$
		}

		public boolean isValidFor(VariableType type)
		{
			return type != VariableType.DROP_DOWN && type != VariableType.BOOLEAN;
		}

		public Validator getValidator(Validator current)
		{
			return current == null ? new Validator() : current;
		}
	};

	private static final IValidatorPreset DROP_DOWN = new IValidatorPreset()
	{
		public String getID()
		{
			return "drop_down"; //$NON-NLS-1$
		}

		public String getName()
		{
			return "Drop-down list"; //$NON-NLS-1$
		}

		public boolean isValidFor(VariableType type)
		{
			return type == VariableType.DROP_DOWN;
		}

		/** Keeps only the list of allowed values. */
		public Validator getValidator(Validator current)
		{
			Validator validator = new Validator();
			if (current != null)
			{
				validator.setValidValues(current.getValidValues());
			}
			return validator;
		}
	};

	private static final List<IValidatorPreset> PRESETS = Collections.unmodifiableList(Arrays.asList(NONE, CUSTOM, DROP_DOWN));

	/** Shows a preset's name. */
	public static final LabelProvider LABEL_PROVIDER = new LabelProvider()
	{
		public String getText(Object element)
		{
			return element instanceof IValidatorPreset ? ((IValidatorPreset) element).getName() : super.getText(element);
		}
	};

	/** Gives the elements of the list returned by getPresets. */
	public static final IStructuredContentProvider CONTENT_PROVIDER = ArrayContentProvider.getInstance();

	public static List<IValidatorPreset> getPresets()
	{
		return PRESETS;
	}

	/** The preset with that id, or null. */
	public static IValidatorPreset getPreset(String id)
	{
		for (IValidatorPreset preset : PRESETS)
		{
			if (preset.getID().equals(id))
			{
				return preset;
			}
		}
		return null;
	}

	/**
	 * The preset to show for a variable of type: the current one when it fits; otherwise the one
	 * of the type's own kind (a list for DROP_DOWN), "custom" when the validator carries rules, or
	 * "none".
	 */
	public static IValidatorPreset getPresetFor(VariableType type, IValidatorPreset current, Validator validator)
	{
		if (current != null && current.isValidFor(type))
		{
			return current;
		}
		if (DROP_DOWN.isValidFor(type))
		{
			return DROP_DOWN;
		}
		if (CUSTOM.isValidFor(type) && hasRules(validator))
		{
			return CUSTOM;
		}
		return NONE;
	}

	private static boolean hasRules(Validator v)
	{
		if (v == null)
		{
			return false;
		}
		List<Object> rules = new ArrayList<Object>(Arrays.asList(v.getValidCharacters(), v.getInvalidCharacters(), v.getValidPrefixes(), v.getInvalidPrefixes(), v.getValidSuffixes(), v.getInvalidSuffixes(), v.getValidSubstrings(), v.getInvalidSubstrings(), v.getValidValues(), v.getInvalidValues(), v.getMinimumValue(), v.getMaximumValue()));
		for (Object rule : rules)
		{
			if (rule != null)
			{
				return true;
			}
		}
		return v.getMinimumLength() > 0 || v.getMaximumLength() >= 0 || v.isNumericValue();
	}
}
