/*
 * Sizing helpers: capacity gives the initial capacity a hash-based collection needs to hold
 * expectedSize elements without growing at the default load factor of 0.75.
 */
package unnamed;

public final class CollectionSizes {
	private CollectionSizes() {}

	public static int capacity(int expectedSize) {
		if (expectedSize < 3) { return expectedSize + 1; }
		if (expectedSize < (1 << 30)) { return (int) (expectedSize / 0.75f + 1.0f); }
		return Integer.MAX_VALUE;
	}
}
