package com.ibm.wbit.ui;

import com.ibm.wbit.index.internal.IndexManager;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/** Runs a callback once the index is idle: at once when it is, else on the UI thread after it. */
public class IndexSystemWaiter {

	public static void waitForIndex(final IndexSystemWaiterCallback callback, Shell shell) {
		if (!IndexManager.getIndexManager().isIndexUpdateInProgress()) {
			callback.indexFinished();
			return;
		}
		final Display display = shell != null ? shell.getDisplay() : Display.getDefault();
		Thread waiter = new Thread("Waiting for the index") { //$NON-NLS-1$
			public void run() {
				try {
					Job.getJobManager().join(IndexManager.INDEX_JOB_FAMILY, null);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				if (!display.isDisposed()) {
					display.asyncExec(callback::indexFinished);
				}
			}
		};
		waiter.setDaemon(true);
		waiter.start();
	}
}
