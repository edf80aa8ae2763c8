/*
 * Runs the symptom-monitoring flow end to end against the shared agent. First, ScriptMerge merges
 * the fixture catalog with its scripts, ImportSymptomCatalogTask imports the result, and a log
 * file is put under monitoring for solution Shop. Appending a line that matches the catalog's rule
 * is expected to raise exactly one alert, which is polled for. The test then reads back the
 * alert's manual steps and the monitoring state before and after disable. The second test asks for
 * details of an unknown alert ID and expects the alertNotFound message.
 */
package com.ibm.saf.client.ipd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.saf.TestAgent;
import com.ibm.saf.client.BaseUser;
import com.ibm.saf.client.IRemoteTask;
import com.ibm.saf.client.IStatus;
import com.ibm.saf.client.SafRequest;
import com.ibm.saf.ipd.BaseAlert;
import com.ibm.saf.ipd.DiagChecklistItem;
import com.ibm.saf.ipd.symptom.ScriptMerge;
import com.ibm.saf.ipd.symptom.SymptomCatalogFixture;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Import a symptom catalog, monitor a log with its pattern, and read the alert and its steps back.
 */
public class IpdTasksTest
{
	private static IStatus send(IRemoteTask task) throws Exception
	{
		return new SafRequest("127.0.0.1", TestAgent.port(), task, new BaseUser(TestAgent.USER, TestAgent.PASSWORD)).execute();
	}

	@Test
	public void catalogMonitorAlertSteps(@TempDir File dir) throws Exception
	{
		File catalog = SymptomCatalogFixture.write(dir);
		ScriptMerge merge = new ScriptMerge();
		// The flags name the catalog, action directory, bundle directory, Ant directory and
		// destination; merge writes built/catalog.xml, the file imported next.
		merge.extractParams(new String[] {"-sym", catalog.getPath(), "-scr", new File(dir, "actions").getPath(), "-nls", new File(dir, "nls").getPath(),
			"-ant", new File(dir, "ant").getPath(), "-dst", new File(dir, "built").getPath()});
		merge.merge();

		ImportSymptomCatalogTask imp = new ImportSymptomCatalogTask("addCatalog");
		imp.setCatalogImportUrl(new File(dir, "built/catalog.xml").toURI().toString());
		assertTrue(send(imp).completed());
		// The reported pattern key is the componentType used in the catalog's rule, demo.
		assertEquals("demo", imp.getPatternKeysExtracted());

		File log = new File(dir, "server.log");
		Files.write(log.toPath(), "booting\n".getBytes(StandardCharsets.UTF_8));
		ConfigureMonitoringTask enable = new ConfigureMonitoringTask("enable", "demoInst");
		enable.setComponentType("demo");
		enable.setLogFileName(log.getPath());
		// A short polling interval lets the appended line be noticed within the roughly ten
		// seconds the loop below allows.
		enable.setPollingInterval(1);
		enable.setSolution("Shop");
		assertTrue(send(enable).completed());

		// The appended line satisfies both parts of the rule's XPath: componentType demo and a
		// message containing 'FATAL disk'.
		Files.write(log.toPath(), "FATAL disk /var is full\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
		UserReportedProblemTask alerts = new UserReportedProblemTask("getAlerts");
		alerts.setSolutionName("Shop");
		ArrayList<BaseAlert> found = null;
		// Up to 50 rounds of 200 ms, about ten seconds in all, stopping as soon as the alert list
		// is non-empty; the same task object is resent each round.
		for (int i = 0; i < 50 && (found == null || found.isEmpty()); i++)
		{
			Thread.sleep(200);
			assertTrue(send(alerts).completed());
			found = alerts.getAlerts();
		}
		assertNotNull(found);
		assertEquals(1, found.size());
		// The affected resource is the instance name given to enable, and the action directive is
		// the one named in the catalog's effect.
		assertEquals("demoInst", found.get(0).getAffectedResources());
		assertEquals("disk.xml", found.get(0).getActionDirectives()[0]);

		UserReportedProblemTask steps = new UserReportedProblemTask("getSteps");
		steps.setSolutionName("Shop");
		assertTrue(send(steps).completed());
		DiagChecklistItem item = steps.getServerManualSteps().get(0);
		// The step text comes from nls/disk.properties with its {0} placeholder left as is, not
		// from the directive's inline text.
		assertEquals("Free some space on {0}", item.getSteps().get(0));

		ConfigureMonitoringTask all = new ConfigureMonitoringTask("getAllMonitoringSettings", null);
		assertTrue(send(all).completed());
		// Settings are keyed by solution name; disable takes the instance name, and the same
		// getAllMonitoringSettings task is resent to see the change.
		assertTrue(all.getMonitoringSettings().get("Shop").isEnabled());
		ConfigureMonitoringTask disable = new ConfigureMonitoringTask("disable", "demoInst");
		assertTrue(send(disable).completed());
		assertTrue(send(all).completed());
		assertFalse(all.getMonitoringSettings().get("Shop").isEnabled());
	}

	@Test
	public void unknownAlertDetails() throws Exception
	{
		UserReportedProblemTask details = new UserReportedProblemTask("getAlertDetails");
		details.getRequestData().put("alertID", "987654");
		assertTrue(send(details).completed());
		// An unknown ID still completes the request; the outcome is carried only in the task's
		// message.
		assertEquals("alertNotFound", details.getMessage());
	}
}
