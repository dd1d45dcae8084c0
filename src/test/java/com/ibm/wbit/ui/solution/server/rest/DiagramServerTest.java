/*
 * Asks the diagram server's REST endpoint over real HTTP, as the browser page does, and parses the
 * GraphML it returns. setUp builds ModA, whose export targets a Java component, and ModB, which
 * has an SCA import of that export and a web-service import. It also builds library Lib and
 * solution Sol, which references all three. call sends a method and query to the servlet URL and
 * returns the status and body. graph() fetches and parses Sol's graph. nodes, data and edgeKind
 * look up nodes by their URL data entry and edges by their endpoint ids.
 */
package com.ibm.wbit.ui.solution.server.rest;

import static com.ibm.wbit.ui.solution.tests.TestWorkspace.project;
import static com.ibm.wbit.ui.solution.tests.TestWorkspace.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.wbit.project.nature.WBINatureUtils;
import com.ibm.wbit.ui.solution.server.SolutionServerManager;
import com.ibm.wbit.ui.solution.tests.TestWorkspace;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IProject;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The diagram server's REST handler, asked over HTTP as the page asks it. */
public class DiagramServerTest {

	private IProject fSolution;

	@Before
	public void setUp() throws Exception {
		TestWorkspace.clear();
		IProject moduleA = project("ModA", WBINatureUtils.MODULE_NATURE_ID);
		write(moduleA, "AExport.export", "<export name='AExport' binding='sca' target='Worker'/>");
		write(moduleA, "Worker.component", "<component name='Worker' type='java'/>");
		IProject moduleB = project("ModB", WBINatureUtils.MODULE_NATURE_ID);
		// ModB does not reference ModA as a project; the link between them comes only from this
		// import file.
		write(moduleB, "ToA.import", "<import name='ToA' binding='sca' module='ModA' export='AExport'/>");
		write(moduleB, "Stock.import", "<import name='Stock' binding='ws'/>");
		IProject library = project("Lib", WBINatureUtils.LIBRARY_NATURE_ID);
		fSolution = project("Sol", WBINatureUtils.SOLUTION_NATURE_ID, moduleA, moduleB, library);
	}

	private static Object[] call(String method, String query) throws Exception {
		// The query is appended as given, without URL encoding, so callers pass plain names.
		HttpURLConnection connection = (HttpURLConnection) new URL(SolutionServerManager.getServletURL() + "?" + query).openConnection();
		connection.setRequestMethod(method);
		int status = connection.getResponseCode();
		// On error statuses the body comes from getErrorStream, which may be null, and is then
		// returned as an empty array.
		try (InputStream in = status == 200 ? connection.getInputStream() : connection.getErrorStream()) {
			// The status is autoboxed to an Integer at index 0 and the body is at index 1, so
			// assertEquals(200, answer[0]) compares Integer objects.
			return new Object[] { status, in == null ? new byte[0] : in.readAllBytes() };
		}
	}

	/** The graph's nodes by URL. */
	private static Map<String, Element> nodes(Element graph) {
		// Keyed by URL, so a later node with the same URL replaces an earlier one.
		Map<String, Element> nodes = new HashMap<String, Element>();
		NodeList list = graph.getElementsByTagName("node");
		for (int i = 0; i < list.getLength(); i++) {
			Element node = (Element) list.item(i);
			// Every node must carry a node-2-nodeurl entry, or the null from data throws here.
			nodes.put(data(node, "node-2-nodeurl").getTextContent(), node);
		}
		return nodes;
	}

	private static Element data(Element item, String key) {
		// getElementsByTagName searches all descendants, not just direct children; the first data
		// element with a matching key wins, and null is returned when none matches.
		NodeList list = item.getElementsByTagName("data");
		for (int i = 0; i < list.getLength(); i++) {
			if (key.equals(((Element) list.item(i)).getAttribute("key"))) {
				return (Element) list.item(i);
			}
		}
		return null;
	}

