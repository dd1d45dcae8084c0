/*
 * Holds the mediation module page strings, filled by NLS from the messages bundle when the class
 * loads.
 */
package com.ibm.wbit.sib.module.ui;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.wbit.sib.module.ui.messages"; //$NON-NLS-1$

	public static String WIZARDPAGE_SELECT_MEDMOD_USAGE;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
