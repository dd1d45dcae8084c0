/*
 * Static helpers shared by the tests. clear resets the workbench and workspace, and project and
 * write build fixtures. waitUntil and waitForJobs pump the SWT event loop until a condition holds.
 * button and click find and press widgets the way a user would. All of them are meant for the UI
 * thread: waitUntil takes Display.getCurrent, which is null on any other thread.
 */
package com.ibm.wbit.ui.solution.tests;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.PlatformUI;
import org.junit.Assert;

/** Workspace and UI helpers shared by the tests. */
public class TestWorkspace {

	public static void clear() throws CoreException {
		// Editors are closed first, without saving, so none is left open on a file that is about
		// to be deleted.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			// The first true also deletes the project's contents on disk, and the second forces
			// deletion even when the workspace is out of sync.
			project.delete(true, true, null);
		}
	}

	/**
	 * A null natureId gives a project with no nature; references are set even when the array is
	 * empty, and create fails if the project already exists.
	 */
	public static IProject project(String name, String natureId, IProject... references) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		IProjectDescription description = project.getWorkspace().newProjectDescription(name);
		if (natureId != null) {
			description.setNatureIds(new String[] { natureId });
		}
		description.setReferencedProjects(references);
		project.create(description, null);
		// A newly created project is closed until opened, and its files cannot be written until
		// then.
		project.open(null);
		return project;
	}

	public static IFile write(IProject project, String path, String content) throws CoreException {
		IFile file = project.getFile(path);
		ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
		if (file.exists()) {
			// An existing file is overwritten in full; FORCE writes even if the workspace is out
			// of sync with the disk.
			file.setContents(in, IResource.FORCE, null);
		} else {
			file.create(in, true, null);
		}
		return file;
	}

	/** Spins the event loop until the condition holds; fails after 30 seconds. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 30000;
		// The condition is checked before any event is pumped, so one that already holds returns
		// at once.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				Assert.fail("timed out waiting for " + what);
			}
			// When no event was waiting, a 20 ms no-op timer wakes the sleep, so the condition is
			// checked again at least that often even when nothing else posts events.
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> { });
				display.sleep();
			}
		}
	}

	public static void waitForJobs() {
		// Passes once the job manager reports no running or waiting jobs, or fails after
		// waitUntil's 30 seconds.
		waitUntil("the jobs", () -> Job.getJobManager().isIdle());
	}

	/** The first button below composite whose text, without mnemonics, is text. */
	public static Button button(Composite composite, String text) {
		for (Control control : composite.getChildren()) {
			// Removing every "&" lets "&Select All" match "Select All"; a doubled "&&" loses both
			// characters too.
			if (control instanceof Button && text.equals(((Button) control).getText().replace("&", ""))) {
				return (Button) control;
			}
			if (control instanceof Composite) {
				// Searches depth-first, so a match inside an earlier child composite wins over a
				// later sibling.
				Button found = button((Composite) control, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks (or ticks) the button as a user does. */
	public static void click(Button button) {
		// Check buttons flip their selection first because notifyListeners alone does not change
		// widget state; push buttons get only the event.
		if ((button.getStyle() & SWT.CHECK) != 0) {
			button.setSelection(!button.getSelection());
		}
		// The event is empty apart from what notifyListeners fills in, so listeners that read
		// other event fields see defaults.
		button.notifyListeners(SWT.Selection, new Event());
	}
}
