/*
 * A wizard page for a new solution with three optional rows, each pairing a check box with a name
 * field, for a new module, mediation module and library to create, above a check table of existing
 * projects. Ticking a box enables its field. Every tick or edit reruns validatePage, which calls
 * validateProjectName on each ticked field and sets page completion from the result. The table
 * holds project names as plain strings, sorted by populateLibraryList. The names are turned back
 * into IProject handles through the workspace root when the referenced-projects button walks their
 * references and checks each project it reaches.
 */
package com.ibm.wbit.ui.internal.wizards.solution;

import com.ibm.icu.text.Collator;
import com.ibm.wbit.index.search.FileRefSearcher;
import com.ibm.wbit.project.nature.WBINatureUtils;
import com.ibm.wbit.sib.module.ui.Messages;
import com.ibm.wbit.ui.IndexSystemUtils;
import com.ibm.wbit.ui.UIMnemonics;
import com.ibm.wbit.ui.WBIUIMessages;
import com.ibm.wbit.ui.WBIUIPlugin;
import com.ibm.wbit.ui.internal.wizards.module.WIDNewProjectCreationPage2;
import com.ibm.wbit.ui.solution.server.SolutionEditorMessages;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.ecore.xml.type.internal.DataValue;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;

/**
 * Reuses the parent page's project table (getLibTable), its label fLabel and
 * createLibrarySelectionGroup, and adds the three create-new rows above them.
 */
public class WIDNewSolutionCreationPage2 extends WIDNewProjectCreationPage2 {

	/**
	 * Each check button's selection decides both whether its paired text field is enabled and
	 * whether validatePage checks that field.
	 */
	protected Button fNewModuleButton;
	protected Button fNewMediationModuleButton;
	protected Button fNewLibraryButton;
	protected Button fFromPatternsButton;

	protected Text fNewModuleName;
	protected Text fNewMedModuleName;
	protected Text fNewLibName;

	protected List<IProject> fPreSelectedProjects;

	/**
	 * Pixel width hints for GridData: the preferred width of each name field, and the width of the
	 * empty spacer label that fills the first column of each row.
	 */
	private static final int TEXT_WIDTH_HINT = 250;
	private static final int INDENT_WIDTH_HINT = 10;

	public WIDNewSolutionCreationPage2(String pageName, String title) {
		// Passes null so the page starts with no preselected projects.
		this(pageName, title, null);
	}

	public WIDNewSolutionCreationPage2(String pageName, String title, List<IProject> preSelectedProjects) {
		super(pageName, title, preSelectedProjects);
	}

	/**
	 * Fetches the valid solution-containing projects, sorts them by name with the default-locale
	 * ICU collator, and adds their names, not the IProject objects, to the table; with no projects
	 * nothing is added. For example, "beta" and "Alpha" are added as Alpha, beta, unlike a plain
	 * String compare, which puts "Alpha" first only because uppercase codes are lower.
	 */
	protected void populateLibraryList(final CheckboxTableViewer libTable) {
		final IProject allLibProjs[] = WBINatureUtils.getAllValidSolutionContainingProjects();
		if (allLibProjs.length > 0) {

			Arrays.sort(allLibProjs, new Comparator<IProject>() {

				public int compare(IProject o1, IProject o2) {
					return Collator.getInstance().compare(o1.getName(), o2.getName());
				}

				public boolean equals(Object obj) {
					return false;
				}
			});

			// Copies the names into an array that follows the sorted order, so the table shows
			// rows in collator order.
			String libNames[] = new String[allLibProjs.length];
			for (int i = 0; i < allLibProjs.length; i++) {
				libNames[i] = allLibProjs[i].getName();
			}
			libTable.add(libNames);
		}
	}

	protected String getDependentProjectTableTitle() {
		return 	WBIUIMessages.WIZARD_NEW_MODULE_SELPROJ_GROUP;
	}


