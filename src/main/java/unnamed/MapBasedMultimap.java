/*
 * Multimap kept as a map from each key to its collection of values. totalSize counts all values
 * across the keys; it starts as the number of values in the given map.
 */
package unnamed;

import java.util.Collection;
import java.util.Map;

public class MapBasedMultimap {
	public final Map map;
	public int totalSize;

	public MapBasedMultimap(Map map) {
		this.map = map;
		for (Object values : map.values()) {
			totalSize += ((Collection) values).size();
		}
	}
}
