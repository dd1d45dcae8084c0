package com.ibm.wbit.ui.solution.tests;

import com.ibm.wbit.ui.internal.wizards.solution.WizardTest;
import com.ibm.wbit.ui.solution.editor.EditorTest;
import com.ibm.wbit.ui.solution.server.rest.DiagramServerTest;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Runs the tests on the UI thread of the started workbench when the property solution.tests names
 * a result file, writes the result there ("OK ..." first when all pass) and closes the workbench.
 */
public class WorkbenchTestRunner implements IStartup {

	public void earlyStartup() {
		final String resultFile = System.getProperty("solution.tests");
		if (resultFile == null) {
			return;
		}
		Display.getDefault().asyncExec(() -> {
			Result result = JUnitCore.runClasses(WizardTest.class, EditorTest.class, DiagramServerTest.class);
			try (PrintWriter out = new PrintWriter(new FileWriter(resultFile))) {
				out.println((result.wasSuccessful() ? "OK " : "FAILED ") + result.getRunCount() + " tests, "
						+ result.getFailureCount() + " failures");
				for (Failure failure : result.getFailures()) {
					out.println(failure.getTestHeader());
					out.println(failure.getTrace());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// the browser's helper threads can keep the closed workbench's JVM alive: end it
			Thread exit = new Thread(() -> {
				try {
					Thread.sleep(20000);
				} catch (InterruptedException e) {
				}
				System.exit(0);
			});
			exit.setDaemon(true);
			exit.start();
			PlatformUI.getWorkbench().close();
		});
	}
}
