package com.ibm.wbit.ui.solution.server.rest;

import C.B.I;
import C.B.L;
import C.C.K;
import C.C.n;
import C.D.H;
import C.D.M;
import C.D.Y;
import C.D.Z;

import com.ibm.wbit.ui.solution.server.SolutionEditorMessages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Holds no state of its own. Every method works only through entries fetched from the K it is
 * given by string key, so all calls for one diagram must pass the same graph.
 */
public class SolutionNodeFactory {
	
	/**
	 * DASHED_LINE_COLOR and REGULAR_LINE_COLOR hold the same string. Dashed, dotted and regular
	 * edges therefore differ only in the style routine they are given and in the width string, "2"
	 * against "1".
	 */
	public static final String DASHED_LINE_COLOR = "#ffbbbbbb";
	public static final String REGULAR_LINE_COLOR = "#ffbbbbbb";
	public static final String HIGHLIGHTED_LINE_COLOR = "#ffff8040";
	/**
	 * Used only by createInvisibleEdge, which otherwise styles its edge the same way as
	 * createEdge.
	 */
	public static final String INVISIBLE_LINE_COLOR = "#00ffffff";
	public static final String OTHER_NODE_LABEL_COLOR = "#ffeeeeee";
	
	/**
	 * Fixed arguments for new I(...): interfaces get 20 and 20, references 21 and 18. The 38 pairs
	 * go to untruncated components, imports, exports and solution ports. Their integer halves,
	 * 38/2 = 19, are the horizontal offsets subtracted in the adjust methods.
	 */
	public static final int INTERFACE_WIDTH = 20;
	public static final int INTERFACE_HEIGHT = 20;
	public static final int REFERENCE_WIDTH = 21;
	public static final int REFERENCE_HEIGHT = 18;
	public static final int SOLN_IMPORT_WIDTH = 38;
	public static final int SOLN_IMPORT_HEIGHT = 38;
	public static final int SOLN_EXPORT_WIDTH = 38;
	public static final int SOLN_EXPORT_HEIGHT = 38;
	public static final int DEFAULT_SMALL_MODULE_WIDTH = 300;
	public static final int DEFAULT_SMALL_MODULE_HEIGHT = 200;	
	public static final int DEFAULT_BIG_MODULE_WIDTH = 400;
	public static final int DEFAULT_BIG_MODULE_HEIGHT = 300;
	
