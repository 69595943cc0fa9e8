/*
 * Iterator over the entries of an AsMapView's submap. remove drops the current key from the
 * submap, empties its value collection and lowers the multimap's totalSize by its size.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public final class AsMapIterator implements Iterator {
	public final AsMapView owner;
	public final Iterator delegate;
	public Collection current;

	public AsMapIterator(AsMapView owner) {
		this.owner = owner;
		this.delegate = owner.submap.entrySet().iterator();
	}

	@Override
	public boolean hasNext() {
		return delegate.hasNext();
	}

	@Override
	public Object next() {
		Map.Entry entry = (Map.Entry) delegate.next();
		current = (Collection) entry.getValue();
		return new AbstractMap.SimpleImmutableEntry(entry.getKey(), current);
	}

	@Override
	public void remove() {
		if (current == null) { throw new IllegalStateException("next() not called"); }
		delegate.remove();
		owner.multimap.totalSize -= current.size();
		current.clear();
		current = null;
	}
}
