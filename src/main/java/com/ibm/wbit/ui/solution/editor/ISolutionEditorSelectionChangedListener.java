/*
 * Receives each new diagram selection; the link-with-editor helper reveals the selected projects.
 */
package com.ibm.wbit.ui.solution.editor;

import org.eclipse.jface.viewers.IStructuredSelection;

public interface ISolutionEditorSelectionChangedListener {
	public void selectionChanged(IStructuredSelection selection);
}
