package com.ibm.wbit.ui.solution.editor;

/** A reference from one indexed element to another. */
public class ElementReference {

	/** An element's name; its local name is the part the editor reads. */
	public static class QName extends javax.xml.namespace.QName {
		private static final long serialVersionUID = 1L;

		public QName(String localName) {
			super(localName);
		}

		public String getLocalName() {
			return getLocalPart();
		}
	}

	public static class ElementInfo {
		public final javax.xml.namespace.QName type;
		public final QName name;

		public ElementInfo(javax.xml.namespace.QName type, QName name) {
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
