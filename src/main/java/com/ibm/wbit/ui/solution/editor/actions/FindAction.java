/*
 * Opens a single modeless find dialog for the diagram and forwards each search, with its text and
 * three options, to the editor's doFind. run reuses the dialog while its shell is alive and only
 * brings it to the front. The dialog stays open across searches until Close is pressed.
 */
package com.ibm.wbit.ui.solution.editor.actions;

import com.ibm.wbit.ui.solution.editor.SolutionEditor;
import com.ibm.wbit.ui.solution.server.SolutionEditorMessages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/** Opens a find dialog beside the diagram; its Find button searches the page. */
public class FindAction extends Action {

	private final SolutionEditor fEditor;
	private final Shell fShell;
	/**
	 * Null until the first run, and kept after the dialog closes, so run must check its shell as
	 * well.
	 */
	private FindDialog fDialog;

	public FindAction(SolutionEditor editor, Shell shell) {
		fEditor = editor;
		fShell = shell;
	}

	public FindDialog getDialog() {
		return fDialog;
	}

	public void run() {
		// A closed dialog leaves a null or disposed shell, so a new dialog is made; otherwise the
		// open one is activated.
		if (fDialog == null || fDialog.getShell() == null || fDialog.getShell().isDisposed()) {
			fDialog = new FindDialog(fShell);
			fDialog.open();
		} else {
			fDialog.getShell().setActive();
		}
	}

	/** A modeless dialog whose message area shows what the page answers to a find. */
	public class FindDialog extends TitleAreaDialog {

		private Text fFindText;
		private Button fCaseSensitive;
		private Button fWrap;
		private Button fBackwards;

		public FindDialog(Shell shell) {
			super(shell);
			// Modeless, so the diagram stays usable while the dialog is open.
			setShellStyle(SWT.MODELESS | SWT.DIALOG_TRIM | SWT.RESIZE);
			// With blocking off, open returns at once instead of waiting for the dialog to close.
			setBlockOnOpen(false);
		}

		protected Control createDialogArea(Composite parent) {
			getShell().setText(SolutionEditorMessages.FIND_DIALOG_TITLE);
			setTitle(SolutionEditorMessages.FIND_DIALOG_TITLE);
			Composite area = (Composite) super.createDialogArea(parent);
			Composite composite = new Composite(area, SWT.NONE);
			// Two columns: the label sits beside the text field, and each check box spans both.
			composite.setLayout(new GridLayout(2, false));
			composite.setLayoutData(new GridData(GridData.FILL_BOTH));
			new Label(composite, SWT.NONE).setText(SolutionEditorMessages.FIND_DIALOG_FIND_LABEL);
			fFindText = new Text(composite, SWT.BORDER);
			fFindText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			fCaseSensitive = createCheck(composite, SolutionEditorMessages.FIND_DIALOG_CASE_SENSITIVE);
			fWrap = createCheck(composite, SolutionEditorMessages.FIND_DIALOG_WRAP);
			fBackwards = createCheck(composite, SolutionEditorMessages.FIND_DIALOG_BACKWARDS);
			return area;
		}

		private Button createCheck(Composite parent, String text) {
			Button button = new Button(parent, SWT.CHECK);
			button.setText(text);
			button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			return button;
		}

		protected void createButtonsForButtonBar(Composite parent) {
			// Find takes OK_ID and is the default button, so pressing Enter in the field runs a
			// search.
			createButton(parent, IDialogConstants.OK_ID, SolutionEditorMessages.FIND_DIALOG_FIND_BUTTON, true);
			createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, false);
		}

		protected void buttonPressed(int buttonId) {
			// Find searches without closing the dialog; the only other button, Close, closes it.
			if (buttonId == IDialogConstants.OK_ID) {
				fEditor.doFind(fFindText.getText(), fCaseSensitive.getSelection(), fWrap.getSelection(), fBackwards.getSelection());
			} else {
				close();
			}
		}
	}
}
