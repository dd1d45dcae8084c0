package com.ibm.wbit.project;

import javax.xml.namespace.QName;

public class WIDIndexConstants {

	/** The element type of a module's wiring: a reference between two wiring artifacts is one module's import bound to another's export. */
	public static final QName INDEX_QNAME_WIRING_ARTIFACT = new QName("com.ibm.wbit.index", "wiringArtifact"); //$NON-NLS-1$ //$NON-NLS-2$
}
