/*
 * Checks that the default bus participants built for an application survive writing to a bus XML
 * file and reading it back, with the same members and attribute ids in the same order. The
 * BBPModelsPlugin singleton is installed first, without an OSGi runtime, and Host is the bus
 * member provider with id app1 whose attributes are compared.
 */
package com.ibm.bbp.sdk.models.bus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.bbp.sdk.models.BBPModelsPlugin;
import com.ibm.bbp.sdk.models.PluginSingletons;
import com.ibm.eec.integrationbus.AttributeParticipant;
import com.ibm.eec.integrationbus.BusMemberAttribute;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.eec.integrationbus.IBusMemberProvider;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BBPDefaultBusContributionUtilsTest
{
	@BeforeAll
	static void plugin() throws Exception
	{
		PluginSingletons.install(BBPModelsPlugin.class, "plugin", "com.ibm.bbp.sdk.models.ModelsPluginResources");
	}

	/** The application (id app1), as the provider of its default participants. */
	static class Host implements IBusMemberProvider
	{
		/**
		 * Kept so that the bus can set a status on this member and read it back later.
		 */
		IStatus status;
		public String getId() { return "app1"; }
		public String getTitle() { return "Host"; }
		public IStatus getBusStatus() { return status; }
		public void setBusStatus(IStatus status) { this.status = status; }
	}

	@Test
	void defaultParticipantsSurviveBusXmlRoundTrip(@TempDir Path dir)
	{
		List<AttributeParticipant> participants = BBPDefaultBusContributionUtils.getDefaultParticipants("app1", "U1234");
		// For app1 there are 50 default participants, each of them a provider; the 9 internal web
		// server participants are only counted and are not put on the bus.
		assertEquals(50, participants.size());
		for (AttributeParticipant p : participants)
		{
			assertEquals(AttributeParticipant.ParticipantType.PROVIDER, p.getParticipantType());
		}
		List<AttributeParticipant> web = BBPDefaultBusContributionUtils.getDefaultInternalWebServerParticipants("app1");
		assertEquals(9, web.size());

		Host host = new Host();
		ComponentIntegrationBus bus = new ComponentIntegrationBus();
		bus.setAttributeParticipants(host, participants.toArray(new AttributeParticipant[0]), false);
		File busXml = dir.resolve("bus.xml").toFile();
		// serialize returns true when the file was written.
		assertTrue(bus.serialize(busXml));

		ComponentIntegrationBus read = new ComponentIntegrationBus();
		read.deserialize(busXml);
		assertFalse(read.hadDeserializationError());
		List<BusMemberAttribute> before = bus.getBusMemberAttributes(host);
		List<BusMemberAttribute> after = read.getBusMemberAttributes(host);
		assertEquals(before.size(), after.size());
		// The attributes are compared pairwise by index, so both their order and their count must
		// survive the round trip.
		for (int i = 0; i < before.size(); i++)
		{
			assertEquals(before.get(i).getBusMember().getInstanceId(), after.get(i).getBusMember().getInstanceId());
			assertEquals(before.get(i).getAttributeId(), after.get(i).getAttributeId());
		}
	}
}
