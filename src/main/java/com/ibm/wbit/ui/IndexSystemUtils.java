package com.ibm.wbit.ui;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Element;

/**
 * Reads the SCA files of a module. Each file holds one element named after its extension:
 * <pre>
 * Exp1.export:  &lt;export name="Exp1" binding="sca" target="Comp1"/&gt;
 * Imp1.import:  &lt;import name="Imp1" binding="sca" module="ModB" export="Exp1"/&gt;
 *               (binding ws, http, jms, mq, eis or bean: bound to an outside system)
 * Comp1.component: &lt;component name="Comp1" type="process_comp"&gt;&lt;reference name="r1" target="Imp1"/&gt;&lt;/component&gt;
 * </pre>
 * target names a component or an import of the same module.
 */
public class IndexSystemUtils {

	/** The root element of an SCA file, or null when it cannot be read. */
	public static Element readSCAFile(IFile file) {
		try (InputStream in = file.getContents(true)) {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		} catch (Exception e) {
			return null;
		}
	}

	/** The files of the project, at any depth, with the given extension (no dot). */
	public static List<IFile> getSCAFiles(IProject project, final String extension) {
		final List<IFile> files = new ArrayList<IFile>();
		if (project == null || !project.isAccessible()) {
			return files;
		}
		try {
			project.accept(resource -> {
				if (resource.getType() == IResource.FILE && extension.equals(resource.getFileExtension())) {
					files.add((IFile) resource);
				}
				return true;
			});
		} catch (CoreException e) {
			WBIUIPlugin.logError(e, e.getMessage());
		}
		return files;
	}

	/** The existing projects whose exports the imports of project are bound to. */
	public static List<IProject> getSCAReferencedProjects(IProject project) {
		List<IProject> projects = new ArrayList<IProject>();
		for (IFile file : getSCAFiles(project, "import")) { //$NON-NLS-1$
			Element element = readSCAFile(file);
			String module = element == null ? "" : element.getAttribute("module"); //$NON-NLS-1$ //$NON-NLS-2$
			if (!"".equals(module)) { //$NON-NLS-1$
				IProject target = ResourcesPlugin.getWorkspace().getRoot().getProject(module);
				if (target.exists() && !target.equals(project) && !projects.contains(target)) {
					projects.add(target);
				}
			}
		}
		return projects;
	}
}
