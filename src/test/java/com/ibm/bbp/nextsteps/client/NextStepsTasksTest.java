/*
 * Exercises the next-steps client tasks against a task agent on localhost. A new agent starts
 * before each test and stops after it. Steps are built by step, posted as the admin user, and read
 * back through query. The tests check what the agent keeps between calls: UUIDs on posted steps,
 * the readme and setup fields of a per-application result, deleted steps that remain visible under
 * the deleted and all filters, and the skip-homepage flag of each user.
 */
package com.ibm.bbp.nextsteps.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.bbp.framework.client.BbpUser;
import com.ibm.bbp.messagecenter.client.AppMsgAgent;
import com.ibm.bbp.nextsteps.common.NextStep;
import com.ibm.bbp.nextsteps.common.Query;
import com.ibm.bbp.nextsteps.common.QueryResult;
import com.ibm.bbp.nextsteps.common.UserState;
import com.ibm.bbp.util.exception.BBPDataFormatException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import taskagent.TaskAgent;

/** The next steps client tasks against the task agent. */
class NextStepsTasksTest
{
	/**
	 * Every task in this class runs as this user, except the one user-state query for the other
	 * user.
	 */
	private static final BbpUser ADMIN = new BbpUser(AppMsgAgent.ADMIN, AppMsgAgent.ADMIN_PW, Locale.ENGLISH);

	private TaskAgent agent;

	@BeforeEach
	void startAgent() throws Exception
	{
		agent = AppMsgAgent.start();
	}

	@AfterEach
	void stopAgent()
	{
		agent.stop();
	}

	/**
	 * Builds an unposted step for appId with one English URI and category cat. Its title comes
	 * from key stepTitle in the test bundle, with appId as the only token.
	 */
	private static NextStep step(String appId, NextStep.CATEGORY cat, String uri)
	{
		NextStep step = new NextStep(appId);
		Map<Locale, String> uris = new HashMap<Locale, String>();
		uris.put(Locale.ENGLISH, uri);
		step.addUris(uris, "appmsg.testMessages", "stepTitle", new String[] { appId }, cat);
		return step;
	}

	/**
	 * A false doQuery fails the test, with the task's BBP message as the failure text, so callers
	 * only ever receive results of successful queries.
	 */
	private static QueryResult query(Query q)
	{
		NextStepsQueryTask task = new NextStepsQueryTask("localhost", ADMIN);
		assertTrue(task.doQuery(q), String.valueOf(task.getBBPMessage()));
		return task.getQueryResult();
	}

	@Test
	void postQueryDelete()
	{
		// Covers both doPost forms, one step and a list of steps; the UUID checks show that the
		// passed objects carry UUIDs after posting.
		NextStep readme = step("mail", NextStep.CATEGORY.README, "https://box/mail/readme.html");
		NextStep setup = step("mail", NextStep.CATEGORY.SETUP, "https://box/mail/setup.html");
		NextStepsPostTask post = new NextStepsPostTask("localhost", ADMIN);
		assertTrue(post.doPost(readme));
		assertTrue(post.doPost(Arrays.asList(setup, step("wiki", NextStep.CATEGORY.SETUP, "https://box/wiki"))));
		assertNotNull(readme.getUuid());
		assertNotNull(setup.getUuid());

		// The two mail steps come back readme first, and the setup URI is that of the setup step.
		// The unfiltered Query counts all three steps across mail and wiki.
		QueryResult mail = query(new Query("mail", true));
		assertEquals(2, mail.getNextSteps().length);
		assertEquals(readme.getUuid(), mail.getNextSteps()[0].getUuid());
		assertEquals("Set up mail", mail.getNextSteps()[1].getTitle(Locale.GERMANY));
		assertTrue(mail.getReadmeAvailable());
		assertEquals(readme.getUuid(), mail.getReadmeUuid());
		assertEquals("https://box/mail/setup.html", mail.getAddSetupUri());
		assertEquals(3, query(new Query()).getNextSteps().length);

		// After the readme is deleted, mail keeps one step and readme availability turns false,
		// yet the deleted filter still returns the readme.
		NextStepsDeleteTask delete = new NextStepsDeleteTask("localhost", ADMIN);
		assertTrue(delete.doDelete(readme.getUuid()));
		QueryResult after = query(new Query("mail", true));
		assertEquals(1, after.getNextSteps().length);
		assertFalse(after.getReadmeAvailable());
		Query deleted = new Query("mail", true);
		deleted.setFilter(Query.FILTER_DELETED_STEPS);
		assertEquals(readme.getUuid(), query(deleted).getNextSteps()[0].getUuid());

		// After doDeleteAll the default query gives a null step array, not an empty one, while the
		// all filter still counts all three.
		assertTrue(delete.doDeleteAll());
		assertNull(query(new Query()).getNextSteps());
		Query all = new Query();
		all.setFilter(Query.FILTER_ALL_STEPS);
		assertEquals(3, query(all).getNextSteps().length);
	}

	@Test
	void aQueryWithoutTheStepsAnswersWithoutThem()
	{
		// Query(false) leaves the step list out (null) but still reports that setup steps exist.
		assertTrue(new NextStepsPostTask("localhost", ADMIN).doPost(step("mail", NextStep.CATEGORY.SETUP, "https://box/mail")));
		QueryResult result = query(new Query(false));
		assertTrue(result.getAddSetupStepsAvailable());
		assertNull(result.getNextSteps());
	}

	@Test
	void userState()
	{
		// The admin's flag starts false. A fresh task sees the update under the admin's user id,
		// and the other user's flag stays false.
		NextStepsUserStateTask task = new NextStepsUserStateTask("localhost", ADMIN);
		UserState state = task.doQuery();
		assertNotNull(state);
		assertFalse(state.getSkipHomepage());
		state.setSkipHomepage(true);
		assertTrue(task.doUpdate(state));

		UserState again = new NextStepsUserStateTask("localhost", ADMIN).doQuery();
		assertTrue(again.getSkipHomepage());
		assertEquals(AppMsgAgent.ADMIN, again.getUserId());
		BbpUser bob = new BbpUser(AppMsgAgent.OTHER, AppMsgAgent.OTHER_PW, Locale.ENGLISH);
		assertFalse(new NextStepsUserStateTask("localhost", bob).doQuery().getSkipHomepage());
	}

	@Test
	void aQueryWithoutSourceIsRefused()
	{
		BBPDataFormatException e = assertThrows(BBPDataFormatException.class, () -> new Query((JSONObject) null));
		assertEquals("BBP45423", e.getBBPMessage().getId());
	}

	@Test
	void errorReplyIsNotSuccess()
	{
		// Posting an empty list and deleting an unknown UUID both return false, and each failing
		// task reports its own message id.
		NextStepsPostTask post = new NextStepsPostTask("localhost", ADMIN);
		assertFalse(post.doPost(new ArrayList<NextStep>()));
		assertEquals("BBP39001", post.getBBPMessage().getId());

		NextStepsDeleteTask delete = new NextStepsDeleteTask("localhost", ADMIN);
		List<String> uuids = Arrays.asList("no-such-step");
		assertFalse(delete.doDelete(uuids));
		assertEquals("BBP39002", delete.getBBPMessage().getId());
	}
}
