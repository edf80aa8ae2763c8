/*
 * Each test gets a new task agent from AppMsgAgent before it runs and stops that agent afterwards,
 * so each test starts with empty stores and the fixed port is free for the next start. Messages
 * come from one helper with a fixed title and a chosen category. They are posted as one of two
 * users and read back through query tasks, then compared by UUID, count, summary text and sender.
 * Group visibility is on only inside one test, through a system property that its finally block
 * clears.
 */
package com.ibm.bbp.messagecenter.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.bbp.framework.client.BbpUser;
import com.ibm.bbp.messagecenter.common.MessageCenterMessage;
import com.ibm.bbp.messagecenter.common.Query;
import com.ibm.bbp.messagecenter.common.VisualMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import taskagent.TaskAgent;

/** The message center client tasks against the task agent: post, query, summary, delete. */
class MessageCenterTasksTest
{
	private TaskAgent agent;

	private static final BbpUser ADMIN = new BbpUser(AppMsgAgent.ADMIN, AppMsgAgent.ADMIN_PW, Locale.ENGLISH);

	private static final BbpUser BOB = new BbpUser(AppMsgAgent.OTHER, AppMsgAgent.OTHER_PW, Locale.ENGLISH);

	@BeforeEach
	void startAgent() throws Exception
	{
		// AppMsgAgent.start retries for about thirty seconds while an earlier agent still holds
		// port 7044.
		agent = AppMsgAgent.start();
	}

	@AfterEach
	void stopAgent()
	{
		// Stopping here frees the port, so the next test's start does not have to wait through its
		// retries.
		agent.stop();
	}

	private static VisualMessage message(String text, MessageCenterMessage.MSG_CAT cat)
	{
		VisualMessage msg = new VisualMessage();
		// The title is a resource key with "/srv" as its argument; postQuerySummarizeDelete
		// expects the summary "Disk /srv nearly full", so changing the key or the argument changes
		// that assertion.
		msg.setTitle("appmsg.testMessages", "diskTitle", new String[] { "/srv" });
		msg.addDescription(text);
		msg.setMsgCategory(cat);
		return msg;
	}

	private static List<VisualMessage> query(BbpUser user)
	{
		MessageCenterQueryTask q = new MessageCenterQueryTask("localhost", user);
		// On failure, the task's status message is the assertion text.
		assertTrue(q.doQuery(new Query()), String.valueOf(q.getStatusMessage()));
		return q.getVisualMessages();
	}

	@Test
	void postQuerySummarizeDelete()
	{
		VisualMessage warn = message("Disk at 91%", MessageCenterMessage.MSG_CAT.WARNING);
		warn.setFromField("Disk monitor", Locale.ENGLISH);
		VisualMessage err = message("Disk full", MessageCenterMessage.MSG_CAT.ERROR);
		MessageCenterPostTask post = new MessageCenterPostTask("localhost", ADMIN);
		assertTrue(post.doPost(warn), String.valueOf(post.getStatusMessage()));
		assertTrue(post.doPost(err), String.valueOf(post.getStatusMessage()));
		// The post writes the server's UUID back into the posted object; the later equality checks
		// and the delete rely on this.
		assertNotNull(warn.getUUID());

		List<VisualMessage> found = query(ADMIN);
		assertEquals(2, found.size());
		assertEquals(warn.getUUID(), found.get(0).getUUID());
		assertEquals("Disk /srv nearly full", found.get(0).getMsgSummary());
		assertEquals("Disk monitor", found.get(0).getFromField(Locale.ENGLISH));
		// err has no from field set, so the server fills in the posting user's name; it reads the
		// same under a German locale.
		assertEquals(AppMsgAgent.ADMIN, found.get(1).getFromField(Locale.GERMAN));

		MessageCenterSummaryTask summary = new MessageCenterSummaryTask("localhost", ADMIN);
		assertTrue(summary.doGetSummary());
		// Each category is counted separately: one warning and one error here, and no
		// informational messages.
		assertEquals(1, summary.getSummary().getNumberWarningMessages());
		assertEquals(1, summary.getSummary().getNumberErrorMessages());
		assertEquals(0, summary.getSummary().getNumberInformationalMessages());

		MessageCenterDeleteTask delete = new MessageCenterDeleteTask("localhost", ADMIN);
		assertTrue(delete.doDelete(warn.getUUID()));

		found = query(ADMIN);
		assertEquals(1, found.size());
		assertEquals(err.getUUID(), found.get(0).getUUID());
		// the delete was the admin's only: another user still sees both
		assertEquals(2, query(BOB).size());
	}

