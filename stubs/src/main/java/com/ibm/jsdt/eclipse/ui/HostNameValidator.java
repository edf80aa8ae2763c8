// Stand-in for the toolkit's host name validator (not available from any registry).
package com.ibm.jsdt.eclipse.ui;

import java.util.regex.Pattern;

import com.ibm.eec.fef.core.models.Validator;

/**
 * Accepts a host name (labels of letters, digits and hyphens, not starting or ending with a
 * hyphen, at most 63 characters each and 255 in all), an IPv4 address or an IPv6 address.
 */
public class HostNameValidator extends Validator
{
	private static final Pattern LABEL = Pattern.compile("[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?"); //$NON-NLS-1$
	private static final Pattern IPV4 = Pattern.compile("(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})"); //$NON-NLS-1$
	private static final Pattern IPV6 = Pattern.compile("[0-9A-Fa-f:]+(%\\w+)?"); //$NON-NLS-1$

	@Override
	protected boolean checkCustomValidation(String value)
	{
		String host = value == null ? "" : value.trim(); //$NON-NLS-1$
		if (host.length() == 0)
		{
			setErrorMessage(UiPlugin.getResourceString("hostname_required")); //$NON-NLS-1$
			return false;
		}
		boolean valid;
		java.util.regex.Matcher ipv4 = IPV4.matcher(host);
		if (ipv4.matches())
		{
			valid = true;
			for (int i = 1; i <= 4; i++)
			{
				valid &= Integer.parseInt(ipv4.group(i)) <= 255;
			}
		}
		else if (host.indexOf(':') >= 0)
		{
			valid = IPV6.matcher(host).matches() && host.split(":", -1).length <= 9; //$NON-NLS-1$
		}
		else
		{
			valid = host.length() <= 255;
			for (String label : host.split("\\.", -1)) //$NON-NLS-1$
			{
				valid &= LABEL.matcher(label).matches();
			}
		}
		if (!valid)
		{
			setErrorMessage(UiPlugin.getResourceString("hostname_invalid", new Object[] {host})); //$NON-NLS-1$
		}
		return valid;
	}
}
