/*
 * Value checks: checkValue throws NullPointerException when a produced value is null.
 */
package unnamed;

public final class Checks {
	private Checks() {}

	public static void checkValue(Object value) {
		if (value == null) { throw new NullPointerException("Produced value must not be null"); }
	}
}
