// Stand-in for the forms editor framework's validation rule editor (not available from any registry).
package com.ibm.eec.fef.ui.validation;

import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import com.ibm.eec.fef.core.models.Validator;
import com.ibm.eec.fef.core.models.Validator.ValidatorRule;
import com.ibm.eec.fef.ui.UiPlugin;

/**
 * Edits the rules of a Validator: one row per rule (a check box, and for rules with a value a text
 * field; list values are comma separated). Rules in getExcludedRules() get no row; the rows of
 * locked rules stay checked and cannot be unchecked. Each change fires the property
 * "validatorChanged".
 */
public class ValidatorRulePanel extends Composite
{
	private static final String VALIDATOR_CHANGED = "validatorChanged"; //$NON-NLS-1$

	private final Composite pageControl;
	private final List<ValidatorRule> excludedRules = new ArrayList<ValidatorRule>();
	private final List<ValidatorRule> lockedRules = new ArrayList<ValidatorRule>();
	private final Map<ValidatorRule, Button> checks = new EnumMap<ValidatorRule, Button>(ValidatorRule.class);
	private final Map<ValidatorRule, Text> values = new EnumMap<ValidatorRule, Text>(ValidatorRule.class);
	private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
	private Validator validator = new Validator();
	private boolean updating;

	/**
	 * pageControl: the page's top control, laid out again when rows appear; parent: where the panel
	 * goes.
	 */
	public ValidatorRulePanel(Composite pageControl, Composite parent, int style)
	{
		super(parent, style);
		this.pageControl = pageControl;
		setLayout(new GridLayout(2, false));
	}

	public List<ValidatorRule> getExcludedRules()
	{
		return excludedRules;
	}

	public PropertyChangeSupport getPropertyChangeSupport()
	{
		return propertyChangeSupport;
	}

	public void setLockedRules(Collection<ValidatorRule> rules)
	{
		lockedRules.clear();
		if (rules != null)
		{
			lockedRules.addAll(rules);
		}
		refresh();
		fireChanged();
	}

	public void setLockedRules(ValidatorRule[] rules)
	{
		setLockedRules(rules == null ? null : Arrays.asList(rules));
	}

	/** Shows the rules of validator (a new one when null). */
	public void setValidator(Validator validator)
	{
		this.validator = validator == null ? new Validator() : validator;
		refresh();
		fireChanged();
	}

	/** The validator with the rules as they are checked and filled in now. */
	public Validator getValidator()
	{
		for (ValidatorRule rule : checks.keySet())
		{
			apply(rule, checks.get(rule).getSelection(), values.containsKey(rule) ? values.get(rule).getText().trim() : null);
		}
		return validator;
	}

	private static boolean isFlag(ValidatorRule rule)
	{
		return rule == ValidatorRule.NUMERIC_VALUE || rule == ValidatorRule.IGNORE_CASE;
	}

	private static String label(ValidatorRule rule)
	{
		String key = "validator_rule_" + rule.name().toLowerCase(); //$NON-NLS-1$
		String text = UiPlugin.getResourceString(key);
		if (text.equals(key))
		{
			String words = rule.name().replace('_', ' ').toLowerCase();
			text = Character.toUpperCase(words.charAt(0)) + words.substring(1);
		}
		return text;
	}

	private void refresh()
	{
		if (isDisposed())
		{
			return;
		}
		updating = true;
		for (ValidatorRule rule : ValidatorRule.values())
		{
			if (excludedRules.contains(rule))
			{
				continue;
			}
			if (!checks.containsKey(rule))
			{
				createRow(rule);
			}
			Object value = read(rule);
			boolean set = value != null;
			boolean locked = lockedRules.contains(rule);
			checks.get(rule).setSelection(set || locked);
			checks.get(rule).setEnabled(!locked);
			if (values.containsKey(rule))
			{
				values.get(rule).setText(value == null ? "" : value.toString()); //$NON-NLS-1$
				values.get(rule).setEnabled(set || locked);
			}
		}
		updating = false;
		layout(true, true);
		if (pageControl != null && !pageControl.isDisposed())
		{
			pageControl.layout(true, true);
		}
	}

