package com.ibm.wbit.index.search;

import com.ibm.wbit.index.internal.IndexManager;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

/** Searches the index for references between files. */
public class FileRefSearcher {

	/** Makes the searcher ready: waits until the index is up to date. */
	public void initialize(Object scope, IProgressMonitor monitor) throws InterruptedException {
		IndexManager.getIndexManager();
		Job.getJobManager().join(IndexManager.INDEX_JOB_FAMILY, monitor);
	}
}