	@SuppressWarnings("unchecked")
	public static Y createAdjacentBean(K graph, Document domObject, double xLoc, double yLoc, String url) {
		M nodeStyleMap = (M)graph.B("NodeStyle");
		M nodeExteriorLabelsMap = (M)graph.B("NodeLabels");
		Y beanSystemNode = graph.G();
		graph.A(beanSystemNode, new I(100, 100));
		graph.A(beanSystemNode, new L(xLoc, yLoc));
		SolutionStyleUtils.initImageNodeStyle(domObject, nodeStyleMap, beanSystemNode, "SolutionEditor_bean");
		// The label is the fixed DEFAULT_BEAN_SYSTEM_NAME message, so every bean node gets the
		// same text whatever the caller passes.
		SolutionStyleUtils.initExteriorLabels(domObject, nodeExteriorLabelsMap, beanSystemNode, SolutionEditorMessages.DEFAULT_BEAN_SYSTEM_NAME);
		M nodeTypeMap = (M)graph.B("node-2-nodetype");
		nodeTypeMap.A(beanSystemNode, "bean-system-node-type");
		M nodeURL = (M)graph.B("node-2-nodeurl");
		nodeURL.A(beanSystemNode, url);	
		return beanSystemNode;
	}	
	@SuppressWarnings("unchecked")
	public static Y createAdjacentHTTP(K graph, Document domObject, double xLoc, double yLoc, String url) {
		M nodeStyleMap = (M)graph.B("NodeStyle");
		M nodeExteriorLabelsMap = (M)graph.B("NodeLabels");
		Y httpSystemNode = graph.G();
		// HTTP is the only adjacent kind given new I(100, 50) instead of new I(100, 100).
		graph.A(httpSystemNode, new I(100, 50));
		graph.A(httpSystemNode, new L(xLoc, yLoc));
		SolutionStyleUtils.initImageNodeStyle(domObject, nodeStyleMap, httpSystemNode, "SolutionEditor_http");
		SolutionStyleUtils.initExteriorLabels(domObject, nodeExteriorLabelsMap, httpSystemNode, SolutionEditorMessages.DEFAULT_HTTP_SYSTEM_NAME);
		M nodeTypeMap = (M)graph.B("node-2-nodetype");
		nodeTypeMap.A(httpSystemNode, "http-system-node-type");
		M nodeURL = (M)graph.B("node-2-nodeurl");
		nodeURL.A(httpSystemNode, url);		
		return httpSystemNode;
	}	
	@SuppressWarnings("unchecked")
	public static Y createAdjacentJMS(K graph, Document domObject, double xLoc, double yLoc, String url) {
		M nodeStyleMap = (M)graph.B("NodeStyle");
		M nodeExteriorLabelsMap = (M)graph.B("NodeLabels");
		Y jmsSystemNode = graph.G();
		graph.A(jmsSystemNode, new I(100, 100));
		graph.A(jmsSystemNode, new L(xLoc, yLoc));
		SolutionStyleUtils.initImageNodeStyle(domObject, nodeStyleMap, jmsSystemNode, "SolutionEditor_jms_http");
		SolutionStyleUtils.initExteriorLabels(domObject, nodeExteriorLabelsMap, jmsSystemNode, SolutionEditorMessages.DEFAULT_JMS_SYSTEM_NAME);
		M nodeTypeMap = (M)graph.B("node-2-nodetype");
		nodeTypeMap.A(jmsSystemNode, "jms-system-node-type");	
		M nodeURL = (M)graph.B("node-2-nodeurl");
		nodeURL.A(jmsSystemNode, url);
		return jmsSystemNode;
	}	
	@SuppressWarnings("unchecked")
	public static Y createAdjacentModule(K graph, Document domObject, String title, double xLoc, double yLoc, String url) {
		// create a module node connected to adjacent nodes
		M nodeStyleMap = (M)graph.B("NodeStyle");
		// Unlike the fixed-system creators, the label here is the caller's title. The type
		// "other-ext-module-node-type" differs from the "module-node-type" set by createModule.
		// This node is neither flagged under "node-2-groupNode" nor added to any group list.
		M nodeExteriorLabelsMap = (M)graph.B("NodeLabels");
		Y moduleNode = graph.G();
		graph.A(moduleNode, new I(100, 100));
		graph.A(moduleNode, new L(xLoc, yLoc));
		SolutionStyleUtils.initImageNodeStyle(domObject, nodeStyleMap, moduleNode, "SolutionEditor_module");
		SolutionStyleUtils.initExteriorLabels(domObject, nodeExteriorLabelsMap, moduleNode, title);
		M nodeTypeMap = (M)graph.B("node-2-nodetype");
		nodeTypeMap.A(moduleNode, "other-ext-module-node-type");
		M nodeURL = (M)graph.B("node-2-nodeurl");
		nodeURL.A(moduleNode, url);
		return moduleNode;
	}
	@SuppressWarnings("unchecked")
	public static Y createAdjacentMQ(K graph, Document domObject, double xLoc, double yLoc, String url) {
		M nodeStyleMap = (M)graph.B("NodeStyle");
		M nodeExteriorLabelsMap = (M)graph.B("NodeLabels");
		Y mqSystemNode = graph.G();
		graph.A(mqSystemNode, new I(100, 100));
		graph.A(mqSystemNode, new L(xLoc, yLoc));
		SolutionStyleUtils.initImageNodeStyle(domObject, nodeStyleMap, mqSystemNode, "SolutionEditor_mq");
		SolutionStyleUtils.initExteriorLabels(domObject, nodeExteriorLabelsMap, mqSystemNode, SolutionEditorMessages.DEFAULT_MQ_SYSTEM_NAME);
		M nodeTypeMap = (M)graph.B("node-2-nodetype");
		nodeTypeMap.A(mqSystemNode, "mq-system-node-type");	
		M nodeURL = (M)graph.B("node-2-nodeurl");
		nodeURL.A(mqSystemNode, url);
		return mqSystemNode;
	}	
	/**
	 * Generic form where the caller chooses the image key, the type string and the label. A new
	 * system kind can therefore be added with no new method, and it gets the same new I(100, 100)
	 * as the others.
	 */
	@SuppressWarnings("unchecked")
	public static Y createAdjacentEIS(K graph, Document domObject, double xLoc, double yLoc, String url, String imageKey, String nodeType, String systemName) {
		M nodeStyleMap = (M)graph.B("NodeStyle");
		M nodeExteriorLabelsMap = (M)graph.B("NodeLabels");
		Y eisSystemNode = graph.G();
		graph.A(eisSystemNode, new I(100, 100));
		graph.A(eisSystemNode, new L(xLoc, yLoc));
		SolutionStyleUtils.initImageNodeStyle(domObject, nodeStyleMap, eisSystemNode, imageKey);
		SolutionStyleUtils.initExteriorLabels(domObject, nodeExteriorLabelsMap, eisSystemNode, systemName);
		M nodeTypeMap = (M)graph.B("node-2-nodetype");
		nodeTypeMap.A(eisSystemNode, nodeType);
		M nodeURL = (M)graph.B("node-2-nodeurl");
		nodeURL.A(eisSystemNode, url);
		return eisSystemNode;
	}	
	@SuppressWarnings("unchecked")
	public static Y createAdjacentSolution(K graph, Document domObject, String title, double xLoc, double yLoc, String url) {
		// create a solution node connected or not to adjacent nodes
		M nodeStyleMap = (M)graph.B("NodeStyle");
		// Gets type "other-solution-node-type", not the "solution-node-type" that createSolution
		// records. It also has no "node-2-groupNode" flag, so code that tests for those values
		// will not treat it as a solution group.
		M nodeExteriorLabelsMap = (M)graph.B("NodeLabels");
		Y solutionNode = graph.G();
		graph.A(solutionNode, new I(100, 100));
		graph.A(solutionNode, new L(xLoc, yLoc));
		SolutionStyleUtils.initImageNodeStyle(domObject, nodeStyleMap, solutionNode, "SolutionEditor_solution");
		SolutionStyleUtils.initExteriorLabels(domObject, nodeExteriorLabelsMap, solutionNode, title);
		M nodeTypeMap = (M)graph.B("node-2-nodetype");
		nodeTypeMap.A(solutionNode, "other-solution-node-type");
		M nodeURL = (M)graph.B("node-2-nodeurl");
		nodeURL.A(solutionNode, url);
		return solutionNode;
	}	
	@SuppressWarnings("unchecked")
	public static Y createAdjacentWS(K graph, Document domObject, double xLoc, double yLoc, String url) {
		M nodeStyleMap = (M)graph.B("NodeStyle");
		M nodeExteriorLabelsMap = (M)graph.B("NodeLabels");
		Y wsSystemNode = graph.G();
		graph.A(wsSystemNode, new I(100, 100));
		graph.A(wsSystemNode, new L(xLoc, yLoc));
		SolutionStyleUtils.initImageNodeStyle(domObject, nodeStyleMap, wsSystemNode, "SolutionEditor_ws_globe");
		SolutionStyleUtils.initExteriorLabels(domObject, nodeExteriorLabelsMap, wsSystemNode, SolutionEditorMessages.DEFAULT_WS_SYSTEM_NAME);
		M nodeTypeMap = (M)graph.B("node-2-nodetype");
		nodeTypeMap.A(wsSystemNode, "ws-system-node-type");
		M nodeURL = (M)graph.B("node-2-nodeurl");
		nodeURL.A(wsSystemNode, url);
		return wsSystemNode;
	}	
	/**
	 * Short form that passes truncLabelFromRight true and the other three flags false. The node
	 * therefore gets new I(100, 32).
	 */
	@SuppressWarnings("unchecked")
	public static Y createComponent(K graph, Document domObject, String title, Y groupNode, double xLoc, double yLoc, String url, String type) {	
		return createComponent(graph, domObject, title, groupNode, xLoc, yLoc, url, type, true, false, false, false);
	}	
	/**
	 * When truncLabelFromRight is false, the component gets the 38 by 38 port size instead of 100
	 * by 32. The remaining flags go only to initComponentNodeStyle. The recorded type
	 * "component-node-type" is one of the conditions adjustAllSmallImportAndExports checks when it
	 * gathers import-column children.
	 */
	@SuppressWarnings("unchecked")
	public static Y createComponent(K graph, Document domObject, String title, Y groupNode, double xLoc, double yLoc, String url, String type, boolean truncLabelFromRight, boolean leftAlignLabel, boolean showLabelWrapIcon, boolean isStandAloneRef) {	
		M nodeStyleMap = (M)graph.B("NodeStyle");
		Y componentNode = graph.G();
		if (truncLabelFromRight){
			graph.A(componentNode, new I(100, 32));
		} else {
			graph.A(componentNode, new I(SOLN_IMPORT_WIDTH, SOLN_IMPORT_HEIGHT));
		}
		// xLoc is scaled by 1.1 before use, so 200 goes in as 220.0. The same scaling is applied
		// to exports, imports, interfaces, references and standalone references, but not to
		// modules, libraries, other projects or solutions.
		graph.A(componentNode, new L(xLoc * 1.1, yLoc)); 
		SolutionStyleUtils.initComponentNodeStyle(domObject, nodeStyleMap, componentNode, type, title, truncLabelFromRight, leftAlignLabel, showLabelWrapIcon, isStandAloneRef);
		M nodeGroupNodeMap = (M)graph.B("node-2-groupNode");
		// Flags the component true under "node-2-groupNode", as is done for modules, solutions,
		// imports, exports and solution ports, but not for interfaces, references, libraries or
		// adjacent nodes.
		nodeGroupNodeMap.A(componentNode, true);
		
		// Adds this child's "node-2-id" string to groupNode's list only if the child already has a
		// String id there. A child without one leaves the list unchanged and raises no error.
		setGroupNodeToChildIDMap(graph, groupNode, componentNode);
		
		M nodeTypeMap = (M)graph.B("node-2-nodetype");
		nodeTypeMap.A(componentNode, "component-node-type");
		M nodeURL = (M)graph.B("node-2-nodeurl");
		nodeURL.A(componentNode, url);

		return componentNode;
	}
	/**
	 * Before adding, scans graph.E() for an edge whose W() equals sourceNode and whose U() equals
	 * targetNode. The match is ordered, so an edge stored the other way round is not reused. A
	 * found edge is returned untouched and keeps its earlier style: after createEdge(a, b), a call
	 * to createDashedEdge(a, b) gives back the regular edge.
	 */
	@SuppressWarnings("unchecked")
	public static H createDashedEdge(K graph, Document domObject, Y sourceNode, Y targetNode) { 
		M edgeStyleMap = (M)graph.B("EdgeStyle");
		// check if edge is already added to graph
		H existingEdge = null;
		for(Z iter = graph.E();iter.C();){
			H edge = iter.P();
			if (sourceNode.equals(edge.W()) && targetNode.equals(edge.U())) {
				existingEdge = edge;
				// Breaking here keeps the first match in the graph.E() order, and later matches
				// are never looked at.
				break;
			}
			iter.B();
		}
		if (existingEdge != null) {
			return existingEdge;
		} else {	
			H dashedEdge = graph.A(sourceNode, targetNode);
			// New dashed edges get width "2", against "1" for edges from createEdge.
			SolutionStyleUtils.initDashedEdgeStyle(domObject, edgeStyleMap, dashedEdge, DASHED_LINE_COLOR, "2");
			return dashedEdge;
		}
	}
	/**
	 * Uses the same ordered lookup as createDashedEdge. It differs only in calling
	 * initDottedEdgeStyle, with the same DASHED_LINE_COLOR and width "2".
	 */
	@SuppressWarnings("unchecked")
	public static H createDottedEdge(K graph, Document domObject, Y sourceNode, Y targetNode) { 
		M edgeStyleMap = (M)graph.B("EdgeStyle");
		// check if edge is already added to graph
		H existingEdge = null;
		for(Z iter = graph.E();iter.C();){
			H edge = iter.P();
			if (sourceNode.equals(edge.W()) && targetNode.equals(edge.U())) {
				existingEdge = edge;
				break;
			}
			iter.B();
		}
		if (existingEdge != null) {
			return existingEdge;
		} else {	
			H dottedEdge = graph.A(sourceNode, targetNode);
			SolutionStyleUtils.initDottedEdgeStyle(domObject, edgeStyleMap, dottedEdge, DASHED_LINE_COLOR, "2");
			return dottedEdge;
		}
	}
	/**
	 * Uses the same ordered lookup. New edges get REGULAR_LINE_COLOR and width "1".
	 */
	@SuppressWarnings("unchecked")
	public static H createEdge(K graph, Document domObject, Y sourceNode, Y targetNode) { 
		M edgeStyleMap = (M)graph.B("EdgeStyle");
		// check if edge is already added to graph
		H existingEdge = null;
		for(Z iter = graph.E();iter.C();){
			H edge = iter.P();
			if (sourceNode.equals(edge.W()) && targetNode.equals(edge.U())) {
				existingEdge = edge;
				break;
			}
			iter.B();
		}
		if (existingEdge != null) {
			return existingEdge;
		} else {			
			H edge = graph.A(sourceNode, targetNode);
			SolutionStyleUtils.initEdgeStyle(domObject, edgeStyleMap, edge, REGULAR_LINE_COLOR, "1");
			return edge;
		}
	}	
	/**
	 * truncLabelFromLeft chooses new I(100, 32) over 38 by 38, and the same flag goes on to
	 * initExportNodeStyle along with title as the label text. The type "export-node-type"
	 * is what adjustAllSmallImportAndExports collects for its left column.
	 * adjustAllCurrentSolutionExports looks for the same type on linked nodes when ordering
	 * solution exports.
	 */
	@SuppressWarnings("unchecked")
	public static Y createExport(K graph, Document domObject, String title, Y groupNode, double xLoc, double yLoc, String url, String type, boolean truncLabelFromLeft) {
		M nodeStyleMap = (M)graph.B("NodeStyle");
		Y exportNode = graph.G();
		if (truncLabelFromLeft){
			graph.A(exportNode, new I(100, 32));
		} else {
			graph.A(exportNode, new I(SOLN_EXPORT_WIDTH, SOLN_EXPORT_HEIGHT));
		}		
		graph.A(exportNode, new L(xLoc * 1.1, yLoc)); 
		SolutionStyleUtils.initExportNodeStyle(domObject, nodeStyleMap, exportNode, type, title, truncLabelFromLeft);
		M nodeGroupNodeMap = (M)graph.B("node-2-groupNode");
		nodeGroupNodeMap.A(exportNode, true);
		setGroupNodeToChildIDMap(graph, groupNode, exportNode);
		M nodeTypeMap = (M)graph.B("node-2-nodetype");
		nodeTypeMap.A(exportNode, "export-node-type");
		M nodeURL = (M)graph.B("node-2-nodeurl");
		nodeURL.A(exportNode, url);				
		return exportNode;
	}
	/**
	 * Mirrors createExport with the SOLN_IMPORT constants, also 38 by 38. It
	 * records "import-node-type", which adjustAllCurrentSolutionImports looks for among linked
	 * nodes and adjustAllSmallImportAndExports collects for its right column.
	 */
	@SuppressWarnings("unchecked")
	public static Y createImport(K graph, Document domObject, String title, Y groupNode, double xLoc, double yLoc, String url, String type, boolean truncLabelFromLeft) {
		M nodeStyleMap = (M)graph.B("NodeStyle");
		Y importNode = graph.G();
		if (truncLabelFromLeft){
			graph.A(importNode, new I(100, 32));
		} else {
			graph.A(importNode, new I(SOLN_IMPORT_WIDTH, SOLN_IMPORT_HEIGHT));
		}		
		graph.A(importNode, new L(xLoc * 1.1, yLoc)); 
		SolutionStyleUtils.initImportNodeStyle(domObject, nodeStyleMap, importNode, type, title, truncLabelFromLeft);
		M nodeGroupNodeMap = (M)graph.B("node-2-groupNode");
		nodeGroupNodeMap.A(importNode, true);
		setGroupNodeToChildIDMap(graph, groupNode, importNode);
		M nodeTypeMap = (M)graph.B("node-2-nodetype");
		nodeTypeMap.A(importNode, "import-node-type");
		M nodeURL = (M)graph.B("node-2-nodeurl");
		nodeURL.A(importNode, url);				
		return importNode;
	}
	/**
	 * Always gets new I(20, 20) with x scaled by 1.1. The style call receives the fixed string
	 * "interface" ahead of the colours and label. The type "interface-node-type" is accepted
	 * alongside "export-node-type" when solution exports are sorted. It is not flagged under
	 * "node-2-groupNode".
	 */
	@SuppressWarnings("unchecked")
	public static Y createInterface(K graph, Document domObject, Y groupNode, double xLoc, double yLoc, String url, String sColor, String sFill, String label) {
		M nodeStyleMap = (M)graph.B("NodeStyle");
		Y interfaceNode = graph.G();
		graph.A(interfaceNode, new I(INTERFACE_WIDTH, INTERFACE_HEIGHT));
		graph.A(interfaceNode, new L(xLoc * 1.1, yLoc)); 
		SolutionStyleUtils.initInterfaceReferenceNodeStyle(domObject, nodeStyleMap, interfaceNode, "interface", sColor, sFill, label);
		setGroupNodeToChildIDMap(graph, groupNode, interfaceNode);
		M nodeTypeMap = (M)graph.B("node-2-nodetype");
		nodeTypeMap.A(interfaceNode, "interface-node-type");
		M nodeURL = (M)graph.B("node-2-nodeurl");
		nodeURL.A(interfaceNode, url);				
		return interfaceNode;
	}
	/**
	 * Shares the ordered lookup with the other edge creators. An invisible edge already joining a
	 * pair is therefore what a later createEdge or createDashedEdge for that pair returns, and the
	 * reverse also holds.
	 */
	@SuppressWarnings("unchecked")
	public static H createInvisibleEdge(K graph, Document domObject, Y sourceNode, Y targetNode) { 
		M edgeStyleMap = (M)graph.B("EdgeStyle");
		// check if edge is already added to graph
		H existingEdge = null;
		for(Z iter = graph.E();iter.C();){
			H edge = iter.P();
			if (sourceNode.equals(edge.W()) && targetNode.equals(edge.U())) {
				existingEdge = edge;
				break;
			}
			iter.B();
		}
		if (existingEdge != null) {
			return existingEdge;
		} else {	
			H invisEdge = graph.A(sourceNode, targetNode);
			SolutionStyleUtils.initEdgeStyle(domObject, edgeStyleMap, invisEdge, INVISIBLE_LINE_COLOR, "1");
			return invisEdge;
		}
	}
	/**
	 * Takes its size from the caller's width and height and uses xLoc unscaled. It styles through
	 * initOtherProjectNodeStyle with kind "Library", so it matches createOtherProject with that
	 * kind, except that it records "library-node-type".
	 */
	@SuppressWarnings("unchecked")
	public static Y createLibrary(K graph, Document domObject, String title, Y groupNode, double xLoc, double yLoc, double width, double height, String url, String type) {
		M nodeStyleMap = (M)graph.B("NodeStyle");
		M nodeExteriorLabelsMap = (M)graph.B("NodeLabels");
		Y libraryNode = graph.G();
		graph.A(libraryNode, new I(width, height));		
		graph.A(libraryNode, new L(xLoc, yLoc)); 
		// Here the group list is updated before styling, whereas component-style creators style
		// first. Neither order feeds one step into the other in the shown calls.
		setGroupNodeToChildIDMap(graph, groupNode, libraryNode);
		SolutionStyleUtils.initOtherProjectNodeStyle(domObject, nodeStyleMap, libraryNode, title, type, "Library");
		SolutionStyleUtils.initExteriorLabels(domObject, nodeExteriorLabelsMap, libraryNode, title);
		M nodeTypeMap = (M)graph.B("node-2-nodetype");
		nodeTypeMap.A(libraryNode, "library-node-type");
		M nodeURL = (M)graph.B("node-2-nodeurl");
		nodeURL.A(libraryNode, url);
		return libraryNode;
	}
	/**
	 * The node is flagged under "node-2-groupNode" and is also added as a child of groupNode, so
	 * it is both a group and a member. url goes both to initModuleNodeStyle and to the
	 * "node-2-nodeurl" entry. Its imports and exports are moved by adjustAllSmallImportAndExports,
	 * not here.
	 */
	@SuppressWarnings("unchecked")
	public static Y createModule(K graph, Document domObject, String title, Y groupNode, double xLoc, double yLoc, double width, double height, String url, boolean isInMem, String type, String typeFullName) {		
		M nodeStyleMap = (M)graph.B("NodeStyle");
		M nodeGroupNodeMap = (M)graph.B("node-2-groupNode");
		Y moduleNode = graph.G();
		nodeGroupNodeMap.A(moduleNode, true);
		graph.A(moduleNode, new I(width, height));
		graph.A(moduleNode, new L(xLoc, yLoc));
		SolutionStyleUtils.initModuleNodeStyle(domObject, nodeStyleMap, moduleNode, url, title, isInMem, type, typeFullName);
		setGroupNodeToChildIDMap(graph, groupNode, moduleNode);
		M nodeTypeMap = (M)graph.B("node-2-nodetype");
		nodeTypeMap.A(moduleNode, "module-node-type");
		
		M nodeURL = (M)graph.B("node-2-nodeurl");
		nodeURL.A(moduleNode, url);
		return moduleNode;
	}	
	@SuppressWarnings("unchecked")
	public static Y createOtherProject(K graph, Document domObject, String title, Y groupNode, double xLoc, double yLoc, double width, double height, String url, String type, String kind) {
		M nodeStyleMap = (M)graph.B("NodeStyle");
		M nodeExteriorLabelsMap = (M)graph.B("NodeLabels");
		Y otherProjectNode = graph.G();
		graph.A(otherProjectNode, new I(width, height));		
		graph.A(otherProjectNode, new L(xLoc, yLoc)); 
		setGroupNodeToChildIDMap(graph, groupNode, otherProjectNode);
		SolutionStyleUtils.initOtherProjectNodeStyle(domObject, nodeStyleMap, otherProjectNode, title, type, kind);
		SolutionStyleUtils.initExteriorLabels(domObject, nodeExteriorLabelsMap, otherProjectNode, title);
		M nodeTypeMap = (M)graph.B("node-2-nodetype");
		nodeTypeMap.A(otherProjectNode, "otherprojects-node-type");
		M nodeURL = (M)graph.B("node-2-nodeurl");
		nodeURL.A(otherProjectNode, url);
		return otherProjectNode;
	}	
	@SuppressWarnings("unchecked")
	public static Y createCTProject(K graph, Document domObject, String title, Y groupNode, double xLoc, double yLoc, double width, double height, String url, String type) {
		M nodeStyleMap = (M)graph.B("NodeStyle");
		M nodeExteriorLabelsMap = (M)graph.B("NodeLabels");
		Y ctNode = graph.G();
		graph.A(ctNode, new I(width, height));		
		graph.A(ctNode, new L(xLoc, yLoc)); 
		setGroupNodeToChildIDMap(graph, groupNode, ctNode);
		SolutionStyleUtils.initOtherProjectNodeStyle(domObject, nodeStyleMap, ctNode, title, type, "Ctest");
		SolutionStyleUtils.initExteriorLabels(domObject, nodeExteriorLabelsMap, ctNode, title);
		M nodeTypeMap = (M)graph.B("node-2-nodetype");
		nodeTypeMap.A(ctNode, "comptest-node-type");
		M nodeURL = (M)graph.B("node-2-nodeurl");
		nodeURL.A(ctNode, url);
		return ctNode;
	}	
	/**
	 * Gets new I(21, 18) with x scaled by 1.1. It calls initInterfaceReferenceNodeStyle with
	 * sColor first, then the fixed strings "active" and "no_tx", then sFill, an argument layout
	 * different from createInterface's. The type is "reference-node-type".
	 */
	@SuppressWarnings("unchecked")
	public static Y createReference(K graph, Document domObject, Y groupNode, double xLoc, double yLoc, String url, String sColor, String sFill) {		
		M nodeStyleMap = (M)graph.B("NodeStyle");
		Y referenceNode = graph.G();
		graph.A(referenceNode, new I(REFERENCE_WIDTH, REFERENCE_HEIGHT));
		graph.A(referenceNode, new L(xLoc * 1.1, yLoc)); 
		SolutionStyleUtils.initInterfaceReferenceNodeStyle(domObject, nodeStyleMap, referenceNode, sColor, "active", "no_tx", sFill);
		setGroupNodeToChildIDMap(graph, groupNode, referenceNode);
		M nodeTypeMap= (M)graph.B("node-2-nodetype");
		nodeTypeMap.A(referenceNode, "reference-node-type");
		M nodeURL = (M)graph.B("node-2-nodeurl");
		nodeURL.A(referenceNode, url);
		return referenceNode;
	}	
	/**
	 * Not added to any group's child list; it is only flagged as a group. The adjust methods later
	 * use graph.W(...) of this node to place solution ports.
	 */
	@SuppressWarnings("unchecked")
	public static Y createSolution(K graph, Document domObject, String title, double xLoc, double yLoc, double width, double height, String url) {
		M nodeStyleMap = (M)graph.B("NodeStyle");
		M nodeGroupNodeMap = (M)graph.B("node-2-groupNode");
		M nodeTypeMap = (M)graph.B("node-2-nodetype");
		Y solutionNode = graph.G();
		nodeGroupNodeMap.A(solutionNode, true);
		graph.A(solutionNode, new I(width, height));
		graph.A(solutionNode, new L(xLoc, yLoc));
		SolutionStyleUtils.initSolutionNodeStyle(domObject, nodeStyleMap, solutionNode, title);
		nodeTypeMap.A(solutionNode, "solution-node-type");
		M nodeURL = (M)graph.B("node-2-nodeurl");
		nodeURL.A(solutionNode, url);
		return solutionNode;
	}
	/**
	 * No L is passed here. The position comes only from adjustAllCurrentSolutionExports at the
	 * end, which sets x and y for every solution export in groupNode.
	 */
	@SuppressWarnings("unchecked")
	public static Y createSolutionExport(K graph, Document domObject, Y groupNode, String type, String url) {
		M nodeStyleMap = (M)graph.B("NodeStyle");
		Y solutionExportNode = graph.G();
		graph.A(solutionExportNode, new I(SOLN_IMPORT_WIDTH, SOLN_IMPORT_HEIGHT));
		SolutionStyleUtils.initSolutionPortNodeStyle(domObject, nodeStyleMap, solutionExportNode, "ex_shp");
		M nodeGroupNodeMap = (M)graph.B("node-2-groupNode");
		nodeGroupNodeMap.A(solutionExportNode, true);
		setGroupNodeToChildIDMap(graph, groupNode, solutionExportNode);
		M nodeTypeMap = (M)graph.B("node-2-nodetype");
		nodeTypeMap.A(solutionExportNode, "solution-export-node-type");
		M nodeURL = (M)graph.B("node-2-nodeurl");
		nodeURL.A(solutionExportNode, url);
		// Must run after the type string is recorded, because the adjust method picks children by
		// that string. Every solution export in groupNode is placed again, so the earlier ones
		// shift to narrower slots each time one is added.
		adjustAllCurrentSolutionExports(graph, groupNode);
		return solutionExportNode;
	}
	/**
	 * Mirrors createSolutionExport with style key "imp_shp", type "solution-import-node-type", and
	 * placement by adjustAllCurrentSolutionImports.
	 */
	@SuppressWarnings("unchecked")
	public static Y createSolutionImport(K graph, Document domObject, Y groupNode, String type, String url) {
		M nodeStyleMap = (M)graph.B("NodeStyle");
		Y solutionImportNode = graph.G();
		graph.A(solutionImportNode, new I(SOLN_IMPORT_WIDTH, SOLN_IMPORT_HEIGHT));
		SolutionStyleUtils.initSolutionPortNodeStyle(domObject, nodeStyleMap, solutionImportNode, "imp_shp");
		M nodeGroupNodeMap = (M)graph.B("node-2-groupNode");
		nodeGroupNodeMap.A(solutionImportNode, true);
		setGroupNodeToChildIDMap(graph, groupNode, solutionImportNode);
		M nodeTypeMap = (M)graph.B("node-2-nodetype");
		nodeTypeMap.A(solutionImportNode, "solution-import-node-type");
		M nodeURL = (M)graph.B("node-2-nodeurl");
		nodeURL.A(solutionImportNode, url);
		adjustAllCurrentSolutionImports(graph, groupNode);
		return solutionImportNode;
	}
	/**
	 * Styled with "bpel_shp" and portUrn, but recorded as "solution-import-node-type". It
	 * therefore shares the solution-import column and the step sequence when
	 * adjustAllCurrentSolutionImports runs.
	 */
	@SuppressWarnings("unchecked")
	public static Y createSolutionBPEL(K graph, Document domObject, Y groupNode, String type, String url, String portUrn) {
		M nodeStyleMap = (M)graph.B("NodeStyle");
		Y solutionImportNode = graph.G();
		graph.A(solutionImportNode, new I(SOLN_IMPORT_WIDTH, SOLN_IMPORT_HEIGHT));
		SolutionStyleUtils.initSolutionPortNodeStyle(domObject, nodeStyleMap, solutionImportNode, "bpel_shp", portUrn);
		M nodeGroupNodeMap = (M)graph.B("node-2-groupNode");
		nodeGroupNodeMap.A(solutionImportNode, true);
		setGroupNodeToChildIDMap(graph, groupNode, solutionImportNode);
		M nodeTypeMap = (M)graph.B("node-2-nodetype");
		nodeTypeMap.A(solutionImportNode, "solution-import-node-type");
		M nodeURL = (M)graph.B("node-2-nodeurl");
		nodeURL.A(solutionImportNode, url);
		adjustAllCurrentSolutionImports(graph, groupNode);
		return solutionImportNode;
	}	
	/**
	 * Gets new I(150, 32) and the same style flags as the short createComponent. Its type
	 * "standalone-reference-node-type" is not "component-node-type", so
	 * adjustAllSmallImportAndExports never puts it in the import column.
	 */
	@SuppressWarnings("unchecked")
	public static Y createStandaloneReference(K graph, Document domObject, String title, Y groupNode, double xLoc, double yLoc, String url, String type) {		
		M nodeStyleMap = (M)graph.B("NodeStyle");
		Y saRefNode = graph.G();
		graph.A(saRefNode, new I(150, 32));
		graph.A(saRefNode, new L(xLoc * 1.1, yLoc)); 
		SolutionStyleUtils.initComponentNodeStyle(domObject, nodeStyleMap, saRefNode, type, title, true, false, false, false);
		M nodeGroupNodeMap = (M)graph.B("node-2-groupNode");
		nodeGroupNodeMap.A(saRefNode, true);
		setGroupNodeToChildIDMap(graph, groupNode, saRefNode);
		M nodeTypeMap = (M)graph.B("node-2-nodetype");
		nodeTypeMap.A(saRefNode, "standalone-reference-node-type");
		M nodeURL = (M)graph.B("node-2-nodeurl");
		nodeURL.A(saRefNode, url);
		return saRefNode;
	}
	
