// Stand-in for the request dispatch of the appliance's task agent (not in the tree): the
// interface through which the stand-in agent (TaskAgent) hands tasks to their handlers.
package taskagent;

/**
 * Answers tasks sent to the agent. Handlers are found with ServiceLoader (their class names
 * listed in META-INF/services/taskagent.TaskHandler; public no-argument constructor).
 */
public interface TaskHandler
{
	/** request paths (an IRemoteTask.getUri() without its query, e.g. "/ibm/bbp/messagecenter/") or, for XML
	    tasks sent to "/saf/xml/?cmd=X", the cmd value X, that this handler answers */
	String[] tasks();

	/** data: the decoded form fields of the request (e.g. "action", "comIbmSafRequestData" JSON text);
	    user: the authenticated user id; returns the reply body the client code parses (JSON or XML text) */
	String handle(String task, java.util.Map<String, String> data, String user) throws Exception;
}
