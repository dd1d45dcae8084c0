/* Stand-in for the graph library the diagram server imports (not served): only the members its callers use. */
package C.C;

import C.B.I;
import C.B.L;
import C.D.H;
import C.D.Y;
import C.D.Z;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A graph of nodes and edges with sizes, locations and data maps registered by key:
 * G() adds a node, A(source, target) an edge, A(key, map) registers a map that B(key) returns.
 */
public class K {
	private final Map<Y, double[]> bounds = new LinkedHashMap<Y, double[]>();
	private final List<H> edges = new ArrayList<H>();
	private final Map<String, C.D.K> maps = new HashMap<String, C.D.K>();

	public Y G() {
		Y node = new Y();
		bounds.put(node, new double[4]);
		return node;
	}

	public List<Y> J() { return new ArrayList<Y>(bounds.keySet()); }

	public H A(Y source, Y target) {
		H edge = new H(source, target);
		edges.add(edge);
		source.A(edge);
		target.A(edge);
		return edge;
	}

	public Z E() { return new Z(new ArrayList<H>(edges)); }

	public void A(String key, C.D.K map) { maps.put(key, map); }

	public C.D.K B(String key) { return maps.get(key); }

	public void A(Y node, I size) { A(node, size.A, size.B); }

	public void A(Y node, double width, double height) {
		bounds.get(node)[2] = width;
		bounds.get(node)[3] = height;
	}

	public void A(Y node, L location) { B(node, location.A, location.D); }

	public void B(Y node, double x, double y) {
		bounds.get(node)[0] = x;
		bounds.get(node)[1] = y;
	}

	public L R(Y node) { return new L(bounds.get(node)[0], bounds.get(node)[1]); }

	public double Q(Y node) { return bounds.get(node)[2]; }

	public double X(Y node) { return bounds.get(node)[3]; }

	public n W(Y node) {
		double[] b = bounds.get(node);
		return new n(b[0], b[1], b[2], b[3]);
	}
}