	private void createRow(final ValidatorRule rule)
	{
		final Button check = new Button(this, SWT.CHECK);
		check.setText(label(rule));
		checks.put(rule, check);
		if (isFlag(rule))
		{
			check.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
		}
		else
		{
			Text text = new Text(this, SWT.BORDER);
			text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			values.put(rule, text);
			text.addModifyListener(new ModifyListener()
			{
				public void modifyText(ModifyEvent e)
				{
					if (!updating)
					{
						fireChanged();
					}
				}
			});
		}
		check.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				if (values.containsKey(rule))
				{
					values.get(rule).setEnabled(check.getSelection());
				}
				fireChanged();
			}
		});
	}

	private void fireChanged()
	{
		propertyChangeSupport.firePropertyChange(VALIDATOR_CHANGED, null, getValidator());
	}

	private Object read(ValidatorRule rule)
	{
		switch (rule)
		{
			case MINIMUM_LENGTH: return validator.getMinimumLength() < 0 ? null : Integer.valueOf(validator.getMinimumLength());
			case MAXIMUM_LENGTH: return validator.getMaximumLength() < 0 ? null : Integer.valueOf(validator.getMaximumLength());
			case MINIMUM_VALUE: return validator.getMinimumValue();
			case MAXIMUM_VALUE: return validator.getMaximumValue();
			case NUMERIC_VALUE: return validator.isNumericValue() ? Boolean.TRUE : null;
			case IGNORE_CASE: return validator.isIgnoreCase() ? Boolean.TRUE : null;
			case VALID_CHARACTERS: return validator.getValidCharacters();
			case INVALID_CHARACTERS: return validator.getInvalidCharacters();
			case VALID_PREFIXES: return join(validator.getValidPrefixes());
			case INVALID_PREFIXES: return join(validator.getInvalidPrefixes());
			case VALID_SUFFIXES: return join(validator.getValidSuffixes());
			case INVALID_SUFFIXES: return join(validator.getInvalidSuffixes());
			case VALID_SUBSTRINGS: return join(validator.getValidSubstrings());
			case INVALID_SUBSTRINGS: return join(validator.getInvalidSubstrings());
			case VALID_VALUES: return join(validator.getValidValues());
			case INVALID_VALUES: return join(validator.getInvalidValues());
			default: return null;
		}
	}

	private void apply(ValidatorRule rule, boolean on, String text)
	{
		boolean has = on && (text == null || text.length() > 0);
		switch (rule)
		{
			case MINIMUM_LENGTH: validator.setMinimumLength(has ? toInt(text) : -1); break;
			case MAXIMUM_LENGTH: validator.setMaximumLength(has ? toInt(text) : -1); break;
			case MINIMUM_VALUE: if (has && toDouble(text) != null) validator.setMinimumValue(toDouble(text)); break;
			case MAXIMUM_VALUE: if (has && toDouble(text) != null) validator.setMaximumValue(toDouble(text)); break;
			case NUMERIC_VALUE: validator.setNumericValue(on); break;
			case IGNORE_CASE: validator.setIgnoreCase(on); break;
			case VALID_CHARACTERS: validator.setValidCharacters(has ? text : null); break;
			case INVALID_CHARACTERS: validator.setInvalidCharacters(has ? text : null); break;
			case VALID_PREFIXES: validator.setValidPrefixes(has ? split(text) : null); break;
			case INVALID_PREFIXES: validator.setInvalidPrefixes(has ? split(text) : null); break;
			case VALID_SUFFIXES: validator.setValidSuffixes(has ? split(text) : null); break;
			case INVALID_SUFFIXES: validator.setInvalidSuffixes(has ? split(text) : null); break;
			case VALID_SUBSTRINGS: validator.setValidSubstrings(has ? split(text) : null); break;
			case INVALID_SUBSTRINGS: validator.setInvalidSubstrings(has ? split(text) : null); break;
			case VALID_VALUES: validator.setValidValues(has ? split(text) : null); break;
			case INVALID_VALUES: validator.setInvalidValues(has ? split(text) : null); break;
			default: break;
		}
	}

	private static int toInt(String text)
	{
		try
		{
			return Integer.parseInt(text);
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	private static Double toDouble(String text)
	{
		try
		{
			return Double.valueOf(text);
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	private static String join(String[] list)
	{
		return list == null ? null : String.join(",", list); //$NON-NLS-1$
	}

	private static String[] split(String text)
	{
		List<String> parts = new ArrayList<String>();
		for (String part : text.split(",")) //$NON-NLS-1$
		{
			if (part.trim().length() > 0)
			{
				parts.add(part.trim());
			}
		}
		return parts.toArray(new String[parts.size()]);
	}
}
