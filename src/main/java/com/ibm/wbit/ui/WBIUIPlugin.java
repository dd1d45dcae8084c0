package com.ibm.wbit.ui;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.FrameworkUtil;

public class WBIUIPlugin {

	/** Writes the error to the platform's log under this plug-in. */
	public static void logError(Throwable e, String message) {
		String id = FrameworkUtil.getBundle(WBIUIPlugin.class).getSymbolicName();
		ILog.of(FrameworkUtil.getBundle(WBIUIPlugin.class)).log(new Status(IStatus.ERROR, id, message, e));
	}
}