	/**
	 * Lays out a one-column top composite holding a message label, a three-column grid of
	 * create-new rows, the project table group, and a three-column row of push buttons.
	 */
	public void createControl(Composite parent) {

		Composite composite = new Composite(parent, SWT.NULL);
		composite.setFont(parent.getFont());
		GridLayout topLayout = new GridLayout();
		topLayout.numColumns = 1;
		composite.setLayout(topLayout);
		composite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL
				| GridData.GRAB_VERTICAL | GridData.FILL_BOTH));

		// Initializes dialog-unit font metrics from the parent before any controls are sized.
		initializeDialogUnits(parent);


		Label newArtifactsModuleMessageLabel = new Label(composite,SWT.NONE); 
		newArtifactsModuleMessageLabel.setText(SolutionEditorMessages.NEW_WBISOLUTION_CREATE_MODULE_AND_LIBRARY_BUTTON_TEXT);
		Composite artifactModuleControl = new Composite(composite, SWT.NONE);
		GridLayout artifactModuleLayout = new GridLayout();
		artifactModuleLayout.numColumns = 3;
		artifactModuleControl.setLayout(artifactModuleLayout);
		artifactModuleControl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Label label;
		GridData data;
		label = new Label (artifactModuleControl,SWT.NONE);
		data = new GridData ();
		data.widthHint = INDENT_WIDTH_HINT;
		label.setLayoutData(data);
		// Each row is created as spacer, check button, text field; with three columns, this
		// creation order is what puts each control in its column and starts a new row after every
		// third child.
		fNewModuleButton = new Button(artifactModuleControl, SWT.CHECK);
		fNewModuleButton.setText(WBIUIMessages.WIZARD_NEW_MODULE_MODULE_NAME);
		fNewModuleButton.setToolTipText(WBIUIMessages.WIZARDPAGE_SELECT_MODULE_USAGE);
		fNewModuleName = new Text(artifactModuleControl, SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = TEXT_WIDTH_HINT;
		fNewModuleName.setLayoutData(data);
		// Any edit revalidates all three ticked fields, not just this one, because validatePage
		// checks them together.
		fNewModuleName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setPageComplete(validatePage());
			}
		});
		PlatformUI.getWorkbench().getHelpSystem().setHelp(fNewModuleButton,"com.ibm.wbit.ui.solution.server.solw0033");
		PlatformUI.getWorkbench().getHelpSystem().setHelp(fNewModuleName,"com.ibm.wbit.ui.solution.server.solw0035");

		label = new Label (artifactModuleControl,SWT.NONE);
		data = new GridData ();
		data.widthHint = INDENT_WIDTH_HINT;
		label.setLayoutData(data);

		fNewMediationModuleButton = new Button(artifactModuleControl, SWT.CHECK);
		fNewMediationModuleButton.setText(WBIUIMessages.WIZARD_NEW_MED_MODULE_MODULE_NAME);
		fNewMediationModuleButton.setToolTipText(Messages.WIZARDPAGE_SELECT_MEDMOD_USAGE);
		fNewMedModuleName = new Text(artifactModuleControl, SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = TEXT_WIDTH_HINT;
		fNewMedModuleName.setLayoutData(data);
		fNewMedModuleName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setPageComplete(validatePage());
			}
		});
		PlatformUI.getWorkbench().getHelpSystem().setHelp(fNewMediationModuleButton,"com.ibm.wbit.ui.solution.server.solw0038");
		PlatformUI.getWorkbench().getHelpSystem().setHelp(fNewMedModuleName,"com.ibm.wbit.ui.solution.server.solw0037");


		label = new Label (artifactModuleControl,SWT.NONE);
		data = new GridData ();
		data.widthHint = INDENT_WIDTH_HINT;
		label.setLayoutData(data);
		fNewLibraryButton = new Button(artifactModuleControl, SWT.CHECK);
		fNewLibraryButton.setText(WBIUIMessages.WIZARD_NEW_SHAREDARTIFACTSMODULE_MODULE_NAME);
		fNewLibraryButton.setToolTipText(WBIUIMessages.WIZARDPAGE_SELECT_LIBRARY_USAGE);
		fNewLibName = new Text(artifactModuleControl, SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = TEXT_WIDTH_HINT;
		fNewLibName.setLayoutData(data);
		fNewLibName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setPageComplete(validatePage());
			}
		});
		PlatformUI.getWorkbench().getHelpSystem().setHelp(fNewLibraryButton,"com.ibm.wbit.ui.solution.server.solw0036");
		PlatformUI.getWorkbench().getHelpSystem().setHelp(fNewLibName,"com.ibm.wbit.ui.solution.server.solw0040");

		
		createLibrarySelectionGroup(composite, 1, false);

		// Holds the select-all, deselect-all and referenced-projects buttons side by side in three
		// columns.
		Composite buttonComposite = new Composite(composite, SWT.NONE);
		buttonComposite.setFont(parent.getFont());
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		buttonComposite.setLayout(layout);
		buttonComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		
		
		//select all button
		Button selectAllButton = new Button(buttonComposite, SWT.PUSH);
		selectAllButton.setText(WBIUIMessages.WIZARD_EXPORT_FIRSTPAGE_BUTTON_SELECTALL);
		selectAllButton.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {
				getLibTable().setAllChecked(true);

			}
		});
		
		//deselect all button
		Button deselectAllButton = new Button(buttonComposite, SWT.PUSH);
		deselectAllButton.setText(WBIUIMessages.WIZARD_EXPORT_FIRSTPAGE_BUTTON_DESELECTALL);
		deselectAllButton.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {
				getLibTable().setAllChecked(false);

			}
		});

		FileRefSearcher searcher = new FileRefSearcher();
		try {
			searcher.initialize(null, new NullProgressMonitor());
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		final Button fromReferencesButton = new Button(
				buttonComposite, SWT.PUSH);
		fromReferencesButton
				.setText(WBIUIMessages.NEW_WBISOLUTION_SELECT_REFERENCED_BUTTON_LABEL);
		fromReferencesButton.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);

			}

			// Depth-first walk from refProj: visitedProjects records each project it reaches, so every
			// project is expanded at most once and reference cycles end. For an accessible project
			// it checks its deep references that are not yet checked, then its SCA-referenced
			// projects, collects the newly reached ones in reachedProjects and recurses into each.
			// Example: with only A checked, A referencing B and B referencing C, visiting A checks
			// B (and C if the deep references include it), then recursing into B and C marks C.
			public void addReferencedProjects(IProject refProj,
					Set<IProject> visitedProjects) {
				if (visitedProjects.contains(refProj)) {
					return;
				}
				visitedProjects.add(refProj);
				final List<IProject> reachedProjects = new ArrayList<IProject>();

				if (refProj!=null && refProj.isAccessible()) {
					// add deep referenced projects
					for (IProject ip : WBINatureUtils.getDeepReferences(refProj, true,true,false)) {
						// The lookup uses the project name because the table elements are name
						// strings.
						if (getLibTable().getChecked(ip.getName())) {
							continue;
						}
						getLibTable().setChecked(ip.getName(), true);
						reachedProjects.add(ip);

					}
					// add projects referenced through SCA
					for (IProject ip : IndexSystemUtils.getSCAReferencedProjects(refProj)) {
						if (reachedProjects.contains(ip)) {
							continue;
						}
						getLibTable().setChecked(ip.getName(), true);
						reachedProjects.add(ip);
					}
				}

				for (IProject refP : reachedProjects) {
					addReferencedProjects(refP, visitedProjects);
				}

			}

			/**
			 * Checks the projects referenced by the currently checked projects.
			 */
			public void widgetSelected(SelectionEvent e) {
				// One visited set is shared across all roots in a click, so a project reachable
				// from two checked roots is expanded only once.
				final Set<IProject> visitedProjects = new HashSet<IProject>();
				// A snapshot of the checked names is taken before the walk, so projects checked
				// during it are reached through recursion, not through this loop.
				Object[] selObjs = getLibTable().getCheckedElements();
				for (Object obj : selObjs) {

					if (!(obj instanceof String)) {
						continue;
					}
					String projName = (String) obj;
					IProject ipProj = ResourcesPlugin.getWorkspace()
							.getRoot().getProject(projName);

					addReferencedProjects(ipProj,visitedProjects);

				}
			}
		});
		PlatformUI.getWorkbench().getHelpSystem().setHelp(fromReferencesButton,"com.ibm.wbit.ui.solution.server.solw0053");
		
		// Relabels the parent's table label for solutions.
		fLabel.setText(SolutionEditorMessages.NEW_WBISOLUTION_SELECT_EXISTING_PROJECT_BUTTON_TEXT);

		// One listener serves all three check buttons and resyncs every field's enabled state from
		// its button, so it doesn't matter which button fired before revalidating.
		SelectionListener selListener = new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {
				if(fNewModuleButton.getSelection())
					fNewModuleName.setEnabled(true);
				else
					fNewModuleName.setEnabled(false);
				if(fNewLibraryButton.getSelection())
					fNewLibName.setEnabled(true);
				else
					fNewLibName.setEnabled(false);
				if(fNewMediationModuleButton.getSelection())
					fNewMedModuleName.setEnabled(true);
				else
					fNewMedModuleName.setEnabled(false);
				setPageComplete(validatePage());
			}};
			fNewModuleButton.addSelectionListener(selListener);
			fNewLibraryButton.addSelectionListener(selListener);
			fNewMediationModuleButton.addSelectionListener(selListener);

			// hide the project selection when there are no projects to select
			if(WBINatureUtils.getAllValidSolutionContainingProjects().length == 0){
				fLabel.setVisible(false);
				getLibTable().getTable().setVisible(false);
				selectAllButton.setVisible(false);
				deselectAllButton.setVisible(false);
				fromReferencesButton.setVisible(false);
			}


			// disable name fields by default
			fNewModuleName.setEnabled(false);
			fNewLibName.setEnabled(false);
			fNewMedModuleName.setEnabled(false);

			UIMnemonics.setWizardPageMnemonics(composite, true);

			// With no box ticked, validatePage returns true, so the page starts complete; the
			// messages are then cleared so the page opens without any message.
			setPageComplete(validatePage());
			setErrorMessage(null);
			setMessage(null);
			setControl(composite);

	}

	/////////////////////////////////////////////////////////
	// VALIDATION METHODS
	/////////////////////////////////////////////////////////

	protected boolean validatePage(){
		// Checks ticked fields in the order module, library, mediation module; the first failure
		// returns false and keeps the error that validateProjectName set. Unticked fields are
		// ignored whatever their text.
		if (fNewModuleButton.getSelection())
			if(!validateProjectName(fNewModuleName.getText()))
				return false;
		if (fNewLibraryButton.getSelection())
			if(!validateProjectName(fNewLibName.getText()))
				return false;
		if (fNewMediationModuleButton.getSelection())
			if(!validateProjectName(fNewMedModuleName.getText()))
				return false;
		setErrorMessage(null);
		setMessage(null);
		return true;
	}

	/**
	 * Validates the name of the project.
	 * Returns <code>true</code> if valid, otherwise <code>false</code>.
	 */
	protected boolean validateProjectName(String fieldString) {
		// Used below to check the name's syntax as a project resource name.
		IWorkspace workspace = IDEWorkbenchPlugin.getPluginWorkspace();

		// An empty name is rejected before any other check.
		if (fieldString.equals("")) { //$NON-NLS-1$
			setErrorMessage(IDEWorkbenchMessages.WizardNewProjectCreationPage_projectNameEmpty);
			return false;
		}
		
		// Seeds the set with the main page's project name, then adds each ticked, enabled,
		// non-empty field's name in order; a repeat gives the same-name error. This runs for every
		// field whatever fieldString is, so the clash is reported on the first field validatePage
		// checks. Example: main page "Sol" with module "Sol" fails; module "X" with library "X"
		// fails when the library name is added.
		Set<String> validNames = new HashSet<String>();
		validNames.add(((SolutionProjectWizard)getWizard()).getMainPage().getProjectName());
		
		if (fNewModuleButton.getSelection() && fNewModuleName.isEnabled()){
			String name = fNewModuleName.getText();
			if(!"".equals(name)){
				if(validNames.contains(name)){
					setErrorMessage(SolutionEditorMessages.MODULE_AND_LIBRARY_NAMES_CANNOT_BE_SAME);
					return false;
				}
				else
					validNames.add(name);
					
			}	
		}

		if (fNewLibraryButton.getSelection() && fNewLibName.isEnabled()){
			String name = fNewLibName.getText();
			if(!"".equals(name)){
				if(validNames.contains(name)){
					setErrorMessage(SolutionEditorMessages.MODULE_AND_LIBRARY_NAMES_CANNOT_BE_SAME);
					return false;
				}
				else
					validNames.add(name);
					
			}	
		}
		
		if (fNewMediationModuleButton.getSelection() && fNewMedModuleName.isEnabled()){
			String name = fNewMedModuleName.getText();
			if(!"".equals(name)){
				if(validNames.contains(name)){
					setErrorMessage(SolutionEditorMessages.MODULE_AND_LIBRARY_NAMES_CANNOT_BE_SAME);
					return false;
				}
				else
					validNames.add(name);
					
			}	
		}

		// Applies the workspace's own project-name rules.
		IStatus nameStatus = workspace.validateName(fieldString,IResource.PROJECT);
		if (!nameStatus.isOK()) {
			setErrorMessage(nameStatus.getMessage());
			return false;
		}

		// Getting a handle does not create a project, so exists() tells whether the name is
		// already taken in the workspace.
		IProject proj = getProjectHandle(fieldString);

		if (proj.exists()) {
			setErrorMessage(IDEWorkbenchMessages.WizardNewProjectCreationPage_projectExistsMessage);
			return false;
		}
		// The name must also be a valid XML NCName, so for example "1Mod" or "a:b" is rejected
		// even though the workspace accepts it.
		if(!DataValue.XMLChar.isValidNCName(fieldString)){
			setErrorMessage(WBIUIMessages.WIZARD_NEW_ERROR_MESSAGE_INVALID_NAME);
			return false;
		}

		//reject names that differ only in case from an existing folder
		File file = ResourcesPlugin.getWorkspace().getRoot().getLocation().append(fieldString).toFile(); 
		if (file == null)
			return true;
		try{
			// On a case-insensitive file system, an existing folder "Foo" in the workspace
			// location makes the name "foo" resolve to a canonical path ending in Foo, which
			// differs from the absolute path, so the name is rejected and the message shows the
			// existing spelling.
			if (file.exists() && !file.getCanonicalPath().equals(file.getAbsolutePath())) {
				setErrorMessage(NLS.bind(org.eclipse.core.internal.utils.Messages.resources_existsDifferentCase, file.getCanonicalPath()));
				return false;
			}
		}
		catch(IOException e){
			// An IOException is only logged; validation goes on to return true.
			WBIUIPlugin.logError(e, e.getMessage());
		}

		return true;
	}


	public String getNewModuleName() {
		// Each getter returns an empty string before createControl has built the fields.
		return (fNewModuleName == null) ? "" : fNewModuleName.getText();
	}

	public String getNewLibraryName() {
		return (fNewLibName == null) ? "" : fNewLibName.getText();
	}

	public String getNewMediationModuleName() {
		return (fNewMedModuleName == null) ? "" : fNewMedModuleName.getText();
	}

	public void setNewMediationModuleName(String newValue) {
		// Each setter does nothing before the controls exist, so values set earlier are not kept.
		if (fNewMedModuleName != null)
			fNewMedModuleName.setText(newValue);
	}

	public void setNewModuleName(String newValue) {
		if (fNewModuleName != null)
			fNewModuleName.setText(newValue);
	}

	public void setNewLibraryName(String newValue) {
		if (fNewLibName != null)
			fNewLibName.setText(newValue);
	}

	public Button getNewModuleButton() {
		return fNewModuleButton;
	}

	public Button getNewLibraryButton() {
		return fNewLibraryButton;
	}

	public Button getNewMediationModuleButton() {
		return fNewMediationModuleButton;
	}
	/**
	 * Returns a workspace-root handle, whether or not the project exists.
	 */
	public IProject getProjectHandle(String projectName) {
		return ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
	}

	protected void setHelpForProjectSection(Composite composite) {
		// Hook from the parent page that attaches this page's help context to the project section
		// composite.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite,"com.ibm.wbit.ui.solution.server.solw0050");
	}
}
