/*
 * Holds the solution editor's translatable strings, which NLS fills from the messages bundle when
 * the class loads. Each public static field receives the entry whose key equals its name.
 */
package com.ibm.wbit.ui.solution.server;

import org.eclipse.osgi.util.NLS;

public class SolutionEditorMessages extends NLS {
	/**
	 * Base name under which the properties files are looked up.
	 */
	private static final String BUNDLE_NAME = "com.ibm.wbit.ui.solution.server.messages"; //$NON-NLS-1$

	public static String APPLICATION_DIAGRAM_PART_NAME;
	public static String NEW_WBISOLUTION_CREATE_MODULE_AND_LIBRARY_BUTTON_TEXT;
	public static String NEW_WBISOLUTION_SELECT_EXISTING_PROJECT_BUTTON_TEXT;
	public static String MODULE_AND_LIBRARY_NAMES_CANNOT_BE_SAME;
	public static String DEFAULT_BEAN_SYSTEM_NAME;
	public static String DEFAULT_HTTP_SYSTEM_NAME;
	public static String DEFAULT_JMS_SYSTEM_NAME;
	public static String DEFAULT_MQ_SYSTEM_NAME;
	public static String DEFAULT_WS_SYSTEM_NAME;
	public static String NEW_WBISOLUTION_WIZARD_TITLE;
	public static String NEW_WBISOLUTION_WIZARD_DESCRIPTION;
	/**
	 * Formatted with NLS.bind and the selection count as argument {0}.
	 */
	public static String STATUS_LINE_ITEMS_SELECTED;
	public static String FIND_DIALOG_TITLE;
	public static String FIND_DIALOG_FIND_LABEL;
	public static String FIND_DIALOG_CASE_SENSITIVE;
	public static String FIND_DIALOG_WRAP;
	public static String FIND_DIALOG_BACKWARDS;
	public static String FIND_DIALOG_FIND_BUTTON;

	static {
		// Runs once on class load, so the fields are set before any caller reads them; renaming a
		// field needs the same key in the bundle.
		NLS.initializeMessages(BUNDLE_NAME, SolutionEditorMessages.class);
	}
}
