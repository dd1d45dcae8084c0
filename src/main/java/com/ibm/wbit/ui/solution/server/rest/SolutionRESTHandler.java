/*
 * Serves the solution diagram's REST calls: it reads the query, resolves appName to a workspace
 * project and picks the work by HTTP method, turning any failure into a 500 answer that carries
 * the exception message. A graph request runs buildGraph, which lays out the solution's referenced
 * projects and their SCA files through createNodes. It then overlays solution.graphml through
 * mergeSaved and serialises every node and edge to GraphML with addData. REFERENCED_PROJECTS is
 * static state filled during each build and read back by getReferencedProjectString. A POST only
 * passes a runnable to the matching open editor, and the file is written when that editor runs it.
 */
package com.ibm.wbit.ui.solution.server.rest;

import C.C.K;
import C.D.H;
import C.D.M;
import C.D.Y;
import C.D.Z;

import com.ibm.wbit.project.nature.WBINatureUtils;
import com.ibm.wbit.ui.IndexSystemUtils;
import com.ibm.wbit.ui.solution.editor.SolutionEditor;
import com.ibm.wbit.ui.solution.server.Activator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The REST handler of the diagram server, all on ?appName=SOLUTION:
 * GET answers the solution's graph as GraphML, built from the workspace and merged with what
 * solution.graphml saved (node positions and module colours by URL, sticky notes);
 * POST hands the posted graph to the solution's open editor as its save runnable;
 * DELETE with &amp;project=P removes project P from the solution's references.
 */
public class SolutionRESTHandler implements HttpHandler {

