/*
 * Keeps one shared list of reference listeners and calls each in the order added, with the whole
 * batch, on the thread that fires.
 */
package com.ibm.wbit.ui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tells the listeners when the index finds the references of a file changed. */
public class ElementDefinitionsNotifier {

	private static final ElementDefinitionsNotifier INSTANCE = new ElementDefinitionsNotifier();

	/**
	 * Copy-on-write, so a listener may add or remove listeners during a fire; the fire in progress
	 * still walks the old snapshot.
	 */
	private final List<IElementReferencesListener> fListeners = new CopyOnWriteArrayList<IElementReferencesListener>();

	public static ElementDefinitionsNotifier getInstance() {
		return INSTANCE;
	}

	/**
	 * A listener already present is not added again, so it is called once per batch.
	 */
	public void addElementReferencesListener(IElementReferencesListener listener) {
		if (!fListeners.contains(listener)) {
			fListeners.add(listener);
		}
	}

	public void removeElementReferencesListener(IElementReferencesListener listener) {
		fListeners.remove(listener);
	}

	public void fireElementReferencesChanged(ElementReferenceDelta[] deltas) {
		for (IElementReferencesListener listener : fListeners) {
			listener.elementReferencesChanged(deltas);
		}
	}
}
