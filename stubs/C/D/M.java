/* Stand-in for the graph library the diagram server imports (not served): only the members its callers use. */
package C.D;

import java.util.HashMap;

/** A data map that can be written: A(key, value). */
public class M extends HashMap<Object, Object> implements K {
	private static final long serialVersionUID = 1L;

	public Object get(Object key) {
		return super.get(key);
	}

	public void A(Object key, Object value) {
		put(key, value);
	}
}
