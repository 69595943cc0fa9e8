/*
 * Argument checks: fail reports a broken requirement by throwing IllegalArgumentException with the
 * message.
 */
package unnamed;

public final class Requirements {
	private Requirements() {}

	public static void fail(String message) {
		throw new IllegalArgumentException(message);
	}
}
