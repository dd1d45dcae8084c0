/*
 * Drives the new-solution wizard in a real, non-blocking WizardDialog and checks what its second
 * page validates, lists and creates. Each test starts from an emptied workspace and builds
 * projects with TestWorkspace. openWizard then types the solution name into the main page and
 * jumps straight to the "solutionPage2" page. The tests work that page's checkbox table and
 * new-project rows. openWizard must run before any use of fPage, because it fills fWizard, fDialog
 * and fPage. tearDown closes the dialog so that the next test opens a fresh one.
 */
package com.ibm.wbit.ui.internal.wizards.solution;

import static com.ibm.wbit.ui.solution.tests.TestWorkspace.button;
import static com.ibm.wbit.ui.solution.tests.TestWorkspace.click;
import static com.ibm.wbit.ui.solution.tests.TestWorkspace.project;
import static com.ibm.wbit.ui.solution.tests.TestWorkspace.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.wbit.project.nature.WBINatureUtils;
import com.ibm.wbit.ui.WBIUIMessages;
import com.ibm.wbit.ui.solution.server.SolutionEditorMessages;
import com.ibm.wbit.ui.solution.tests.TestWorkspace;

import java.util.Arrays;
import java.util.HashSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The new-solution wizard as File > New > Solution opens it. */
public class WizardTest {

	/**
	 * All three are set by openWizard and stay null until it runs, which is why tearDown checks
	 * fDialog first.
	 */
	private WizardDialog fDialog;
	private SolutionProjectWizard fWizard;
	private WIDNewSolutionCreationPage2 fPage;

	@Before
	public void setUp() throws Exception {
		// Closes all editors and deletes every project, so names such as "Sol" or "Existing" can
		// be reused from test to test without the create call failing.
		TestWorkspace.clear();
	}

	@After
	public void tearDown() {
		if (fDialog != null) {
			fDialog.close();
		}
	}

