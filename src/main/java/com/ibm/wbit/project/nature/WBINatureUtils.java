package com.ibm.wbit.project.nature;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * The natures of solution, module, mediation module and library projects, and the questions the
 * wizard and the solution editor ask about them.
 */
public class WBINatureUtils {

	public static final String SOLUTION_NATURE_ID = "com.ibm.wbit.ui.solution.server.solutionnature"; //$NON-NLS-1$
	public static final String MODULE_NATURE_ID = "com.ibm.wbit.ui.solution.server.modulenature"; //$NON-NLS-1$
	public static final String MEDIATION_MODULE_NATURE_ID = "com.ibm.wbit.ui.solution.server.mediationmodulenature"; //$NON-NLS-1$
	public static final String LIBRARY_NATURE_ID = "com.ibm.wbit.ui.solution.server.librarynature"; //$NON-NLS-1$

	/** The runtime class of the natures declared in plugin.xml; they carry no builder. */
	public static class Nature implements IProjectNature {
		private IProject fProject;
		public void configure() {
		}
		public void deconfigure() {
		}
		public IProject getProject() {
			return fProject;
		}
		public void setProject(IProject project) {
			fProject = project;
		}
	}

	public static boolean hasNature(IProject project, String natureId) {
		try {
			return project != null && project.isAccessible() && project.hasNature(natureId);
		} catch (CoreException e) {
			return false;
		}
	}

	public static boolean isWBISolutionProject(IProject project) {
		return hasNature(project, SOLUTION_NATURE_ID);
	}

	public static boolean isGeneralModuleProject(IProject project) {
		return hasNature(project, MODULE_NATURE_ID) || hasNature(project, MEDIATION_MODULE_NATURE_ID);
	}

	public static boolean isProjectReferencedBySolution(IProject project, IProject solution) {
		if (project == null || !isWBISolutionProject(solution)) {
			return false;
		}
		try {
			for (IProject referenced : solution.getReferencedProjects()) {
				if (referenced.equals(project)) {
					return true;
				}
			}
		} catch (CoreException e) {
		}
		return false;
	}

	/** The open projects of the workspace that a solution can hold: all but solutions. */
	public static IProject[] getAllValidSolutionContainingProjects() {
		List<IProject> projects = new ArrayList<IProject>();
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			if (project.isAccessible() && !isWBISolutionProject(project)) {
				projects.add(project);
			}
		}
		return projects.toArray(new IProject[0]);
	}

	/**
	 * The projects that project references; with recursive also those they reference in turn,
	 * with onlyAccessible only open ones, and with includeSelf the project itself.
	 */
	public static IProject[] getDeepReferences(IProject project, boolean recursive, boolean onlyAccessible, boolean includeSelf) {
		Set<IProject> found = new LinkedHashSet<IProject>();
		collectReferences(project, recursive, onlyAccessible, found);
		if (includeSelf) {
			found.add(project);
		} else {
			found.remove(project);
		}
		return found.toArray(new IProject[0]);
	}

	private static void collectReferences(IProject project, boolean recursive, boolean onlyAccessible, Set<IProject> found) {
		if (!project.isAccessible()) {
			return;
		}
		try {
			for (IProject referenced : project.getReferencedProjects()) {
				if ((!onlyAccessible || referenced.isAccessible()) && found.add(referenced) && recursive) {
					collectReferences(referenced, recursive, onlyAccessible, found);
				}
			}
		} catch (CoreException e) {
		}
	}
}