	/**
	 * buildGraph registers one fresh M per key. addData then writes a data element for each key
	 * that has an entry, in this order, except node-2-id, which becomes the id attribute.
	 */
	private static final String[] MAP_KEYS = { "NodeStyle", "NodeLabels", "EdgeStyle", "node-2-nodetype", "node-2-nodeurl", "node-2-id", "node-2-groupNode", "groupNode-2-containingNode" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
	/**
	 * Import bindings that still get a solution port and an adjacent system node when the import
	 * names no module and matches no export.
	 */
	private static final List<String> SYSTEM_BINDINGS = Arrays.asList("ws", "http", "jms", "mq", "eis", "bean"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	/**
	 * Holds each module node's referenced-project string from the builds. Weak keys let an entry
	 * go once its node is no longer reachable, and the synchronized wrapper guards concurrent
	 * access.
	 */
	private static final Map<Y, String> REFERENCED_PROJECTS = Collections.synchronizedMap(new WeakHashMap<Y, String>());

	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		// Splits the raw query on '&'; a null query gives no parameters, and a repeated name keeps
		// its last value.
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) { //$NON-NLS-1$
			int eq = pair.indexOf('=');
			// Pairs without '=' or with an empty name are dropped, and only the value is
			// URL-decoded as UTF-8, so 'a=b%20c' maps a to 'b c'.
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String appName = query.get("appName"); //$NON-NLS-1$
		byte[] answer = new byte[0];
		int status = 200;
		try {
			IProject solution = ResourcesPlugin.getWorkspace().getRoot().getProject(appName);
			// A project that does not exist or is closed fails isAccessible and ends in the 500
			// path below.
			if (!solution.isAccessible()) {
				throw new IllegalArgumentException("No open solution " + appName); //$NON-NLS-1$
			}
			// POST and DELETE answer with an empty body; any other method, GET included, builds
			// and returns the graph.
			if ("POST".equals(exchange.getRequestMethod())) { //$NON-NLS-1$
				save(solution, exchange.getRequestBody().readAllBytes());
			} else if ("DELETE".equals(exchange.getRequestMethod())) { //$NON-NLS-1$
				removeReference(solution, query.get("project")); //$NON-NLS-1$
			} else {
				answer = buildGraph(solution);
				exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch (Exception e) {
			Activator.getLogger().log(Level.SEVERE, "Solution diagram request failed: " + exchange.getRequestURI(), e); //$NON-NLS-1$
			status = 500;
			answer = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
		}
		// An empty answer is announced with length -1, meaning no body, so a successful POST or
		// DELETE returns 200 with nothing after the headers.
		exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	/** Hands the save to the solution's open editor, whose save waits for this runnable. */
	private static void save(IProject solution, final byte[] graph) {
		// Editors are matched on this file, so only an editor opened on the solution's own
		// solution.graphml receives the save.
		final IFile file = solution.getFile("solution.graphml"); //$NON-NLS-1$
		// Editors are UI objects, so the search runs later on the display thread. handle has
		// already answered 200 by then, and if no matching editor is open, the posted bytes are
		// never written.
		Display.getDefault().asyncExec(() -> {
			for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
				for (IWorkbenchPage page : window.getPages()) {
					for (IEditorReference reference : page.getEditorReferences()) {
						// getEditor(false) gives null for editors that were never restored, so
						// those are skipped; every matching editor gets its own runnable.
						IEditorPart editor = reference.getEditor(false);
						if (editor instanceof SolutionEditor && editor.getEditorInput() instanceof IFileEditorInput
								&& file.equals(((IFileEditorInput) editor.getEditorInput()).getFile())) {
							((SolutionEditor) editor).setSaveRunnable(() -> {
								try {
									// Overwrites an existing file while keeping local history, or
									// creates a new one; both calls force the write even when the
									// file is out of sync. Failures are only logged, and the REST
									// caller never sees them.
									if (file.exists()) {
										file.setContents(new ByteArrayInputStream(graph), true, true, null);
									} else {
										file.create(new ByteArrayInputStream(graph), true, null);
									}
								} catch (Exception e) {
									Activator.getLogger().log(Level.SEVERE, "Cannot save " + file, e); //$NON-NLS-1$
								}
							});
						}
					}
				}
			}
		});
	}

	private static void removeReference(IProject solution, String projectName) throws Exception {
		IProjectDescription description = solution.getDescription();
		// Copied into an ArrayList because the fixed-size list from Arrays.asList cannot shrink.
		List<IProject> references = new ArrayList<IProject>(Arrays.asList(description.getReferencedProjects()));
		// Only the first matching reference is removed, and the description is written back only
		// when one was found, so naming an unreferenced project changes nothing and still answers
		// 200.
		if (references.remove(ResourcesPlugin.getWorkspace().getRoot().getProject(projectName))) {
			description.setReferencedProjects(references.toArray(new IProject[0]));
			solution.setDescription(description, null);
		}
	}

	/** The solution's graph as GraphML: every node and edge with its entries in the maps. */
	public static byte[] buildGraph(IProject solution) throws Exception {
		// One document owns every style, label and GraphML element, because DOM nodes can only be
		// appended within the document that created them.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		final K graph = new K();
		// Each key gets its fresh M before any node is made, since addData later calls
		// graph.B(key).get for every one of these keys.
		for (String key : MAP_KEYS) {
			graph.A(key, new M());
		}
		// a node's id is its place in the graph, so it is known as soon as the node is made
		graph.A("node-2-id", node -> "n" + graph.J().indexOf(node)); //$NON-NLS-1$ //$NON-NLS-2$
		// Nodes are built before the saved file is merged, because mergeSaved finds them through
		// their node-2-nodeurl entries.
		createNodes(graph, doc, solution);
		mergeSaved(graph, doc, solution.getFile("solution.graphml")); //$NON-NLS-1$

		Element root = doc.createElement("graphml"); //$NON-NLS-1$
		doc.appendChild(root);
		Element graphElement = doc.createElement("graph"); //$NON-NLS-1$
		graphElement.setAttribute("id", solution.getName()); //$NON-NLS-1$
		root.appendChild(graphElement);
		for (Y node : graph.J()) {
			Element element = doc.createElement("node"); //$NON-NLS-1$
			element.setAttribute("id", (String) graph.B("node-2-id").get(node)); //$NON-NLS-1$ //$NON-NLS-2$
			// Paired by index with names, so the four values become the x, y, width and height
			// attributes; both arrays must keep the same order.
			double[] bounds = { graph.R(node).A, graph.R(node).D, graph.Q(node), graph.X(node) };
			String[] names = { "x", "y", "width", "height" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			for (int i = 0; i < names.length; i++) {
				element.setAttribute(names[i], String.valueOf(bounds[i]));
			}
			addData(graph, doc, element, node);
			graphElement.appendChild(element);
		}
		for (Z edges = graph.E(); edges.C(); edges.B()) {
			H edge = edges.P();
			Element element = doc.createElement("edge"); //$NON-NLS-1$
			// Edges name their ends with the same node-2-id strings the node elements carry, so
			// both come from one entry.
			element.setAttribute("source", (String) graph.B("node-2-id").get(edge.W())); //$NON-NLS-1$ //$NON-NLS-2$
			element.setAttribute("target", (String) graph.B("node-2-id").get(edge.U())); //$NON-NLS-1$ //$NON-NLS-2$
			addData(graph, doc, element, edge);
			graphElement.appendChild(element);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A Transformer with no output properties set copies the DOM to bytes as it stands.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		return out.toByteArray();
	}

	private static void addData(K graph, Document doc, Element element, Object item) {
		for (String key : MAP_KEYS) {
			Object value = graph.B(key).get(item);
			// node-2-id is skipped because it already went out as the element's id attribute.
			if (value != null && !"node-2-id".equals(key)) { //$NON-NLS-1$
				Element data = doc.createElement("data"); //$NON-NLS-1$
				data.setAttribute("key", key); //$NON-NLS-1$
				// Style and label elements are placed under the data element; other values become
				// text, with lists joined by commas, so [n1, n4] becomes 'n1,n4'.
				if (value instanceof Element) {
					data.appendChild((Element) value);
				} else {
					data.setTextContent(value instanceof List ? String.join(",", (List<String>) value) : String.valueOf(value)); //$NON-NLS-1$
				}
				element.appendChild(data);
			}
		}
	}

	/**
	 * Lays out the solution and its accessible referenced projects on a grid and gives modules
	 * their contents. It then resolves imports once every module's exports are known.
	 */
	private static void createNodes(K graph, Document doc, IProject solution) throws Exception {
		List<IProject> projects = new ArrayList<IProject>();
		for (IProject project : solution.getReferencedProjects()) {
			if (project.isAccessible()) {
				projects.add(project);
			}
		}
		// The grid has at most three columns, and one for an empty solution. For example, 5
		// projects give 3 columns and (5+2)/3 = 2 rows, so the solution node is 80+3*360 = 1160
		// wide and 80+2*260 = 600 high.
		int columns = Math.max(1, Math.min(3, projects.size()));
		int rows = Math.max(1, (projects.size() + columns - 1) / columns);
		double solutionWidth = 80 + columns * 360, solutionHeight = 80 + rows * 260;
		Y solutionNode = SolutionNodeFactory.createSolution(graph, doc, solution.getName(), 0, 0, solutionWidth, solutionHeight, "solution:/" + solution.getName()); //$NON-NLS-1$
		Map<String, Y> exportsByName = new HashMap<String, Y>();
		Map<Y, Element> imports = new HashMap<Y, Element>();
		List<Y> modules = new ArrayList<Y>();
		for (int i = 0; i < projects.size(); i++) {
			IProject project = projects.get(i);
			// Cells are 360 by 260 from a 60 margin, so project 4 of 5 lands at x = 60+(4%3)*360 =
			// 420 and y = 60+(4/3)*260 = 320.
			double x = 60 + (i % columns) * 360, y = 60 + (i / columns) * 260;
			String url = "project:/" + project.getName(); //$NON-NLS-1$
			// Modules are tested first, so a project that is both a module and a library is drawn
			// as a module; the mediation nature only changes the type names.
			if (WBINatureUtils.isGeneralModuleProject(project)) {
				boolean mediation = WBINatureUtils.hasNature(project, WBINatureUtils.MEDIATION_MODULE_NATURE_ID);
				Y module = SolutionNodeFactory.createModule(graph, doc, project.getName(), solutionNode, x, y, SolutionNodeFactory.DEFAULT_SMALL_MODULE_WIDTH,
						SolutionNodeFactory.DEFAULT_SMALL_MODULE_HEIGHT, url, false, mediation ? "mediation" : "module", mediation ? "Mediation Module" : "Module"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				// Built as names each followed by ':', so references lib1 and lib2 give
				// 'lib1:lib2:', and no references give an empty string.
				String referenced = ""; //$NON-NLS-1$
				for (IProject reference : project.getReferencedProjects()) {
					referenced += reference.getName() + ":"; //$NON-NLS-1$
				}
				REFERENCED_PROJECTS.put(module, referenced);
				// exportsByName and imports collect across all modules, so an import can match an
				// export of a later module.
				createModuleContents(graph, doc, project, module, x, y, exportsByName, imports);
				modules.add(module);
			} else if (WBINatureUtils.hasNature(project, WBINatureUtils.LIBRARY_NATURE_ID)) {
				SolutionNodeFactory.createLibrary(graph, doc, project.getName(), solutionNode, x, y, 150, 100, url, "library"); //$NON-NLS-1$
			} else {
				SolutionNodeFactory.createOtherProject(graph, doc, project.getName(), solutionNode, x, y, 150, 100, url, "project", "Project"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
		double systemY = 0;
		// Imports are resolved only after the loop, once every module's exports are in
		// exportsByName; HashMap order decides which system node is placed first.
		for (Map.Entry<Y, Element> entry : imports.entrySet()) {
			Element importElement = entry.getValue();
			String binding = importElement.getAttribute("binding"); //$NON-NLS-1$
			String module = importElement.getAttribute("module"); //$NON-NLS-1$
			String url = (String) graph.B("node-2-nodeurl").get(entry.getKey()); //$NON-NLS-1$
			// Exports are keyed as project/name, so an import with module 'M' and export 'E'
			// matches export E of project M.
			Y export = exportsByName.get(module + "/" + importElement.getAttribute("export")); //$NON-NLS-1$ //$NON-NLS-2$
			if (export != null) {
				SolutionNodeFactory.createDashedEdge(graph, doc, entry.getKey(), export);
			} else if (!"".equals(module) || SYSTEM_BINDINGS.contains(binding)) { //$NON-NLS-1$
				Y port = SolutionNodeFactory.createSolutionImport(graph, doc, solutionNode, binding, url + "#port"); //$NON-NLS-1$
				SolutionNodeFactory.createEdge(graph, doc, entry.getKey(), port);
				// Adjacent nodes sit 150 to the right of the solution node and stack down by 150
				// each, at y 0, 150 and 300 for three of them.
				Y system = createAdjacent(graph, doc, binding, module, solutionWidth + 150, systemY, url + "#system"); //$NON-NLS-1$
				SolutionNodeFactory.createDottedEdge(graph, doc, port, system);
				systemY += 150;
			}
		}
		// Called last, once all ports, edges and module contents exist.
		SolutionNodeFactory.adjustAllCurrentSolutionImports(graph, solutionNode);
		SolutionNodeFactory.adjustAllCurrentSolutionExports(graph, solutionNode);
		for (Y module : modules) {
			SolutionNodeFactory.adjustModuleSizeForReferencedProjectSection(graph, module);
			SolutionNodeFactory.adjustAllSmallImportAndExports(graph, module);
		}
	}

	private static Y createAdjacent(K graph, Document doc, String binding, String module, double x, double y, String url) {
		// A module import or any unlisted binding falls to the default and becomes an adjacent
		// module named by the import's module attribute.
		switch (binding) {
		case "ws": return SolutionNodeFactory.createAdjacentWS(graph, doc, x, y, url); //$NON-NLS-1$
		case "http": return SolutionNodeFactory.createAdjacentHTTP(graph, doc, x, y, url); //$NON-NLS-1$
		case "jms": return SolutionNodeFactory.createAdjacentJMS(graph, doc, x, y, url); //$NON-NLS-1$
		case "mq": return SolutionNodeFactory.createAdjacentMQ(graph, doc, x, y, url); //$NON-NLS-1$
		case "bean": return SolutionNodeFactory.createAdjacentBean(graph, doc, x, y, url); //$NON-NLS-1$
		case "eis": return SolutionNodeFactory.createAdjacentEIS(graph, doc, x, y, url, "SolutionEditor_eis", "eis-system-node-type", "EIS System"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		default: return SolutionNodeFactory.createAdjacentModule(graph, doc, module, x, y, url);
		}
	}

	/** The exports, imports and components of a module, with the wires inside it. */
	private static void createModuleContents(K graph, Document doc, IProject project, Y module, double x, double y, Map<String, Y> exportsByName, Map<Y, Element> imports) {
		// byName resolves wiring targets only within this module. A later file with the same name,
		// in the order component, export, import, replaces the earlier entry.
		Map<String, Y> byName = new HashMap<String, Y>();
		Map<Y, Element> elements = new HashMap<Y, Element>();
		int count = 0;
		for (String kind : new String[] { "component", "export", "import" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			for (IFile file : IndexSystemUtils.getSCAFiles(project, kind)) {
				Element element = IndexSystemUtils.readSCAFile(file);
				// Files that readSCAFile answers null for are skipped and make no node.
				if (element == null) {
					continue;
				}
				String name = element.getAttribute("name"), url = "project:/" + project.getName() + "/" + file.getProjectRelativePath(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				Y node;
				if ("component".equals(kind)) { //$NON-NLS-1$
					// Components stack 40 apart: with x = 60 and y = 60 the first sits at
					// (145.45..., 100) and the next at y 140. count grows only for components.
					node = SolutionNodeFactory.createComponent(graph, doc, name, module, (x + 100) / 1.1, y + 40 + 40 * count++, url, element.getAttribute("type")); //$NON-NLS-1$
				} else if ("export".equals(kind)) { //$NON-NLS-1$
					// Exports and imports all start at (x/1.1, y), which is (54.5..., 60) for a
					// module at (60, 60).
					node = SolutionNodeFactory.createExport(graph, doc, name, module, x / 1.1, y, url, element.getAttribute("binding"), false); //$NON-NLS-1$
					exportsByName.put(project.getName() + "/" + name, node); //$NON-NLS-1$
				} else {
					node = SolutionNodeFactory.createImport(graph, doc, name, module, x / 1.1, y, url, element.getAttribute("binding"), false); //$NON-NLS-1$
					imports.put(node, element);
				}
				byName.put(name, node);
				elements.put(node, element);
			}
		}
		for (Map.Entry<Y, Element> entry : elements.entrySet()) {
			List<String> targets = new ArrayList<String>();
			// Targets are the element's own target attribute plus each nested reference's target;
			// a missing attribute reads as an empty string.
			targets.add(entry.getValue().getAttribute("target")); //$NON-NLS-1$
			NodeList references = entry.getValue().getElementsByTagName("reference"); //$NON-NLS-1$
			for (int i = 0; i < references.getLength(); i++) {
				targets.add(((Element) references.item(i)).getAttribute("target")); //$NON-NLS-1$
			}
			for (String target : targets) {
				// Only targets naming a node of this module get an edge; all others are ignored
				// here.
				if (byName.containsKey(target)) {
					SolutionNodeFactory.createEdge(graph, doc, entry.getKey(), byName.get(target));
				}
			}
		}
	}

	/** Applies solution.graphml: positions and colours by node URL, and its sticky notes. */
	private static void mergeSaved(K graph, Document doc, IFile file) {
		// A missing or unreadable solution.graphml leaves the built layout unchanged.
		Element saved = file.exists() ? IndexSystemUtils.readSCAFile(file) : null;
		if (saved == null) {
			return;
		}
		// Keyed by node-2-nodeurl, so if two nodes share a URL, only the last one is kept.
		Map<String, Y> nodesByURL = new HashMap<String, Y>();
		for (Y node : graph.J()) {
			nodesByURL.put((String) graph.B("node-2-nodeurl").get(node), node); //$NON-NLS-1$
		}
		NodeList nodes = saved.getElementsByTagName("node"); //$NON-NLS-1$
		for (int i = 0; i < nodes.getLength(); i++) {
			Element element = (Element) nodes.item(i);
			// A saved node whose url matches nothing, and that is not a note, is skipped.
			Y node = nodesByURL.get(element.getAttribute("url")); //$NON-NLS-1$
			// A note always becomes a new node, even when its url matches a built one, and gets a
			// note style from the saved title and description.
			if (element.hasAttribute("note")) { //$NON-NLS-1$
				node = graph.G();
				graph.A(node, 160, 100);
				((M) graph.B("node-2-nodetype")).A(node, "sticky-note-node-type"); //$NON-NLS-1$ //$NON-NLS-2$
				((M) graph.B("node-2-nodeurl")).A(node, element.getAttribute("url")); //$NON-NLS-1$ //$NON-NLS-2$
				Element style = doc.createElement("style"); //$NON-NLS-1$
				style.setAttribute("kind", "note"); //$NON-NLS-1$ //$NON-NLS-2$
				style.setAttribute("title", element.getAttribute("title")); //$NON-NLS-1$ //$NON-NLS-2$
				style.setAttribute("description", element.getAttribute("description")); //$NON-NLS-1$ //$NON-NLS-2$
				((M) graph.B("NodeStyle")).A(node, style); //$NON-NLS-1$
			}
			if (node != null) {
				// x and y must parse as doubles; a missing or malformed value throws, which
				// reaches handle and gives a 500.
				graph.B(node, Double.parseDouble(element.getAttribute("x")), Double.parseDouble(element.getAttribute("y"))); //$NON-NLS-1$ //$NON-NLS-2$
				Object style = graph.B("NodeStyle").get(node); //$NON-NLS-1$
				// The saved colour is applied only where the node's style is an Element.
				if (element.hasAttribute("color") && style instanceof Element) { //$NON-NLS-1$
					((Element) style).setAttribute("color", element.getAttribute("color")); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
	}

	/** The nodes whose ids the group node's "groupNode-2-containingNode" entry lists. */
	public static List<Y> getChildNodesFromGroupNode(K graph, Y groupNode) {
		List<Y> children = new ArrayList<Y>();
		Object ids = graph.B("groupNode-2-containingNode").get(groupNode); //$NON-NLS-1$
		// An entry that is not a List of ids gives an empty result.
		if (ids instanceof List) {
			for (Y node : graph.J()) {
				// Each node's node-2-id is tested against the list, so the children follow
				// graph.J() order rather than the list's.
				if (((List<?>) ids).contains(graph.B("node-2-id").get(node))) { //$NON-NLS-1$
					children.add(node);
				}
			}
		}
		return children;
	}

	/** The node that stands for the module's project: the module node itself. */
	public static Y getProjectForModuleNode(K graph, Y moduleNode) {
		return moduleNode;
	}

	/** The projects that the node's project references, each followed by ':'. */
	public static String getReferencedProjectString(Y projectNode) {
		// A node with no entry, or whose entry has left the weak map, gives an empty string.
		String referenced = REFERENCED_PROJECTS.get(projectNode);
		return referenced == null ? "" : referenced; //$NON-NLS-1$
	}
}
