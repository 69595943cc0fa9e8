/*
 * Marker for the result of a call, as delivered to a ResultListener.
 */
package unnamed;

public interface CallResult {
}
