// Stand-in for the component integration bus (not available from any registry).
package com.ibm.eec.integrationbus;

import com.ibm.eec.fef.core.dom.DOMHandler;
import com.ibm.eec.integrationbus.utils.GenericStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The bus through which solution components share values: members (bus type + instance id) hold
 * attributes; providers register PROVIDER and CONSUMER participants on them. validate checks that
 * every consumer finds a provider in the bus's context whose privileges it holds, and sets each
 * provider's bus status (messages from the error handler). serialize / deserialize keep members,
 * participants and the context in bus.xml.
 */
public class ComponentIntegrationBus
{
	private final Map<String, BusMember> members = new LinkedHashMap<String, BusMember>();
	private final Map<String, IBusMemberProvider> providers = new LinkedHashMap<String, IBusMemberProvider>();
	private final Map<String, List<AttributeParticipant>> participantsByProvider = new LinkedHashMap<String, List<AttributeParticipant>>();
	private final Map<String, Object> dataMap = new HashMap<String, Object>();
	private AvailabilityContext availabilityContext = new AvailabilityContext();
	private IBusErrorHandler errorHandler;
	private boolean validationEnabled = true;
	private boolean deserializationError = false;

	private static String key(String busType, String instanceId)
	{
		return busType + BusAddress.SEPARATOR + instanceId;
	}

	// ---- members

	public BusMember createBusMember(String busType, String instanceId, String title, AvailabilityContext context)
	{
		BusMember member = members.get(key(busType, instanceId));
		if (member == null)
		{
			member = new BusMember(busType, instanceId, title, context);
			members.put(key(busType, instanceId), member);
		}
		else if (title != null)
		{
			member.setTitle(title);
		}
		return member;
	}

	public boolean doesBusMemberExist(String busType, String instanceId)
	{
		return members.containsKey(key(busType, instanceId));
	}

	/**
	 * The member; every bus type has its default instance (BusMember.DEFAULT_INSTANCE), which is
	 * made on first use.
	 */
	public BusMember getBusMember(String busType, String instanceId)
	{
		BusMember member = members.get(key(busType, instanceId));
		if (member == null && BusMember.DEFAULT_INSTANCE.equals(instanceId))
		{
			member = createBusMember(busType, instanceId, null, null);
		}
		return member;
	}

	/**
	 * Instance ids of the members of busType (the other arguments narrow nothing here).
	 */
	public List<String> getInstanceIds(String busType, String[] excludedIds, AvailabilityContext context, String providerId)
	{
		List<String> ids = new ArrayList<String>();
		for (BusMember member : members.values())
		{
			if (member.getBusType().equals(busType) && !java.util.Arrays.asList(excludedIds == null ? new String[0] : excludedIds).contains(member.getInstanceId()))
			{
				ids.add(member.getInstanceId());
			}
		}
		return ids;
	}

	/**
	 * The member's attributes that have a provider available in context (any context for null).
	 */
	public List<BusMemberAttribute> getProvidedAttributesForBusMember(String busType, String instanceId, AvailabilityContext context)
	{
		List<BusMemberAttribute> result = new ArrayList<BusMemberAttribute>();
		BusMember member = getBusMember(busType, instanceId);
		if (member != null)
		{
			for (BusMemberAttribute attribute : member.getBusMemberAttributes())
			{
				if (!providersIn(attribute, context).isEmpty())
				{
					result.add(attribute);
				}
			}
		}
		return result;
	}

	/**
	 * An address names an attribute that some provider offers in the bus's context.
	 */
	public boolean isValidBusAddress(String address)
	{
		String[] parts = BusAddress.splitAddressString(address);
		if (parts == null)
		{
			return false;
		}
		BusMember member = getBusMember(parts[0], parts[1]);
		BusMemberAttribute attribute = member == null ? null : member.getBusMemberAttributeById(parts[2]);
		return attribute != null && !providersIn(attribute, availabilityContext).isEmpty();
	}

	// ---- providers and participants

	public void addBusMemberProvider(String id, IBusMemberProvider provider)
	{
		providers.put(id, provider);
	}

	public Map<String, IBusMemberProvider> getBusMemberProviderMap()
	{
		return providers;
	}

	/**
	 * Replaces all participants of provider with the given ones (members and attributes are made
	 * as needed) and registers the provider.
	 */
	public void setAttributeParticipants(IBusMemberProvider provider, AttributeParticipant[] participants)
	{
		setAttributeParticipants(provider, participants, validationEnabled);
	}

