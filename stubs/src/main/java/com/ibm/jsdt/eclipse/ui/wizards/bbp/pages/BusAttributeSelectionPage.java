// Stand-in for the toolkit's page that picks a shared value of the integration bus (not available from any registry).
package com.ibm.jsdt.eclipse.ui.wizards.bbp.pages;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

import com.ibm.eec.integrationbus.AvailabilityContext;
import com.ibm.eec.integrationbus.BusMember;
import com.ibm.eec.integrationbus.BusMemberAttribute;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.eec.integrationbus.IBusMemberProvider;
import com.ibm.eec.integrationbus.extensionpoints.BusTypeInfo;
import com.ibm.jsdt.eclipse.ui.UiPlugin;
import com.ibm.jsdt.eclipse.ui.wizards.viewers.ComponentIntegrationBusLabelProvider;

/**
 * Shows the bus as a tree (bus types, their members, the members' provided attributes in the
 * availability context) and lets the user pick one attribute; the page is complete once one is
 * selected. An optional filter and comparator narrow and order the tree.
 */
public class BusAttributeSelectionPage extends WizardPage
{
	private final String helpId;
	private final ComponentIntegrationBus bus;
	private final ViewerFilter filter;
	private final boolean showEmptyMembers;
	private final BusMemberAttribute initialSelection;
	private final AvailabilityContext context;
	private ViewerComparator comparator;
	private boolean expandAll;
	private TreeViewer viewer;
	private BusMemberAttribute selectedAttribute;

	public BusAttributeSelectionPage(String pageName, String helpId, String title, String description, ComponentIntegrationBus bus)
	{
		this(pageName, helpId, title, description, bus, null, false, null, null);
	}

	public BusAttributeSelectionPage(String pageName, String helpId, String title, String description, ComponentIntegrationBus bus, ViewerFilter filter, BusMemberAttribute initialSelection)
	{
		this(pageName, helpId, title, description, bus, filter, false, initialSelection, null);
	}

	public BusAttributeSelectionPage(String pageName, String helpId, String title, String description, ComponentIntegrationBus bus, ViewerFilter filter, boolean showEmptyMembers, BusMemberAttribute initialSelection)
	{
		this(pageName, helpId, title, description, bus, filter, showEmptyMembers, initialSelection, null);
	}

	/**
	 * showEmptyMembers: whether bus types and members without a provided attribute are shown too;
	 * context: the availability context whose providers count (null: the bus's own).
	 */
	public BusAttributeSelectionPage(String pageName, String helpId, String title, String description, ComponentIntegrationBus bus, ViewerFilter filter, boolean showEmptyMembers, BusMemberAttribute initialSelection, AvailabilityContext context)
	{
		super(pageName, title, null);
		setDescription(description);
		this.helpId = helpId;
		this.bus = bus;
		this.filter = filter;
		this.showEmptyMembers = showEmptyMembers;
		this.initialSelection = initialSelection;
		this.selectedAttribute = initialSelection;
		this.context = context;
		setPageComplete(initialSelection != null);
	}

	public void setComparator(ViewerComparator comparator)
	{
		this.comparator = comparator;
		if (viewer != null)
		{
			viewer.setComparator(comparator);
		}
	}

	public void setExpandAll(boolean expandAll)
	{
		this.expandAll = expandAll;
		if (viewer != null && expandAll)
		{
			viewer.expandAll();
		}
	}

	private AvailabilityContext getContext()
	{
		return context != null ? context : bus.getAvailabilityContext();
	}

	/** The bus types of the members that providers take part in, in the order first met. */
	private List<BusTypeInfo> getBusTypes()
	{
		Set<String> types = new LinkedHashSet<String>();
		for (IBusMemberProvider provider : bus.getBusMemberProviderMap().values())
		{
			for (BusMemberAttribute attribute : bus.getBusMemberAttributes(provider))
			{
				types.add(attribute.getBusMember().getBusType());
			}
		}
		List<BusTypeInfo> infos = new ArrayList<BusTypeInfo>();
		for (String type : types)
		{
			infos.add(new BusTypeInfo(type, type));
		}
		return infos;
	}

	private Object[] getMembers(BusTypeInfo info)
	{
		List<BusMember> members = new ArrayList<BusMember>();
		for (String instanceId : bus.getInstanceIds(info.getName(), new String[0], null, null))
		{
			BusMember member = bus.getBusMember(info.getName(), instanceId);
			if (member != null && (showEmptyMembers || getAttributes(member).length > 0))
			{
				members.add(member);
			}
		}
		return members.toArray();
	}

	private Object[] getAttributes(BusMember member)
	{
		return bus.getProvidedAttributesForBusMember(member.getBusType(), member.getInstanceId(), getContext()).toArray();
	}

	public void createControl(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		viewer = new TreeViewer(composite, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.heightHint = 250;
		data.widthHint = 350;
		viewer.getTree().setLayoutData(data);
		viewer.setContentProvider(new ITreeContentProvider()
		{
			public Object[] getElements(Object input)
			{
				List<BusTypeInfo> types = getBusTypes();
				if (!showEmptyMembers)
				{
					types.removeIf(type -> getMembers(type).length == 0);
				}
				return types.toArray();
			}

			public Object[] getChildren(Object element)
			{
				if (element instanceof BusTypeInfo)
				{
					return getMembers((BusTypeInfo) element);
				}
				if (element instanceof BusMember)
				{
					return getAttributes((BusMember) element);
				}
				return new Object[0];
			}

			public Object getParent(Object element)
			{
				if (element instanceof BusMemberAttribute)
				{
					return ((BusMemberAttribute) element).getBusMember();
				}
				return null;
			}

			public boolean hasChildren(Object element)
			{
				return getChildren(element).length > 0;
			}

			public void dispose()
			{
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
			{
			}
		});
		final ComponentIntegrationBusLabelProvider busLabels = new ComponentIntegrationBusLabelProvider(bus);
		viewer.setLabelProvider(new LabelProvider()
		{
			public String getText(Object element)
			{
				if (element instanceof BusTypeInfo)
				{
					return ((BusTypeInfo) element).getTitle();
				}
				if (element instanceof BusMemberAttribute)
				{
					return ((BusMemberAttribute) element).getAttributeId();
				}
				return busLabels.getText(element);
			}
		});
		if (filter != null)
		{
			viewer.addFilter(filter);
		}
		if (comparator != null)
		{
			viewer.setComparator(comparator);
		}
		viewer.addSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event)
			{
				Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
				selectedAttribute = element instanceof BusMemberAttribute ? (BusMemberAttribute) element : null;
				setErrorMessage(null);
				setMessage(selectedAttribute == null ? UiPlugin.getResourceString("busSelection_noSelection") : null); //$NON-NLS-1$
				setPageComplete(selectedAttribute != null);
			}
		});
		viewer.setInput(bus);
		if (expandAll)
		{
			viewer.expandAll();
		}
		if (initialSelection != null)
		{
			viewer.setSelection(new StructuredSelection(initialSelection), true);
		}
		if (helpId != null && PlatformUI.isWorkbenchRunning())
		{
			PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, helpId);
		}
		setControl(composite);
	}

	/** The bus address of the chosen attribute; null when none is chosen. */
	public String getSelectedAddress()
	{
		return selectedAttribute == null ? null : selectedAttribute.getAddress();
	}
}
