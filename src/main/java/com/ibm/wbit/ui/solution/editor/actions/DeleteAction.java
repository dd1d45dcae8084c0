/*
 * Lets the user delete the diagram's selection through the editor's doDelete, and is enabled only
 * while something is selected.
 */
package com.ibm.wbit.ui.solution.editor.actions;

import com.ibm.wbit.ui.solution.editor.ISolutionEditorSelectionChangedListener;
import com.ibm.wbit.ui.solution.editor.SolutionEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;

/** Deletes the diagram's selection; enabled while something is selected. */
public class DeleteAction extends Action implements ISolutionEditorSelectionChangedListener {

	private final SolutionEditor fEditor;

	public DeleteAction(SolutionEditor editor) {
		fEditor = editor;
	}

	public void selectionChanged(IStructuredSelection selection) {
		// Re-evaluated on every selection change the editor reports; an empty selection disables
		// the action.
		setEnabled(!selection.isEmpty());
	}

	public void run() {
		fEditor.doDelete();
	}
}