	/**
	 * The entry under groupNode may be missing, an ArrayList, or a String in list form. This
	 * method turns it into an ArrayList<String>, adds the child's id, and stores the list back. A
	 * found ArrayList is changed in place and stored again; a found String is replaced by a new
	 * list.
	 */
	@SuppressWarnings("unchecked")
	protected static void setGroupNodeToChildIDMap(K graph, Y groupNode, Y childNode) {
		M groupNodeToChildNodesMap = (M)graph.B("groupNode-2-containingNode");
		C.D.K node2idMap = graph.B("node-2-id");
		List<String> childrenList = null;
		Object groupNodeExisting = groupNodeToChildNodesMap.get(groupNode);
		if (groupNodeExisting == null){
			childrenList = new ArrayList<String>();
		} else if ((groupNodeExisting != null) && (groupNodeExisting instanceof ArrayList)) {
			childrenList = (ArrayList<String>)groupNodeExisting;
		} else if ((groupNodeExisting != null) && (groupNodeExisting instanceof String)) {
			// the stored list was serialized as "[id1, id2, ...]"
			childrenList = new ArrayList<String>();
			String childListStr = (String)groupNodeExisting;
			// The substring drops the first and last characters, then the rest is split on commas
			// and each part trimmed. For example "[m1, m2]" becomes "m1, m2", then "m1" and " m2",
			// then "m1" and "m2". An empty part, as the empty list "[]" gives, adds no id.
			String[] children = childListStr.substring(1,childListStr.length()-1).split(","); 
			for (int i=0; i<children.length; i++) {
				if (children[i].trim().length() > 0) {
					childrenList.add(children[i].trim());
				}
			}
		}
		// Only a String value under "node-2-id" counts. Any other value, including none, adds
		// nothing.
		Object idNodeMapObj = node2idMap.get(childNode);
		if (idNodeMapObj instanceof String){
			// check if the list already contains the id before adding to avoid duplicates!
			if (!childrenList.contains(idNodeMapObj)){
				childrenList.add((String)idNodeMapObj);
			}
		}
		// Stored even when no id was added, so a String entry is turned into an ArrayList on the
		// first call for that group.
		groupNodeToChildNodesMap.A(groupNode, childrenList);	
	}
	