	@Test
	void listPostAndRangeQuery()
	{
		MessageCenterQueryTask first = new MessageCenterQueryTask("localhost", BOB);
		assertTrue(first.doQuery(new Query()));
		// This server time marks the start of the range; Query(since) then returns only the two
		// messages posted after it, in posting order.
		long since = first.getServerTimestamp();
		assertTrue(since > 0);

		List<MessageCenterMessage> msgs = new ArrayList<MessageCenterMessage>();
		msgs.add(message("one", MessageCenterMessage.MSG_CAT.INFO));
		msgs.add(message("two", MessageCenterMessage.MSG_CAT.INFO));
		MessageCenterPostTask post = new MessageCenterPostTask("localhost", BOB);
		assertTrue(post.doPost(msgs));
		assertNotNull(msgs.get(1).getUUID());

		MessageCenterQueryTask later = new MessageCenterQueryTask("localhost", BOB);
		assertTrue(later.doQuery(new Query(since)));
		List<VisualMessage> found = later.getVisualMessages();
		assertEquals(Arrays.asList(msgs.get(0).getUUID(), msgs.get(1).getUUID()),
			Arrays.asList(found.get(0).getUUID(), found.get(1).getUUID()));
	}

	@Test
	void secondQueryOnTheSameTaskReturnsEachMessageOnce()
	{
		assertTrue(new MessageCenterPostTask("localhost", ADMIN).doPost(message("once", MessageCenterMessage.MSG_CAT.INFO)));
		MessageCenterQueryTask q = new MessageCenterQueryTask("localhost", ADMIN);
		assertTrue(q.doQuery(new Query()));
		assertEquals(1, q.getVisualMessages().size());
		// Querying again on the same task returns the message once, not twice.
		assertTrue(q.doQuery(new Query()));
		assertEquals(1, q.getVisualMessages().size());
	}

	@Test
	void groupMessageIsSeenByMembersOnly()
	{
		// The property must be set before the post: it makes admin the only member of
		// Administrators.
		System.setProperty("taskagent.appmsg.groups", "Administrators=" + AppMsgAgent.ADMIN);
		try
		{
			VisualMessage msg = message("For admins", MessageCenterMessage.MSG_CAT.INFO);
			msg.addGroup("Administrators");
			assertTrue(new MessageCenterPostTask("localhost", ADMIN).doPost(msg));
			assertEquals(1, query(ADMIN).size());
			assertEquals(0, query(BOB).size());
			MessageCenterDeleteTask delete = new MessageCenterDeleteTask("localhost", BOB);
			// Bob cannot delete a message that he cannot see.
			assertFalse(delete.doDelete(msg.getUUID()));
		}
		finally
		{
			System.clearProperty("taskagent.appmsg.groups");
		}
	}

	@Test
	void failuresAreReported()
	{
		MessageCenterDeleteTask delete = new MessageCenterDeleteTask("localhost", ADMIN);
		assertFalse(delete.doDelete("no-such-message"));
		// A delete of an unknown UUID fails with message id BBP38003.
		assertEquals("BBP38003", delete.getBBPMessage().getId());

		BbpUser wrong = new BbpUser(AppMsgAgent.ADMIN, "wrong", Locale.ENGLISH);
		MessageCenterPostTask post = new MessageCenterPostTask("localhost", wrong);
		// With a wrong password the post returns false and executeSuccessful reports the failure
		// too.
		assertFalse(post.doPost(message("x", MessageCenterMessage.MSG_CAT.INFO)));
		assertFalse(post.executeSuccessful());
	}
}
