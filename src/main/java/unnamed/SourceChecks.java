/*
 * Checks on a ConfigSource: isAvailable is true when the source exists and its config is known.
 */
package unnamed;

public final class SourceChecks {
	private SourceChecks() {}

	public static Boolean isAvailable(ConfigSource source) {
		return source != null && source.config != null;
	}
}