	/**
	 * Takes the children of node whose type is "solution-export-node-type" and sorts them by
	 * linked export or interface nodes. It then gives each a slot of height graph.W(node).D()
	 * divided by their count, with all of them in one column.
	 */
	@SuppressWarnings("unchecked")
	public static void adjustAllCurrentSolutionExports(K graph, Y node){
		M nodeTypeAttrMap = (M)graph.B("node-2-nodetype");
		List<Y> solnExports = new ArrayList<Y>();
    	// get all child export nodes
    	List<Y> nodeList = SolutionRESTHandler.getChildNodesFromGroupNode(graph, node);
    	for (Y childNode : nodeList) {
    		if(((String)nodeTypeAttrMap.get(childNode)).equals("solution-export-node-type")){
    			solnExports.add(childNode);
    		}
    	}
    	int nNumSolnExports = solnExports.size();
    	n solnNodeBound = graph.W(node);
		double solnHeight = solnNodeBound.D();
		// This is double division: a D() of 400 with 4 exports gives 100.0. With no exports it is
		// infinite rather than an exception, and the placement loop below then does nothing.
		double nStepY = solnHeight/nNumSolnExports;
		// sort solution exports as per their association with exports/ifaces
		Collections.sort(solnExports, new Comparator<Y>(){
			@Override
			public int compare(Y node1, Y node2) {
				// Each node's key is the D field of graph.R(target), where target is the first U()
				// among its H() edges typed "export-node-type" or "interface-node-type". A node
				// with no such edge keeps 0, so it sorts ahead of any with a positive key.
				double node1Position = 0, node2Position = 0;
				for (Z eItr1 = node1.H();eItr1.C();){
					H anEdge = eItr1.P();
					Y tgtNode = anEdge.U();
					String nodeType = (String)nodeTypeAttrMap.get(tgtNode);
					if(nodeType.equals("export-node-type") || nodeType.equals("interface-node-type")){
						node1Position = graph.R(tgtNode).D;
						break;
					}
					eItr1.B();
				}
				for (Z eItr2 = node2.H();eItr2.C();){
					H anEdge = eItr2.P();
					Y tgtNode = anEdge.U();
					String nodeType = (String)nodeTypeAttrMap.get(tgtNode);
					if(nodeType.equals("export-node-type") || nodeType.equals("interface-node-type")){
						node2Position = graph.R(tgtNode).D;
						break;
					}
					eItr2.B();
				}
				if (node1Position - node2Position < 0){
					return -1;
				} else {
					return 1;
				}
			}
		});
		int nCount = 0;
		for (Y exportTemp : solnExports) {
	   		// With C() of 100, every export gets x = 100 - 19 = 81, so they all share one column.
	   		double xLoc = solnNodeBound.C() - SOLN_EXPORT_WIDTH/2;
	   		// Centres each export in its own nStepY-tall slot below A(). With nStepY 100, (100 -
	   		// 38)/2 = 31, so the y offsets are 31, 131, 231 and so on, in sorted order.
	   		double yLoc = solnNodeBound.A() + nCount*nStepY + (nStepY - SOLN_EXPORT_HEIGHT)/2;
	   		graph.B(exportTemp, xLoc, yLoc);
	   		nCount++;
		}
	}
	
