/*
 * Receives each batch of reference deltas, on whichever thread fired the batch.
 */
package com.ibm.wbit.ui;

public interface IElementReferencesListener {
	public void elementReferencesChanged(ElementReferenceDelta[] deltas);
}
