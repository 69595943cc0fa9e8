/*
 * Marker for the results of checking whether a feature's required use cases are present.
 */
package unnamed;

public interface UseCaseCheck {
}
