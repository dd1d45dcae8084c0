package com.ibm.wbit.ui.solution.server;

import java.util.logging.Logger;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/** The bundle activator: starts the diagram server with the plug-in and stops it with it. */
public class Activator implements BundleActivator {

	private static final Logger LOGGER = Logger.getLogger("com.ibm.wbit.ui.solution.server"); //$NON-NLS-1$

	public static Logger getLogger() {
		return LOGGER;
	}

	public void start(BundleContext context) throws Exception {
		SolutionServerManager.start();
	}

	public void stop(BundleContext context) throws Exception {
		SolutionServerManager.stop();
	}
}
