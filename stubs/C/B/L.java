/* Stand-in for the graph library the diagram server imports (not served): only the members its callers use. */
package C.B;

/** A node location: x in A, y in D. */
public class L {
	public final double A;
	public final double D;

	public L(double x, double y) {
		A = x;
		D = y;
	}
}
