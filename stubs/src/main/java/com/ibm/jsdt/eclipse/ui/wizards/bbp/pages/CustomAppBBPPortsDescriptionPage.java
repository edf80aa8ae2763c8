// Stand-in for the toolkit's page listing a custom application's ports (not available from any registry).
package com.ibm.jsdt.eclipse.ui.wizards.bbp.pages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import com.ibm.eec.fef.ui.wizards.EasyWizardPage;
import com.ibm.jsdt.eclipse.customapp.bbp.ports.CustomAppBBPPort;
import com.ibm.jsdt.eclipse.customapp.bbp.ports.CustomAppBBPPortProvider;

/** Shows the ports a custom application binds on the appliance: id, name, default value, protocol. */
public class CustomAppBBPPortsDescriptionPage extends EasyWizardPage
{
	private final CustomAppBBPPortProvider portProvider;

	public CustomAppBBPPortsDescriptionPage(CustomAppBBPPortProvider portProvider)
	{
		super("customAppPorts", null); //$NON-NLS-1$
		this.portProvider = portProvider;
		setTitle("Ports"); //$NON-NLS-1$
		setDescription("The ports the application uses on the appliance."); //$NON-NLS-1$
	}

	public void doCreateControl(Composite parent)
	{
		Table table = new Table(parent, SWT.BORDER | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		for (String title : new String[] {"Port", "Name", "Default value", "Protocol"}) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		{
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(title);
			column.setWidth(110);
		}
		if (portProvider != null)
		{
			for (CustomAppBBPPort port : portProvider.getCompleteBoundPortList())
			{
				TableItem item = new TableItem(table, SWT.NONE);
				item.setText(new String[] {port.getId(), port.getDisplayName(), port.getDefaultValue(), port.getProtocol()});
			}
		}
	}
}
