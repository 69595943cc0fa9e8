/*
 * Checks on a config flag: isSupported is true only for a known config that says true.
 */
package unnamed;

public final class ConfigChecks {
	private ConfigChecks() {}

	public static Boolean isSupported(Boolean config) {
		return Boolean.TRUE.equals(config);
	}
}
