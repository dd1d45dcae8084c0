package com.ibm.wbit.ui.solution.server.rest;

import C.C.K;
import C.D.H;
import C.D.M;
import C.D.Y;
import C.D.Z;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds the style and label elements of the diagram's nodes and edges. Each style is one
 * &lt;style kind="..."&gt; element of the response document, put into the given map under its node
 * or edge; the page draws from its attributes.
 */
public class SolutionStyleUtils {

	private static Element style(Document domObject, M styleMap, Object item, String kind, String... attributes) {
		Element style = domObject.createElement("style"); //$NON-NLS-1$
		style.setAttribute("kind", kind); //$NON-NLS-1$
		for (int i = 0; i + 1 < attributes.length; i += 2) {
			style.setAttribute(attributes[i], attributes[i + 1] == null ? "" : attributes[i + 1]); //$NON-NLS-1$
		}
		styleMap.A(item, style);
		return style;
	}

	public static void initImageNodeStyle(Document domObject, M nodeStyleMap, Y node, String imageKey) {
		style(domObject, nodeStyleMap, node, "image", "image", imageKey); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static void initExteriorLabels(Document domObject, M nodeLabelsMap, Y node, String label) {
		Element element = domObject.createElement("label"); //$NON-NLS-1$
		element.setAttribute("text", label); //$NON-NLS-1$
		nodeLabelsMap.A(node, element);
	}

	public static void initComponentNodeStyle(Document domObject, M nodeStyleMap, Y node, String type, String title, boolean truncLabelFromRight, boolean leftAlignLabel, boolean showLabelWrapIcon, boolean isStandAloneRef) {
		style(domObject, nodeStyleMap, node, "component", "type", type, "label", title, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"big", String.valueOf(truncLabelFromRight), "leftAlign", String.valueOf(leftAlignLabel), //$NON-NLS-1$ //$NON-NLS-2$
				"wrapIcon", String.valueOf(showLabelWrapIcon), "standAloneRef", String.valueOf(isStandAloneRef)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static void initEdgeStyle(Document domObject, M edgeStyleMap, H edge, String color, String width) {
		style(domObject, edgeStyleMap, edge, "line", "color", color, "width", width); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public static void initDashedEdgeStyle(Document domObject, M edgeStyleMap, H edge, String color, String width) {
		style(domObject, edgeStyleMap, edge, "dashed", "color", color, "width", width); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public static void initDottedEdgeStyle(Document domObject, M edgeStyleMap, H edge, String color, String width) {
		style(domObject, edgeStyleMap, edge, "dotted", "color", color, "width", width); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public static void initExportNodeStyle(Document domObject, M nodeStyleMap, Y node, String type, String label, boolean truncLabelFromLeft) {
		style(domObject, nodeStyleMap, node, "export", "type", type, "label", label, "truncLeft", String.valueOf(truncLabelFromLeft)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	public static void initImportNodeStyle(Document domObject, M nodeStyleMap, Y node, String type, String label, boolean truncLabelFromLeft) {
		style(domObject, nodeStyleMap, node, "import", "type", type, "label", label, "truncLeft", String.valueOf(truncLabelFromLeft)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/** Interfaces pass (kind, color, fill, label), references (color, state, transaction, fill). */
	public static void initInterfaceReferenceNodeStyle(Document domObject, M nodeStyleMap, Y node, String first, String second, String third, String fourth) {
		style(domObject, nodeStyleMap, node, "port", "values", first + ";" + second + ";" + third + ";" + fourth); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public static void initOtherProjectNodeStyle(Document domObject, M nodeStyleMap, Y node, String title, String type, String kind) {
		style(domObject, nodeStyleMap, node, "project", "label", title, "type", type, "projectKind", kind); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	public static void initModuleNodeStyle(Document domObject, M nodeStyleMap, Y node, String url, String title, boolean isInMem, String type, String typeFullName) {
		style(domObject, nodeStyleMap, node, "module", "url", url, "label", title, "inMem", String.valueOf(isInMem), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				"type", type, "typeName", typeFullName, "expanded", "false", "rpExpanded", "false"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}

	public static void initSolutionNodeStyle(Document domObject, M nodeStyleMap, Y node, String title) {
		style(domObject, nodeStyleMap, node, "solution", "label", title); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static void initSolutionPortNodeStyle(Document domObject, M nodeStyleMap, Y node, String shape) {
		initSolutionPortNodeStyle(domObject, nodeStyleMap, node, shape, ""); //$NON-NLS-1$
	}

	public static void initSolutionPortNodeStyle(Document domObject, M nodeStyleMap, Y node, String shape, String portUrn) {
		style(domObject, nodeStyleMap, node, "solutionPort", "shape", shape, "urn", portUrn); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private static String attribute(K graph, Y node, String name) {
		Object style = graph.B("NodeStyle").get(node); //$NON-NLS-1$
		return style instanceof Element ? ((Element) style).getAttribute(name) : ""; //$NON-NLS-1$
	}

	/** Whether the module's referenced-projects section is open. */
	public static boolean getModuleNodeRPExpansionState(K graph, Y moduleNode) {
		return Boolean.parseBoolean(attribute(graph, moduleNode, "rpExpanded")); //$NON-NLS-1$
	}

	/** Whether the module shows its components (expanded) or only its ports. */
	public static boolean getModuleNodeExpansionState(K graph, Y moduleNode) {
		return Boolean.parseBoolean(attribute(graph, moduleNode, "expanded")); //$NON-NLS-1$
	}

	public static String getComponentNodeType(K graph, Y node) {
		return attribute(graph, node, "type"); //$NON-NLS-1$
	}

	public static boolean isComponentNodeBig(K graph, Y node) {
		return Boolean.parseBoolean(attribute(graph, node, "big")); //$NON-NLS-1$
	}

	/** Whether an edge joins the component to an import of its module. */
	public static boolean isComponentNodeOnImport(K graph, Y node) {
		for (Z edges = node.H(); edges.C(); edges.B()) {
			if ("import-node-type".equals(graph.B("node-2-nodetype").get(edges.P().U()))) { //$NON-NLS-1$ //$NON-NLS-2$
				return true;
			}
		}
		return false;
	}
}