	private static String edgeKind(Element graph, Element source, Element target) {
		NodeList edges = graph.getElementsByTagName("edge");
		for (int i = 0; i < edges.getLength(); i++) {
			Element edge = (Element) edges.item(i);
			// Matches on the source and target ids; the first such edge wins, and null is returned
			// when none connects the pair.
			if (edge.getAttribute("source").equals(source.getAttribute("id")) && edge.getAttribute("target").equals(target.getAttribute("id"))) {
				// The first child of the EdgeStyle entry must be an element, because a text node
				// there would fail the cast.
				return ((Element) data(edge, "EdgeStyle").getFirstChild()).getAttribute("kind");
			}
		}
		return null;
	}

	private Element graph() throws Exception {
		Object[] answer = call("GET", "appName=Sol");
		assertEquals(200, answer[0]);
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream((byte[]) answer[1])).getDocumentElement();
	}

	@Test
	public void graphHoldsTheProjectsTheirContentsAndWires() throws Exception {
		Element graph = graph();
		Map<String, Element> nodes = nodes(graph);
		for (String url : new String[] { "solution:/Sol", "project:/ModA", "project:/ModB", "project:/Lib", "project:/ModA/Worker.component" }) {
			assertNotNull(url, nodes.get(url));
		}
		assertEquals("library-node-type", data(nodes.get("project:/Lib"), "node-2-nodetype").getTextContent());
		Element toA = nodes.get("project:/ModB/ToA.import"), aExport = nodes.get("project:/ModA/AExport.export");
		// An SCA import is drawn to the export it names with a dashed edge, while the export to
		// its component is a plain line.
		assertEquals("dashed", edgeKind(graph, toA, aExport));
		assertEquals("line", edgeKind(graph, aExport, nodes.get("project:/ModA/Worker.component")));
		// the web service import reaches an outside system through a solution import
		Element port = nodes.get("project:/ModB/Stock.import#port");
		// The port and system nodes share the import's URL with #port and #system fragments: a
		// line runs from import to port and a dotted edge from port to system.
		assertEquals("line", edgeKind(graph, nodes.get("project:/ModB/Stock.import"), port));
		assertEquals("dotted", edgeKind(graph, port, nodes.get("project:/ModB/Stock.import#system")));
		String children = data(nodes.get("project:/ModB"), "groupNode-2-containingNode").getTextContent();
		// containingNode holds the ids of the group's children as text, so a substring check is
		// enough to find ToA's id.
		assertTrue(children, children.contains(toA.getAttribute("id")));
	}

	@Test
	public void savedPositionsColoursAndNotesAreMerged() throws Exception {
		// A saved graph file with a position and colour for ModA and a note, which the server is
		// expected to merge into the generated graph.
		write(fSolution, "solution.graphml", "<graphml><node url='project:/ModA' x='700' y='800' color='ff0000'/>"
				+ "<node note='true' url='note:1' title='Todo' description='Check ModB' x='5' y='6'/></graphml>");
		Map<String, Element> nodes = nodes(graph());
		Element moduleA = nodes.get("project:/ModA");
		// x is parsed as a double with zero tolerance, so both "700" and "700.0" pass.
		assertEquals(700, Double.parseDouble(moduleA.getAttribute("x")), 0);
		assertEquals("ff0000", ((Element) data(moduleA, "NodeStyle").getFirstChild()).getAttribute("color"));
		Element note = (Element) data(nodes.get("note:1"), "NodeStyle").getFirstChild();
		assertEquals("Check ModB", note.getAttribute("description"));
	}

	@Test
	public void deleteRemovesTheProjectFromTheSolution() throws Exception {
		// DELETE with project=Lib should answer 200 and leave only ModA and ModB referenced, in
		// that order.
		assertEquals(200, call("DELETE", "appName=Sol&project=Lib")[0]);
		assertArrayEquals(new IProject[] { fSolution.getWorkspace().getRoot().getProject("ModA"), fSolution.getWorkspace().getRoot().getProject("ModB") }, fSolution.getReferencedProjects());
	}

	@Test
	public void unknownSolutionIsAnError() throws Exception {
		// A solution name with no project behind it should answer 500.
		assertEquals(500, call("GET", "appName=Nothing")[0]);
	}
}
