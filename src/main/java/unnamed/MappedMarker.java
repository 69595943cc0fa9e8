/*
 * Marker for types that are mapped views (see SnapshotMap).
 */
package unnamed;

public interface MappedMarker {
}
