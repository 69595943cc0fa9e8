/*
 * Map that also carries MappedMarker and exposes a snapshot result.
 */
package unnamed;

import java.util.Map;

public interface SnapshotMap extends Map, MappedMarker {
    Object snapshot();
}
