package com.ibm.bbp.sdk.runtime;

import static org.junit.platform.engine.discovery.DiscoverySelectors.selectClass;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.equinox.app.IApplicationContext;
import org.junit.platform.engine.TestEngine;
import org.junit.platform.engine.discovery.ClassSelector;
import org.junit.platform.launcher.Launcher;
import org.junit.platform.launcher.LauncherDiscoveryRequest;
import org.junit.platform.launcher.core.LauncherConfig;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.junit.platform.launcher.listeners.SummaryGeneratingListener;
import org.junit.platform.launcher.listeners.TestExecutionSummary;

/**
 * The Eclipse application com.ibm.bbp.sdk.runtime.tests.junit (declared by the test bundle that
 * src/test/eclipse/testbundle.sh packs): runs the JUnit tests of the classes named on its command
 * line inside the Eclipse runtime, with the SDK plug-ins and a workspace, prints their report and
 * returns 0 when every test passed and at least one ran, 1 otherwise. With a display the tests run
 * in a thread of their own while the workbench runs (PlatformUI, one window, no perspective), so
 * that they may drive the SDK's wizards and editors through its display; without one, headless.
 */
public class JUnitApplication implements IApplication
{
	public Object start(IApplicationContext context) throws Exception
	{
		final String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		final Display display;
		try
		{
			display = System.getenv("DISPLAY") == null ? null : PlatformUI.createDisplay(); //$NON-NLS-1$
		}
		catch (Throwable e)
		{
			return runTests(args);
		}
		if (display == null)
		{
			return runTests(args);
		}
		final Object[] result = { Integer.valueOf(1) };
		PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor()
		{
			public String getInitialWindowPerspectiveId()
			{
				return null;
			}

			public void postStartup()
			{
				Thread tests = new Thread(() -> {
					try
					{
						result[0] = runTests(args);
					}
					catch (Throwable e)
					{
						e.printStackTrace();
					}
					finally
					{
						display.asyncExec(() -> {
							// editors the tests left open close unsaved: nobody answers a question
							for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows())
							{
								for (IWorkbenchPage page : window.getPages())
								{
									page.closeAllEditors(false);
								}
							}
							PlatformUI.getWorkbench().close();
						});
					}
				}, "In-runtime tests"); //$NON-NLS-1$
				tests.start();
			}
		});
		display.dispose();
		return result[0];
	}

	private Object runTests(String[] args)
	{
		PrintWriter out = new PrintWriter(System.out, true);
		// the test engines and the test classes are found through this bundle's class loader
		ClassLoader loader = getClass().getClassLoader();
		Thread.currentThread().setContextClassLoader(loader);
		List<ClassSelector> selectors = new ArrayList<ClassSelector>();
		boolean missing = false;
		for (String name : args)
		{
			try
			{
				selectors.add(selectClass(loader.loadClass(name)));
			}
			catch (ClassNotFoundException e)
			{
				out.println("Test class not found: " + name); //$NON-NLS-1$
				missing = true;
			}
		}
		LauncherDiscoveryRequest request = LauncherDiscoveryRequestBuilder.request().selectors(selectors).build();
		// the engines are handed over: the launcher's own look-up finds none inside a bundle
		LauncherConfig.Builder config = LauncherConfig.builder().enableTestEngineAutoRegistration(false);
		for (TestEngine engine : ServiceLoader.load(TestEngine.class, loader))
		{
			config.addTestEngines(engine);
		}
		Launcher launcher = LauncherFactory.create(config.build());
		SummaryGeneratingListener listener = new SummaryGeneratingListener();
		launcher.execute(request, listener);
		TestExecutionSummary summary = listener.getSummary();
		summary.printTo(out);
		summary.printFailuresTo(out, 40);
		out.println("In-runtime tests: " + summary.getTestsSucceededCount() + " passed, " //$NON-NLS-1$ //$NON-NLS-2$
				+ summary.getTotalFailureCount() + " failed, " + summary.getTestsSkippedCount() + " skipped"); //$NON-NLS-1$ //$NON-NLS-2$
		boolean passed = !missing && summary.getTotalFailureCount() == 0 && summary.getTestsSucceededCount() > 0;
		return Integer.valueOf(passed ? 0 : 1);
	}

	public void stop()
	{
	}
}
