// Stand-in for the B4A runtime's Map.
package anywheresoftware.b4a.objects.collections;

import java.util.HashMap;

/**
 * A HashMap here, so order is lost; B4A's Map keeps insertion order.
 */
public class Map extends HashMap<Object, Object> {
	public Object Get(Object key) {
		return get(key);
	}
}