	/**
	 * As above; a null array only removes the provider's participants, and the bus is
	 * revalidated only when validate is true.
	 */
	public void setAttributeParticipants(IBusMemberProvider provider, AttributeParticipant[] participants, boolean validate)
	{
		if (participants == null)
		{
			participants = new AttributeParticipant[0];
		}
		String id = provider.getId();
		providers.put(id, provider);
		removeParticipants(id);
		List<AttributeParticipant> list = new ArrayList<AttributeParticipant>();
		for (AttributeParticipant participant : participants)
		{
			addParticipant(participant);
			list.add(participant);
		}
		participantsByProvider.put(id, list);
		if (validate && validationEnabled)
		{
			validate();
		}
	}

	private void removeParticipants(String providerId)
	{
		participantsByProvider.remove(providerId);
		for (BusMember member : members.values())
		{
			for (BusMemberAttribute attribute : member.getBusMemberAttributes())
			{
				attribute.removeParticipantsOf(providerId);
			}
		}
	}

	private void addParticipant(AttributeParticipant participant)
	{
		BusMember member = createBusMember(participant.getBusType(), participant.getInstanceId(), null, null);
		member.getOrCreateAttribute(participant.getAttributeId()).add(participant);
	}

	/**
	 * The attributes provider has participants on.
	 */
	public List<BusMemberAttribute> getBusMemberAttributes(IBusMemberProvider provider)
	{
		List<BusMemberAttribute> result = new ArrayList<BusMemberAttribute>();
		List<AttributeParticipant> list = participantsByProvider.get(provider.getId());
		if (list != null)
		{
			for (AttributeParticipant participant : list)
			{
				BusMemberAttribute attribute = getBusMember(participant.getBusType(), participant.getInstanceId()).getBusMemberAttributeById(participant.getAttributeId());
				if (!result.contains(attribute))
				{
					result.add(attribute);
				}
			}
		}
		return result;
	}

	/**
	 * For every provider that consumes: the provider participants (of other providers) its
	 * consumers are served by in the bus's context.
	 */
	public Map<IBusMemberProvider, List<AttributeParticipant>> getDependencyGraph()
	{
		Map<IBusMemberProvider, List<AttributeParticipant>> graph = new LinkedHashMap<IBusMemberProvider, List<AttributeParticipant>>();
		for (Map.Entry<String, List<AttributeParticipant>> entry : participantsByProvider.entrySet())
		{
			IBusMemberProvider consumerProvider = providers.get(entry.getKey());
			if (consumerProvider == null)
			{
				continue;
			}
			List<AttributeParticipant> dependencies = new ArrayList<AttributeParticipant>();
			for (AttributeParticipant consumer : entry.getValue())
			{
				if (consumer.isProvider())
				{
					continue;
				}
				BusMemberAttribute attribute = getBusMember(consumer.getBusType(), consumer.getInstanceId()).getBusMemberAttributeById(consumer.getAttributeId());
				for (AttributeParticipant provider : providersIn(attribute, availabilityContext))
				{
					if (!entry.getKey().equals(provider.getBusMemberProviderId()) && !dependencies.contains(provider))
					{
						dependencies.add(provider);
					}
				}
			}
			graph.put(consumerProvider, dependencies);
		}
		return graph;
	}

	private List<AttributeParticipant> providersIn(BusMemberAttribute attribute, AvailabilityContext context)
	{
		List<AttributeParticipant> result = new ArrayList<AttributeParticipant>();
		for (AttributeParticipant provider : attribute.getProviders())
		{
			AvailabilityContext providerContext = provider.getAvailabilityContext();
			if (context == null || context.isEmpty() || providerContext == null || !providerContext.intersection(context).isEmpty())
			{
				result.add(provider);
			}
		}
		return result;
	}

	// ---- validation

	public void setValidationEnabled(boolean enabled)
	{
		validationEnabled = enabled;
	}

	public void setErrorHandler(IBusErrorHandler handler)
	{
		errorHandler = handler;
	}

	/** Validates every registered provider. */
	public void validate()
	{
		for (IBusMemberProvider provider : new ArrayList<IBusMemberProvider>(providers.values()))
		{
			validateProvider(provider);
		}
	}

