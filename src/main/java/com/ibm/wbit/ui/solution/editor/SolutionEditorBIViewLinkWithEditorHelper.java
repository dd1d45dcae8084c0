/*
 * Listens for diagram selections, keeps only ModuleReference items, and asks the project explorer
 * on the editor's workbench page to select and reveal their projects.
 */
package com.ibm.wbit.ui.solution.editor;

import com.ibm.wbit.ui.logicalview.model.ModuleReference;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.part.ISetSelectionTarget;

/** Shows the projects selected in the diagram in the workbench's project explorer. */
public class SolutionEditorBIViewLinkWithEditorHelper implements ISolutionEditorSelectionChangedListener {

	private final SolutionEditor fEditor;

	public SolutionEditorBIViewLinkWithEditorHelper(SolutionEditor editor) {
		fEditor = editor;
	}

	public void selectionChanged(IStructuredSelection selection) {
		List<IProject> projects = new ArrayList<IProject>();
		for (Object item : selection.toList()) {
			if (item instanceof ModuleReference) {
				projects.add(((ModuleReference) item).getReferencedProject());
			}
		}
		// With no project nodes selected, or no site yet, the explorer keeps its current
		// selection.
		if (projects.isEmpty() || fEditor.getSite() == null) {
			return;
		}
		IViewPart view = fEditor.getSite().getPage().findView(IPageLayout.ID_PROJECT_EXPLORER);
		// When the project explorer is not open, findView returns null and nothing is revealed.
		if (view instanceof ISetSelectionTarget) {
			((ISetSelectionTarget) view).selectReveal(new StructuredSelection(projects));
		}
	}
}
