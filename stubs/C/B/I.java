/* Stand-in for the graph library the diagram server imports (not served): only the members its callers use. */
package C.B;

/** A node size: width and height. */
public class I {
	public final double A;
	public final double B;

	public I(double width, double height) {
		A = width;
		B = height;
	}
}
