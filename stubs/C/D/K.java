/* Stand-in for the graph library the diagram server imports (not served): only the members its callers use. */
package C.D;

/** Data keyed by node or edge. */
public interface K {
	Object get(Object key);
}