	private void openWizard(String solutionName) {
		fWizard = new SolutionProjectWizard();
		fWizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		fDialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), fWizard);
		// Without this, open would run a modal event loop and return only when the dialog closed,
		// so the test could not go on to drive the widgets.
		fDialog.setBlockOnOpen(false);
		fDialog.open();
		// The name goes into the first Text found depth-first on the main page, and the tests rely
		// on that being the solution-name field. It is set before page 2 is shown because page 2
		// checks new project names against it, as the "Sol" case in validationMessages shows.
		firstText((Composite) fWizard.getMainPage().getControl()).setText(solutionName);
		fPage = (WIDNewSolutionCreationPage2) fWizard.getPage("solutionPage2");
		fDialog.showPage(fPage);
	}

	/**
	 * Searches depth-first in child order and returns the first Text, descending into nested
	 * composites, or null when there is none.
	 */
	private static Text firstText(Composite composite) {
		for (Control control : composite.getChildren()) {
			// A Text is the answer itself, a Composite is searched recursively, and any other
			// control gives null so the loop moves on.
			Text text = control instanceof Text ? (Text) control : control instanceof Composite ? firstText((Composite) control) : null;
			if (text != null) {
				return text;
			}
		}
		return null;
	}

	private Button pageButton(String text) {
		return button((Composite) fPage.getControl(), text);
	}

	@Test
	public void finishCreatesSolutionWithNewAndCheckedProjects() throws Exception {
		// Its library nature puts it in the table as a row that the test can tick.
		project("Existing", WBINatureUtils.LIBRARY_NATURE_ID);
		openWizard("Sol");
		// Each click toggles the row's check button, and the name is typed only after the row is
		// ticked.
		click(fPage.getNewModuleButton());
		fPage.setNewModuleName("ModA");
		click(fPage.getNewMediationModuleButton());
		fPage.setNewMediationModuleName("MedA");
		click(fPage.getNewLibraryButton());
		fPage.setNewLibraryName("LibA");
		fPage.getLibTable().setChecked("Existing", true);
		assertTrue(fPage.isPageComplete());

		// Calls performFinish directly instead of pressing Finish, so its boolean result is
		// checked as well.
		assertTrue(fWizard.performFinish());
		IProject solution = ResourcesPlugin.getWorkspace().getRoot().getProject("Sol");
		assertTrue(WBINatureUtils.isWBISolutionProject(solution));
		assertTrue(WBINatureUtils.hasNature(solution.getWorkspace().getRoot().getProject("ModA"), WBINatureUtils.MODULE_NATURE_ID));
		assertTrue(WBINatureUtils.hasNature(solution.getWorkspace().getRoot().getProject("MedA"), WBINatureUtils.MEDIATION_MODULE_NATURE_ID));
		assertTrue(WBINatureUtils.hasNature(solution.getWorkspace().getRoot().getProject("LibA"), WBINatureUtils.LIBRARY_NATURE_ID));
		HashSet<String> references = new HashSet<String>();
		for (IProject referenced : solution.getReferencedProjects()) {
			references.add(referenced.getName());
		}
		// The check compares sets, so reference order does not matter, but the set must be exactly
		// the three new projects plus the ticked one.
		assertEquals(new HashSet<String>(Arrays.asList("ModA", "MedA", "LibA", "Existing")), references);
		assertTrue(solution.getFile("solution.graphml").exists());
	}

	@Test
	public void validationMessages() throws Exception {
		// A project with no nature still occupies the name, which the "Existing" case below relies
		// on.
		project("Existing", null);
		openWizard("Sol");
		// With no new-project row ticked there is nothing to validate, so the page starts complete
		// and without an error.
		assertTrue(fPage.isPageComplete());
		assertNull(fPage.getErrorMessage());
		assertFalse(fPage.fNewModuleName.isEnabled());

		click(fPage.getNewModuleButton());
		assertTrue(fPage.fNewModuleName.isEnabled());
		assertFalse(fPage.isPageComplete());
		assertEquals(IDEWorkbenchMessages.WizardNewProjectCreationPage_projectNameEmpty, fPage.getErrorMessage());

		// Each pair is a module name and its expected error: a clash with the solution name, an
		// existing project, a leading digit, a colon, and a slash whose message is taken from the
		// workspace's own project-name validation.
		String[][] cases = {
				{ "Sol", SolutionEditorMessages.MODULE_AND_LIBRARY_NAMES_CANNOT_BE_SAME },
				{ "Existing", IDEWorkbenchMessages.WizardNewProjectCreationPage_projectExistsMessage },
				{ "1Mod", WBIUIMessages.WIZARD_NEW_ERROR_MESSAGE_INVALID_NAME },
				{ "a:b", WBIUIMessages.WIZARD_NEW_ERROR_MESSAGE_INVALID_NAME },
				{ "a/b", ResourcesPlugin.getWorkspace().validateName("a/b", org.eclipse.core.resources.IResource.PROJECT).getMessage() } };
		for (String[] nameAndMessage : cases) {
			fPage.setNewModuleName(nameAndMessage[0]);
			// The name is passed as the assertion message, so a failure shows which case broke.
			assertEquals(nameAndMessage[0], nameAndMessage[1], fPage.getErrorMessage());
			assertFalse(fPage.isPageComplete());
		}

		// "Same" is valid as a module name on its own; the clash error appears only once the
		// library row gets the same name, and it clears on "Other".
		fPage.setNewModuleName("Same");
		click(fPage.getNewLibraryButton());
		fPage.setNewLibraryName("Same");
		assertEquals(SolutionEditorMessages.MODULE_AND_LIBRARY_NAMES_CANNOT_BE_SAME, fPage.getErrorMessage());
		fPage.setNewLibraryName("Other");
		assertNull(fPage.getErrorMessage());
		assertTrue(fPage.isPageComplete());

		// an unticked row is not checked, whatever its text
		click(fPage.getNewModuleButton());
		// The click has just unticked the module row, so the empty name is ignored and the name
		// field goes back to disabled.
		fPage.setNewModuleName("");
		assertTrue(fPage.isPageComplete());
		assertFalse(fPage.fNewModuleName.isEnabled());
	}

	@Test
	public void projectTableIsSortedWithoutSolutionsAndSelectsAll() throws Exception {
		// Projects of three natures plus one with none; the solution project is expected to stay
		// out of the table, and the rest to be listed sorted by name.
		project("beta", null);
		project("Alpha", WBINatureUtils.MODULE_NATURE_ID);
		project("gamma", WBINatureUtils.LIBRARY_NATURE_ID);
		project("OtherSolution", WBINatureUtils.SOLUTION_NATURE_ID);
		openWizard("Sol");
		String[] names = new String[fPage.getLibTable().getTable().getItemCount()];
		for (int i = 0; i < names.length; i++) {
			names[i] = (String) fPage.getLibTable().getElementAt(i);
		}
		assertArrayEquals(new String[] { "Alpha", "beta", "gamma" }, names);
		assertTrue(fPage.getLibTable().getTable().isVisible());

		// Buttons are found by label with mnemonic ampersands removed; Select All should tick all
		// three rows and Deselect All clear them.
		click(pageButton(WBIUIMessages.WIZARD_EXPORT_FIRSTPAGE_BUTTON_SELECTALL));
		assertEquals(3, fPage.getLibTable().getCheckedElements().length);
		click(pageButton(WBIUIMessages.WIZARD_EXPORT_FIRSTPAGE_BUTTON_DESELECTALL));
		assertEquals(0, fPage.getLibTable().getCheckedElements().length);
	}

	@Test
	public void projectTableIsHiddenWithoutProjects() {
		openWizard("Sol");
		// In an empty workspace both the table and the select-referenced button are expected to be
		// hidden.
		assertFalse(fPage.getLibTable().getTable().getVisible());
		assertFalse(pageButton(WBIUIMessages.NEW_WBISOLUTION_SELECT_REFERENCED_BUTTON_LABEL).getVisible());
	}

	@Test
	public void selectReferencedProjectsFollowsReferencesAndWiring() throws Exception {
		// Project references run A to B to C. D reaches E only through an SCA import file, and H
		// reaches G the same way. F is unrelated. With A and D ticked, the expected result is A,
		// B, C, D and E. G stays out because only the unticked H wires to it, and F stays out
		// because nothing links to it.
		IProject c = project("C", WBINatureUtils.LIBRARY_NATURE_ID);
		IProject b = project("B", WBINatureUtils.MODULE_NATURE_ID, c);
		project("A", WBINatureUtils.MODULE_NATURE_ID, b);
		IProject d = project("D", WBINatureUtils.MODULE_NATURE_ID);
		project("E", WBINatureUtils.MODULE_NATURE_ID);
		project("F", WBINatureUtils.MODULE_NATURE_ID);
		project("G", WBINatureUtils.MODULE_NATURE_ID);
		// The import's module attribute names E, which makes E part of D's wiring.
		write(d, "ToE.import", "<import name=\"ToE\" binding=\"sca\" module=\"E\" export=\"FromD\"/>");
		write(project("H", WBINatureUtils.MODULE_NATURE_ID), "ToG.import", "<import name=\"ToG\" binding=\"sca\" module=\"G\" export=\"X\"/>");
		openWizard("Sol");
		fPage.getLibTable().setChecked("A", true);
		fPage.getLibTable().setChecked("D", true);

		click(pageButton(WBIUIMessages.NEW_WBISOLUTION_SELECT_REFERENCED_BUTTON_LABEL));
		assertEquals(new HashSet<Object>(Arrays.asList("A", "B", "C", "D", "E")),
				new HashSet<Object>(Arrays.asList(fPage.getLibTable().getCheckedElements())));
	}
}
