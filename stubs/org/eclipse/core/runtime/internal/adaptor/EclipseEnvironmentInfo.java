/*
 * Stand-in: the framework's internal environment info, which the platform bundles served for this
 * build no longer hold. It answers only what the solution editor asks: the platform's current NL.
 */
package org.eclipse.core.runtime.internal.adaptor;

import org.eclipse.core.runtime.Platform;

public class EclipseEnvironmentInfo {

	private static final EclipseEnvironmentInfo DEFAULT = new EclipseEnvironmentInfo();

	public static EclipseEnvironmentInfo getDefault() {
		return DEFAULT;
	}

	public String getNL() {
		return Platform.getNL();
	}
}
