/*
 * Action that hands printing to the given editor's doPrint each time it runs.
 */
package com.ibm.wbit.ui.solution.editor.actions;

import com.ibm.wbit.ui.solution.editor.SolutionEditor;

import org.eclipse.jface.action.Action;

public class PrintAction extends Action {

	private final SolutionEditor fEditor;

	public PrintAction(SolutionEditor editor) {
		fEditor = editor;
	}

	public void run() {
		fEditor.doPrint();
	}
}
