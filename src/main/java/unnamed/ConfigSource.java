/*
 * A source whose config flag is filled in once known: null while unknown, then true or false for
 * whether the configuration is supported.
 */
package unnamed;

public class ConfigSource {
	public volatile Boolean config;

	public ConfigSource(Boolean config) {
		this.config = config;
	}
}
