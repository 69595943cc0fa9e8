/*
 * Function0 whose check depends on the mode. Mode 0 tests SourceChecks.isAvailable on the source,
 * and any other mode tests ConfigChecks.isSupported on the source's config.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public final class ConditionCheck implements Function0 {
	public final int mode;
	public final ConfigSource source;

	public ConditionCheck(ConfigSource source, int mode) {
		this.mode = mode;
		this.source = source;
	}

	@Override
	public final Object invoke() {
		switch (this.mode) {
			case 0:
				return SourceChecks.isAvailable(this.source);
			default:
				return ConfigChecks.isSupported(this.source.config);
		}
	}
}
