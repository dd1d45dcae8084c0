/*
 * Called by IndexSystemWaiter: at once when the index is idle, otherwise on the UI thread after
 * the job family finishes.
 */
package com.ibm.wbit.ui;

public interface IndexSystemWaiterCallback {
	public void indexFinished();
}
