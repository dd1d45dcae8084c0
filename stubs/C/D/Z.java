/* Stand-in for the graph library the diagram server imports (not served): only the members its callers use. */
package C.D;

import java.util.List;

/** A cursor over edges: C() whether it stands on one, P() that edge, B() moves on. */
public class Z {
	private final List<H> edges;
	private int index;

	public Z(List<H> edges) {
		this.edges = edges;
	}

	public boolean C() { return index < edges.size(); }
	public H P() { return C() ? edges.get(index) : null; }
	public void B() { index++; }
}
