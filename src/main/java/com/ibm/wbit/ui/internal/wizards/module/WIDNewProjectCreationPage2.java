/*
 * Gives dependent-project wizard pages a shared check table. createLibrarySelectionGroup builds
 * the label and the table, lets the subclass fill it, then ticks the preselected projects and
 * hands the group to setHelpForProjectSection. The table's elements are project names as strings,
 * so preselection and readers of getLibTable work with names.
 */
package com.ibm.wbit.ui.internal.wizards.module;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A wizard page with a check table of the workspace's projects that the new project depends on.
 * Subclasses fill the table through populateLibraryList.
 */
public abstract class WIDNewProjectCreationPage2 extends WizardPage {

	protected Label fLabel;
	/**
	 * Null until createLibrarySelectionGroup has run, so callers of getLibTable must allow for
	 * null.
	 */
	private CheckboxTableViewer fLibTable;
	private final List<IProject> fPreSelected;

	public WIDNewProjectCreationPage2(String pageName, String title, List<IProject> preSelected) {
		super(pageName);
		setTitle(title);
		fPreSelected = preSelected;
	}

	public CheckboxTableViewer getLibTable() {
		return fLibTable;
	}

	protected abstract void populateLibraryList(CheckboxTableViewer libTable);

	protected abstract String getDependentProjectTableTitle();

	/**
	 * Does nothing by default; subclasses may attach help to the group built below.
	 */
	protected void setHelpForProjectSection(Composite composite) {
	}

	/** Builds the label and the project table, spanning horizontalSpan columns of parent. */
	protected void createLibrarySelectionGroup(Composite parent, int horizontalSpan, boolean border) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = horizontalSpan;
		composite.setLayoutData(data);
		fLabel = new Label(composite, SWT.NONE);
		fLabel.setText(getDependentProjectTableTitle());
		fLibTable = CheckboxTableViewer.newCheckList(composite, border ? SWT.BORDER : SWT.NONE);
		fLibTable.setContentProvider(ArrayContentProvider.getInstance());
		// The initial input is an empty list, so the table shows nothing until populateLibraryList
		// changes it.
		fLibTable.setInput(new ArrayList<Object>());
		data = new GridData(GridData.FILL_BOTH);
		// Asks for about 150 pixels of table height within the filling grid cell.
		data.heightHint = 150;
		fLibTable.getTable().setLayoutData(data);
		populateLibraryList(fLibTable);
		// Checks by project name, so a preselected project only shows as ticked if the subclass
		// put its name in the table; JFace ignores names it does not find.
		if (fPreSelected != null) {
			for (IProject project : fPreSelected) {
				fLibTable.setChecked(project.getName(), true);
			}
		}
		setHelpForProjectSection(composite);
	}
}
