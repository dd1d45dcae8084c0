/*
 * Action whose run calls the editor's invokeSaveAction, leaving all saving to the editor.
 */
package com.ibm.wbit.ui.solution.editor.actions;

import com.ibm.wbit.ui.solution.editor.SolutionEditor;

import org.eclipse.jface.action.Action;

public class SaveAction extends Action {

	private final SolutionEditor fEditor;

	public SaveAction(SolutionEditor editor) {
		fEditor = editor;
	}

	public void run() {
		fEditor.invokeSaveAction();
	}
}
