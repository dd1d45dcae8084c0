/*
 * Mirrors the diagram's selection in the editor's status line as one item's name, a formatted
 * count or nothing, and clears the line when disposed.
 */
package com.ibm.wbit.ui.solution.editor;

import com.ibm.wbit.ui.solution.server.SolutionEditorMessages;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;

/** Shows the diagram's selection in the status line: the item's name, or how many are selected. */
public class SolutionEditorStatusLineUpdater implements ISolutionEditorSelectionChangedListener {

	private final SolutionEditor fEditor;

	public SolutionEditorStatusLineUpdater(SolutionEditor editor) {
		fEditor = editor;
	}

	public void selectionChanged(IStructuredSelection selection) {
		String message = null;
		// One item shows an IResource's name; anything else shows String.valueOf, which is its
		// toString.
		if (selection.size() == 1) {
			Object item = selection.getFirstElement();
			message = item instanceof IResource ? ((IResource) item).getName() : String.valueOf(item);
		} else if (selection.size() > 1) {
			message = NLS.bind(SolutionEditorMessages.STATUS_LINE_ITEMS_SELECTED, Integer.valueOf(selection.size()));
		}
		setMessage(message);
	}

	private void setMessage(String message) {
		// Without an editor site there is no status line to reach, so the message is dropped.
		if (fEditor.getEditorSite() != null) {
			IStatusLineManager statusLine = fEditor.getEditorSite().getActionBars().getStatusLineManager();
			statusLine.setMessage(message);
		}
	}

	public void dispose() {
		// Passing null clears whatever the last selection left in the status line.
		setMessage(null);
	}
}
