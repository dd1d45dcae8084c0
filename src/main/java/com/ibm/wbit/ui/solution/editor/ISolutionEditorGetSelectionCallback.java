/*
 * Receives a selection handed back through a callback instead of a return value.
 */
package com.ibm.wbit.ui.solution.editor;

import org.eclipse.jface.viewers.IStructuredSelection;

public interface ISolutionEditorGetSelectionCallback {
	public void selectionReady(IStructuredSelection selection);
}
