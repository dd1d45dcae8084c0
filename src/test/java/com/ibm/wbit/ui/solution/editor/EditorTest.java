/*
 * Opens the solution editor on a graph file through the workbench and drives it as a user would.
 * The tests check its title, the projects it shows, selection both ways, dirtying and saving,
 * delete, refresh after a reference change, closing when the file is deleted, listener cleanup and
 * index notifications. setUp builds ModA, which exports AExport, and ModB, which references ModA
 * and imports from it. It also builds library Lib and solution Sol, which references all three,
 * and writes an empty graphml into Sol. open() then waits until the page sets
 * window.solutionGraphLoaded. Each selection event is recorded in fSelections, which select and
 * waitUntil poll. Most checks wait instead of asserting at once because the diagram updates
 * asynchronously in the browser.
 */
package com.ibm.wbit.ui.solution.editor;

import static com.ibm.wbit.ui.solution.tests.TestWorkspace.project;
import static com.ibm.wbit.ui.solution.tests.TestWorkspace.waitUntil;
import static com.ibm.wbit.ui.solution.tests.TestWorkspace.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.wbit.project.nature.WBINatureUtils;
import com.ibm.wbit.ui.ElementDefinitionsNotifier;
import com.ibm.wbit.ui.ElementReferenceDelta;
import com.ibm.wbit.ui.IElementReferencesListener;
import com.ibm.wbit.ui.logicalview.model.ModuleReference;
import com.ibm.wbit.ui.solution.server.SolutionEditorMessages;
import com.ibm.wbit.ui.solution.tests.TestWorkspace;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.Before;
import org.junit.Test;

/** The solution editor on a solution of two wired modules and a library, as a user opens it. */
public class EditorTest {

	private IProject fSolution;
	private IFile fGraph;
	private SolutionEditor fEditor;
	/**
	 * Each selection event the editor fires is appended as the list of its elements; tests clear
	 * it when they need to wait for a later event.
	 */
	private final List<Object> fSelections = new ArrayList<Object>();

	@Before
	public void setUp() throws Exception {
		TestWorkspace.clear();
		IProject moduleA = project("ModA", WBINatureUtils.MODULE_NATURE_ID);
		write(moduleA, "AExport.export", "<export name='AExport' binding='sca'/>");
		IProject moduleB = project("ModB", WBINatureUtils.MODULE_NATURE_ID, moduleA);
		write(moduleB, "ToA.import", "<import name='ToA' binding='sca' module='ModA' export='AExport'/>");
		// The references are in the order ModA, ModB, Lib, which is the order
		// opensTheDiagramOfTheSolution expects getVisibleProjectsInEditor to return.
		fSolution = project("Sol", WBINatureUtils.SOLUTION_NATURE_ID, moduleA, moduleB, project("Lib", WBINatureUtils.LIBRARY_NATURE_ID));
		// An empty graphml with no saved nodes, so the diagram's contents come from the solution's
		// project references alone.
		fGraph = write(fSolution, "solution.graphml", "<graphml/>");
		open();
	}