	/**
	 * Checks provider's consumers (those in the bus's context) and sets its bus status: OK, or an
	 * error naming the first consumer that finds no provider, no provider in context, or none
	 * whose privileges it holds.
	 */
	public IStatus validateProvider(IBusMemberProvider provider)
	{
		IStatus status = Status.OK_STATUS;
		List<AttributeParticipant> list = participantsByProvider.get(provider.getId());
		if (list != null)
		{
			for (AttributeParticipant consumer : list)
			{
				if (consumer.isProvider() || (consumer.getAvailabilityContext() != null && !consumer.getAvailabilityContext().isEmpty() && !availabilityContext.isEmpty() && consumer.getAvailabilityContext().intersection(availabilityContext).isEmpty()))
				{
					continue;
				}
				String message = checkConsumer(consumer);
				if (message != null)
				{
					status = new GenericStatus(IStatus.ERROR, message);
					break;
				}
			}
		}
		provider.setBusStatus(status);
		return status;
	}

	private String checkConsumer(AttributeParticipant consumer)
	{
		BusMemberAttribute attribute = getBusMember(consumer.getBusType(), consumer.getInstanceId()).getBusMemberAttributeById(consumer.getAttributeId());
		IBusMemberProvider missing = providers.get(consumer.getInstanceId());
		List<AttributeParticipant> all = new ArrayList<AttributeParticipant>(attribute.getProviders());
		all.removeIf(p -> consumer.getBusMemberProviderId().equals(p.getBusMemberProviderId()));
		if (all.isEmpty())
		{
			return message(errorHandler == null ? null : errorHandler.getMissingProviderMessage(attribute, missing, consumer), "No provider for " + attribute.getAddress()); //$NON-NLS-1$
		}
		List<AttributeParticipant> inContext = providersIn(attribute, availabilityContext);
		inContext.removeIf(p -> consumer.getBusMemberProviderId().equals(p.getBusMemberProviderId()));
		if (inContext.isEmpty())
		{
			IBusMemberProvider outOfContext = providers.get(all.get(0).getBusMemberProviderId());
			return errorHandler == null ? "No provider of " + attribute.getAddress() + " in this context" : errorHandler.getOutOfContextProviderMessage(attribute, outOfContext, consumer); //$NON-NLS-1$ //$NON-NLS-2$
		}
		for (AttributeParticipant provider : inContext)
		{
			if (consumer.getPrivileges().containsAll(provider.getPrivileges()))
			{
				return null;
			}
		}
		IBusMemberProvider denied = providers.get(inContext.get(0).getBusMemberProviderId());
		return message(errorHandler == null ? null : errorHandler.getInsufficientPrivilegeMessage(attribute, denied, consumer), "Insufficient privilege for " + attribute.getAddress()); //$NON-NLS-1$
	}

	private static String message(String fromHandler, String fallback)
	{
		return fromHandler != null ? fromHandler : fallback;
	}

	// ---- context and data

	public AvailabilityContext getAvailabilityContext()
	{
		return availabilityContext;
	}

	/** Makes contextId the bus's only context and revalidates. */
	public void changeContext(String contextId)
	{
		availabilityContext = new AvailabilityContext(new String[] {contextId});
		if (validationEnabled)
		{
			validate();
		}
	}

	public Map<String, Object> getDataMap()
	{
		return dataMap;
	}

	public boolean hadDeserializationError()
	{
		return deserializationError;
	}

	// ---- persistence

