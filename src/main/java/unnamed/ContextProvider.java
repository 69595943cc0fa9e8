/*
 * Holds a Context for code that is handed a provider rather than the context itself.
 */
package unnamed;

import android.content.Context;

public final class ContextProvider {
	public final Context context;

	public ContextProvider(Context context) {
		this.context = context;
	}
}
