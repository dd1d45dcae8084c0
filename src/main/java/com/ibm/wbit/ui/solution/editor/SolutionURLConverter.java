package com.ibm.wbit.ui.solution.editor;

import com.ibm.wbit.ui.logicalview.model.ModuleReference;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Turns the URLs of the diagram's nodes into model objects and back:
 * "solution:/S" is the solution project S, "project:/P" a {@link ModuleReference} to project P,
 * "project:/P/path" the file at path in P (an export, import or component).
 */
public class SolutionURLConverter {

	public static final String SOLUTION_SCHEME = "solution:/"; //$NON-NLS-1$
	public static final String PROJECT_SCHEME = "project:/"; //$NON-NLS-1$

	public static Object getModelObject(String url) {
		if (url == null) {
			return null;
		}
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		if (url.startsWith(SOLUTION_SCHEME) && url.length() > SOLUTION_SCHEME.length()) {
			return root.getProject(url.substring(SOLUTION_SCHEME.length()));
		}
		if (url.startsWith(PROJECT_SCHEME) && url.length() > PROJECT_SCHEME.length()) {
			String path = url.substring(PROJECT_SCHEME.length());
			int slash = path.indexOf('/');
			if (slash < 0) {
				return new ModuleReference(root.getProject(path));
			}
			return root.getProject(path.substring(0, slash)).getFile(path.substring(slash + 1));
		}
		return null;
	}

	public static String getURL(String solutionName, Object object) {
		if (object instanceof ModuleReference) {
			return PROJECT_SCHEME + ((ModuleReference) object).getReferencedProject().getName();
		}
		if (object instanceof IFile) {
			IFile file = (IFile) object;
			return PROJECT_SCHEME + file.getProject().getName() + "/" + file.getProjectRelativePath(); //$NON-NLS-1$
		}
		if (object instanceof IProject) {
			String name = ((IProject) object).getName();
			return (name.equals(solutionName) ? SOLUTION_SCHEME : PROJECT_SCHEME) + name;
		}
		return ""; //$NON-NLS-1$
	}
}
