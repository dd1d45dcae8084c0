/*
 * Keeps an in-memory map from each .import file to the module name read from it. The map is filled
 * once on first use and then kept current from workspace events. The resource listener only queues
 * touched import files and schedules the single system job. The job drains that queue, re-reads
 * each file and compares the old and new target strings. Only files whose target actually changed
 * yield a delta, and all deltas from one run go to the listeners in one batch. Callers wait for
 * the index by joining INDEX_JOB_FAMILY or polling isIndexUpdateInProgress.
 */
package com.ibm.wbit.index.internal;

import com.ibm.wbit.project.WIDIndexConstants;
import com.ibm.wbit.ui.ElementDefinitionsNotifier;
import com.ibm.wbit.ui.ElementReferenceDelta;
import com.ibm.wbit.ui.IndexSystemUtils;
import com.ibm.wbit.ui.solution.editor.ElementReference;
import com.ibm.wbit.ui.solution.editor.ElementReference.ElementInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;


import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.w3c.dom.Element;

/**
 * Indexes the wiring of the workspace's modules: for each .import file, the module its export
 * binding points at. A changed, added or removed .import is re-read in a job, and the references
 * that changed go to {@link ElementDefinitionsNotifier}.
 */
public class IndexManager implements IResourceChangeListener {

	/**
	 * Family key for the index job; belongsTo compares by identity, so joining this object waits
	 * for fIndexJob and nothing else.
	 */
	public static final Object INDEX_JOB_FAMILY = IndexManager.class;

	/**
	 * Created once, under the class lock, in getIndexManager.
	 */
	private static IndexManager fInstance;

	/**
	 * Module name per import file, "" when the file is unreadable, has no module attribute or was
	 * deleted; deleted files stay as keys holding "".
	 */
	private final Map<IFile, String> fWiringTargets = new HashMap<IFile, String>();
	/**
	 * Insertion-ordered and duplicate-free, so a file touched several times before the job runs is
	 * read once; shared between the listener and the job, so every access synchronizes on this
	 * set.
	 */
	private final Set<IFile> fPendingFiles = new LinkedHashSet<IFile>();

	/**
	 * One job instance for the whole index; files are handed over through fPendingFiles rather
	 * than through the job, since scheduling an already scheduled job does not queue a second
	 * copy.
	 */
	private final Job fIndexJob = new Job("Updating the solution index") { //$NON-NLS-1$
		protected IStatus run(IProgressMonitor monitor) {
			indexPendingFiles();
			return Status.OK_STATUS;
		}

		public boolean belongsTo(Object family) {
			return family == INDEX_JOB_FAMILY;
		}
	};

	/**
	 * Synchronized so two first callers cannot both build an instance and register two listeners;
	 * start finishes before the instance is returned, so the caller always sees a filled map.
	 */
	public static synchronized IndexManager getIndexManager() {
		if (fInstance == null) {
			fInstance = new IndexManager();
			fInstance.start();
		}
		return fInstance;
	}

	/**
	 * The map is filled before the listener is registered, so the initial reading fires no deltas;
	 * setSystem keeps the job out of the progress views.
	 */
	private void start() {
		fIndexJob.setSystem(true);
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			for (IFile file : IndexSystemUtils.getSCAFiles(project, "import")) { //$NON-NLS-1$
				fWiringTargets.put(file, readWiringTarget(file));
			}
		}
		// Only POST_CHANGE events are asked for, so each batch of workspace changes is seen once,
		// after it is done.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
	}

	/**
	 * Any state but NONE counts as busy: waiting, sleeping or running.
	 */
	public boolean isIndexUpdateInProgress() {
		return fIndexJob.getState() != Job.NONE;
	}

	/**
	 * The visitor returns true to descend into every folder and queues added, changed and removed
	 * .import files alike; the job tells a removal apart by file.exists().
	 */
	public void resourceChanged(IResourceChangeEvent event) {
		try {
			event.getDelta().accept(delta -> {
				IResource resource = delta.getResource();
				if (resource.getType() == IResource.FILE && "import".equals(resource.getFileExtension())) { //$NON-NLS-1$
					synchronized (fPendingFiles) {
						fPendingFiles.add((IFile) resource);
					}
				}
				return true;
			});
		} catch (CoreException e) {
			// When visiting fails nothing is scheduled now; files queued before the failure stay
			// and go with the next scheduled run.
			return;
		}
		// Checked under the lock so the emptiness test and the job's drain cannot interleave.
		synchronized (fPendingFiles) {
			if (!fPendingFiles.isEmpty()) {
				fIndexJob.schedule();
			}
		}
	}

	/**
	 * Snapshots and clears the queue under the lock, so the listener can keep adding files while
	 * this run reads from disk; files added meanwhile wait for the next run.
	 */
	private void indexPendingFiles() {
		List<IFile> files;
		synchronized (fPendingFiles) {
			files = new ArrayList<IFile>(fPendingFiles);
			fPendingFiles.clear();
		}
		List<ElementReferenceDelta> deltas = new ArrayList<ElementReferenceDelta>();
		for (IFile file : files) {
			// A deleted file gets "" so its previous reference comes out as removed.
			String newTarget = file.exists() ? readWiringTarget(file) : ""; //$NON-NLS-1$
			String oldTarget = fWiringTargets.put(file, newTarget);
			// Null means the file was never indexed, as for a newly added import; treating it as
			// "" makes the whole new reference count as added.
			if (oldTarget == null) {
				oldTarget = ""; //$NON-NLS-1$
			}
			// Example: Imp1.import in ModA changed from module ModB to ModC gives one delta with
			// new [ModA→ModC] and removed [ModA→ModB]; saving it without changing the module gives
			// none.
			if (!newTarget.equals(oldTarget)) {
				deltas.add(new ElementReferenceDelta(file, wiringReferences(file, newTarget), wiringReferences(file, oldTarget)));
			}
		}
		// Listeners are only called when some target changed, and they run on the job's thread.
		if (!deltas.isEmpty()) {
			ElementDefinitionsNotifier.getInstance().fireElementReferencesChanged(deltas.toArray(new ElementReferenceDelta[0]));
		}
	}

	/**
	 * An unreadable file gives ""; a missing module attribute also gives "", since DOM's
	 * getAttribute returns an empty string then.
	 */
	private static String readWiringTarget(IFile file) {
		Element element = IndexSystemUtils.readSCAFile(file);
		return element == null ? "" : element.getAttribute("module"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * An empty module yields no reference, which is how one side of a delta stays empty. The
	 * source end is the file's project, not the file, and both ends carry the wiring artifact
	 * type.
	 */
	private static ElementReference[] wiringReferences(IFile file, String targetModule) {
		if ("".equals(targetModule)) { //$NON-NLS-1$
			return new ElementReference[0];
		}
		javax.xml.namespace.QName type = WIDIndexConstants.INDEX_QNAME_WIRING_ARTIFACT;
		ElementInfo source = new ElementInfo(type, new ElementReference.QName(file.getProject().getName()));
		ElementInfo target = new ElementInfo(type, new ElementReference.QName(targetModule));
		return new ElementReference[] { new ElementReference(source, target) };
	}
}
