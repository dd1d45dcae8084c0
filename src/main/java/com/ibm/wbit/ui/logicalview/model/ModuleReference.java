package com.ibm.wbit.ui.logicalview.model;

import org.eclipse.core.resources.IProject;

/** A project as one item of a solution: what the diagram's project nodes stand for. */
public class ModuleReference {

	private final IProject fReferencedProject;

	public ModuleReference(IProject referencedProject) {
		fReferencedProject = referencedProject;
	}

	public IProject getReferencedProject() {
		return fReferencedProject;
	}

	public boolean equals(Object obj) {
		return obj instanceof ModuleReference && fReferencedProject.equals(((ModuleReference) obj).fReferencedProject);
	}

	public int hashCode() {
		return fReferencedProject.hashCode();
	}

	public String toString() {
		return fReferencedProject.getName();
	}
}