	/**
	 * Mirrors adjustAllCurrentSolutionExports with three differences. It walks M() edges and reads
	 * their W() ends. It only accepts "import-node-type" as the sort source. It puts the column at
	 * C() + B() - 19, so C() 100 and B() 500 give x 581.
	 */
	@SuppressWarnings("unchecked")
	public static void adjustAllCurrentSolutionImports(K graph, Y node){
		M nodeTypeAttrMap = (M)graph.B("node-2-nodetype");
		List<Y> solnImports = new ArrayList<Y>();
    	// get all child import nodes
    	List<Y> nodeList = SolutionRESTHandler.getChildNodesFromGroupNode(graph, node);
    	for (Y childNode : nodeList) {
    		if(((String)nodeTypeAttrMap.get(childNode)).equals("solution-import-node-type")){
    			solnImports.add(childNode);
    		}
    	}
    	int nNumSolnImports = solnImports.size();
    	n solnNodeBound = graph.W(node);
		double solnHeight = solnNodeBound.D();
		double nStepY = solnHeight/nNumSolnImports;
		// sort solution imports as per their association with imports
		Collections.sort(solnImports, new Comparator<Y>(){
			@Override
			public int compare(Y node1, Y node2) {
				double node1Position = 0, node2Position = 0;
				for (Z eItr1 = node1.M();eItr1.C();){
					H anEdge = eItr1.P();
					Y tgtNode = anEdge.W();
					String nodeType = (String)nodeTypeAttrMap.get(tgtNode);
					if(nodeType.equals("import-node-type")){
						node1Position = graph.R(tgtNode).D;
						break;
					}
					eItr1.B();
				}
				for (Z eItr2 = node2.M();eItr2.C();){
					H anEdge = eItr2.P();
					Y tgtNode = anEdge.W();
					String nodeType = (String)nodeTypeAttrMap.get(tgtNode);
					if(nodeType.equals("import-node-type")){
						node2Position = graph.R(tgtNode).D;
						break;
					}
					eItr2.B();
				}
				if (node1Position - node2Position < 0){
					return -1;
				} else {
					return 1;
				}
			}
		});
		int nCount = 0;
		for (Y importTemp : solnImports) {
			double xLoc = solnNodeBound.C() + solnNodeBound.B() - SOLN_IMPORT_WIDTH/2;
			double yLoc = solnNodeBound.A() + nCount*nStepY + (nStepY - SOLN_IMPORT_HEIGHT)/2;
			graph.B(importTemp, xLoc, yLoc);
			nCount++;
		}
	}	
	/**
	 * Acts only when getModuleNodeRPExpansionState is true. It then grows the module by 30 per
	 * ":"-separated referenced-project entry, up to 100 in all.
	 */
	public static void adjustModuleSizeForReferencedProjectSection(K graph, Y moduleNode){
		if (SolutionStyleUtils.getModuleNodeRPExpansionState(graph, moduleNode)){
			Y associatedProjectNode = SolutionRESTHandler.getProjectForModuleNode(graph, moduleNode);
			String refProjString = SolutionRESTHandler.getReferencedProjectString(associatedProjectNode);
			// "a:b" gives 2 entries and 60. Five entries would give 150, which the cap below
			// lowers to 100.
			int numOfLinesInRP = refProjString.split(":").length;
			int expansionHeight = numOfLinesInRP * 30; // height reserved per referenced project line
			if ((numOfLinesInRP * 30) > 100){	// cap the expansion height at 100
				 expansionHeight = 100;
			}
			// The value is zero only when split returns no elements, as with a string made only of
			// colons. In that case the module is left as it is.
			if (expansionHeight != 0){
				// Passes Q(moduleNode) unchanged and X(moduleNode) plus the expansion. The amount
				// is added to the current value, so every call adds it again.
				graph.A(moduleNode, graph.Q(moduleNode), graph.X(moduleNode) + expansionHeight);
			}
		}
	}
	/**
	 * Returns without moving anything when getModuleNodeExpansionState is true. Otherwise it
	 * places export children in one column and import-column children in another. Each uses (D() -
	 * 100)/count as the slot height and adds 75 to every y.
	 */
	@SuppressWarnings("unchecked")
	public static void adjustAllSmallImportAndExports(K graph, Y node){
		M moduleNodeTypeAttrMap = (M)graph.B("node-2-nodetype");
		List<Y> exports = new ArrayList<Y>();
		// get all child export nodes
		boolean moduleExpand = SolutionStyleUtils.getModuleNodeExpansionState(graph, node);
		if (moduleExpand){
			return;
		}
		List<Y> nodeList = SolutionRESTHandler.getChildNodesFromGroupNode(graph, node);
		for (Y childNode : nodeList) {
			if(((String)moduleNodeTypeAttrMap.get(childNode)).equals("export-node-type")){
				exports.add(childNode);
			}
		}
		Collections.sort(exports, new Comparator<Y>(){
			@Override
			public int compare(Y node1, Y node2) {
				double node1Position = 0, node2Position = 0;
				// Only the first element of each node's M() is read. The key is the D field of
				// graph.R of that edge's W(). A null iterator or null edge leaves the key at 0.
				Z eItr1 = node1.M();
				Z eItr2 = node2.M();
				if (eItr1 != null) {
					H anEdge = eItr1.P();
					if (anEdge != null) {
						Y tgtNode = anEdge.W();
						node1Position = graph.R(tgtNode).D;
					}
				}
				if (eItr2 != null) {
					H anEdge = eItr2.P();
					if (anEdge != null) {
						Y tgtNode = anEdge.W();
						node2Position = graph.R(tgtNode).D;
					}
				}
				if (node1Position - node2Position < 0){
					return -1;
				} else {
					return 1;
				}
			}
		});
		int nNumExports = exports.size();
		n moduleNodeBound = graph.W(node);
		double moduleHeight = moduleNodeBound.D();
		// With D() of 300 and 2 exports, the slot is 100. The y offsets from A() are then (100 -
		// 38)/2 + 75 = 106 and 206.
		double nStepY = (moduleHeight-100)/nNumExports;
		int nCount = 0;
		for (Y exportTemp : exports) {
			double xLoc = moduleNodeBound.C() - SOLN_EXPORT_WIDTH/2;
			double yLoc = moduleNodeBound.A() + nCount*nStepY + (nStepY - SOLN_EXPORT_HEIGHT)/2 + 75;
			graph.B(exportTemp, xLoc, yLoc);
			nCount++;
		}
		
		List<Y> imports = new ArrayList<Y>();
		// get all child IMPORT nodes
		List<Y> childNodes = SolutionRESTHandler.getChildNodesFromGroupNode(graph, node);
		for (Y childNode : childNodes) {
			String nodeType = (String)moduleNodeTypeAttrMap.get(childNode);
			// Besides import nodes, this also takes components whose component type is
			// "process_comp", that are not big, and that SolutionStyleUtils reports as on an
			// import. Such components line up in the import column.
			if(nodeType.equals("import-node-type") ||
			((nodeType.equals("component-node-type")) && 
			("process_comp".equals(SolutionStyleUtils.getComponentNodeType(graph, childNode))) && 
			!SolutionStyleUtils.isComponentNodeBig(graph, childNode) && 
			SolutionStyleUtils.isComponentNodeOnImport(graph, childNode))){
				imports.add(childNode);
			}
		}
		// Here the key comes from the first element of each node's H(), using that edge's U() end.
		// A null iterator, a null edge or a null U() leaves it at 0.
		Collections.sort(imports, new Comparator<Y>(){
			@Override
			public int compare(Y importNode1, Y importNode2) {
				double node1Position = 0, node2Position = 0;
				Z eItr1 = importNode1.H();
				Z eItr2 = importNode2.H();
				if (eItr1 != null) {
					H anEdge = eItr1.P();
					if (anEdge != null && anEdge.U() != null) {
						Y tgtNode = anEdge.U();
						node1Position = graph.R(tgtNode).D;
					}
				}
				if (eItr2 != null) {
					H anEdge = eItr2.P();
					if (anEdge != null && anEdge.U() != null) {
						Y tgtNode = anEdge.U();
						node2Position = graph.R(tgtNode).D;
					}
				}
				if (node1Position - node2Position < 0){
					return -1;
				} else {
					return 1;
				}
			}
		});
		int nNumImports = imports.size();
		moduleHeight = moduleNodeBound.D();
		// The step is recomputed with the import count, so the two columns are spaced
		// independently. Two exports and four imports in a height of 300 give slots of 100 and 50.
		nStepY = (moduleHeight-100)/nNumImports;
		nCount = 0;
		for (Y importTemp : imports) {
			// The import column sits at C() + B() - 19, across from the export column at C() - 19.
			double xLoc = moduleNodeBound.C() + moduleNodeBound.B() - SOLN_IMPORT_WIDTH/2;
			double yLoc = moduleNodeBound.A() + nCount*nStepY + (nStepY - SOLN_IMPORT_HEIGHT)/2 + 75;
			graph.B(importTemp, xLoc, yLoc);
			nCount++;
		}
	}
}
