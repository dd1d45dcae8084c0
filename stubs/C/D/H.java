/* Stand-in for the graph library the diagram server imports (not served): only the members its callers use. */
package C.D;

/** An edge: W() its source, U() its target. */
public class H {
	private final Y source, target;

	public H(Y source, Y target) {
		this.source = source;
		this.target = target;
	}

	public Y W() { return source; }
	public Y U() { return target; }
}