	/**
	 * Writes the context, members and participants as XML; returns whether it was written.
	 */
	public boolean serialize(File file)
	{
		try
		{
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("bus"); //$NON-NLS-1$
			root.setAttribute("context", String.join(",", availabilityContext.getContextSet())); //$NON-NLS-1$ //$NON-NLS-2$
			doc.appendChild(root);
			for (BusMember member : members.values())
			{
				Element memberElement = doc.createElement("member"); //$NON-NLS-1$
				memberElement.setAttribute("busType", member.getBusType()); //$NON-NLS-1$
				memberElement.setAttribute("instanceId", member.getInstanceId()); //$NON-NLS-1$
				if (member.getTitle() != null)
				{
					memberElement.setAttribute("title", member.getTitle()); //$NON-NLS-1$
				}
				root.appendChild(memberElement);
				for (BusMemberAttribute attribute : member.getBusMemberAttributes())
				{
					List<AttributeParticipant> participants = new ArrayList<AttributeParticipant>(attribute.getProviders());
					participants.addAll(attribute.getConsumers());
					for (AttributeParticipant participant : participants)
					{
						memberElement.appendChild(writeParticipant(doc, participant));
					}
				}
			}
			if (file.getParentFile() != null)
			{
				file.getParentFile().mkdirs();
			}
			OutputStream out = new FileOutputStream(file);
			try
			{
				out.write(DOMHandler.writeDOM(doc).getBytes(StandardCharsets.UTF_8));
			}
			finally
			{
				out.close();
			}
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	private static Element writeParticipant(Document doc, AttributeParticipant participant)
	{
		Element element = doc.createElement("participant"); //$NON-NLS-1$
		element.setAttribute("attribute", participant.getAttributeId()); //$NON-NLS-1$
		element.setAttribute("provider", participant.getBusMemberProviderId()); //$NON-NLS-1$
		element.setAttribute("type", participant.getParticipantType().name()); //$NON-NLS-1$
		if (participant.getAvailabilityContext() != null)
		{
			element.setAttribute("context", String.join(",", participant.getAvailabilityContext().getContextSet())); //$NON-NLS-1$ //$NON-NLS-2$
		}
		for (String privilege : participant.getPrivileges())
		{
			Element p = doc.createElement("privilege"); //$NON-NLS-1$
			p.setTextContent(privilege);
			element.appendChild(p);
		}
		for (Map.Entry<String, String> entry : participant.getDataMap().entrySet())
		{
			Element d = doc.createElement("data"); //$NON-NLS-1$
			d.setAttribute("key", entry.getKey()); //$NON-NLS-1$
			d.setTextContent(entry.getValue());
			element.appendChild(d);
		}
		return element;
	}

	/**
	 * Replaces the bus content with what file holds; a missing file gives an empty bus, an
	 * unreadable one an empty bus and hadDeserializationError.
	 */
	public void deserialize(File file)
	{
		members.clear();
		participantsByProvider.clear();
		deserializationError = false;
		if (file == null || !file.exists())
		{
			return;
		}
		try
		{
			InputStream in = new FileInputStream(file);
			Document doc;
			try
			{
				doc = DOMHandler.readDOM(in, null);
			}
			finally
			{
				in.close();
			}
			Element root = doc.getDocumentElement();
			availabilityContext = new AvailabilityContext(split(root.getAttribute("context"))); //$NON-NLS-1$
			for (Element memberElement : children(root, "member")) //$NON-NLS-1$
			{
				String busType = memberElement.getAttribute("busType"); //$NON-NLS-1$
				String instanceId = memberElement.getAttribute("instanceId"); //$NON-NLS-1$
				createBusMember(busType, instanceId, memberElement.hasAttribute("title") ? memberElement.getAttribute("title") : null, null); //$NON-NLS-1$ //$NON-NLS-2$
				for (Element p : children(memberElement, "participant")) //$NON-NLS-1$
				{
					Map<String, String> data = new HashMap<String, String>();
					for (Element d : children(p, "data")) //$NON-NLS-1$
					{
						data.put(d.getAttribute("key"), d.getTextContent()); //$NON-NLS-1$
					}
					AttributeParticipant participant = new AttributeParticipant(busType, instanceId, p.getAttribute("attribute"), p.getAttribute("provider"), data, //$NON-NLS-1$ //$NON-NLS-2$
						AttributeParticipant.ParticipantType.valueOf(p.getAttribute("type")), p.hasAttribute("context") ? new AvailabilityContext(split(p.getAttribute("context"))) : null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					for (Element privilege : children(p, "privilege")) //$NON-NLS-1$
					{
						participant.addPrivilege(privilege.getTextContent());
					}
					addParticipant(participant);
					List<AttributeParticipant> list = participantsByProvider.get(participant.getBusMemberProviderId());
					if (list == null)
					{
						list = new ArrayList<AttributeParticipant>();
						participantsByProvider.put(participant.getBusMemberProviderId(), list);
					}
					list.add(participant);
				}
			}
		}
		catch (Exception e)
		{
			members.clear();
			participantsByProvider.clear();
			deserializationError = true;
		}
	}

	private static String[] split(String list)
	{
		return list == null || list.length() == 0 ? new String[0] : list.split(","); //$NON-NLS-1$
	}

	private static List<Element> children(Element parent, String name)
	{
		List<Element> result = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(name))
			{
				result.add((Element) node);
			}
		}
		return result;
	}
}
