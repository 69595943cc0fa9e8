/*
 * Provides a Set view of the entries of AsMapView's submap that writes through to the backing
 * MapBasedMultimap. Removing an entry drops its whole key and lowers the multimap's totalSize.
 * Bulk removeAll and retainAll use the inherited logic first, and fall back to per-element removal
 * if it throws UnsupportedOperationException.
 */
package unnamed;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public final class MapEntrySetView extends BaseSet {
	public final AsMapView owner;

	public MapEntrySetView(AsMapView owner) {
		this.owner = owner;
	}

	@Override
	public final Iterator iterator() {
		return new AsMapIterator(owner);
	}

	@Override
	public final int size() {
		return owner.submap.size();
	}

	@Override
	public final boolean contains(Object o) {
		// Queries the submap throws for unsuitable keys or nulls are answered as false instead of
		// propagating.
		Collection entries = owner.submap.entrySet();
		entries.getClass();
		try {
			return entries.contains(o);
		} catch (ClassCastException | NullPointerException e) {
			return false;
		}
	}

	@Override
	public final boolean remove(Object o) {
		// Removes the whole key from the backing map, empties its value collection and subtracts
		// that size from totalSize. For example, a key with 3 values lowers totalSize by 3. It
		// returns true even if the backing map gave back null.
		if (contains(o)) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) o;
			Objects.requireNonNull(entry);
			MapBasedMultimap backing = owner.multimap;
			Object key = entry.getKey();
			Map backingMap = backing.map;
			backingMap.getClass();
			Object removed = null;
			try {
				removed = backingMap.remove(key);
			} catch (ClassCastException | NullPointerException e) {
			}
			Collection values = (Collection) removed;
			if (values != null) {
				int removedCount = values.size();
				values.clear();
				backing.totalSize -= removedCount;
			}
			return true;
		}
		return false;
	}

	@Override
	public final void clear() {
		owner.clear();
	}

	@Override
	public final boolean removeAll(Collection collection) {
		try {
			// A null collection throws NullPointerException here, before any removal.
			collection.getClass();
			return super.removeAll(collection);
		} catch (UnsupportedOperationException unsupported) {
			boolean changed = false;
			Iterator iterator = collection.iterator();
			while (iterator.hasNext()) {
				changed |= remove(iterator.next());
			}
			return changed;
		}
	}

	@Override
	public final boolean retainAll(Collection collection) {
		try {
			collection.getClass();
			return super.retainAll(collection);
		} catch (UnsupportedOperationException unsupported) {
			// Collects the keys of the given entries that this set contains, then keeps only those
			// keys through the owner's key set. The set is sized from the collection's size.
			int expectedSize = collection.size();
			HashSet keysToRetain = new HashSet(CollectionSizes.capacity(expectedSize));
			Iterator iterator = collection.iterator();
			while (iterator.hasNext()) {
				Object element = iterator.next();
				if (contains(element) && (element instanceof Map.Entry)) {
					keysToRetain.add(((Map.Entry) element).getKey());
				}
			}
			return owner.keySet().retainAll(keysToRetain);
		}
	}

	@Override
	public final boolean isEmpty() {
		return owner.isEmpty();
	}
}
