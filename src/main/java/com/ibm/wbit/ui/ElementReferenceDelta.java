/*
 * Carries one file's reference change as two arrays: references now present and references gone.
 * IndexManager puts at most one entry in each, and leaves a side empty when its module name is "".
 */
package com.ibm.wbit.ui;

import com.ibm.wbit.ui.solution.editor.ElementReference;

import org.eclipse.core.resources.IFile;

/** The references of one file that the index found added or removed. */
public class ElementReferenceDelta {

	public final IFile sourceFile;
	public final ElementReference[] newElementReferences;
	public final ElementReference[] removedElementReferences;

	public ElementReferenceDelta(IFile sourceFile, ElementReference[] newElementReferences, ElementReference[] removedElementReferences) {
		this.sourceFile = sourceFile;
		this.newElementReferences = newElementReferences;
		this.removedElementReferences = removedElementReferences;
	}
}