	private void open() throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// The cast assumes the workbench opens a SolutionEditor for a graphml file; a different
		// editor would make it throw.
		fEditor = (SolutionEditor) IDE.openEditor(page, fGraph);
		// The listener is added on every open because reopening creates a new editor instance.
		fEditor.addSelectionChangedListener(selection -> fSelections.add(selection.toList()));
		// Boolean.TRUE.equals also copes with a null or non-Boolean result while the page is still
		// loading.
		waitUntil("the diagram", () -> Boolean.TRUE.equals(evaluate("return window.solutionGraphLoaded === true;")));
	}

	private Object evaluate(String script) {
		return ((Browser) fEditor.getBrowser()).evaluate(script);
	}

	/** The diagram's selection of just that project, as the editor's listeners get it. */
	private static List<Object> only(String project) {
		// fSelections.contains compares with equals, so this relies on a ModuleReference for the
		// same project being equal to the one the editor fires.
		return Arrays.asList(new ModuleReference(ResourcesPlugin.getWorkspace().getRoot().getProject(project)));
	}

	private void select(String project) {
		// Waiting until the listener reports the same selection shows that it went into the
		// diagram and came back out.
		fEditor.setSelection(new StructuredSelection(only(project)));
		waitUntil("the selection", () -> fSelections.contains(only(project)));
	}

	@Test
	public void opensTheDiagramOfTheSolution() {
		assertEquals(NLS.bind(SolutionEditorMessages.APPLICATION_DIAGRAM_PART_NAME, "Sol"), fEditor.getPartName());
		assertEquals(Arrays.asList("ModA", "ModB", "Lib"), Arrays.asList(fEditor.getVisibleProjectsInEditor()));
	}

	@Test
	public void opensTheDiagramOfASolutionNamedWithAnAmpersandAHashAndSpaces() throws Exception {
		// A second solution over the same three projects, named with characters that have special
		// meaning in URLs and query strings.
		fSolution = project("R&D Shop #2", WBINatureUtils.SOLUTION_NATURE_ID, fSolution.getReferencedProjects());
		fGraph = write(fSolution, "solution.graphml", "<graphml/>");
		open();
		assertEquals(Arrays.asList("ModA", "ModB", "Lib"), Arrays.asList(fEditor.getVisibleProjectsInEditor()));
	}

	@Test
	public void closingTheEditorTakesItsThemeListenerOffTheDisplay() throws Exception {
		// The display is read before closing, while the browser widget still exists.
		Display display = fEditor.getBrowser().getDisplay();
		fEditor.getSite().getPage().closeEditor(fEditor, false);
		// The count after the first close is the baseline; a full open and close must leave it
		// unchanged, so whatever listener open adds, close must remove.
		int listeners = settingsListeners(display);
		open();
		fEditor.getSite().getPage().closeEditor(fEditor, false);
		assertEquals(listeners, settingsListeners(display));
	}

	/** How many theme (SWT.Settings) listeners the display holds; SWT has no public getter for them. */
	private static int settingsListeners(Display display) throws Exception {
		// Reads Display's private eventTable field and calls its getListeners method by
		// reflection, so this depends on those internal SWT names.
		Field table = Display.class.getDeclaredField("eventTable");
		table.setAccessible(true);
		Object events = table.get(display);
		Method listeners = events.getClass().getMethod("getListeners", int.class);
		listeners.setAccessible(true);
		return ((Listener[]) listeners.invoke(events, SWT.Settings)).length;
	}

	@Test
	public void selectionGoesBothWays() {
		select("ModB");
		assertEquals(only("ModB"), fEditor.getSelectionFromEditor().toList());
		fSelections.clear();
		// The lower-case "moda" is expected to find ModA and fire a selection of it.
		fEditor.doFind("moda", false, true, false);
		waitUntil("the found module", () -> fSelections.contains(only("ModA")));
	}

	@Test
	public void colourAndNoteDirtyAndSaveKeepsThem() throws Exception {
		// The colour targets the node URL "project:/ModA", and the note with id "1" is read back
		// later as node "note:1".
		fEditor.changeModuleColor("project:/ModA", "ff0000");
		fEditor.changeStickyNoteText("1", "Todo", "Check ModB");
		// The changes reach the editor asynchronously, so the dirty flag is awaited, not asserted.
		waitUntil("the dirty editor", fEditor::isDirty);
		fEditor.doSave(null);
		assertFalse(fEditor.isDirty());
		try (InputStream in = fGraph.getContents()) {
			String saved = new String(in.readAllBytes());
			// The whole saved text is the failure message, so a mismatch shows what was written.
			assertTrue(saved, saved.contains("color=\"ff0000\"") && saved.contains("url=\"project:/ModA\""));
		}
		fEditor.getSite().getPage().closeEditor(fEditor, false);
		// Reopening reads only the saved file, so the values read back from the page through
		// nodeFor prove the save kept them.
		open();
		assertEquals("ff0000", evaluate("return nodeFor('project:/ModA').color;"));
		assertEquals("Check ModB", evaluate("return nodeFor('note:1').description;"));
	}

	@Test
	public void saveStartedAsThePageReportsAChangeWritesIt() throws Exception {
		long start = System.currentTimeMillis();
		// A one-element array so the listener lambda can set the flag.
		boolean[] saved = { false };
		fEditor.addPropertyListener((source, property) -> {
			// The save starts inside the dirty notification, while the page is still reporting the
			// change.
			if (property == IEditorPart.PROP_DIRTY && fEditor.isDirty()) {
				fEditor.doSave(null); // a Ctrl+S pressed as the change comes in
				saved[0] = true;
			}
		});
		Runnable endStuckSave = () -> fEditor.setSaveRunnable(() -> { }); // fails the test instead of hanging it
		// The 20-second backstop fires before waitUntil's own 30-second timeout.
		fEditor.getBrowser().getDisplay().timerExec(20000, endStuckSave);
		fEditor.changeModuleColor("project:/ModB", "00ff00");
		waitUntil("the save", () -> saved[0]);
		// A negative delay cancels the pending timer, so the backstop cannot fire after the test.
		fEditor.getBrowser().getDisplay().timerExec(-1, endStuckSave);
		assertFalse(fEditor.isDirty());
		try (InputStream in = fGraph.getContents()) {
			assertTrue(new String(in.readAllBytes()).contains("color=\"00ff00\""));
		}
		// This 10-second limit is below the 20-second backstop, so a save that finishes slowly
		// still fails here.
		assertTrue("a script the editor ran timed out", System.currentTimeMillis() - start < 10000);
	}

	@Test
	public void deleteRemovesTheSelectedProject() {
		select("Lib");
		// doDelete acts on the current selection, which is why Lib is selected first.
		fEditor.doDelete();
		waitUntil("the removed reference", () -> {
			try {
				// Three references should drop to two; the CoreException is wrapped because a
				// BooleanSupplier cannot throw checked exceptions.
				return fSolution.getReferencedProjects().length == 2;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		waitUntil("the dirty editor", fEditor::isDirty);
		// nodeFor is expected to give undefined once the project's node has left the diagram.
		assertEquals(Boolean.TRUE, evaluate("return nodeFor('project:/Lib') === undefined;"));
	}

	@Test
	public void changedReferencesRefreshTheDiagramAndDeletingTheFileClosesIt() throws Exception {
		select("ModA");
		// Cuts the solution down to ModA alone, outside the editor, through the project
		// description.
		IProjectDescription description = fSolution.getDescription();
		description.setReferencedProjects(new IProject[] { fSolution.getWorkspace().getRoot().getProject("ModA") });
		fSolution.setDescription(description, null);
		fEditor.setFocus();
		waitUntil("the refreshed diagram", () -> Arrays.asList("ModA").equals(Arrays.asList(fEditor.getVisibleProjectsInEditor())));
		// ModA was selected before the refresh and is still in the diagram, so the selection is
		// expected to survive it.
		assertEquals(only("ModA"), fEditor.getSelectionFromEditor().toList());
		// The page is kept before the file is deleted, because the editor and its site go away
		// when it closes.
		IWorkbenchPage page = fEditor.getSite().getPage();
		fGraph.delete(true, null);
		// clear() in setUp closed every other editor, so zero references means this editor closed.
		waitUntil("the closed editor", () -> page.getEditorReferences().length == 0);
	}

	@Test
	public void rewiredImportReachesTheElementReferencesListeners() throws Exception {
		List<String> targets = Collections.synchronizedList(new ArrayList<String>());
		// Collects the local name of the target of every new element reference; the list is
		// synchronized so additions made on any thread are visible to the polling loop.
		IElementReferencesListener listener = deltas -> {
			for (ElementReferenceDelta delta : deltas) {
				for (ElementReference reference : delta.newElementReferences) {
					targets.add(reference.targetElement.name.getLocalName());
				}
			}
		};
		ElementDefinitionsNotifier.getInstance().addElementReferencesListener(listener);
		try {
			// Rewrites ModB's import so that it points at Lib instead of ModA.
			write(fSolution.getWorkspace().getRoot().getProject("ModB"), "ToA.import", "<import name='ToA' binding='sca' module='Lib' export='X'/>");
			waitUntil("the index", () -> targets.contains("Lib"));
		} finally {
			// Removed in finally so the listener does not outlive the test, even after a timeout.
			ElementDefinitionsNotifier.getInstance().removeElementReferencesListener(listener);
		}
	}
}
