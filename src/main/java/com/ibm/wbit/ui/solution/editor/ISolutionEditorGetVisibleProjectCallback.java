/*
 * Receives the names of visible projects as plain strings.
 */
package com.ibm.wbit.ui.solution.editor;

public interface ISolutionEditorGetVisibleProjectCallback {
	public void projectNamesReady(String[] projectNames);
}
