package com.ibm.wbit.ui.solution.editor;

import javax.xml.namespace.QName;

/** A reference from one indexed element to another. */
public class ElementReference {

	public static class ElementInfo {
		public final QName type;
		public final QName name;

		public ElementInfo(QName type, QName name) {
			this.type = type;
			this.name = name;
		}
	}

	public final ElementInfo sourceElement;
	public final ElementInfo targetElement;

	public ElementReference(ElementInfo sourceElement, ElementInfo targetElement) {
		this.sourceElement = sourceElement;
		this.targetElement = targetElement;
	}
}
