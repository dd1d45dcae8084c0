/*
 * Holds localized wizard strings. NLS fills each public static field from the bundle entry with
 * exactly the same name when the class loads, so field names and bundle keys must match. A field
 * with no entry gets a missing-message placeholder instead.
 */
package com.ibm.wbit.ui;

import org.eclipse.osgi.util.NLS;

public class WBIUIMessages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.wbit.ui.messages"; //$NON-NLS-1$

	public static String WIZARD_NEW_MODULE_SELPROJ_GROUP;
	public static String WIZARD_NEW_MODULE_MODULE_NAME;
	public static String WIZARD_NEW_MED_MODULE_MODULE_NAME;
	public static String WIZARD_NEW_SHAREDARTIFACTSMODULE_MODULE_NAME;
	public static String WIZARDPAGE_SELECT_MODULE_USAGE;
	public static String WIZARDPAGE_SELECT_LIBRARY_USAGE;
	public static String WIZARD_EXPORT_FIRSTPAGE_BUTTON_SELECTALL;
	public static String WIZARD_EXPORT_FIRSTPAGE_BUTTON_DESELECTALL;
	public static String NEW_WBISOLUTION_SELECT_REFERENCED_BUTTON_LABEL;
	public static String WIZARD_NEW_ERROR_MESSAGE_INVALID_NAME;

	static {
		NLS.initializeMessages(BUNDLE_NAME, WBIUIMessages.class);
	}
}
