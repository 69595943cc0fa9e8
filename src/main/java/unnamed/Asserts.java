/*
 * Assertion helpers: checkNotNull throws NullPointerException for null and otherwise returns the
 * reference.
 */
package unnamed;

public final class Asserts {
	private Asserts() {}

	public static <T> T checkNotNull(T reference) {
		if (reference == null) { throw new NullPointerException(); }
		return reference;
	}
}
