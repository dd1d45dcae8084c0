/* Stand-in for the graph library the diagram server imports (not served): only the members its callers use. */
package C.C;

/** The bounds of a node: C() x, A() y, B() width, D() height. */
public class n {
	private final double x, y, width, height;

	public n(double x, double y, double width, double height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public double A() { return y; }
	public double B() { return width; }
	public double C() { return x; }
	public double D() { return height; }
}
