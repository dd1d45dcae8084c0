/* Stand-in for the graph library the diagram server imports (not served): only the members its callers use. */
package C.D;

import java.util.ArrayList;
import java.util.List;

/** A node: H() its outgoing edges, M() its incoming edges. */
public class Y {
	private final List<H> out = new ArrayList<H>();
	private final List<H> in = new ArrayList<H>();

	/** Records edge among this node's outgoing and/or incoming edges. */
	public void A(H edge) {
		if (edge.W() == this) {
			out.add(edge);
		}
		if (edge.U() == this) {
			in.add(edge);
		}
	}

	public Z H() { return new Z(new ArrayList<H>(out)); }
	public Z M() { return new Z(new ArrayList<H>(in)); }
}
