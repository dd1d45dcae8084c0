package com.ibm.wbit.ui.internal.logicalview;

import org.eclipse.jface.viewers.IStructuredSelection;

/** An editor whose contents can be selected from outside and asked for their selection. */
public interface IEditorWithSelectionAwareContents {

	public void setSelection(IStructuredSelection selection);

	public IStructuredSelection getSelectionFromEditor();
}
