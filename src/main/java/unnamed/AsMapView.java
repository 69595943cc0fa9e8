/*
 * Map view (key to value collection) of a submap of a MapBasedMultimap, writing through to it. Its
 * entries are a MapEntrySetView; clear and removal of keys lower the multimap's totalSize.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AsMapView extends AbstractMap {
	public final MapBasedMultimap multimap;
	public final Map submap;

	public AsMapView(MapBasedMultimap multimap, Map submap) {
		this.multimap = multimap;
		this.submap = submap;
	}

	@Override
	public Set entrySet() {
		return new MapEntrySetView(this);
	}

	@Override
	public void clear() {
		Iterator iterator = new AsMapIterator(this);
		while (iterator.hasNext()) {
			iterator.next();
			iterator.remove();
		}
	}
}
