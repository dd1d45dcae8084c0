package com.ibm.wbit.ui.solution.server;

import com.ibm.wbit.ui.solution.server.rest.SolutionRESTHandler;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.logging.Level;

/**
 * The local HTTP server of the solution diagram, bound to the loopback on a free port: it serves
 * the diagram page and its script from the bundle (/solution/...) and the REST handler
 * (/solution/rest).
 */
public class SolutionServerManager {

	private static HttpServer fServer;

	public static synchronized void start() throws IOException {
		if (fServer != null) {
			return;
		}
		fServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		fServer.createContext("/solution/rest", new SolutionRESTHandler()); //$NON-NLS-1$
		fServer.createContext("/solution/", SolutionServerManager::serveResource); //$NON-NLS-1$
		fServer.start();
	}

	public static synchronized void stop() {
		if (fServer != null) {
			fServer.stop(0);
			fServer = null;
		}
	}

	private static void serveResource(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/solution/".length()); //$NON-NLS-1$
		try (InputStream in = name.matches("[\\w.]+") ? SolutionServerManager.class.getResourceAsStream("web/" + name) : null) { //$NON-NLS-1$ //$NON-NLS-2$
			if (in == null) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			byte[] content = in.readAllBytes();
			exchange.getResponseHeaders().set("Content-Type", (name.endsWith(".js") ? "text/javascript" : "text/html") + "; charset=UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			exchange.sendResponseHeaders(200, content.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(content);
			}
		} catch (IOException e) {
			Activator.getLogger().log(Level.WARNING, "Cannot serve " + name, e); //$NON-NLS-1$
			throw e;
		}
	}

	private static String getBaseURL() {
		try {
			start();
		} catch (IOException e) {
			Activator.getLogger().log(Level.SEVERE, "Cannot start the solution diagram server", e); //$NON-NLS-1$
		}
		return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + fServer.getAddress().getPort() + "/solution/"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public static String getHTMLURL() {
		return getBaseURL() + "solution.html"; //$NON-NLS-1$
	}

	public static String getServletURL() {
		return getBaseURL() + "rest"; //$NON-NLS-1$
	}
}
