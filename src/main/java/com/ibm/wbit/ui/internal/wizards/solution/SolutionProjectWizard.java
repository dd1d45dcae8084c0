/*
 * init gathers the open non-solution projects selected when the wizard opens. They reach the
 * second page as its preselection, and they are the fallback reference list if that page never
 * built its table. performFinish reads every name and flag from the page widgets on the UI thread.
 * It then runs one workspace operation that creates the new projects first and the solution last,
 * so the solution's description can reference them. A failure is logged and shown on the second
 * page, and the wizard stays open.
 */
package com.ibm.wbit.ui.internal.wizards.solution;

import com.ibm.wbit.project.nature.WBINatureUtils;
import com.ibm.wbit.ui.WBIUIPlugin;
import com.ibm.wbit.ui.solution.server.SolutionEditorMessages;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

/**
 * Creates a solution: page 1 names it, page 2 picks the new module, mediation module and library
 * to create and the existing projects it holds. Finish creates the projects with their natures, makes
 * the solution reference them and writes the solution's empty diagram, solution.graphml.
 */
public class SolutionProjectWizard extends Wizard implements INewWizard {

	private WizardNewProjectCreationPage fMainPage;
	private WIDNewSolutionCreationPage2 fProjectsPage;
	/**
	 * Filled only in init, which must run before addPages because the second page receives this
	 * list.
	 */
	private final List<IProject> fPreSelectedProjects = new ArrayList<IProject>();

	public SolutionProjectWizard() {
		setWindowTitle(SolutionEditorMessages.NEW_WBISOLUTION_WIZARD_TITLE);
		setNeedsProgressMonitor(true);
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		for (Object item : selection.toList()) {
			if (item instanceof IProject && ((IProject) item).isAccessible() && !WBINatureUtils.isWBISolutionProject((IProject) item)) {
				fPreSelectedProjects.add((IProject) item);
			}
		}
	}

	public void addPages() {
		fMainPage = new WizardNewProjectCreationPage("solutionPage1"); //$NON-NLS-1$
		fMainPage.setTitle(SolutionEditorMessages.NEW_WBISOLUTION_WIZARD_TITLE);
		fMainPage.setDescription(SolutionEditorMessages.NEW_WBISOLUTION_WIZARD_DESCRIPTION);
		addPage(fMainPage);
		fProjectsPage = new WIDNewSolutionCreationPage2("solutionPage2", SolutionEditorMessages.NEW_WBISOLUTION_WIZARD_TITLE, fPreSelectedProjects); //$NON-NLS-1$
		addPage(fProjectsPage);
	}

	public WizardNewProjectCreationPage getMainPage() {
		return fMainPage;
	}

	public boolean performFinish() {
		// All widget values are read here, before the operation, because the operation runs forked
		// on another thread and cannot touch widgets.
		final String solutionName = fMainPage.getProjectName();
		final List<String[]> newProjects = new ArrayList<String[]>();
		// When the page built no new-module button, no new projects are created.
		if (fProjectsPage.getNewModuleButton() != null) {
			addNewProject(newProjects, fProjectsPage.getNewModuleButton().getSelection(), fProjectsPage.getNewModuleName(), WBINatureUtils.MODULE_NATURE_ID);
			addNewProject(newProjects, fProjectsPage.getNewMediationModuleButton().getSelection(), fProjectsPage.getNewMediationModuleName(), WBINatureUtils.MEDIATION_MODULE_NATURE_ID);
			addNewProject(newProjects, fProjectsPage.getNewLibraryButton().getSelection(), fProjectsPage.getNewLibraryName(), WBINatureUtils.LIBRARY_NATURE_ID);
		}
		// Each new project's name comes first, followed by the checked existing projects.
		final List<String> referenced = new ArrayList<String>();
		for (String[] project : newProjects) {
			referenced.add(project[0]);
		}
		// The checked elements are project names, hence the cast to String.
		if (fProjectsPage.getLibTable() != null) {
			for (Object name : fProjectsPage.getLibTable().getCheckedElements()) {
				referenced.add((String) name);
			}
		} else {
			// Used when the second page never built its table: the preselected projects become the
			// references.
			for (IProject project : fPreSelectedProjects) {
				referenced.add(project.getName());
			}
		}
		// Runs as one workspace operation, so resource listeners such as IndexManager get a single
		// change notification at the end.
		WorkspaceModifyOperation operation = new WorkspaceModifyOperation() {
			protected void execute(IProgressMonitor monitor) throws CoreException {
				IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
				for (String[] project : newProjects) {
					// New projects get only their own nature and reference nothing.
					createProject(root.getProject(project[0]), project[1], new IProject[0], monitor);
				}
				IProject[] references = new IProject[referenced.size()];
				for (int i = 0; i < references.length; i++) {
					references[i] = root.getProject(referenced.get(i));
				}
				IProject solution = root.getProject(solutionName);
				createProject(solution, WBINatureUtils.SOLUTION_NATURE_ID, references, monitor);
				// An empty directed graph whose id is the solution name, with no nodes or edges.
				String graph = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<graphml xmlns=\"http://graphml.graphdrawing.org/xmlns\">\n<graph id=\"" //$NON-NLS-1$
						+ solutionName + "\" edgedefault=\"directed\"/>\n</graphml>\n"; //$NON-NLS-1$
				// Throws CoreException when solution.graphml already exists; that failure surfaces
				// below as an InvocationTargetException.
				solution.getFile("solution.graphml").create(new ByteArrayInputStream(graph.getBytes(StandardCharsets.UTF_8)), true, monitor); //$NON-NLS-1$
			}
		};
		try {
			// Forked and not cancelable; a CoreException from execute arrives wrapped in
			// InvocationTargetException.
			getContainer().run(true, false, operation);
			return true;
		} catch (InvocationTargetException e) {
			// Projects created before the failure are kept. Returning false keeps the wizard open
			// with the message shown.
			WBIUIPlugin.logError(e.getCause(), e.getCause().getMessage());
			fProjectsPage.setErrorMessage(e.getCause().getMessage());
		} catch (InterruptedException e) {
			// Restores the interrupt flag and reports the finish as not done.
			Thread.currentThread().interrupt();
		}
		return false;
	}

	/**
	 * Skips an unticked choice or an empty name; each entry is a name and nature pair.
	 */
	private static void addNewProject(List<String[]> newProjects, boolean ticked, String name, String natureId) {
		if (ticked && !"".equals(name)) { //$NON-NLS-1$
			newProjects.add(new String[] { name, natureId });
		}
	}

	/**
	 * Creates the project with one nature and the given references, then opens it, since create
	 * leaves a new project closed.
	 */
	private static void createProject(IProject project, String natureId, IProject[] references, IProgressMonitor monitor) throws CoreException {
		IProjectDescription description = project.getWorkspace().newProjectDescription(project.getName());
		description.setNatureIds(new String[] { natureId });
		description.setReferencedProjects(references);
		project.create(description, monitor);
		project.open(monitor);
	}
}
